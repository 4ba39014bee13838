/*
 * Wraps the camera SDK's playback client to list, download, delete and preview files on the
 * camera, turning its ICatchFile records into SBCFile objects and back. Each public method looks
 * up the playback client afresh through the session reference and hands the work to FileOperation.
 * Caught failures are logged and become an empty list, false or null rather than being rethrown.
 * While a download runs, a timer task polls the growing local file and reports progress through
 * the caller's callback until the download call returns.
 */
package com.sydalix.xeme.sbc.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileManager {

    /**
     * Weak so the manager does not keep the session alive; get() returns null once the session has
     * been collected.
     */
    private WeakReference<ISDKSession> mSDKSessionRef;

    FileOperation mFileOperation;

    public FileManager(ISDKSession session) {
        mSDKSessionRef = new WeakReference<ISDKSession>(session);
        mFileOperation = new FileOperation();
    }

    /**
     * Always returns a list, which is empty when the client lookup or the listing fails or finds
     * nothing.
     */
    public List<SBCFile> getFileList(ICatchFileType filetype) {

        List<SBCFile> sbcFileList = new ArrayList<>();

        List<ICatchFile> catchFileList = null;
        try {
            ICatchWificamPlayback playbackClient = mSDKSessionRef.get().getSDKSession().getPlaybackClient();
            catchFileList = mFileOperation.getFileList(playbackClient, filetype);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (catchFileList != null && catchFileList.size() > 0) {
            for (ICatchFile catchFile : catchFileList) {
                sbcFileList.add(new SBCFile(catchFile));
            }
        }

        return sbcFileList;
    }


    public boolean download(IFile iFile, String savePath, ICommandCallBack callBack) {
        LogU.d("download " + iFile);

        boolean downloading = false;
        if (iFile == null) {
            LogU.e("file is null ");
            return downloading;
        }
        // The cast expects an SBCFile; any other IFile throws ClassCastException here, outside the
        // try block.
        SBCFile sbcFile = (SBCFile) iFile;

        // A new timer per call polls the save path at once and then every 500 ms, so progress
        // reports run on the timer thread while this thread is inside downloadFile.
        Timer timer = new Timer();
        timer.schedule(new DownloadProgressTask(savePath, sbcFile.getFileSize(), callBack), 0, 500);

        try {
            ICatchWificamPlayback playbackClient = mSDKSessionRef.get().getSDKSession().getPlaybackClient();
            downloading = mFileOperation.downloadFile(playbackClient, sbcFile.getCatchFile(), savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached whether the download succeeded or threw, since exceptions are caught above;
        // without it the timer thread would keep reporting.
        timer.cancel();
        return downloading;
    }

    public boolean cancelDownload() {
        boolean cancel = false;
        try {
            ICatchWificamPlayback playbackClient = mSDKSessionRef.get().getSDKSession().getPlaybackClient();
            cancel = mFileOperation.cancelDownload(playbackClient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cancel;
    }

    public boolean deleteFileList(List<IFile> fileList) {
        if (fileList == null || fileList.size() < 1) {
            LogU.e("delete file is null, need not delete any");
            return false;
        }

        boolean deleted = false;
        try {
            ICatchWificamPlayback playbackClient = mSDKSessionRef.get().getSDKSession().getPlaybackClient();
            for (IFile iFile : fileList) {
                SBCFile sbcFile = (SBCFile) iFile;
                // Each pass overwrites deleted, so the result reflects only the last file; an
                // exception stops the loop and returns the value from the file before it.
                deleted = mFileOperation.deleteFile(playbackClient, sbcFile.getCatchFile());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleted;
    }

    public Bitmap getThumbnail(SBCFile sbcFile) {
        ICatchFrameBuffer catchFrameBuffer = null;
        Bitmap bitmap = null;
        try {
            ICatchWificamPlayback playbackClient = mSDKSessionRef.get().getSDKSession().getPlaybackClient();
            // Images use the quickview frame, and every other type uses the thumbnail.
            if (sbcFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                catchFrameBuffer = mFileOperation.getQuickview(playbackClient, sbcFile.getCatchFile());
            } else {
                catchFrameBuffer = mFileOperation.getThumbnail(playbackClient, sbcFile.getCatchFile());
            }
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }

        if (catchFrameBuffer == null) {
            return bitmap;
        }

        int bufferSize = catchFrameBuffer.getFrameSize();

        // The bitmap stays null for an empty frame, and decodeByteArray also returns null for data
        // it cannot decode.
        if (bufferSize > 0) {
            bitmap = BitmapFactory.decodeByteArray(catchFrameBuffer.getBuffer(), 0, bufferSize);
        }
        return bitmap;
    }

    /**
     * Estimates the downloaded fraction by comparing the local file's current length with the
     * expected size.
     */
    class DownloadProgressTask extends TimerTask {
        /**
         * Kept between runs, so while the file does not exist yet the last value, initially 0, is
         * reported again.
         */
        float downloadProgress = 0.0f;
        String mFilePath;
        ICommandCallBack mCallBack;
        long mSize;

        public DownloadProgressTask(String path, long size, ICommandCallBack callBack) {
            mFilePath = path;
            mSize = size;
            mCallBack = callBack;
        }

        @Override
        public void run() {
            File file = new File(mFilePath);
            if (file.exists()) {
                long currentFileSize = file.length();
                if (currentFileSize == mSize) {
                    downloadProgress = 1.0f;
                } else {
                    // Example: 250 of 1000 bytes gives 0.25; a zero expected size divides by 10
                    // instead, so a 5-byte file reports 0.5.
                    downloadProgress = (float) ((double) currentFileSize / (double) (mSize == 0 ? 10 : mSize));
                }
            }

            LogU.d("downloadProgress = " + downloadProgress);

            if (mCallBack != null) {
                // Sends result code 1 on every tick, with the fraction as the value and no extra
                // data.
                mCallBack.onResult(1, downloadProgress, null);
            }
        }
    }
}
