/*
 * Drives a 360-degree camera's live preview and shutter. Camera frames stream through
 * SbcMediaPlayer into a MonoRender texture surface. An integer state in mCurMode, moved by button
 * presses and by SDK or heartbeat events on mHandler, decides what the shutter does. Setup runs in
 * this order: the constructor builds the renderer and event listeners, then a "player_thread"
 * looper. The renderer's surface callback creates the player and starts streaming, and its
 * initialize callback builds the stitcher on that thread. In template shoots, finished captures
 * are downloaded, photos are turned into stabilized video, and the result is passed to the
 * template screen.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGL14;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Listener.IOnPlayerErrorListener;
import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.sbcapp.SdkApi.VersionManager;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.encoder.VideoEncoder;
import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.bean.PhotosynthBean;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.camera.TimeLapseManager;
import com.sydalix.qoocam.module.file.DownLoadManager;
import com.sydalix.qoocam.module.file.DownloadWorker;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.ImageToVideoEncoder;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.MoreSelfManager;
import com.sydalix.qoocam.module.util.ThreadPoolManager;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.PreviewCallBack;
import com.sydalix.qoocam.renderer.MonoRender;
import com.sydalix.qoocam.sbc.SbcMediaPlayer;
import com.sydalix.qoocam.sbc.SbcPropertyTask;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * getView() can return null once the view detaches, so most view calls below are guarded. The
 * unguarded ones assume an attached view.
 */
public class PreviewPresenter extends BasePresenter<PreviewCallBack> {
    /**
     * Upper bound on list-load attempts after a template capture: the LOAD_CAMERA_LIST case runs
     * loadCameraList only while mCurLoadCount is below this value.
     */
    private static final int MAX_LOAD_COUNT = 3;
    /**
     * Internal message codes sit in the 200 range because the same handler switch also receives
     * SDK event numbers 0 to 18 and 5633, and the two sets must not collide.
     */
    private static final int MSG_GET_RECORD_TIME = 200;
    private static final int MSG_INCREASE_RECORD_TIME = 201;
    private static final int MSG_UPDATE_RECORD_TIME = 202;
    private static final int MSG_UPDATE_IMAGE_MODE = 203;
    private static final int MSG_GET_IMAGE_MODE = 204;
    private static final int MSG_RESTART_PLAYER = 205;
    private static final int MSG_PHOTO_DOWN_COUNT = 206;
    private static final int MSG_TIMELAPSE_VIDEO_TIME = 207;
    /**
     * Code for the delayed camera-list reload used by pullMediaList and loadCameraList; onDestroy
     * removes any pending one.
     */
    private static final int LOAD_CAMERA_LIST = 100;
    /**
     * Feeds both the encoder's sample rate and its audio bitrate, which works out to 2 * 44100 =
     * 88200.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Threshold for the hex-parsed value of property 0xd81a in getParameterValue. For example "18"
     * parses to 24, which is above 23, so the long-exposure flag is set.
     */
    private static final int FPS30 = 23;

    private final String IMAGE_MODE_360 = "360";
    private final String IMAGE_MODE_3D = "3D";
    /**
     * Values written to and read back from camera property 0xd81f through setUiMode and getUiMode.
     * getUiMode reports "0" when the property reads null.
     */
    private final String STR_VIDEO_MODE =  "0";
    private final String STR_DNG_8_MODE = "1";
    private final String STR_PHOTO_MODE = "2";
    private final String STR_TIMELAPSE_PHOTO_MODE = "3";
    private final String STR_TIMELAPSE_VIDEO_MODE = "4";
    private final String STR_HYPER_LAPSE = "5";

    /**
     * Tab indexes passed to changedShootMode. Expressions such as VIDEO_MODE + 3 also reuse them
     * as plain numbers for mCurMode and the shutter icon codes.
     */
    public final static int PHOTO_MODE = 0;
    public final static int VIDEO_MODE = 1;
    public final static int TIMELAPSE_MODE = 2;
    public final static int DNG8_MODE = 3;

    /**
     * Remaining countdown seconds. startDownCount shows the value and then decrements it, and
     * stops ticking once it goes negative.
     */
    private int mCountDown = 0;
    /**
     * Seconds shown during a timelapse-video run, raised by one on each MSG_TIMELAPSE_VIDEO_TIME
     * tick.
     */
    private int mTimeLapseVideoTime = 0;

    private Context mContext = null;
    private MonoRender mStitchRenderer = null;
    private EncodeFormat mRecordingConfig = null;
    /**
     * Receives the renderer's FBO texture id and a call per rendered frame through the FBO
     * listener set in setRenderer.
     */
    private VideoEncoder mVideoEncoder = new VideoEncoder();

    /**
     * Elapsed recording seconds. It is seeded from hex property 0xd813, raised by the timer
     * thread, resynced by MSG_UPDATE_RECORD_TIME, and compared with the template's minimum time in
     * showDownload.
     */
    private int recordTimeSecond = 0;
    private IMAGE_MODE mImageMode = IMAGE_MODE.IMAGE_360;
    /**
     * Shutter state read by startOrStopCapture. As the code uses it: 1 photo ready, 2 photo
     * capturing, 3 video ready, 4 recording, 5/7 timelapse video running/idle, 6/8 timelapse photo
     * running/idle, 10/9 hyperlapse running/idle.
     */
    private int mCurMode = 0;
    /**
     * Starts as 0x1001 (4097), the same value ChangeModeAsyncTask uses for the photo preview. It
     * is overwritten after each mode switch.
     */
    private int mCurPreviewMode = 0x1001;
    /**
     * Last output type handed to the renderer by setPlayMode. setViewPort lays out the viewport
     * only for types 1, 4 and 6.
     */
    private int mStitchOutputType;

    private CameraAction cameraAction;
    private CameraProperties cameraProperties;
    private SbcMediaPlayer mSbcMediaPlayer = null;
    private RenderView mRenderView = null;

    /**
     * Recording flag guarded by the start and stop timer methods. Each one returns early if the
     * flag already has the state it would set, which makes repeated start or stop events harmless.
     */
    private boolean isRecording = false;
    private Timer videoCaptureButtomChangeTimer = null;
    private TimeLapseManager mTimeLapseManager = null;

    /**
     * Cleared on disconnect or SD removal and set again on SD insertion. While it is false,
     * changedShootMode refuses to switch and several paths disable the controls.
     */
    private boolean isCameraOK = true;
    /**
     * Makes stopStream one-shot. Only stopStream assigns it, and only to true, so later stopStream
     * calls skip the stop.
     */
    private boolean mStopedStream = false;
    private MyCamera mCamera;
    private float mFovDiagonal = 100f;
    private float DEFAULT_FOV_DIAGONAL_PLANET = 120f;

    /**
     * Stops startCountDownPhoto from starting a second countdown. It is cleared when a capture
     * completes or the DNG8 video-off event arrives.
     */
    private boolean bStartDownCount = false;

    private SDKEvent sdkEvent;

    /**
     * Set when startPlayer skips pulling the stream because the camera is in a long-exposure
     * capture. checkLongExpStream then retries the stream after the next capture completes.
     */
    private boolean isPullStreamFailByLongExp = false;

    // 1: photo, 0: video
    private int mDownloadMediaType = 1;

    /**
     * Labels "1" to "N" for the MoreSelf position indicator. They are rebuilt whenever the shot
     * count changes.
     */
    private List<String> mListIndicatorData = null;

    private CameraMessenger.HeartbeatListener mHeartbeatListener = null;

    /**
     * onResume does the full view refresh only the first time. Later resumes only redraw the
     * image-mode icon.
     */
    private boolean firstStart = true;

    /**
     * Frames shot in the current timelapse-photo run. It is shown through updateTimeLapseCount and
     * reset when a run stops with the icon.
     */
    private int mLapseCount = 0;

    /**
     * One-shot gate so timelapseMoving fires once per timelapse run. A new run sets it back to
     * true, and stopTimeLapseShoot clears it.
     */
    private boolean bStartMoveTimeLapse = true;

    /**
     * Posts work onto the background "player_thread" looper. Stitcher setup and the delayed
     * MoreSelf start run there. initHandlerThread must run before the renderer's onInitialize
     * posts to it.
     */
    private Handler mPlayerHandler = null;
    private HandlerThread mHandlerThread = null;

    private boolean mInitRenderComplete = false;

    /**
     * Projection index: 0 flat, 2 planet, 3 fisheye, as mapped by setProjectionMode and
     * setPlayMode. Drag rotation is ignored in 0, and setOrientation works only in 0.
     */
    private int mProjectionModel = 0;
    private float mRoll = 0.0f;
    /**
     * Set once the renderer reports initialize. Until then initMode updates the image mode without
     * calling setPlayMode.
     */
    private boolean isStitchRendererInitialized = false;

    private GlobalSetting mGlobalSetting = null;
    /**
     * Cached copy of property 0xd81f. It chooses the stream and state branches in startPlayer, the
     * video events and initCurMode.
     */
    private String mStrUiMode = STR_VIDEO_MODE;

    /**
     * MoreSelf is a template shoot of type 4. It collects mTotalChilds photos, counted in
     * mCurShootPhotos, before MoreSelfManager merges them into the bean's save path.
     */
    private boolean isMoreSelfMode = false;
    private Media mCurDownloadMedia = null;
    private DownLoadManager mDownLoadManager = null;
    private String mPhotoToVideoFilePath = null;
    private String mCurPhotoPath = null;
    private int mCurLoadCount = 0;
    private PhotosynthBean mPhotosynthBean = null;
    private int mCurShootPhotos = 0;
    /**
     * Filled lazily by getMoreSelfCountData. setMoreSelfCount indexes it, so getMoreSelfCountData
     * must be called first.
     */
    private String[] mListMoreSelfCountData = null;

