/*
 * Connects a DownLoadManager to an ImageToVideoEncoder so downloaded images can be encoded into a
 * video while downloading is paused. startEncode builds a fresh encoder, and encodeFile feeds it
 * images. When the encoder reports completion or an error, the listener clears mStartEncode and
 * restarts the download manager's current worker, so downloading resumes only after encoding ends.
 */
package com.sydalix.qoocam.module.util;

import android.util.Size;

import com.sydalix.qoocam.module.file.DownLoadManager;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;

public class DownloadAndEncodeMediator {

    private DownLoadManager mDownLoadManager = null;
    private ImageToVideoEncoder mVideoEncoder = null;
    private boolean mStartEncode = false;
    private String mStartTimeLapasePhotoPath = null;

    /**
     * Both completion and error restart the download worker, so a failed encode does not stall
     * downloading.
     */
    private ImageToVideoEncoder.ITransformListener mITransformListener = new ImageToVideoEncoder.ITransformListener() {
        @Override
        public void onComplete(String outputPath) {
            mStartEncode = false;
            FileManager.getInstance().changeFileList(FileUtils.getFileName(outputPath), 100);
            if (outputPath != null) {
                // When a start photo path was set, the reported path is replaced by that photo's
                // file name plus ".JPG" before being passed to timelapsePhotoComplete.
                if (mStartTimeLapasePhotoPath != null) {
                    outputPath = FileUtils.getFileNameFromPath(mStartTimeLapasePhotoPath) + ".JPG";
                }
            }

            if (mDownLoadManager != null) {
                mDownLoadManager.timelapsePhotoComplete(outputPath);
                mDownLoadManager.startCurWorker();
            }
        }

        @Override
        public void onError(String errorInfo) {
            mStartEncode = false;
            if (mDownLoadManager != null) {
                mDownLoadManager.startCurWorker();
            }
        }

        @Override
        public void onProgressChange(float progress) {
        }
    };

    public DownloadAndEncodeMediator(DownLoadManager downLoadManager) {
        mDownLoadManager = downLoadManager;
    }

    public boolean isStartEncode() {
        return mStartEncode;
    }

    public void setStartTimeLapasePhotoPath(String path){
        mStartTimeLapasePhotoPath = path;
    }

    /**
     * Any previous encoder is released first, so only one encoder is active; output is always
     * 3840x1920.
     */
    public void startEncode(String outputPath) {
        if (mVideoEncoder != null) {
            mVideoEncoder.releaseEncoder();
            mVideoEncoder = null;
        }
        mStartEncode = true;
        mVideoEncoder = new ImageToVideoEncoder();
        mVideoEncoder.setVideoSize(new Size(3840, 1920));
        mVideoEncoder.setOutputVideoPath(outputPath);
        mVideoEncoder.setOnTransformListener(mITransformListener);
        mVideoEncoder.start();
    }

    /**
     * Requires startEncode to have been called, because mVideoEncoder stays null until then.
     */
    public void encodeFile(String filePath) {
        mVideoEncoder.encodeFile(filePath);
    }

    /**
     * Only sets the encoder's stop flag, so mStartEncode stays true until the listener fires.
     */
    public void setStopEncode() {
        if (mVideoEncoder != null) {
            mVideoEncoder.setStopFlag();
        }
    }

    /**
     * Unlike setStopEncode, this clears mStartEncode immediately, before the encoder reacts.
     */
    public void cancelEncoder() {
        mStartEncode = false;
        if (mVideoEncoder != null) {
            mVideoEncoder.cancel();
        }
    }

}
