/*
 * Plays camera video in one of two ways: launch mode 1 replays a camera file and launch mode 2
 * shows the live preview stream. Frames go to an MJPEG or H.264 decoder thread that renders to the
 * given Surface and GLSurfaceView. start reads the frame size, polling for it in file mode, and
 * starts a decoder only when the size is non-zero and no decoder thread is alive. The listener
 * setters store their listener and pass it to the matching decoder. startDecoderThread re-applies
 * the stored listeners after creating a thread, so listeners may be set before or after start.
 */
package com.sydalix.qoocam.sbc;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import com.lannotix.sbcapp.AppInfo.AppInfo;
import com.lannotix.sbcapp.BaseItems.Tristate;
import com.lannotix.sbcapp.Beans.StreamInfo;
import com.lannotix.sbcapp.DataConvert.StreamInfoConvert;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Listener.IOnCompleteListener;
import com.lannotix.sbcapp.Listener.IOnPlayerErrorListener;
import com.lannotix.sbcapp.Listener.IOnPrepareListener;
import com.lannotix.sbcapp.Listener.OnDecodeTimeListener;
import com.lannotix.sbcapp.Listener.VideoFramePtsChangedListener;
import com.lannotix.sbcapp.Log.AppLog;
import com.lannotix.sbcapp.Mode.PlayerState;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.sbcapp.SdkApi.PreviewStream;
import com.lannotix.sbcapp.SdkApi.VideoPlayback;
import com.lannotix.sbcapp.Thread.Decoder.H264DecoderThread;
import com.lannotix.sbcapp.Thread.Decoder.MjpgDecoderThread;
import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotSupportException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class SbcMediaPlayer {
    private String TAG = "SbcMediaPlayer";
    private MyCamera mCamera;

    private H264DecoderThread h264DecoderThread;
    private MjpgDecoderThread mjpgDecoderThread;
    private Surface mSurface;
    private boolean hasSurface = false;
    private boolean needStart = false;
    /**
     * These hold the stream's frame size and stay 0 until a video format is read; start and
     * changePreviewMode refuse to decode while either is 0. stop does not reset them, so a later
     * file-mode start skips polling when a size is already known.
     */
    private int frmW = 0;
    private int frmH = 0;
    /**
     * The codec id comes from the video format: 134 selects the MJPEG decoder and 41 the H.264
     * decoder, and the listener setters test the same values.
     */
    private int previewCodec;
    private PreviewStream previewStream = PreviewStream.getInstance();
    private VideoPlayback videoPlayback = VideoPlayback.getInstance();
    private VideoFramePtsChangedListener videoPbUpdateBarLitener = null;
    private OnDecodeTimeListener onDecodeTimeListener = null;
    private GLSurfaceView mGlSurfaceView = null;
    /**
     * This is the last cache time passed to the SDK config, written by
     * startMediaStream(ICatchPreviewMode).
     */
    private int curCacheTime = 0;
    /**
     * This holds -1 until changePreviewMode first stores a mode.
     */
    private int mPreviewMode = -1;

    /**
     * A value of 1 means file playback and 2 means live preview; pause, resume, seek and the
     * playback part of stop act only in mode 1.
     */
    private int previewLaunchMode;
    private ICatchFile mFile = null;
    private IOnCompleteListener mIOnCompleteListener = null;
    private IOnPrepareListener mIOnPrepareListener = null;
    private IOnPlayerErrorListener mIOnPlayerErrorListener = null;
    private PlayerState mPlayerState = PlayerState.IDLE;
    private ICatchVideoFormat videoFormat;
    /**
     * This constructor leaves mFile null, so it fits launch mode 2; file mode needs the
     * two-argument form.
     */
    public SbcMediaPlayer(MyCamera camera){
        this.mCamera = camera;
        Log.d(TAG ,"SbcMediaPlayer construct ");
    }
    public SbcMediaPlayer(MyCamera camera, ICatchFile mfile){
        this.mCamera = camera;
        this.mFile = mfile;
        Log.d(TAG ,"SbcMediaPlayer construct ");

    }

    /**
     * Maps the SDK start result to a Tristate: NORMAL on success and ABNORMAL only for an
     * unsupported stream. A false return or any other caught exception gives FALSE, so callers can
     * tell an unsupported format from a plain failure.
     */
    public Tristate startMediaStream(ICatchWificamPreview previewClient,ICatchStreamParam param, ICatchPreviewMode previewMode, boolean disableAudio) {
        AppLog.i(TAG, "begin startMediaStream param=" + param + " disableAudio=" + disableAudio + " previewMode=" + previewMode);
        boolean ret = false;
        Tristate retValue = Tristate.FALSE;
        try {
            ret = previewClient.start(param, previewMode, disableAudio);
            retValue = ret ? Tristate.NORMAL: Tristate.FALSE;
        } catch (IchSocketException e) {
            AppLog.e(TAG, "IchSocketException");
            e.printStackTrace();
            retValue = Tristate.FALSE;
        } catch (IchCameraModeException e) {
            AppLog.e(TAG, "IchCameraModeException");
            e.printStackTrace();
            retValue = Tristate.FALSE;
        } catch (IchInvalidSessionException e) {
            AppLog.e(TAG, "IchInvalidSessionException");
            e.printStackTrace();
            retValue = Tristate.FALSE;
        } catch (IchInvalidArgumentException e) {
            AppLog.e(TAG, "IchInvalidArgumentException");
            e.printStackTrace();
            retValue = Tristate.FALSE;
        } catch (IchStreamNotSupportException e) {
            e.printStackTrace();
            AppLog.e(TAG, "IchStreamNotSupportException");
            retValue = Tristate.ABNORMAL;
        }
        AppLog.i(TAG, "end startMediaStream retValue =" + retValue);
        return retValue;
    }

    public boolean stopMediaStream(ICatchWificamPreview previewClient) {
        boolean stopMediaStream = previewStream.stopMediaStream(previewClient);
        return stopMediaStream;
    }




    /**
     * Starts again with the stored camera, launch mode and views, always in video preview mode. It
     * returns true whatever start reports.
     */
    private boolean reStart() {
        start(mCamera, previewLaunchMode, mGlSurfaceView, mSurface);
        return true;
    }

    /**
     * Returns false if the live stream fails to start or no frame size is known, and the state
     * then stays STARING. Otherwise it sets PLAYING and returns true.
     */
    public boolean start(MyCamera camera, int lunchMode, ICatchPreviewMode previewMode, GLSurfaceView glSurfaceView, Surface surface) {
        mPlayerState = PlayerState.STARING;
        mGlSurfaceView = glSurfaceView;
        mSurface = surface;
        Log.i(TAG, "start preview hasSurface =" + hasSurface + " previewLaunchMode=" + lunchMode);
        previewLaunchMode = lunchMode;
        if (previewLaunchMode == 1) {
            if (mFile == null) {
                Log.e(TAG, " play file is null ");
            }
            boolean playResult = videoPlayback.startPlaybackStream(mFile);
            Log.i(TAG, "video file  playResult  " + playResult);
            // The loop polls at most 41 times, with tryTime 40 down to 0, sleeping 33 ms between
            // polls, so the calling thread blocks for up to about 1.35 s.
            int tryTime = 40;
            while (true) {
                if (frmW != 0 && frmH != 0) break;
                if (tryTime-- < 0) break;
                videoFormat = videoPlayback.getVideoFormat();
                if (videoFormat != null) {
                    frmW = videoFormat.getVideoW();
                    frmH = videoFormat.getVideoH();
                }
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else if (previewLaunchMode == 2) {
            // Only FALSE aborts here; ABNORMAL carries on and reads the stream's format.
            if (Tristate.FALSE == startMediaStream(previewMode)) {
                return false;
            }
            videoFormat = previewStream.getVideoFormat(this.mCamera.getpreviewStreamClient());
            if(videoFormat != null){
                frmW = videoFormat.getVideoW();
                frmH = videoFormat.getVideoH();
            }
        }
        Log.d(TAG, "init preview, VideoW =" + frmW + " VideoH=" + frmH);
        // The product is 0 when either dimension is 0, for example 1920 by 0, so no decoder is
        // started.
        if ((frmH * frmW) == 0) {
            return false;
        }
        // The camera field is replaced only after the stream work above, so that work used the
        // previously held camera's preview client.
        mCamera = camera;
        // A decoder starts only when neither thread is alive, so calling start during playback
        // does not create a second decoder.
        if (((mjpgDecoderThread == null) || (!mjpgDecoderThread.isAlive()))
                && ((h264DecoderThread == null) || (!h264DecoderThread.isAlive()))) {
            startDecoderThread(previewLaunchMode, videoFormat);
        }
        mPlayerState = PlayerState.PLAYING;
        return true;
    }

    public boolean start(MyCamera camera, int lunchMode, GLSurfaceView glSurfaceView, Surface surface) {
        return start(camera,lunchMode, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE,glSurfaceView,surface);
    }

    /**
     * Builds stream parameters from the camera's current stream description. With no description
     * it starts a default MJPEG stream. MJPG uses the described size and bitrate, and H264 adds
     * the described fps. Any other codec type, or an exception while reading the description,
     * returns FALSE without starting a stream.
     */
    public Tristate startMediaStream(ICatchPreviewMode previewMode) {
        AppLog.d(TAG, "start startMediaStream");
        String streamUrl = null;
        Tristate retValue = Tristate.FALSE;
        try {
            streamUrl = CameraProperties.getInstance().getCurrentStreamInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return retValue;
        }
        AppLog.d(TAG, "1123 start startMediaStream streamUrl=[" + streamUrl + "]");
        if (streamUrl == null) {
            int cacheTime = CameraProperties.getInstance().getPreviewCacheTime();
            // Cache times from 1 to 199 are raised to 200: 150 becomes 200, while 0, negative
            // values and 200 or more pass unchanged.
            if (cacheTime > 0 && cacheTime < 200) {
                cacheTime = 200;
            }
            Boolean setCacheRet = ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
            AppLog.d(TAG, "start startMediaStream setCacheRet=" + setCacheRet + " cacheTime=" + cacheTime);
            curCacheTime = cacheTime;
            ICatchStreamParam streamParam = new ICatchMJPGStreamParam();
            return previewStream.startMediaStream(mCamera.getpreviewStreamClient(),streamParam, previewMode,AppInfo.disableAudio);
        }
        StreamInfo streamInfo = StreamInfoConvert.convertToStreamInfoBean(streamUrl);
        ICatchStreamParam streamParam = null;
        // curFps is set for every described stream, before the codec type is checked.
        GlobalInfo.curFps = streamInfo.fps;
        if (streamInfo.mediaCodecType.equals("MJPG")) {
            int cacheTime = CameraProperties.getInstance().getPreviewCacheTime();
            if (cacheTime > 0 && cacheTime < 200) {
                cacheTime = 200;
            }
            ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
            AppLog.d(TAG, "start startMediaStream MJPG cacheTime=" + cacheTime);
            curCacheTime = cacheTime;
            streamParam = new ICatchMJPGStreamParam(streamInfo.width, streamInfo.height, streamInfo.bitrate, 50);
            AppLog.i(TAG, "begin startMediaStream MJPG");
            retValue = previewStream.startMediaStream(mCamera.getpreviewStreamClient(),streamParam, previewMode, AppInfo.disableAudio);
        } else if (streamInfo.mediaCodecType.equals("H264")) {
            int cacheTime = CameraProperties.getInstance().getPreviewCacheTime();
            // For H264 the same 1 to 199 range is raised to 500 instead, so 150 becomes 500 and
            // 250 stays 250.
            if (cacheTime > 0 && cacheTime < 200) {
                cacheTime = 500;
            }
            ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
            AppLog.d(TAG, "start startMediaStream start H264 startMediaStream cacheTime=" + cacheTime);
            curCacheTime = cacheTime;
            streamParam = new ICatchH264StreamParam(streamInfo.width, streamInfo.height, streamInfo.bitrate, streamInfo.fps);
            retValue = previewStream.startMediaStream(mCamera.getpreviewStreamClient(), streamParam, previewMode, AppInfo.disableAudio);
        }
        AppLog.i(TAG, "end startMediaStream ret = " + retValue);
        return retValue;
    }

    /**
     * Returns false when no camera is held; otherwise it returns the result of stopping that
     * camera's own preview client.
     */
    public boolean stopMediaStream() {
        if(mCamera == null){
            return false;
        }
        boolean stopMediaStream = previewStream.stopMediaStream(mCamera.getpreviewStreamClient());
        return stopMediaStream;
    }

    /**
     * Maps 4097 to 4100 onto still, video, time-lapse still and time-lapse video preview; any
     * other value keeps video preview. If restarting the stream returns FALSE, the player is
     * started again through reStart, which uses video preview mode.
     */
    private void switchPreviewMode(int previewMode) {
        ICatchPreviewMode CurrentPreviewMode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
        switch (previewMode) {
            case 4097:
                CurrentPreviewMode = ICatchPreviewMode.ICH_STILL_PREVIEW_MODE;
                break;
            case 4098:
                CurrentPreviewMode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
                break;
            case 4099:
                CurrentPreviewMode = ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE;
                break;
            case 4100:
                CurrentPreviewMode = ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE;
                break;
            default:
                break;
        }
        previewStream.changePreviewMode(this.mCamera.getpreviewStreamClient(), CurrentPreviewMode);
        if (Tristate.FALSE == startMediaStream(CurrentPreviewMode)) {
            if (mCamera != null) {
                reStart();
            }
            return;
        }
    }

    /**
     * Stops the stream and the decoders, switches mode, then starts a decoder in the stored launch
     * mode with the new format. A repeated mode is only logged, and the full restart still runs.
     */
    public void changePreviewMode(int previewMode) {
        AppLog.d(TAG, "changePreviewMode previewMode=" + previewMode);
        if (previewMode == mPreviewMode) {
            Log.e(TAG, "preview mode not change, do nothing");
        }
        mPreviewMode = previewMode;
        stopMediaStream();
        stop();
        switchPreviewMode(previewMode);
        videoFormat = previewStream.getVideoFormat(this.mCamera.getpreviewStreamClient());
        if (videoFormat != null) {
            frmW = videoFormat.getVideoW();
            frmH = videoFormat.getVideoH();
        }

        Log.d(TAG, "init preview, VideoW =" + frmW + " VideoH=" + frmH);
        // Returning here leaves the decoders stopped and the state at STOP, as set by stop.
        if ((frmH * frmW) == 0) {
            return;
        }
        mCamera = mCamera;
        if (((mjpgDecoderThread == null) || (!mjpgDecoderThread.isAlive())) && ((h264DecoderThread == null) || (!h264DecoderThread.isAlive()))) {
            startDecoderThread(previewLaunchMode, videoFormat);
        }
        mPlayerState = PlayerState.PLAYING;
    }

    /**
     * pause, resume and seek act only in file playback (launch mode 1); in live preview they do
     * nothing.
     */
    public void pause() {
        if (videoPlayback != null && previewLaunchMode == 1) {
            videoPlayback.pausePlayback();
        }
    }

    public void resume() {
        if (videoPlayback != null && previewLaunchMode == 1) {
            videoPlayback.resumePlayback();
        }
    }

    public void seek(double percent) {
        if (videoPlayback != null && previewLaunchMode == 1) {
            videoPlayback.videoSeek(percent);
        }
    }

    /**
     * Stops whichever decoder threads exist, then the file playback stream in mode 1, and always
     * returns true. The thread references are kept, so isPlaying and the liveness checks in start
     * depend on those threads having ended.
     */
    public boolean stop() {
        AppLog.i(TAG, "stopMPreview preview");
        if (mjpgDecoderThread != null) {
            mjpgDecoderThread.stop();
            Log.i(TAG, "start stopMPreview mjpgDecoderThread.isAlive() =" + mjpgDecoderThread.isAlive());
        }
        if (h264DecoderThread != null) {
            h264DecoderThread.stop();
            Log.i(TAG, "start stopMPreview h264DecoderThread.isAlive() =" + h264DecoderThread.isAlive());
        }
        needStart = false;
        mPlayerState = PlayerState.STOP;

        if (videoPlayback != null && previewLaunchMode == 1) {
            videoPlayback.stopPlaybackStream();
        }
        Log.i(TAG, "end preview");
        return true;
    }

    /**
     * Reports decoder thread liveness rather than mPlayerState, so it can return false while the
     * state still reads PLAYING.
     */
    public boolean isPlaying() {
        if ((h264DecoderThread != null) && (h264DecoderThread.isAlive())) {
            return true;
        } else if ((mjpgDecoderThread != null) && (mjpgDecoderThread.isAlive())) {
            return true;
        }
        return false;
    }

    /**
     * Audio is always on for file playback. For live preview it is on only when the stream
     * supports audio and AppInfo.disableAudio is false. A codec other than 134 or 41 returns
     * without creating a decoder or re-applying listeners.
     */
    public void startDecoderThread(int previewLaunchMode, ICatchVideoFormat videoFormat) {
        Log.i(TAG, "start startDecoderThread");
        if (videoFormat == null) {
            Log.i(TAG, "start startDecoderThread videoFormat=" + videoFormat);
            return;
        }
        previewCodec = videoFormat.getCodec();
        boolean enableAudio = true;
        if (previewLaunchMode == 1) {
            enableAudio = true;
        } else if (previewLaunchMode == 2) {
            enableAudio = previewStream.supportAudio(this.mCamera.getpreviewStreamClient()) && !AppInfo.disableAudio ? true : false;
        }

        Log.i(TAG, "start startDecoderThread previewCodec=" + previewCodec + " enableAudio=" + enableAudio);
        switch (previewCodec) {
            case 134:
                mjpgDecoderThread = new MjpgDecoderThread(mCamera, mSurface, mGlSurfaceView, previewLaunchMode, videoFormat, videoPbUpdateBarLitener);
                mjpgDecoderThread.setOnDecodeTimeListener(onDecodeTimeListener);
                mjpgDecoderThread.start(enableAudio, true);
                break;

            case 41:
                h264DecoderThread = new H264DecoderThread(mCamera, mSurface, mGlSurfaceView, previewLaunchMode, videoFormat, videoPbUpdateBarLitener);
                h264DecoderThread.setOnDecodeTimeListener(onDecodeTimeListener);
                h264DecoderThread.start(enableAudio, true);
                break;
            default:
                return;
        }
        // Re-applies the stored listeners now that previewCodec and the new thread are set; each
        // setter forwards only to the decoder type that accepts its listener.
        setOnPrepareListener(mIOnPrepareListener);
        setOnCompleteListener(mIOnCompleteListener);
        setOnPlayerErrorListener(mIOnPlayerErrorListener);
    }

    public void setVideoFramePtsChangedListener(VideoFramePtsChangedListener listener) {
        videoPbUpdateBarLitener = listener;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    /**
     * The duration comes from the playback singleton, whatever the launch mode.
     */
    public int getDuration() {
        if (videoPlayback != null) {
            return videoPlayback.getVideoDuration();
        } else {
            return 0;
        }
    }

    /**
     * The complete and prepare listeners reach only the MJPEG decoder; with H264 they are stored
     * but not forwarded.
     */
    public void setOnCompleteListener(IOnCompleteListener listener) {
        mIOnCompleteListener = listener;
        if (previewCodec == 134 && mjpgDecoderThread != null) {
            mjpgDecoderThread.setIOnCompleteListener(listener);
        }
    }

    public void setOnPrepareListener(IOnPrepareListener listener) {
        mIOnPrepareListener = listener;
        if (previewCodec == 134 && mjpgDecoderThread != null) {
            mjpgDecoderThread.setIOnPrepareListener(listener);
        }
    }

    public void setOnPlayerErrorListener(IOnPlayerErrorListener listener) {
        mIOnPlayerErrorListener = listener;
        // Only the H264 decoder takes an error listener; it is stored so a later decoder receives
        // it.
        if (previewCodec == 41 && h264DecoderThread != null) {
            h264DecoderThread.setIOnPlayerErrorListener(listener);
        }

    }
}
