/*
 * Writes a file that arrives as a stream of ByteBuffer chunks and reports progress to the
 * command's callback. handleResponse copies each chunk and passes it to saveFile, which appends it
 * to one output stream. The download ends when the session state turns 1: the stream is closed,
 * and the result is reported as failed (-1) or finished. On Android Q, a finished file is also
 * copied from the private DCIM path to public storage. A text reply whose JSON has state "error"
 * is reported as -1.
 */
package com.sydalix.unicorn.osc.file.response;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.AndroidQStorageSaveUtils;
import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.response.Result;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载文件
 */
public class DownloadFileResponse implements IResponseProcessor {

    private final String TAG = DownloadFileResponse.class.getSimpleName();
    /**
     * Fixed fallback targets that saveFile uses when no stream is open. On Android Q, the private
     * one is also the file exported to public storage when the download ends.
     */
    private final String savePrivatePath = AppConstant.ROOT_DIR_DCIM_PRIVATE + "/QooCam/file_test.mp4";
    private final String savePublicPath = AppConstant.ROOT_DIR_DCIM + "/QooCam/file_test.mp4";
    protected String mSavePath;
    OutputStream out = null;
    private long mFileSize;
    private boolean mWriteFailed = false;

    /**
     * Starts at 1, not 0. Example: a 999-byte first chunk of a 2000-byte file gives (1 + 999) /
     * 2000 = 0.5.
     */
    private long mCurDownLoadedSize = 1;

    public DownloadFileResponse(String savePath, long fileSize) {
        this.mSavePath = savePath;
        this.mFileSize = fileSize;
        try {
            // If opening fails here, out stays null and the download is reported as failed when
            // it ends.
            out = new FileOutputStream(mSavePath);
        } catch (FileNotFoundException e) {
            mWriteFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleResponse(Object response, Command command) {
        if (response instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer) response;
            // Counts limit(), the whole buffer, while the copy below takes only remaining(). The
            // two agree only when the buffer arrives at position 0.
            mCurDownLoadedSize += buffer.limit();

            int state = command.getSession().getState();
            LogU.d("state= "+state);
            // 会话状态为1时表示下载结束
            boolean isLast = state == 1;

            byte[] result = null;
            float percent = 0f;
            if (buffer != null) {
                result = new byte[buffer.remaining()];
                buffer.get(result, 0, result.length);
                percent = mCurDownLoadedSize / (float) mFileSize;
            }

            // Saving comes first so that, on the last chunk, the stream is already closed before
            // the export runs or the finish is reported.
            saveFile(result, isLast);
            if (isLast) {
                // A failed open in the constructor or any failed write surfaces only here, at the
                // end, as code -1, and skips the export.
                if (mWriteFailed) {
                    if (command.getCommandCallBack() != null) command.getCommandCallBack().onResult(-1, percent, isLast);
                    return false;
                }
                // The copy is taken from savePrivatePath, not mSavePath. If the copy fails, the
                // error is only logged and the finish is still reported.
                if (AppUtil.isAndroidQ()) {
                    try {
                        if (FileUtils.isFileExists(savePrivatePath)) {
                            LogU.i(TAG, "install11   --00--=" + savePrivatePath);
                            AndroidQStorageSaveUtils.INSTANCE.saveVideo2Public(Utils.getApp(), new FileInputStream(new File(savePrivatePath)), savePrivatePath, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (command.getCommandCallBack() != null) {
                    command.getCommandCallBack().onResult(Result.STATUS_CODE_FINISH, percent, (Object) isLast);
                }
            } else {
                // Code 1 marks an in-progress chunk and carries the running fraction.
                if (command.getCommandCallBack() != null) command.getCommandCallBack().onResult(1, percent, isLast);
            }
        } else if (response instanceof String) {
            // Malformed text is logged and otherwise ignored. Only state "error" reaches the
            // callback.
            try {
                JSONObject jObj = new JSONObject((String) response);
                String state = jObj.optString("state");
                if (state != null && state.equals("error")) {
                    command.getCommandCallBack().onResult(-1, 0, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends one chunk, then closes the stream when isLast is set, even if result is null. A
     * write error sets mWriteFailed, so the end of the download reports -1.
     */
    protected void saveFile(byte[] result, boolean isLast) {
        if (result != null) {
            // Opens a fixed path only when no stream exists and no failure has been recorded. If
            // this open fails, out stays null, so later writes are skipped without setting
            // mWriteFailed.
            if (out == null && !mWriteFailed) {
                try {
                    if (AppUtil.isAndroidQ()) {
                        out = new FileOutputStream(savePrivatePath);
                    } else {
                        out = new FileOutputStream(savePublicPath);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (out != null) {
                    out.write(result);
                }
            } catch (IOException e) {
                mWriteFailed = true;
                e.printStackTrace();
            }
        }
        if (isLast) {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