    public enum RECORD_RESOLUTION {
        RESOLUTION_3840x1920_30FPS,
        RESOLUTION_1920x1920_60FPS,
        RESOLUTION_1920x960_120FPS,
    }

    private enum RECORD_MODE {VIDEO, PHOTO}

    /**
     * IMAGE_360 or IMAGE_180_3D. It selects the mode icon, the stitcher's warping type, and output
     * type 1 or 6 for the flat projection.
     */
    private enum IMAGE_MODE {IMAGE_180_3D, IMAGE_360}

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter.
     * SDKEvent, the heartbeat listener and the internal timers all deliver messages here, so state
     * changes are made on that one thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Small what values are SDK event codes, which the log text names. The 200-range
            // values and LOAD_CAMERA_LIST are internal.
            switch (msg.what) {
                case 16:
                    LogU.d("EVENT_SDCARD_REMOVED");
                    handleSDCardInsert(false);
                    break;
                // The SD size is re-read before handleSDCardInsert so that the remaining-space
                // display uses the fresh card size.
                case 17:
                    LogU.d("EVENT_SDCARD_INSERT");
                    mCamera.retrieveSDSize();
                    handleSDCardInsert(true);
                    break;
                case 0:
                    LogU.d("EVENT_BATTERY_ELETRIC_CHANGED  " + msg.arg1);
                    // Reads property 0xd817 in the background. A result of "1" is passed on as
                    // charging true, and anything else, null included, as false.
                    new SbcPropertyTask(0, 0xd817, new SbcPropertyTask.CallBack() {
                        @Override
                        public void onResult(int resultCode, Object value) {
                            String strValue = (String) value;
                            LogU.d("warping " + strValue);
                            if (strValue != null && strValue.equals("1")) {
                                updateBatteryLeave(CameraMessenger.getInstance().getBatteryLeave(), true);
                            } else {
                                updateBatteryLeave(CameraMessenger.getInstance().getBatteryLeave(), false);
                            }
                        }
                    }).execute();
                    break;
                case 4:
                    LogU.i("SDKEvent.EVENT_SD_CARD_FULL: " + msg.arg1);
                    getView().showSDFull(true);
                    break;
                case 8:
                    LogU.d("SDKEvent- EVENT_CONNECTION_FAILURE");
                    break;
                // Treats this event as the camera ending the timelapse on its own: a passive stop
                // that also resets the icon and count.
                case 9:
                    stopTimeLapseShoot(false, mGlobalSetting.getCurTimeLapseShootMode(), true);
                    break;

                case 3:
                    LogU.d("EVENT_CAPTURE_START==mCurMode=" + mCurMode);
                    // Capture start, keyed on state. 6 fires timelapseMoving once. 7 starts a
                    // timelapse-video run, initiated by the app if VersionManager asks. 8 becomes
                    // running state 6 with shutter icon 7. 9 starts passively. Any other non-DNG8
                    // state becomes photo-capturing state 2.
                    switch (mCurMode) {
                        case 6:
                            startTimeLapseMoving();
                            break;
                        case 7:
                            getView().hideSettingsDialog();
                            if (VersionManager.mInitiativeStartTimeLapseVideo) {
                                startTimeLapse();
                            } else {
                                startTimeLapseShoot(false, mGlobalSetting.getCurTimeLapseShootMode());
                            }
                            break;
                        case 8:
                            bStartMoveTimeLapse = true;
                            mCurMode = 6;
                            getView().hideSettingsDialog();
                            getView().showShutterButtonMode(7);
                            startTimeLapseMoving();
                            break;
                        case 9:
                            getView().hideSettingsDialog();
                            startTimeLapseShoot(false, mGlobalSetting.getCurTimeLapseShootMode());
                            break;
                        default:
                            if (getShootMode() != DNG8_MODE) {
                                if (getView() != null) {
                                    mCurMode = PreviewPresenter.PHOTO_MODE + 2;
                                    getView().showShutterButtonMode(0);
                                    getView().showShutterButtonMode(1);
                                }
                            }
                            break;
                    }
                    if (getView() != null) {
                        getView().showParameterFragment(false);
                    }
                    break;
                case 1:
                    LogU.d("EVENT_CAPTURE_COMPLETED==mCurMode=" + mCurMode);
                    // In timelapse-photo states 6 and 8 each completion is one frame. Otherwise a
                    // single photo finished: the state returns to photo-ready 1 and
                    // showDownload(1) starts the template photo flow.
                    if (mCurMode == 6 || mCurMode == 8) {
                        mLapseCount++;
                        checkLongExpStream();
                        if (getView() != null) {
                            getView().updateTimeLapseCount("" + mLapseCount);
                        }
                    } else {
                        mCurMode = PreviewPresenter.PHOTO_MODE + 1;
                        bStartDownCount = false;
                        checkLongExpStream();
                        if (getView() != null) {
                            mCountDown = 0;
                            showDownload(1);
                            getView().showShutterButtonMode(PHOTO_MODE);
                        }
                    }
                    break;
                case 5:
                    LogU.d("EVENT_VIDEO_OFF");
                    mStrUiMode = getUiMode();
                    if (mStrUiMode != null) {
                        // In DNG8 mode the video-off event means the capture ended. The state
                        // returns to 3, and shutter icon 15 is shown only after a two-second
                        // delay.
                        if (mStrUiMode.equals(STR_DNG_8_MODE)) {
                            LogU.d("EVENT_VIDEO_OFF  DNG8");
                            checkStartDngStream();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getView().showShutterButtonMode(15);
                                }
                            }, 2000);
                            bStartDownCount = false;
                            mCurMode = PreviewPresenter.DNG8_MODE;
                        } else if (mStrUiMode.equals(STR_HYPER_LAPSE)) {
                            stopTimeLapseShoot(false, mGlobalSetting.getCurTimeLapseShootMode(), true);

                        } else if (isRecording) {
                            getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 2);
                            mCurMode = PreviewPresenter.VIDEO_MODE + 2;
                            stopVideoCaptureButtomChangeTimer();
                        }
                    } else {
                        LogU.d("EVENT_VIDEO_OFF  video " + isRecording);
                        if (isRecording) {
                            getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 2);
                            mCurMode = PreviewPresenter.VIDEO_MODE + 2;
                            stopVideoCaptureButtomChangeTimer();
                        }
                    }
                    break;
                case 6:
                    LogU.d("EVENT_VIDEO_ON");
                    mStrUiMode = getUiMode();
                    if (mStrUiMode != null) {
                        // The mirror of video-off: DNG8 moves to state 4 with icon 16, hyperlapse
                        // starts a passive run in timelapse mode 2, and normal video enters
                        // recording state 4 with its timer.
                        if (mStrUiMode.equals(STR_DNG_8_MODE)) {
                            checkStopDngStream();
                            getView().showShutterButtonMode(16);
                            mCurMode = PreviewPresenter.DNG8_MODE + 1;
                        } else if (mStrUiMode.equals(STR_HYPER_LAPSE)) {
                            startTimeLapseShoot(false, 2);
                        } else if (!isRecording) {
                            getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 3);
                            mCurMode = PreviewPresenter.VIDEO_MODE + 3;
                            startVideoCaptureButtomChangeTimer();
                        }
                    } else {
                        if (!isRecording) {
                            getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 3);
                            mCurMode = PreviewPresenter.VIDEO_MODE + 3;
                            startVideoCaptureButtomChangeTimer();
                        }
                    }
                    if (getView() != null) {
                        getView().showParameterFragment(false);
                    }
                    break;
                case 10:
                    LogU.d("SDKEvent.EVENT_SERVER_STREAM_ERROR");
                    break;
                case 18:
                    LogU.i("SDKEvent.EVENT_BATTERY_ELETRIC_CHANGED: " + msg.arg1);
                    // arg1 1 selects the 360 icon. arg1 2 selects 180 3D and forces the flat
                    // projection. The current projection is reapplied in every case, including
                    // other arg1 values.
                    if (msg.arg1 == 1) {
                        IMAGE_MODE imageMode = IMAGE_MODE.IMAGE_360;
                        switchImageModeIcon(imageMode);
                    } else if (msg.arg1 == 2) {
                        mProjectionModel = 0;
                        IMAGE_MODE imageMode = IMAGE_MODE.IMAGE_180_3D;
                        switchImageModeIcon(imageMode);
                    }
                    setProjectionMode(mProjectionModel);
                    break;
                case PreviewPresenter.LOAD_CAMERA_LIST:
                    if (mCurLoadCount < MAX_LOAD_COUNT) {
                        loadCameraList();
                    }
                    break;
                // Resyncs the recording clock to the camera's value and cancels any pending
                // increase tick. A new tick is queued only when the time is above zero.
                case PreviewPresenter.MSG_UPDATE_RECORD_TIME:
                    LogU.d("MSG_UPDATE_RECORD_TIME time " + msg.arg1);
                    recordTimeSecond = msg.arg1;
                    setRecordTime(msg.arg1);
                    if (hasMessages(PreviewPresenter.MSG_INCREASE_RECORD_TIME)) {
                        removeMessages(PreviewPresenter.MSG_INCREASE_RECORD_TIME);
                    }
                    if (recordTimeSecond > 0) {
                        sendEmptyMessageDelayed(PreviewPresenter.MSG_INCREASE_RECORD_TIME, 1000);
                    }
                    break;
                case PreviewPresenter.MSG_PHOTO_DOWN_COUNT:
                    startDownCount();
                    break;
                // Self-rescheduling once-a-second tick. It continues until stopTimeLapseVideoTime
                // removes the pending message; for example, 3661 ticks display as
                // secondsToHours(3661).
                case PreviewPresenter.MSG_TIMELAPSE_VIDEO_TIME:
                    mTimeLapseVideoTime++;
                    if (getView() != null) {
                        getView().updateTimeLapseCount(ConvertTools.secondsToHours(mTimeLapseVideoTime));
                    }
                    mHandler.sendEmptyMessageDelayed(PreviewPresenter.MSG_TIMELAPSE_VIDEO_TIME, 1000);
                    break;
                // Disconnect: the stream and any recording timer are stopped, the controls are
                // locked, and both flags are cleared so that later shutter and mode calls are
                // refused.
                case 5633:
                    LogU.d("MESSAGE_CONNECT_DISCONNECTED");
                    if (mSbcMediaPlayer != null) {
                        mSbcMediaPlayer.stop();
                        mSbcMediaPlayer.stopMediaStream();
                    }
                    if (isRecording) {
                        getView().showShutterButtonMode(5);
                        stopVideoCaptureButtomChangeTimer();
                    }
                    setControlClickable(false);
                    getView().showDisconnected();
                    isCameraOK = false;
                    isRecording = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each tick shows the current value and then decrements it. Starting from 3 it shows 3, 2, 1,
     * 0; the tick after 0 finds -1 and stops. Removing the pending message first keeps only one
     * tick queued.
     */
    private void startDownCount() {

        if (mCountDown >= 0) {
            if (getView() != null) {
                getView().showPhotoDownCount(mCountDown--);
            }
            if (mHandler.hasMessages(PreviewPresenter.MSG_PHOTO_DOWN_COUNT)) {
                mHandler.removeMessages(PreviewPresenter.MSG_PHOTO_DOWN_COUNT);
            }
            mHandler.sendEmptyMessageDelayed(PreviewPresenter.MSG_PHOTO_DOWN_COUNT, 1000);
        }
    }

    private void startTimeLapseMoving() {
        if (bStartMoveTimeLapse) {
            bStartMoveTimeLapse = false;
            if (getView() != null) {
                getView().timelapseMoving();
            }
        }
    }

    /**
     * Dereferences mSbcMediaPlayer without a check. changedShootMode tests it for null before
     * calling here.
     */
    private void stopMediaStream() {
        mSbcMediaPlayer.stop();
        mSbcMediaPlayer.stopMediaStream();
    }

    /**
     * Takes the DNG8 or the normal photo countdown from the camera. A value of zero or less means
     * no countdown, and the gate flag stays clear.
     */
    public void startCountDownPhoto() {
        if (!bStartDownCount) {
            if (getShootMode() == DNG8_MODE) {
                mCountDown = mCamera.getDng8PhotoDownCount();
            } else {
                mCountDown = mCamera.getPhotoDownCount();
            }
            if (mCountDown > 0) {
                bStartDownCount = true;
                startDownCount();
            }
        }
    }

    /**
     * The stitch renderer is created inside initData, and the player thread only in
     * initHandlerThread afterwards.
     */
    public PreviewPresenter(Context context) {
        mContext = context;
        initData();
        initHandlerThread();
    }

    /**
     * Restarts the stream on the renderer's existing surface if the player exists but is idle, for
     * example after the stream was stopped for a mode switch.
     */
    public void onStart() {
        if (mSbcMediaPlayer != null && !mSbcMediaPlayer.isPlaying()) {
            startPlayer(mStitchRenderer.getTextureSurface());
        }
    }

    /**
     * Re-reads the image mode each time. The first resume also enables the camera's physical
     * button and does a full view refresh.
     */
    public void onResume() {
        initMode();
        if (firstStart) {
            firstStart = false;
            openPhysicalButton(true);
            updateView();
        } else {
            switchImageModeIcon(mImageMode);
        }
    }

    /**
     * Pauses rendering and drops pending timed messages so that countdown and record ticks do not
     * fire while paused. Timelapse-video ticks and list reloads are left queued.
     */
    public void onPause() {
        if (mStitchRenderer != null) {
            mStitchRenderer.pause();
        }
        if (mHandler.hasMessages(PreviewPresenter.MSG_GET_IMAGE_MODE)) {
            mHandler.removeMessages(PreviewPresenter.MSG_GET_IMAGE_MODE);
        }

        if (mHandler.hasMessages(PreviewPresenter.MSG_GET_RECORD_TIME)) {
            mHandler.removeMessages(PreviewPresenter.MSG_GET_RECORD_TIME);
        }

        if (mHandler.hasMessages(PreviewPresenter.MSG_INCREASE_RECORD_TIME)) {
            mHandler.removeMessages(PreviewPresenter.MSG_INCREASE_RECORD_TIME);
        }

        if (mHandler.hasMessages(PreviewPresenter.MSG_PHOTO_DOWN_COUNT)) {
            mHandler.removeMessages(PreviewPresenter.MSG_PHOTO_DOWN_COUNT);
        }
    }

    /**
     * SDK event ids registered in addEventListener and removed in deleteEventListener. Both walk
     * the same array, so the two sets always match.
     */
    private int[] aICatchEventID = {36, 74, 65, 14081, 19, 17, 96, 82, 35, 33, 34, 80, 81};

    private void deleteEventListener() {
        try {
            for (int i = 0; i < aICatchEventID.length; i++) {
                sdkEvent.delEventListener(aICatchEventID[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The heartbeat listener is created only once, so registering it again reuses the same
     * instance, and onDestroy can unregister exactly that object.
     */
    private void addEventListener() {
        try {
            for (int i = 0; i < aICatchEventID.length; i++) {
                sdkEvent.addEventListener(aICatchEventID[i]);
            }
            if (mHeartbeatListener == null) {
                mHeartbeatListener = new CameraMessenger.HeartbeatListener() {
                    // Holds the last reported level inside the listener. The charging state is
                    // read fresh from CameraMessenger on each change.
                    int BatteryLeave = -1;

                    @Override
                    public void onBatteryLeaveChange(final int leave) {
                        LogU.d(leave);
                        BatteryLeave = leave;
                        updateBatteryLeave(BatteryLeave, CameraMessenger.getInstance().isBatteryCharging());
                    }

                    @Override
                    public void onBatteryStatusChange(Boolean charging) {
                    }

                    @Override
                    public void onSDCardStatusChange(Boolean inserted) {
                        // Only insertions are forwarded. Card removal arrives as SDK event 16 on
                        // the handler instead.
                        if (inserted) {
                            mHandler.sendEmptyMessage(17);
                        }
                    }

                    @Override
                    public void disConnected() {
                        // Sends the disconnect teardown to handler case 5633 so that it runs on
                        // the handler's thread.
                        mHandler.sendEmptyMessage(5633);
                    }

                    @Override
                    public void onSDRemainChange(Float value) {
                        final Float remain = value;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() == null) {
                                    return;
                                }
                                getView().upDateSDRemain(remain, mCamera.getSDSize());
                            }
                        });
                    }

                    @Override
                    public void received(String message) {

                    }
                };
            }

            CameraMessenger.getInstance().registerHeartbeatListener(mHeartbeatListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mStitchRenderer must already exist, which the constructor ensures. Two-point touch is
     * disabled, so only single-finger gestures reach GestureListener.
     */
    public void setRenderView(RenderView renderView) {
        mRenderView = renderView;
        mRenderView.setRenderer(mStitchRenderer);
        mRenderView.setRenderMode(1);
        mRenderView.setGestureListener(new GestureListener());
        mRenderView.setAllowTowPointsTouch(false);
    }

    /**
     * Only touch-down and drag rotation reach the renderer. Scale returns 0, and tap and roll
     * gestures do nothing.
     */
    private class GestureListener implements RenderView.GestureListener {

        @Override
        public void onDown() {
            LogU.d("onDown. omit");
            mStitchRenderer.onDown();
        }

        @Override
        public void onSingTapUp(float x, float y) {
        }

        @Override
        public float onScale(float factor, float speed) {
            return 0;
        }

        @Override
        public void onRotate(float rx, float ry, float px, float py) {
            // In the flat projection the view is fixed and follows setOrientation, so drag
            // rotation is dropped.
            if (mProjectionModel == 0) {
                return;
            }
            mStitchRenderer.onRotate(rx, ry, px, py);
        }

        @Override
        public void onRotateRoll(float offset) {
        }

        @Override
        public void onRotateEnd(MotionEvent e) {
        }
    }


    private void setRecordTime(int second) {
        getView().updateRecordTime(ConvertTools.secondsToHours(second));
    }

    /**
     * Must run before the renderer initializes, because onInitialize posts stitcher setup to
     * mPlayerHandler.
     */
    public void initHandlerThread() {
        mHandlerThread = new HandlerThread("player_thread");
        mHandlerThread.start();
        mPlayerHandler = new Handler(mHandlerThread.getLooper());
    }

    public StitchRenderer getStitchRenderer() {
        return mStitchRenderer;
    }

    /**
     * Order matters: sdkEvent must exist before addEventListener registers ids on it, and mCamera
     * must be set before setRenderer's callbacks create the player with it.
     */
    public void initData() {
        mGlobalSetting = GlobalSetting.getInstance();
        mRecordingConfig = new EncodeFormat();
        mTimeLapseManager = new TimeLapseManager();
        mTimeLapseManager.getCurTimeLapseIndex();

        // Encoder settings: 3840x1920 video at 1,000,000 bps, with stereo 44.1 kHz audio at 88,200
        // bps.
        mRecordingConfig.width = 3840;
        mRecordingConfig.height = 1920;
        mRecordingConfig.videoBitrate = 1000000;
        mRecordingConfig.channels = 2;
        mRecordingConfig.sampleRate = SAMPLE_RATE;
        mRecordingConfig.audioBitrate = 2 * SAMPLE_RATE;

        // MoreSelf state exists only when the template shoot is already flagged at construction
        // time.
        isMoreSelfMode = checkMoreSelfMode();
        if (isMoreSelfMode) {
            mPhotosynthBean = new PhotosynthBean();
            setListIndicatorData();
        }

        mCurShootPhotos = 0;

        sdkEvent = new SDKEvent(mHandler);
        cameraProperties = CameraProperties.getInstance();
        cameraAction = CameraAction.getInstance();
        mCamera = GlobalInfo.getInstance().getCurrentCamera();
        initMode();
        setRenderer();
        addEventListener();
    }


    private void setRenderer() {
        mInitRenderComplete = false;
        // The 3840x1920 panorama renderer starts at a 120-degree FOV, without optical flow and
        // without automatic viewport changes, because setViewPort lays out the viewport itself.
        mStitchRenderer = new MonoRender(mContext, 3840, 1920);
        mStitchRenderer.setIfUseOptFlow(false);
        mStitchRenderer.setFov(120.0f);
        mStitchRenderer.setDragFlowInterval(10000);
        mStitchRenderer.setViewportChangeAutoEnable(false);
        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSbcMediaPlayer = new SbcMediaPlayer(mCamera);
                mSbcMediaPlayer.setOnPlayerErrorListener(new IOnPlayerErrorListener() {
                    @Override
                    public void onError(int what) {
                    }
                });
                startPlayer(surface);
            }

            @Override
            public void onInitialize() {
                isStitchRendererInitialized = true;
                mPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupQooCamStitcher();
                        mInitRenderComplete = true;
                        switchImageModeIcon(mImageMode);
                        setProjectionMode(mProjectionModel);
                        mStitchRenderer.setRotateRoll(mRoll);
                    }
                });
            }
        });

        mStitchRenderer.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {
            private int mVideoTextureId = 0;

            // The texture id is kept and passed to the encoder. Each rendered frame then hands the
            // encoder the current EGL context and a nanosecond timestamp.
            @Override
            public void onFBOTextureAvailable(int textureId) {
                mVideoTextureId = textureId;
                mVideoEncoder.setTextureId(textureId);
            }

            @Override
            public void onVideoFrameAvailable() {
                mVideoEncoder.onVideoFrame(EGL14.eglGetCurrentContext(), System.nanoTime());
            }
        });

        mStitchRenderer.setOnSurfaceChangeLitener(new MonoRender.ISurfaceChangeListener() {
            @Override
            public void onSurfaceChange(int width, int height) {
                // Recomputes the viewport with the current roll. In MoreSelf mode the indicator is
                // centred at half the surface width, for example 1080 gives 540.
                setViewPort(mRoll);
                if (isMoreSelfMode) {
                    Size surfaceSize = mStitchRenderer.getSurfaceSize();
                    if (surfaceSize != null) {
                        int centerVal = surfaceSize.getWidth() / 2;
                        if (centerVal > 0) {
                            getView().setIndicatorLayout(centerVal);
                        }
                    }
                }
            }
        });
    }

    QooCamStitcher mQooCamStitcher = null;

    /**
     * Gives the stitcher lens parameters for indices 0 to 2. The renderer receives the stitcher
     * only when its stabilization-prepared callback fires.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                LogU.d("stabilizationPrepared ");
                if (mStitchRenderer != null) {
                    mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                }
            }
        });
        mQooCamStitcher.setLensParams(0, 0, XemeApplication.mCamera.getLensParams(0));
        mQooCamStitcher.setLensParams(1, 1, XemeApplication.mCamera.getLensParams(1));
        mQooCamStitcher.setLensParams(2, 2, XemeApplication.mCamera.getLensParams(2));
    }

    public boolean getInitRenderCompleteFlag() {
        return mInitRenderComplete;
    }


    /**
     * Runs on a pool thread. It pulls no stream while the camera is in a long-exposure capture.
     * Preview mode 3 streams still preview, modes 7 to 10 use the timelapse preview, and other
     * modes follow the UI-mode string. When that string is null nothing is started and the target
     * is 3. The result then moves the UI to the matching tab unless a template decides the mode.
     */
    private void startPlayer(final Surface surface) {
        if (mSbcMediaPlayer == null || surface == null) {
            return;
        }
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                int curMode = 0;
                if (mCamera == null) return;
                if (VersionManager.mIsLongEXP) {
                    if (mCamera.isCameraCaptureLongExp()) {
                        isPullStreamFailByLongExp = true;
                        return;
                    } else {
                        isPullStreamFailByLongExp = false;
                    }
                }
                if (mCamera.getPreviewMode() == 0x0003) {
                    mSbcMediaPlayer.start(mCamera, 2, ICatchPreviewMode.ICH_STILL_PREVIEW_MODE,
                            mRenderView, surface);
                } else if (mCamera.getPreviewMode() == 9 || mCamera.getPreviewMode() == 7) {
                    curMode = startTimeLapsePreview(surface);
                } else if (mCamera.getPreviewMode() == 8 || mCamera.getPreviewMode() == 10) {
                    curMode = startTimeLapsePreview(surface);
                } else {
                    if (mStrUiMode != null) {
                        if (mStrUiMode.equals(STR_DNG_8_MODE)) {
                            mSbcMediaPlayer.start(mCamera, 2, mRenderView, surface);
                            curMode = 15;
                        } else if (mStrUiMode.equals(STR_HYPER_LAPSE)) {
                            curMode = startTimeLapsePreview(surface);
                        } else {
                            mSbcMediaPlayer.start(mCamera, 2, mRenderView, surface);
                            curMode = 3;
                        }
                    } else {
                        curMode = 3;
                    }
                }
                final int targetMode = curMode;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        // In preview modes 7, 0x11 and 8 the shutter state was already set
                        // elsewhere, so the tab is not moved.
                        if (mCamera.getPreviewMode() != 7 && mCamera.getPreviewMode() != 0x0011
                                && mCamera.getPreviewMode() != 8) {
                            int curMode = getShootMode();
                            if (!checkFormTemplate(curMode)) {
                                getView().moveToPhotoMode(targetMode);
                            }
                            if (isCameraOK == false) {
                                setControlClickable(false);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Timelapse shoot mode 1 gives video preview and UI state 9, mode 2 gives hyperlapse on normal
     * video preview and state 12, and any other mode gives still timelapse and state 6. The
     * UI-mode property is written asynchronously.
     */
    private int startTimeLapsePreview(Surface surface) {
        int curMode = 0;
        if (mGlobalSetting.getCurTimeLapseShootMode() == 1) {
            curMode = 9;
            setUiMode(STR_TIMELAPSE_VIDEO_MODE);
            mSbcMediaPlayer.start(mCamera, 2, ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE, mRenderView, surface);
        } else if (mGlobalSetting.getCurTimeLapseShootMode() == 2) {
            curMode = 12;
            setUiMode(STR_HYPER_LAPSE);
            mSbcMediaPlayer.start(mCamera, 2, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, mRenderView, surface);
        } else {
            curMode = 6;
            setUiMode(STR_TIMELAPSE_PHOTO_MODE);
            mSbcMediaPlayer.start(mCamera, 2, ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE, mRenderView, surface);
        }
        return curMode;
    }


    /**
     * Icon updates are sent to the UI thread, but mImageMode and the stitcher's warping type
     * change right away. Warping is true only for 360.
     */
    private void switchImageModeIcon(IMAGE_MODE type) {
        LogU.d("switchImageModeIcon " + type);
        switch (type) {
            case IMAGE_360:
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        getView().showShootModeIcon(true);
                    }
                });
                break;
            case IMAGE_180_3D:
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() == null) {
                            return;
                        }
                        getView().showShootModeIcon(false);
                    }
                });
                break;
        }
        mImageMode = type;
        if (mQooCamStitcher != null) {
            mQooCamStitcher.setMediaWarppingType(mImageMode == IMAGE_MODE.IMAGE_360);
        }

    }

    public void stopStream() {
        if (!mStopedStream) {
            mStopedStream = true;
            ThreadPoolManager.executeTaskInThread(new Runnable() {
                @Override
                public void run() {
                    if (mSbcMediaPlayer != null) {
                        mSbcMediaPlayer.stop();
                        mSbcMediaPlayer.stopMediaStream();
                    }
                }
            });
        }
    }

    /**
     * Teardown order: pending list reloads are cancelled first so that none fire during teardown.
     * Then the stream and listeners are stopped before the renderer and stitcher are released.
     */
    public void onDestroy() {
        if (mHandler.hasMessages(LOAD_CAMERA_LIST)) {
            mHandler.removeMessages(LOAD_CAMERA_LIST);
        }
        stopStream();
        deleteEventListener();
        mHandlerThread.quitSafely();
        if (mStitchRenderer != null) {
            mStitchRenderer.destroy();
            mStitchRenderer = null;
        }
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
        if (videoCaptureButtomChangeTimer != null) {
            videoCaptureButtomChangeTimer.cancel();
        }


        if (mHeartbeatListener != null) {
            CameraMessenger.getInstance().unRegisterHeartbeatListener(mHeartbeatListener);
        }

        // Download listeners are cleared only for template shoots, the only flow that registers
        // them here. The template flag is reset for all cases.
        if (TemplateSampleManager.getInstance().isToShoot()) {
            DownLoadManager.getInstance().clearAllDownloadListener();
        }
        openPhysicalButton(false);
        TemplateSampleManager.getInstance().setToShoot(false);
    }

    private void openPhysicalButton(final boolean bOpen) {
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.openPhysicalButton(bOpen);
                }

            }
        });
    }

    /**
     * Applies only in the flat projection. The roll in degrees becomes a rotation about the Z
     * axis, so roll 90 turns the image a quarter turn. The matrix is set only once the renderer is
     * initialized.
     */
    public void setOrientation(float roll) {
        LogU.d("onOrientationChanged roll " + roll);
        if (mStitchRenderer == null || mProjectionModel != 0) {
            LogU.d(" render has not init!");
            return;
        }
        mRoll = roll;
        setViewPort(roll);
        mStitchRenderer.setRotateRoll(roll);
        if (mStitchRenderer.isInitialized()) {
            float[] mat = new float[16];
            Matrix.setIdentityM(mat, 0);
            Matrix.setRotateM(mat, 0, roll, 0.0f, 0.0f, 1.0f);
            mStitchRenderer.setOrientationMatrix(mat);
        }
    }

    public float getOrientation() {
        return mRoll;
    }

    /**
     * Switches to the planet projection. setProjectionMode also calls setPlayMode on the UI
     * thread, so the mode is applied twice.
     */
    public void setMoreSelfPlanet(boolean use360) {
        setProjectionMode(2);
        setPlayMode();
    }

    /**
     * Takes the long and short sides of the surface. Type 1 at roll 0 on a 1080x2340 surface uses
     * a 1080x540 strip centred at rect (0, 900, 1080, 1440). Type 4 fills the surface. Type 6 uses
     * a centred square (0, 630, 1080, 1710) and crops half the texture: left at roll 0, top
     * otherwise.
     */
    private void setViewPort(float roll) {
        Size surfaceSize = mStitchRenderer.getSurfaceSize();
        if (surfaceSize.getWidth() <= 0) {
            LogU.e("surface has not init ");
            return;
        }
        int longEdge;
        int shortEdge;
        if (surfaceSize.getWidth() < surfaceSize.getHeight()) {
            longEdge = surfaceSize.getHeight();
            shortEdge = surfaceSize.getWidth();
        } else {
            longEdge = surfaceSize.getWidth();
            shortEdge = surfaceSize.getHeight();
        }
        LogU.d("mStitchOutputType " + mStitchOutputType);
        switch (mStitchOutputType) {
            case 1:
                LogU.d("longEdge " + longEdge + " shortEdge " + shortEdge);
                if (roll == 0) {
                    int middleEdge = shortEdge / 2;
                    Rect viewPortRect = new Rect(0, (longEdge - middleEdge) / 2, shortEdge, (middleEdge + (longEdge - middleEdge) / 2));
                    mStitchRenderer.setViewPortRect(viewPortRect);
                } else {
                    int middleEdge = longEdge / 2;
                    Rect viewPortRect = new Rect((shortEdge - middleEdge) / 2, 0, (shortEdge - (shortEdge - middleEdge) / 2), longEdge);
                    mStitchRenderer.setViewPortRect(viewPortRect);
                }
                mStitchRenderer.updateCropRect(new RectF(0, 0, 1.0f, 1.0f), false);
                break;
            case 4:
                mStitchRenderer.setViewPortRect(new Rect(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight()));
                mStitchRenderer.updateCropRect(new RectF(0, 0, 1.0f, 1.0f), false);
                break;
            case 6:
                mStitchRenderer.setViewPortRect(new Rect(0, (longEdge - shortEdge) / 2, shortEdge, shortEdge + (longEdge - shortEdge) / 2));
                if (roll == 0) {
                    mStitchRenderer.updateCropRect(new RectF(0, 0, 0.5f, 1.0f), false);
                } else {
                    mStitchRenderer.updateCropRect(new RectF(0, 0, 1.0f, 0.5f), false);
                }
                break;

        }
    }

    /**
     * Refuses when the remaining record value is below 2 or already recording. Returns true once
     * the start is queued; the state, icon and timer change only if the camera accepts the start.
     */
    private boolean startRecodeVideo() {
        if (cameraProperties.getRecordingRemainTime() < 2) {
            getView().showSDFull(true);
            return false;
        }
        getView().showSDFull(false);

        if (isRecording) {
            return false;
        }
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("startMovieRecord");
                if (cameraAction.startMovieRecord()) {
                    mCurMode = PreviewPresenter.VIDEO_MODE + 3;
                    if (mStrUiMode != null && mStrUiMode.equals(STR_DNG_8_MODE)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getView().showShutterButtonMode(16);
                            }
                        });
                    } else {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 3);
                            }
                        });
                        LogU.i("startRecordingLapseTimeTimer(0)");
                        startVideoCaptureButtomChangeTimer();
                    }
                }
            }
        });
        return true;
    }

    /**
     * The icon and timer are reset before the camera confirms the stop. The state moves to 3 only
     * if stopVideoCaptureButtomChangeTimer or the camera call does so.
     */
    private boolean stopRecordVideo() {
        if (!isRecording) {
            return false;
        }
        getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 2);
        stopVideoCaptureButtomChangeTimer();
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("stopVideoCapture");
                if (cameraAction.stopVideoCapture()) {
                    mCurMode = PreviewPresenter.VIDEO_MODE + 2;
                }
            }
        });
        return true;
    }

    /**
     * Needs at least one remaining image. The capture runs on a pool thread, and the state is back
     * at 1 by the time this returns; the capture-start event later sets state 2.
     */
    private boolean startRecordPhoto() {
        if (cameraProperties.getRemainImageNum() <= 0) {
            getView().showSDFull(true);
            return false;
        }
        getView().showSDFull(false);

        getView().showShutterButtonMode(PreviewPresenter.PHOTO_MODE + 1);
        mCurMode = PreviewPresenter.PHOTO_MODE + 2;

        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {

                LogU.d("capture  start  ");

                cameraAction.capturePhoto();
            }
        });

        mCurMode = PreviewPresenter.PHOTO_MODE + 1;
        return true;
    }

    /**
     * Clears any pending tick and sends one at once, so the first displayed value is one second.
     */
    private void startTimeLapseVideoTime() {
        mTimeLapseVideoTime = 0;
        stopTimeLapseVideoTime();
        mHandler.sendEmptyMessage(PreviewPresenter.MSG_TIMELAPSE_VIDEO_TIME);
    }

    private void stopTimeLapseVideoTime() {
        if (mHandler.hasMessages(PreviewPresenter.MSG_TIMELAPSE_VIDEO_TIME)) {
            mHandler.removeMessages(PreviewPresenter.MSG_TIMELAPSE_VIDEO_TIME);
        }
    }

    private boolean startTimeLapse() {
        if (cameraProperties.getRemainImageNum() <= 0) {
            getView().showSDFull(true);
            return false;
        }
        getView().showSDFull(false);

        startTimeLapseShoot(true, mGlobalSetting.getCurTimeLapseShootMode());
        return true;
    }

    /**
     * Icon and count are reset only for hyperlapse, mode 2. Other modes wait for the camera's
     * events.
     */
    private boolean stopTimeLapse() {
        int mode = mGlobalSetting.getCurTimeLapseShootMode();
        stopTimeLapseShoot(true, mode, (mode == 2) ? true : false);
        return true;
    }

    private void checkStartDngStream() {
        mGlobalSetting.isLongEXPFlag();
    }

    private void checkStopDngStream() {
        mGlobalSetting.isLongEXPFlag();
    }

    /**
     * Maps the current state to the shutter action. States with no entry, such as 2, do nothing
     * and report true.
     */
    public boolean startOrStopCapture() {
        boolean bResult = true;
        LogU.d("begin startOrStopCapture curMode= " + mCurMode);
        //responsing for captureBtn clicking


        switch (mCurMode) {
            case 1:
                bResult = startRecordPhoto();
                break;
            case 3:
                bResult = startRecodeVideo();
                break;
            case 4:
                bResult = stopRecordVideo();
                break;
            case 5:
            case 6:
            case 10:
                bResult = stopTimeLapse();
                break;
            case 7:
            case 8:
            case 9:
                bResult = startTimeLapse();
                break;

        }
        LogU.d("end processing for responsing captureBtn clicking");
        return bResult;
    }

    /**
     * bInitiative means the app starts the run on the camera. When it is false the camera is
     * already running, because this call comes from an event or initCurMode. Mode 2 records a
     * movie, and modes 0 and 1 start a timelapse.
     */
    private void startTimeLapseShoot(boolean bInitiative, int curMode) {
        boolean bStartRecord = false;
        switch (curMode) {
            case 0:
                getView().showShutterButtonMode(7);
                mCurMode = 6;
                break;
            case 1:
                getView().showShutterButtonMode(10);
                mCurMode = 5;

                startTimeLapseVideoTime();
                break;
            case 2:
                getView().showShutterButtonMode(13);
                mCurMode = 10;

                bStartRecord = true;
                break;
        }

        if (bInitiative) {
            final boolean finalBStartRecord = bStartRecord;
            ThreadPoolManager.executeTaskInThread(new Runnable() {
                @Override
                public void run() {
                    LogU.d("capture  start timelapse ");
                    mLapseCount = 0;
                    bStartMoveTimeLapse = true;

                    if (finalBStartRecord) {
                        cameraAction.startMovieRecord();
                    } else {
                        cameraAction.startTimeLapse();
                    }
                }
            });
        } else {
            // For a passive timelapse-photo run the frame count is restored from TimeLapseManager
            // instead of starting at zero.
            if (curMode == 0) {
                bStartMoveTimeLapse = true;
                mLapseCount = mTimeLapseManager.getTimeLapseCount();
                if (getView() != null) {
                    getView().updateTimeLapseCount("" + mLapseCount);
                }
            }
        }
    }

    /**
     * The camera calls and the state changes run on a pool thread, while the icon reset happens
     * right away. An app-initiated stop sets state 9 only for hyperlapse.
     */
    private void stopTimeLapseShoot(final boolean bInitiative, final int curMode, final boolean bStopIcon) {
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("stoptimelapseCapture");
                bStartMoveTimeLapse = false;

                if (bInitiative) {
                    if (curMode == 2) {
                        cameraAction.stopVideoCapture();
                    } else {
                        cameraAction.stopTimeLapse();
                    }
                    if (curMode == 2) {
                        mCurMode = 9;
                    }
                } else {
                    if (bStopIcon) {
                        switch (curMode) {
                            case 0:
                                mCurMode = 8;
                                break;
                            case 1:
                                stopTimeLapseVideoTime();
                                mCurMode = 7;
                                break;
                            case 2:
                                mCurMode = 9;
                                break;
                        }
                    }
                }
            }
        });

        if (bStopIcon) {
            mLapseCount = 0;
            getView().updateTimeLapseCount("" + mLapseCount);
            getView().showShutterButtonMode(6);
        }
        if (isCameraOK == false) {
            setControlClickable(false);
        }
    }

    public int getTimeLapseInterval() {
        // Falls back to 5 when no manager exists.
        return mTimeLapseManager != null ? mTimeLapseManager.getCurTimeLapseInterval() : 5;
    }

    /**
     * Seeds the clock from hex property 0xd813, so "3c" starts at 60, or 0 on any parse failure.
     * The daemon timer ticks at once and then every second. It posts each update to mHandler and
     * skips it once recording has stopped.
     */
    public void startVideoCaptureButtomChangeTimer() {
        if (isRecording) {
            return;
        }
        try {
            recordTimeSecond = Integer.parseInt(CameraProperties.getInstance().getCurrentStringPropertyValue(0xd813), 16);
            LogU.d(recordTimeSecond);
        } catch (Exception e) {
            e.printStackTrace();
            recordTimeSecond = 0;
        }
        isRecording = true;

        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                recordTimeSecond++;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isRecording) {
                            getView().updateRecordTime(ConvertTools.secondsToHours(recordTimeSecond));
                        }
                    }
                });
            }
        };

        // Any earlier timer is cancelled so that only one timer raises recordTimeSecond.
        if (videoCaptureButtomChangeTimer != null) {
            videoCaptureButtomChangeTimer.cancel();
            videoCaptureButtomChangeTimer = null;
        }
        videoCaptureButtomChangeTimer = new Timer(true);
        videoCaptureButtomChangeTimer.schedule(task, 0, 1000);
    }

    /**
     * showDownload(0) runs before the flag clears, so the template video check sees the final
     * recordTimeSecond.
     */
    public void stopVideoCaptureButtomChangeTimer() {
        if (!isRecording) {
            return;
        }
        showDownload(0);
        if (videoCaptureButtomChangeTimer != null) {
            videoCaptureButtomChangeTimer.cancel();
            videoCaptureButtomChangeTimer = null;
        }
        isRecording = false;
        mCurMode = PreviewPresenter.VIDEO_MODE + 2;
    }

    /**
     * The stream stops synchronously here. ChangeModeAsyncTask then switches the camera, and the
     * player restarts through startPlayer elsewhere.
     */
    public boolean changedShootMode(final int index, boolean fromUser) {
        if (!isCameraOK) {
            return false;
        }
        if (mSbcMediaPlayer == null) {
            LogU.e("mSbcMediaPlayer is null ");
            return false;
        }
        stopMediaStream();
        new ChangeModeAsyncTask(index, fromUser).execute();
        return true;
    }

    /**
     * The defaults describe the photo mode. resultMode takes the camera's preview mode at
     * construction and is replaced after the switch.
     */
    private class ChangeModeAsyncTask extends AsyncTask<Void, Void, Void> {
        int curUIMode = 0;
        int targetUIMode = 0;
        int previewMode = 4097;
        int strID = R.string.switching_photo;
        String strValue = STR_VIDEO_MODE;
        int curCameraMode = 1;
        int resultMode = mCamera.getPreviewMode();
        boolean mFormUser = true;

        private ChangeModeAsyncTask(int index, boolean fromUser) {
            curUIMode = index;
            mFormUser = fromUser;
        }

        @Override
        protected void onPreExecute() {
            // Maps the tab to a progress string, UI-mode string, preview mode and expected state.
            // Timelapse branches on the shoot mode: 0 photo, 1 video, otherwise hyperlapse.
            // VIDEO_MODE + 2 (3) is DNG8.
            switch (curUIMode) {
                case VIDEO_MODE:
                    strID = R.string.switching_video;
                    strValue = STR_VIDEO_MODE;
                    previewMode = 4098;
                    curCameraMode = 3;
                    targetUIMode = 3;
                    break;
                case PHOTO_MODE:
                    strID = R.string.switching_photo;
                    strValue = STR_PHOTO_MODE;
                    previewMode = 4097;
                    curCameraMode = 1;
                    targetUIMode = 0;
                    break;
                case TIMELAPSE_MODE:
                    strID = R.string.switching_timelapse;
                    if (mGlobalSetting.getCurTimeLapseShootMode() == 0) {
                        strValue = STR_TIMELAPSE_PHOTO_MODE;
                        previewMode = 4099;
                        curCameraMode = 8;
                    } else if (mGlobalSetting.getCurTimeLapseShootMode() == 1) {
                        strValue = STR_TIMELAPSE_VIDEO_MODE;
                        previewMode = 4100;
                        curCameraMode = 7;
                    } else {
                        strValue = STR_HYPER_LAPSE;
                        previewMode = 4098;
                        previewMode = 9;
                    }
                    targetUIMode = 6;
                    break;
                case VIDEO_MODE + 2:
                    strID = R.string.switching_dng8;
                    strValue = STR_DNG_8_MODE;
                    previewMode = 4098;
                    curCameraMode = 3;
                    targetUIMode = 15;
                    break;
            }
            if (getView() != null) {
                getView().showSwitchingMode(strID, true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            setUiMode(strValue);
            mSbcMediaPlayer.changePreviewMode(previewMode);
            resultMode = mCamera.retrieveCameraMode();
            publishProgress();
            return null;
        }

        /**
         * Runs on the UI thread. The state and icon follow the camera's reported mode: 1 or 17
         * give video, DNG8 or hyperlapse; 3 gives photo; 7/9 give idle timelapse photo; 8/10 give
         * idle timelapse video. Any other mode keeps the planned icon.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            mCurMode = curCameraMode;
            mCurPreviewMode = previewMode;
            strValue = getUiMode();
            mStrUiMode = strValue;
            if (getView() == null) {
                return;
            }
            switch (resultMode) {
                case 1:
                case 17:
                    if (strValue.equals(STR_DNG_8_MODE)) {
                        targetUIMode = 15;
                        mCurMode = 3;
                    } else if (strValue.equals(STR_HYPER_LAPSE)) {
                        mCurMode = 9;
                        targetUIMode = 12;
                    } else {
                        mCurMode = 3;
                        targetUIMode = 3;
                    }
                    getView().showShutterButtonMode(targetUIMode);
                    break;
                case 3:
                    targetUIMode = PHOTO_MODE;
                    mCurMode = 1;
                    getView().showShutterButtonMode(targetUIMode);
                    break;
                case 7:
                case 9:
                    targetUIMode = 6;
                    mCurMode = 8;
                    getView().showShutterButtonMode(targetUIMode);
                    break;
                case 8:
                case 10:
                    targetUIMode = 9;
                    mCurMode = 7;
                    getView().showShutterButtonMode(targetUIMode);
                    break;
                default:
                    getView().showShutterButtonMode(targetUIMode);
                    break;
            }
        }
    }

    /**
     * Property 0xd801 equal to "2" selects 180 3D and forces the flat projection. Any other value,
     * null included, selects 360. The play mode is reapplied only after the renderer has
     * initialized.
     */
    private void initMode() {
        new SbcPropertyTask(0, 0xd801, new SbcPropertyTask.CallBack() {
            @Override
            public void onResult(int resultCode, Object value) {
                String strValue = (String) value;
                LogU.d("warping " + strValue);
                if (strValue != null && strValue.equals("2")) {
                    mImageMode = IMAGE_MODE.IMAGE_180_3D;
                    mProjectionModel = 0;
                } else {
                    mImageMode = IMAGE_MODE.IMAGE_360;
                }
                switchImageModeIcon(mImageMode);
                if (isStitchRendererInitialized) {
                    setPlayMode();
                }
            }
        }).execute();
    }

    private String getUiMode() {
        String strMode = CameraProperties.getInstance().getCurrentStringPropertyValue(0xd81f);
        if (strMode == null) {
            strMode = STR_VIDEO_MODE;
        }
        return strMode;
    }

    /**
     * Reads the UI mode and property 0xd81a, then on the UI thread redraws battery and SD state
     * and recomputes the shutter state with initCurMode. A missing card or lost connection locks
     * the UI.
     */
    private void updateView() {
        if (mCamera != null) {
            mStrUiMode = getUiMode();
        }
        getParameterValue(0xd81a);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                getView().updateBatteryLeave(CameraMessenger.getInstance().getBatteryNum(),
                        CameraMessenger.getInstance().getBatteryLeave(),
                        CameraMessenger.getInstance().isBatteryCharging());
                float sdSize = (mCamera != null ? mCamera.getSDSize() : 0);
                getView().upDateSDRemain(CameraMessenger.getInstance().getSDRemain(), sdSize);
                if (CameraMessenger.getInstance().getBatteryLeave() == 0) {
                    getView().showBatteryLow(true);
                }
                initCurMode();
                if (getView() != null) {
                    getView().setShootModePosition(getShootMode());
                }

                if (!CameraMessenger.getInstance().isSDCard()) {
                    handleSDCardInsert(false);
                }

                if (!CameraConnect.getInstance().isCameraConnected()) {
                    getView().showDisconnected();
                }

            }
        });
    }

    private void setControlClickable(boolean clickable) {
        getView().setControlClickable(clickable);
    }

    /**
     * Runs on the UI thread. Removing the card ends any recording display and locks the controls.
     * Inserting one unlocks them and refreshes the remaining space.
     */
    private void handleSDCardInsert(final boolean bInsert) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bInsert) {
                    isCameraOK = true;
                    getView().showNoSD(false);
                    getView().upDateSDRemain(CameraMessenger.getInstance().getSDRemain(), mCamera.getSDSize());
                    setControlClickable(true);
                } else {
                    isCameraOK = false;
                    getView().showNoSD(true);
                    if (isRecording) {

                        getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 2);
                        stopVideoCaptureButtomChangeTimer();
                    }
                    setControlClickable(false);
                }
            }
        });
    }

    public void retrieveCameraMode() {
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                if (mCamera != null) {
                    mCamera.retrieveCameraMode();
                }
            }
        });
    }

    /**
     * The low-battery warning shows only when the level is below 1 and not charging. isCharging
     * must be non-null, because == false unboxes it.
     */
    private void updateBatteryLeave(final int leave, final Boolean isCharging) {
        final int count = CameraMessenger.getInstance().getBatteryNum();
        if (leave < 1 && isCharging == false) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().updateBatteryLeave(count, leave, isCharging);
                        getView().showBatteryLow(true);
                    }
                }
            });
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().updateBatteryLeave(count, leave, isCharging);
                        getView().showBatteryLow(false);
                    }
                }
            });
        }
    }

    /**
     * Stores the model right away. The icon and play mode are applied on the UI thread, and
     * unknown models use the flat icon.
     */
    public void setProjectionMode(final int model) {
        mProjectionModel = model;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int curShowIconModel;
                switch (mProjectionModel) {
                    case 0:
                        curShowIconModel = R.drawable.btn_pingpu;
                        break;
                    case 2:
                        curShowIconModel = R.drawable.btn_planet_nor;
                        break;
                    case 3:
                        curShowIconModel = R.drawable.btn_fisheye;
                        break;
                    default:
                        curShowIconModel = R.drawable.btn_pingpu;
                        break;
                }
                setPlayMode();
                getView().changeProjectionModeIcon(curShowIconModel);
            }
        });
    }

    /**
     * Cycles flat to fisheye (360 only; 180 3D stays flat), fisheye to planet, and planet or
     * anything else back to flat.
     */
    public int getNextProjectionMode() {
        int curModel = 0;
        switch (mProjectionModel) {
            case 0:
                if (mImageMode == IMAGE_MODE.IMAGE_360) {
                    curModel = 3; //fisheye
                }
                break;
            case 3:
                curModel = 2; //planet
                break;
        }
        return curModel;
    }

    /**
     * Flat keeps fovy 0 and centre shift 0.7 and uses type 6 for 180 3D, type 1 otherwise. Planet
     * and fisheye use type 4, with fovy computed from the surface ratio and 150 or 100 degrees;
     * planet shifts the centre to 1.0. The last setViewPort uses the new type.
     */
    private void setPlayMode() {
        int outputType = 1;
        float fovy = 0.0f;
        float centerShift = 0.7f;
        switch (mProjectionModel) {
            case 0:
                if (mImageMode == IMAGE_MODE.IMAGE_180_3D) {
                    outputType = 6;
                } else {
                    outputType = 1;
                }
                setOrientation(mRoll);
                break;
            case 2:
                //planet
                outputType = 4;
                fovy = Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), 150.0f);
                centerShift = 1.0f;
                break;
            case 3:
                //fisheye
                outputType = 4;
                fovy = Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), 100.0f);
                break;
            default:
                break;
        }
        if (mStitchRenderer != null) {
            mStitchRenderer.setFov(fovy);
            mStitchRenderer.setOutputType(outputType);
            mStitchRenderer.setGlobeCenterShift(centerShift);
            mStitchOutputType = outputType;
            mStitchRenderer.onNewFrame();
            setViewPort(mRoll);
        }
    }

    /**
     * Writes a property as SbcPropertyTask operation 3. After 0xd605 the stream restarts on the
     * existing surface, and in every case the value is read back to refresh the parameter UI.
     */
    public void setParameter(final int ID, String value) {
        new SbcPropertyTask(3, ID, new SbcPropertyTask.CallBack() {
            @Override
            public void onResult(int resultCode, Object resultValue) {
                if (ID == 0xd605) {
                    if (mSbcMediaPlayer != null) {
                        mSbcMediaPlayer.start(mCamera, 2, mRenderView, mStitchRenderer.getTextureSurface());
                    }
                }
                getParameterValue(ID);
            }
        }).execute(value);
    }

    /**
     * For 0xd605 the stream is stopped on a pool thread before the write. If the player is null,
     * nothing is written.
     */
    public void setParameterValue(final int ID, final String Value) {
        if (ID == 0xd605) {
            ThreadPoolManager.executeTaskInThread(new Runnable() {
                @Override
                public void run() {
                    if (mSbcMediaPlayer != null) {
                        mSbcMediaPlayer.stop();
                        mSbcMediaPlayer.stopMediaStream();
                        setParameter(ID, Value);
                    }
                }
            });
        } else {
            setParameter(ID, Value);
        }
    }

    /**
     * 0x5012 is answered locally from the stored photo-timer index. Other IDs are read from the
     * camera, and a null result leaves the UI unchanged.
     */
    public void getParameterValue(final int ID) {
        if (ID == 0x5012) {
            getView().updateParameterFragmentUIValue(ID, mGlobalSetting.getCurPhotoTimerIndex() + "");
        } else {
            new SbcPropertyTask(0, ID, new SbcPropertyTask.CallBack() {
                @Override
                public void onResult(int resultCode, Object value) {
                    final String strValueResult = (String) value;
                    if (getView() == null || strValueResult == null) {
                        return;
                    }
                    if (ID == 0xd81a) {
                        try {
                            int ISO = Integer.parseInt(strValueResult, 16);
                            if (ISO > FPS30) {
                                mGlobalSetting.setLongEXPFlag(true);
                            } else {
                                mGlobalSetting.setLongEXPFlag(false);
                            }
                        } catch (NumberFormatException e) {

                        }
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().updateParameterFragmentUIValue(ID, strValueResult);
                        }
                    });
                }
            }).execute();
        }

    }

    /**
     * Rebuilds the shutter state from the camera's live mode. 17 is recording: hyperlapse gives
     * state 10 with icon 13, otherwise state 4 with the timer. 7 and 8 resume passive timelapse
     * photo or video runs. Otherwise the preview mode selects photo 1, idle timelapse 7 or 8,
     * hyperlapse 9 or video 3.
     */
    private void initCurMode() {
        if (mCamera == null) {
            return;
        }
        int curCameraMode = mCamera.getRemoteCameraMode();
        if (curCameraMode == 17) {
            /* 正在录像*/
            LogU.d("正在录像");
            if (mStrUiMode != null && mStrUiMode.equals(STR_HYPER_LAPSE)) {
                mCurMode = 13 - 3;
                getView().showShutterButtonMode(13);
            } else {
                mCurMode = VIDEO_MODE + 3;
                getView().showShutterButtonMode(PreviewPresenter.VIDEO_MODE + 3);
                startVideoCaptureButtomChangeTimer();
            }
            mCamera.retrieveCameraMode();
        } else if (curCameraMode == 7) {
            startTimeLapseShoot(false, 0);
            mCamera.retrieveCameraMode();
        } else if (curCameraMode == 8) {
            startTimeLapseShoot(false, 1);
            mCamera.retrieveCameraMode();
        } else {
            if (mCamera.getPreviewMode() == 0x0003) {
                mCurMode = 1;
            } else if (mCamera.getPreviewMode() == 9) {
                if (mGlobalSetting.getCurTimeLapseShootMode() == 1) {
                    mCurMode = 7;
                } else {
                    mCurMode = 8;
                }
            } else if (mCamera.getPreviewMode() == 10) {
                if (mGlobalSetting.getCurTimeLapseShootMode() == 1) {
                    mCurMode = 7;
                } else {
                    mCurMode = 8;
                }
            } else {
                if (mStrUiMode != null && mStrUiMode.equals(STR_HYPER_LAPSE)) {
                    mCurMode = 9;
                } else {
                    mCurMode = 3;
                }
            }
        }
    }

    /**
     * Only a value starting with "0" counts as automatic. A null value is reported as manual.
     */
    public Boolean isExpManual() {
        String strValue;
        strValue = CameraProperties.getInstance().getCurrentStringPropertyValue(0xd81c);
        if ((strValue != null) && strValue.startsWith("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as isExpManual, applied to property 0xd811.
     */
    public Boolean isWBManual() {
        String strValue;
        strValue = CameraProperties.getInstance().getCurrentStringPropertyValue(0xd811);
        if ((strValue != null) && strValue.startsWith("0")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs asynchronously, and the cached mStrUiMode changes only if the camera accepts the write.
     */
    private void setUiMode(final String strMode) {
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                if (CameraProperties.getInstance().setStringPropertyValue(0xd81f, strMode)) {
                    mStrUiMode = strMode;
                }
            }
        });
    }

    /**
     * Shows a wait dialog and stops the stream. After one second on the player thread it starts
     * the merge, writing to a timestamped path in the download directory.
     */
    public void startMoreSelf() {

        getView().showWaitDialog(Util.getStringById(R.string.processing));

        stopStream();

        MoreSelfManager.getInstance().setProcessCallBack(mProcessCallBack);

        mPlayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPhotosynthBean.mSavePath = FileUtils.DOWNLOAD_DIR + "/Output_MoreSelf_" + System.currentTimeMillis() + "_app.JPG";
                MoreSelfManager.getInstance().startWork(mPhotosynthBean, true);
            }
        }, 1000);
    }

    private MoreSelfManager.ProcessCallBack mProcessCallBack = new MoreSelfManager.ProcessCallBack() {
        @Override
        public void progressComplete(boolean success) {
            // Registers the merged file, selects it, and tells the view. The same steps run
            // whatever the success flag says.
            FileManager.getInstance().changeFileList(mPhotosynthBean.mSavePath, 104);
            Media media = FileManager.getInstance().FileToMedia(new File(mPhotosynthBean.mSavePath));
            GlobalSetting.getInstance().setCurSelectedMedia(media);
            getView().showMoreSelfComplete();
        }
    };

    private void checkLongExpStream() {
        if (isPullStreamFailByLongExp) {
            startPlayer(mStitchRenderer.getTextureSurface());
        }
    }

    /**
     * Template types 1, 2 and 5 require tab 1 (video); types 3 and 4, and MoreSelf, require tab 0
     * (photo). The view is told whether the current tab differs. Returns true when a required mode
     * applies, so the caller does not move the tab itself.
     */
    private boolean checkFormTemplate(int curMode) {
        if (TemplateSampleManager.getInstance().isToShoot()) {
            int mode = -1;
            if (!isMoreSelfMode) {
                int type = TemplateSampleManager.getInstance().getSelectTemplateType();
                if (type >= 0) {
                    switch (type) {
                        case 1:
                        case 2:
                        case 5:
                            mode = 1;
                            break;
                        case 3:
                        case 4:
                            mode = 0;
                            break;
                    }
                }
            } else {
                mode = 0;
            }
            if (mode >= 0) {
                if (curMode != mode) {
                    getView().showShootModeForTemplate(mode, true);
                } else {
                    getView().showShootModeForTemplate(mode, false);
                }
                return true;
            }
        }
        return false;
    }

    private boolean checkMoreSelfMode() {
        return TemplateSampleManager.getInstance().isToShoot() &&
                TemplateSampleManager.getInstance().getSelectTemplateType() == 4;
    }

    /**
     * Type 1 is a photo and 0 a video. In MoreSelf each photo advances the position, and with 3
     * total shots the third reaches 3 < 3 false and starts the merge. A video must run strictly
     * longer than the template time before the download is offered.
     */
    private void showDownload(int type) {
        mDownloadMediaType = type;
        if (TemplateSampleManager.getInstance().isToShoot()) {
            if (isMoreSelfMode) {
                mCurShootPhotos++;
                if (mCurShootPhotos < mPhotosynthBean.mTotalChilds) {
                    getView().showShootPosition(mCurShootPhotos);
                } else {
                    startMoreSelf();
                }
            } else {
                if (mDownloadMediaType == 0) {
                    int targetTime = TemplateSampleManager.getInstance().getTemplateTime();
                    if (recordTimeSecond > targetTime) {
                        getView().showDownloadConfirmDialog();
                    } else {
                        getView().showShortShootTime(targetTime);
                    }
                } else {
                    getView().showDownloadConfirmDialog();
                }
            }
        }
    }

    public void download() {
        pullMediaList();
    }

    /**
     * Stops the stream, resets the retry count and waits two seconds before the first list load.
     */
    private void pullMediaList() {
        stopStream();
        mCurLoadCount = 0;
        mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 2000);
    }

    /**
     * If no camera media comes back, it retries after one second. With the cap of 3 the counter
     * goes 0, 1, 2, so at most three loads run before retries stop.
     */
    private void loadCameraList() {
        FileManager.getInstance().getRemoteFileList(new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int result, Object data) {
                if (!FileManager.getInstance().existCameraMedias()) {
                    mCurLoadCount++;
                    mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 1000);
                } else {
                    getFirstMediaInMediaList();
                    downloadMedia();
                }
            }
        }, mCurLoadCount);
    }

    /**
     * Takes the first photo or video entry according to mDownloadMediaType, and leaves null when
     * the list is empty.
     */
    private void getFirstMediaInMediaList() {
        mCurDownloadMedia = null;
        if (mDownloadMediaType == 1) {
            List<Media> listLocalMedia = FileManager.getInstance().getListCameraPhoto();
            if (listLocalMedia != null && listLocalMedia.size() > 0) {
                mCurDownloadMedia = listLocalMedia.get(0);
            }
        } else {
            List<Media> listLocalMedia = FileManager.getInstance().getListCameraVideo();
            if (listLocalMedia != null && listLocalMedia.size() > 0) {
                mCurDownloadMedia = listLocalMedia.get(0);
            }
        }
    }

    /**
     * The progress and finish listener is registered once, on the first download, and reused after
     * that. Videos show the dialog here, photos in changePhotoToVideo.
     */
    private void downloadMedia() {
        if (mCurDownloadMedia != null) {
            if (mDownloadMediaType == 0) {
                getView().showDownloadingDialog(false);
            }
            if (mDownLoadManager == null) {
                mDownLoadManager = DownLoadManager.getInstance();
                mDownLoadManager.registerDownloadStateListener(new DownLoadManager.IDownLoadListener() {
                    @Override
                    public void onProgressChanged(String filename, int progress) {
                        if (getView() != null) {
                            getView().showDownLoadProgress(progress);
                        }
                    }

                    @Override
                    public void onDownLoadStateChange(String filename,
                                                      DownloadWorker.DOWNLOAD_STATE state, String downloadUrl) {
                        switch (state) {
                            case FINISH:
                                downloadComplate(FileUtils.getCameraDownloadDir() + "/" + filename);
                                break;
                        }
                    }
                });
            }
            mDownLoadManager.submitWorker(mCurDownloadMedia.getName(), mCurDownloadMedia.getCatchFile());
            mDownLoadManager.startDownloadInOrder();
        }
    }

    /**
     * A finished photo is first converted to video. A finished video goes straight to the
     * template.
     */
    private void downloadComplate(String fileName) {
        if (fileName != null) {
            if (mDownloadMediaType == 1) {
                changePhotoToVideo(fileName);
            } else {
                setTemplateMedia(fileName);
            }
        }
    }

    /**
     * Missing files are ignored. Otherwise the file becomes the template's selected media and the
     * template activity opens.
     */
    private void setTemplateMedia(final String filePath) {
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return;
        }
        Media media = FileManager.getInstance().FileToMedia(file);
        if (media != null) {
            TemplateSampleManager.getInstance().setCurSelectMedia(media);
            if (getView() != null) {
                getView().startLoadTemplateActivity();
            }
        }
    }

    /**
     * Encodes the photo into a 3840x1920 video file. Completion leads to stabilization,
     * gravity-matrix injection, and then the template screen.
     */
    private void changePhotoToVideo(String filePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().showDownloadingDialog(true);
            }
        });
        //Change image to video
        ImageToVideoEncoder imageToVideoEncoder = new ImageToVideoEncoder();
        imageToVideoEncoder.setVideoSize(new Size(3840, 1920));
        mCurPhotoPath = filePath;
        mPhotoToVideoFilePath = FileUtils.getPhotoToVideoFileName(mCurPhotoPath);
        imageToVideoEncoder.setOutputVideoPath(mPhotoToVideoFilePath);
        imageToVideoEncoder.setInputPhotoPath(mCurPhotoPath);
        imageToVideoEncoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {
            @Override
            public void onProgressChange(float progress) {
                getView().showDownLoadProgress((int) (progress * 100));
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onComplete(String videoPath) {
                setupQooCamStitcher(videoPath);
            }
        });
        imageToVideoEncoder.setPhotoToVideoFlag(true);
        imageToVideoEncoder.start();
    }

    /**
     * The metadata holds the source photo path, and the stitcher prepares stabilization from it.
     * When that finishes, the gravity matrix is written into the converted video.
     */
    private void setupQooCamStitcher(final String videoPath) {
        LogU.d("setupQooCamStitcher ");
        VideoMetaData videoMetaData = new VideoMetaData(null,
                -1, -1, -1L);
        mQooCamStitcher = new QooCamStitcher();
        videoMetaData.videoPath = mCurPhotoPath;
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                injectGravityCorrectionMatrixToVideo(videoPath);
            }
        });
        mQooCamStitcher.prepareStablization(videoMetaData);
    }

    /**
     * Writes to a "_post" copy and renames it over the original. If the copy was not created, the
     * original file is kept unchanged.
     */
    private void injectGravityCorrectionMatrixToVideo(final String videoPath) {
        String outputPostVideoPath = videoPath + "_post";
        mQooCamStitcher.injectGravityCorrectionMatrixToVideo(videoPath, outputPostVideoPath);
        File file = new File(outputPostVideoPath);
        if (file.exists()) {
            file.renameTo(new File(videoPath));
        }
        pTvComplate(videoPath);
    }

    /**
     * Registers the file and opens the template on the UI thread, because this runs from the
     * stitcher's callback.
     */
    private void pTvComplate(String filePath) {
        final String path = filePath;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileManager.getInstance().changeFileList(path, 103);
                setTemplateMedia(path);
            }
        });

    }

    /**
     * Template shoots require 360 mode, and any shoot without a template passes.
     */
    public boolean checkshootCondition() {
        if (TemplateSampleManager.getInstance().isToShoot()) {
            if (mImageMode == IMAGE_MODE.IMAGE_180_3D) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the labels from the bean's shot total, for example 4 gives "1", "2", "3", "4".
     * Without a bean the list stays empty.
     */
    private void setListIndicatorData() {
        if (mListIndicatorData == null) {
            mListIndicatorData = new ArrayList<>();
        } else {
            mListIndicatorData.clear();
        }
        if (mPhotosynthBean != null) {
            for (int i = 0; i < mPhotosynthBean.mTotalChilds; i++) {
                mListIndicatorData.add(String.valueOf(i + 1));
            }
        }
    }

    public List<String> getListIndicatorData() {
        return mListIndicatorData;
    }

    public boolean getMoreSelfMode() {
        return isMoreSelfMode;
    }

    /**
     * Index into the count options, so index 2 gives 4 shots. Resets progress and the view to the
     * first position.
     */
    public void setMoreSelfCount(int index) {
        int num = Integer.parseInt(mListMoreSelfCountData[index]);
        if (mPhotosynthBean != null) {
            mPhotosynthBean.mTotalChilds = num;
        }
        setListIndicatorData();
        mCurShootPhotos = 0;
        getView().setGridViewMaxCount(num);
        getView().showShootPosition(0);
    }

    /**
     * Offers 2 to 6 shots. The same array is returned on every call.
     */
    public String[] getMoreSelfCountData() {
        if (mListMoreSelfCountData == null) {
            mListMoreSelfCountData = new String[]{"2", "3", "4", "5", "6"};
        }
        return mListMoreSelfCountData;
    }

}
