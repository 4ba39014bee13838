/*
 * Holds one process-wide recorder and forwards camera samples to whichever VideoRecord is current.
 * startRecorder makes a new VideoRecord for each recording. stopRecorder and cancelRecord detach
 * it at once, so later samples are ignored while its own muxer thread finishes the file. The Vlog
 * template is kept here and handed to the recorder only at stop.
 */
package com.sydalix.rhino.record;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.rhino.imu.PhoneImuBean;

import java.io.File;

/**
 * Rhino视频录制管理器
 * 负责把H264/音频/IMU/快门等数据写入MP4文件
 */
public class VideoRecordManager {


    VideoRecord mVideoRecorder = null;
    private String mVlogTemplate = null;
    private static VideoRecordManager videoRecordManager = null;
    /**
     * Created lazily on the first call.
     */
    public static VideoRecordManager getInstance() {
        if (videoRecordManager == null) {
            videoRecordManager = new VideoRecordManager();
        }
        return videoRecordManager;
    }


    /**
     * 开启录制
     *
     * @param cameraRef
     */
    public boolean startRecorder(ICamera cameraRef, String path) {
        // Refuses only while the current recorder's muxer thread is alive; a recorder still
        // waiting for its first I-frame is replaced.
        if (mVideoRecorder != null && mVideoRecorder.isRecording()) {
            return false;
        }
        mVideoRecorder = new VideoRecord(cameraRef);
        mVideoRecorder.startRecord(path);

        return true;
    }
    private long lastPts = 0;
    public void stopRecorder(ICommandCallBack mRecordFinishListener) {
        // With no active recorder, the callback is answered at once with code -1 and a null path.
        if (mVideoRecorder != null) {
            // The template is handed over before stopRecord so the muxer thread sees it when
            // appending boxes, then cleared so the next recording starts without one.
            mVideoRecorder.setVlogTemplate(mVlogTemplate);
            mVlogTemplate = null;
            mVideoRecorder.stopRecord(mRecordFinishListener);
            mVideoRecorder = null;
        } else {
            //当前录制已经停止
            mRecordFinishListener.onResult(-1, 0, null);
        }
    }
    public void cancelRecord() {
        if (mVideoRecorder != null) {
            // Cancelling stops the recorder normally, then deletes the finished file once its path
            // comes back in the callback.
            mVideoRecorder.stopRecord(new ICommandCallBack() {
                @Override
                public void onResult(int cmd, float progress, Object obj) {
                    if(obj instanceof String) {
                        File file = new File((String) obj);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }
            });
            mVideoRecorder = null;
        }
    }
    /**
     * 新增H264数据到MP4文件
     */
    public boolean appendVideoData(byte[] data, int offset, int len, long pts) {
        lastPts = pts;
        // Reads the field once so the null check and the call use the same recorder even if a stop
        // clears it meanwhile; returns true whether or not anything was recorded.
        VideoRecord recorder = mVideoRecorder;
        if (recorder != null) {
            recorder.appendVideoData(data, offset, len, pts);
        }
        return true;
    }

    /**
     * 新增音频数据到MP4文件
     */
    public boolean appendAudioData(byte[] data, int offset, int len, long pts) {
        VideoRecord recorder = mVideoRecorder;
        if (recorder != null) {
            recorder.appendAudioData(data, offset, len, pts);
        }
        return true;
    }

    /**
     * 把IMU姿态角的数据存成文件
     */
    public boolean appendImuData(byte[] data, int offset, int len, long pts) {
        VideoRecord recorder = mVideoRecorder;
        if (recorder != null) {
            recorder.appendImuData(data, offset, len, pts);
        }
        return true;
    }

    /**
     * 把手机IMU姿态角的数据存成文件
     */
    public boolean appendPhoneImuData(PhoneImuBean phoneImuBean) {
        VideoRecord recorder = mVideoRecorder;
        if (recorder != null) {
            recorder.appendPhoneImuData(phoneImuBean);
        }
        return true;
    }

    /**
     * 把实际的曝光时间存成文件
     */
    public boolean appendShutterTime(long pts, int shutterTime) {

        VideoRecord recorder = mVideoRecorder;
        if (recorder != null) {
            recorder.appendSt(pts, shutterTime);
        }
        return true;
    }

    /**
     * 设置Vlog模板
     *
     * @param vlogTemplate
     */
    public void setVlogTemplate(String vlogTemplate) {
        mVlogTemplate = vlogTemplate;
    }

    //当前是否设置了Vlog模板
    public boolean isVlogVideo() {
        // True while a template is set and not yet consumed by stopRecorder.
        return mVlogTemplate != null;
    }

}
