/*
 * Downloads a file over HTTP into the firmware upgrade directory on a worker thread and reports
 * progress, completion or failure through a handler to an updateCallBack. downloadFile resets the
 * counters and starts the thread, and stopDownLoad interrupts it. The worker streams bytes into
 * mCurSize and posts DOWN_UPDATE after each read, DOWN_OVER at end of stream, or DOWN_FAIL on an
 * exception. handleMessage turns these into percentage callbacks or, on completion, dispatches on
 * mCurUpdateMode to launch an APK install or notify completion. setDownLoadUrl and the mode must
 * be set before downloadFile, since the worker reads them when it runs.
 */
package com.sydalix.qoocam.module.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
    private int mCurUpdateMode = UPDATE_APK;
    private String mDownLoadUrl = "";
    private String mDownLoadFileName = "";
    /**
     * Written by stopDownLoad and read by the download loop on the worker thread, hence volatile;
     * while true it ends the loop and suppresses DOWN_OVER.
     */
    private volatile boolean interceptFlag = false;
    public static final int UPDATE_APK = 1;
    public static final int UPDATE_FIRMWARE = 2;
    public static final int DOWNLOAD_FIRMWARE = 3;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;

    private updateCallBack mCallBack = null;
    /**
     * Denominator of the progress percentage; set on the worker thread from the response's content
     * length.
     */
    private long mDatatotalSize = 0;
    private long mCurSize = 0;
    private int mCurprogress = 0;

    private Context mContext;
    private String mSavePath;
    private String mSaveFileName;

    private Thread downLoadThread;
    private boolean mConnected = true;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    if (mCallBack != null) {
                        // Percentage of bytes received, for example 512 of 1024 gives 50; in
                        // UPDATE_FIRMWARE mode the total is doubled, so a complete download
                        // reports 50.
                        progress = (int) ((float) mCurSize / mDatatotalSize * 100);
                        // Only increases are forwarded, so repeated or lower values never reach
                        // the callback.
                        if (progress > mCurprogress) {
                            mCurprogress = progress;
                            mCallBack.updatePrograss(mCurprogress);
                        }
                    }
                    break;
                case DOWN_OVER:
                    System.out.println("Download updateApk finished!");
                    UpdateFile();
                    break;
                case DOWN_FAIL:
                    // stopDownLoad clears mConnected, so an IOException caused by a user stop
                    // produces no failure callback.
                    if (mConnected) {
                        mCallBack.updateFailure(Util.getStringById(R.string.download_faile_content));
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private int progress;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public interface updateCallBack {
        public void updatePrograss(int value);

        public void updatecomplete();

        public void updateFailure(String faileInfo);
    }

    public void setCallBack(updateCallBack backFuc) {
        mCallBack = backFuc;
    }

    public int getCurUpdateMode() {
        return mCurUpdateMode;
    }

    public void setCurUpdateMode(int mode) {
        this.mCurUpdateMode = mode;
    }

    public void setDownLoadUrl(String downloadUrl) {
        mDownLoadUrl = downloadUrl;
    }

    /**
     * Counters and flags are reset before start so a new download does not inherit the state of a
     * stopped or finished one.
     */
    public void downloadFile(String name) {
        mDownLoadFileName = name;

        downLoadThread = new Thread(mdownApkRunnable);
        mCurSize = 0;
        mCurprogress = 0;
        mConnected = true;
        interceptFlag = false;
        downLoadThread.start();
    }

    /**
     * Has an effect only while the worker is alive; the loop exits after its current read because
     * interceptFlag is checked at the loop condition.
     */
    public void stopDownLoad() {
        if (downLoadThread != null && downLoadThread.isAlive()) {
            mConnected = false;
            interceptFlag = true;
            downLoadThread.interrupt();
        }
    }

    /**
     * Runs on the handler thread after DOWN_OVER; UPDATE_FIRMWARE performs no action here.
     */
    private void UpdateFile() {
        switch (mCurUpdateMode) {
            case UPDATE_APK:
                installApk();
                break;

            case UPDATE_FIRMWARE:
                break;

            case DOWNLOAD_FIRMWARE:
                mCallBack.updatecomplete();
                break;

            default:
                break;
        }
    }

    private Runnable mdownApkRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                URL url = new URL(mDownLoadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.connect();
                int length = conn.getContentLength();
                // Firmware mode doubles the total so a finished download fills only half of the
                // 0–100 range.
                if (mCurUpdateMode == UPDATE_FIRMWARE) {
                    mDatatotalSize = length * 2;
                } else {
                    mDatatotalSize = length;
                }
                InputStream is = conn.getInputStream();
                mSavePath = FileUtils.UPGRADE_FIRMWARE_DIR;
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is appended directly to the directory path, so that path must end with
                // a separator.
                mSaveFileName = mSavePath + mDownLoadFileName;
                File ApkFile = new File(mSaveFileName);
                FileOutputStream fos = new FileOutputStream(ApkFile);
                byte buf[] = new byte[1024];
                // DOWN_UPDATE is posted after every read, including the final read that returns no
                // data.
                do {
                    int numread = is.read(buf);
                    if (numread > 0) {
                        mCurSize += numread;
                    }
                    System.out.println("count:" + mCurSize + " length: " + length);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read returning -1 marks end of stream; completion is reported only if the
                    // loop was not stopped.
                    if (numread <= 0) {
                        if (!interceptFlag) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(DOWN_FAIL);
                e.printStackTrace();
            } catch (IOException e) {
                mHandler.sendEmptyMessage(DOWN_FAIL);
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing if the saved file is missing; otherwise notifies completion and opens the file
     * through an ACTION_VIEW intent with the APK MIME type so the system installer handles it.
     */
    private void installApk() {
        File apkfile = new File(mSaveFileName);
        if (!apkfile.exists()) {
            return;
        }
        if (mCallBack != null) {
            mCallBack.updatecomplete();
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
}
