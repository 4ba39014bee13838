/*
 * Drives the live camera preview screen. It keeps the current capture mode and shooting state,
 * turns camera events and user actions into camera commands, and tells the attached view what to
 * show. Preview start is a chain: the renderer's onInitialize posts MSG_PREPARE_QOOCAM_STITCHER,
 * setupQooCamStitcher builds the stitcher, the stitcher's stabilization-ready callback posts
 * MSG_START_PREVIEW, and startPreview hands the renderer surface to the camera. A capture goes
 * from prepareCapture to startCapture and then to a per-mode start method, and completion returns
 * through mEventCallBack, which this class also calls itself when the camera cannot report status.
 * mHandler runs the timers, countdowns and delayed steps, while mCurCaptureMode, mCurCaptureState
 * and recordTimeSecond are the state they all share.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.location.Location;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.google.gson.Gson;
import com.sydalix.bean.AudioPacket;
import com.sydalix.bean.GetInfo;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.ConvertTools;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.StorageUtil;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.meidacore.live.ILiveListener;
import com.sydalix.meidacore.live.StreamPublisher;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.camera.connect.HiWifiManager;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.configure.CameraConstants;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.configure.SupportFunction;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.live.LiveParameter;
import com.sydalix.qoocam.model.live.LiveUtil;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.panoramiccall.PanoramicCallCore;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VlogTemplate;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.model.util.FormatterUtil;
import com.sydalix.qoocam.model.util.UsbUtil;
import com.sydalix.qoocam.model.util.UserHelper;
import com.sydalix.qoocam.model.vlog.VlogManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.PreviewCallBackNew;
import com.sydalix.qoocam.ui.viewmodel.UIControlModel;
import com.sydalix.rhino.camera.RhinoCamera;
import com.sydalix.rhino.imu.PhoneImuBean;
import com.sydalix.unicorn.camera.EgoCamera;
import com.sydalix.unicorn.osc.file.FileEntity;
import com.sydalix.webrtc.bean.SessionStateEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Presenter for a PreviewCallBackNew view. getView() can return null once the view is detached, so
 * most UI work checks it again inside the lambdas that run on the UI thread.
 */
public class PreviewPresenterNew extends BasePresenter<PreviewCallBackNew> {
    private static final String TAG = "Preview";

    /**
     * Message ids handled in mHandler.handleMessage. The timer, countdown and vibration ids are
     * removed before they are sent again, which keeps a single pending copy of each.
     */
    private static final int MSG_START_PREVIEW = 102;
    private static final int MSG_PREPARE_QOOCAM_STITCHER = 103;
    private static final int MSG_UPDATE_RECORD_TIME = 202;
    private static final int MSG_PHOTO_DOWN_COUNT = 206;
    private static final int MSG_CURR_DELAY_DOWN_COUNT = 207;

    private static final int MSG_VIBRATION = 208;

    /**
     * Length in seconds of a vlog or movement-delay recording. The timer counts down from it, and
     * stopCapture turns the time left back into elapsed time as 120 − remaining.
     */
    private static final int VLOG_MAX_TIME = 120;

    /**
     * Capacity at or below which updateBatteryLevel posts the no-power session event. It is
     * compared against the raw reported capacity.
     */
    private static final int PANORAMIC_CALL_BATTERY_THRESHOLD_VALUE = 5;

    /**
     * Layout of the camera image, chosen from its pose: IMAGE_180_3D for pose 2 and IMAGE_360
     * otherwise. It drives the stitch output type and the surface aspect ratio.
     */
    private enum IMAGE_MODE {IMAGE_180_3D, IMAGE_360,}

    // set the minimum and maximum zoom ratio
    private static final float MAX_SCALE = 3.0f;
    private static final float MIN_SCALE = 1.0f;

    /**
     * Camera handle. It is fetched again from CameraManager after each connect, reconnect or USB
     * switch.
     */
    private ICamera mCurCamera;
    /**
     * UI-side mode, a CameraConstants.UI_* value kept beside mCurCaptureMode. getUIShootMode
     * derives it from the capture mode, while changedShootMode sets it straight from the user's
     * selection.
     */
    private int mCurrentCaptureUIMode = CameraConstants.UI_VIDEO_MODE;
    /**
     * Capture mode number that every switch in this class tests. startCapture maps 0 to video, 1
     * to photo, 2 to dng8, 3 and 4 to time-lapse, 7 to phone live, 8 to live pro, 9 to vlog, 10 to
     * HDR and 12 to panoramic call; 5 and 11 also occur.
     */
    private int mCurCaptureMode = 0;
    /**
     * 1 means idle and 2 means shooting, and isShooting tests only for 2. setCaptureState is the
     * usual writer because it also vibrates and redraws the shutter UI.
     */
    private int mCurCaptureState = 0;
    private IMAGE_MODE mImageMode = IMAGE_MODE.IMAGE_360;
    private StateItem mCurCameraState = new StateItem();
    /**
     * Seconds shown on the record timer. It holds elapsed time in most modes, and the time left
     * out of VLOG_MAX_TIME in vlog mode and in the movement-delay template.
     */
    private int recordTimeSecond = 0;
    private boolean mStopPreviewWaiting;
    /**
     * Set when startPreview hands the surface to the camera, and cleared whenever the stream is
     * stopped or a reconnect needs a new start. It stops repeated start-preview messages from
     * restarting a running preview.
     */
    private boolean mStartPreview;
    /**
     * Surface from the renderer's texture. startPreview does nothing until onSurfaceCreated has
     * set it.
     */
    private Surface mSurface;
    /**
     * True when the screen was opened for a USB device. It decides whether initData connects the
     * camera itself or reads an existing connection.
     */
    private final boolean mFormUsbCamera;
    /**
     * Set by initShootMode when a video already recording is shown as vlog.
     * adjustProjectionForInstantCreation uses it once to restore the template's first view.
     */
    private boolean mRestoreVlogPerspective;
    private boolean mEnterLiveDeployment = false;

    /**
     * True when startHdr began the HDR shot from this screen. processCaptureCompleted resets the
     * UI on a zero count only when it is false, which is the case for an HDR resumed from the
     * camera's state.
     */
    private boolean mAppStartHdr;

    private CameraManager mCameraManager;
    private GlobalSetting mGlobalSetting;
    private UIControlModel mUIControlModel;
    private LiveManager mLiveManager;

    /**
     * Lets onResume run its one-time setup only on the first resume.
     */
    private boolean mIsFirstStart = true;
    private boolean bStartDownCount; // photo CountDown Whether to start local timing
    /**
     * Guard that shows timeLapseMoving once per time-lapse. processTimelapseStopEvent sets it back
     * to true.
     */
    private boolean bStartMoveTimeLapse = true;
    private int mLapseCount = 0; // timecount
    private int mCountDown = 0; // Take photos (take video) countdown

    private SupportFunction mSupportFunction = new SupportFunction();

    /**
     * Last applied preview roll in degrees. setOrientation returns early when the new value equals
     * it.
     */
    private float mRoll = 0;
    /**
     * Projection: 0 is perspective, 2 is planet and 3 is fisheye, as set up in setPlayMode.
     * getNextProjectionMode steps through them.
     */
    private int mProjectionMode = 0;

    /**
     * Output type last given to the MonoRender. setViewPortFor3D crops the view to a square when
     * it is 6.
     */
    private int mStitchOutputType;

    /**
     * Camera type used for the USB connection and passed to ConnectCamera. It starts at 256 and is
     * updated from the USB device or from the camera name in the insert event.
     */
    private int mUsbCameraType = 256;
    /**
     * Gyroscope switch for camera type 260. It is read by startCameraPreview,
     * controlImuSourceForRhino and controlPreviewAntiShake.
     */
    private boolean mAntiShakeSwitch = true;
    /**
     * Screen orientation set by the view. InnerGestureListener uses it to decide which drag axis
     * to drop or swap.
     */
    private boolean mIsPortraitScreen = true;

    /**
     * Set in onInitialize. initCameraStatus applies the play mode only once this is true.
     */
    private boolean isStitchRendererInitialized;
    /**
     * Type of the connected camera, refreshed in initCameraStatus and onResume. Many branches here
     * depend on it.
     */
    private int mCurCameraType = 257;

    /**
     * A PlaneRender for camera type 261 and a MonoRender otherwise, chosen once in setRenderer.
     * Many MonoRender-only features check its type before casting.
     */
    private Renderer mRenderer;
    private TemplateGuidedManager mTemplateGuidedManager;
    /**
     * Created for each connection in setupQooCamStitcher and null until then. Most callers check
     * it before use.
     */
    private QooCamStitcher mQooCamStitcher;
    private RenderView mRenderView;
    private PanoramicCallCore mPanoramicCallCore;

    private StreamPublisher mStreamPublisher;
    /**
     * Keeps the over-temperature dialog from showing more than once.
     */
    private boolean isAlreadyShowTemperatureDialog = false;  // temperatureHigh
    /**
     * Media type picked by the view. A value of 1 selects the calibration-photo flow in
     * onCaptureResult and makes changeUiShootState switch the view to mode 1.
     */
    private int mSelectMediaType = 0;

    private VlogManager mVlogManager;

    /**
     * Makes the low-battery warning show once while the level stays low. It is cleared when the
     * level recovers.
     */
    private boolean mLowBatteryRemindFlag;

    private final Context mContext;

    private String mPhonePosture = "";
    /**
     * IMU data taken in capturePhotoInRender and written into the photo's metadata once the frame
     * is saved. mPhonePosture is used when the phone's IMU is the source, and this byte array
     * otherwise.
     */
    private byte[] mCurImuData = null;

    /**
     * Compared with the reported battery mode before the equipment-type-3 low-battery toast is
     * shown.
     */
    private int tempBatteryMode = 0;  // battery low percentageMode
    /**
     * Read once from the template manager. When true, the surface-size listener sizes the
     * indicator to half the surface width.
     */
    private boolean isMoreSelfMode;

    /**
     * Temperature model string read from option 4417. maxTemperature turns it into a limit.
     */
    private String maxTemperatureModel;
    /**
     * Battery level computed in updateBatteryLevel and passed to the view.
     */
    private int iBatteryLevel;

    /**
     * Time of the last onResume, or −1 before the first one. consumeErrHandler skips an error
     * handler that appears within 1 s of it.
     */
    private long onResumeTimestamp = -1L;

    /**
     * Deferred preview stop. It clears the waiting flag first, then stops the preview only if a
     * camera is still connected.
     */
    private final Runnable mStopPreviewRunnable = () -> {
        mStopPreviewWaiting = false;
        if (CameraManager.getInstance().checkCameraConnect()) {
            mCurCamera.stopPreview(null);
        }
    };

    /**
     * Field initializers, including mHandler and mEventCallBack, run before this body, so initData
     * can register the event callback. mContext must be set before initData because setRenderer
     * builds the MonoRender with it.
     */
    public PreviewPresenterNew(Context context, UsbDevice device) {
        if (device == null) {
            mFormUsbCamera = false;
        } else {
            mFormUsbCamera = true;
        }

        Log.d("connect", "PreviewPresenterNew=" + mFormUsbCamera);

        // For a USB device, the device's camera type is written into the global setting and the
        // manager. Types other than 256 and 260 leave both unchanged.
        if (mFormUsbCamera) {
            mUsbCameraType = UsbUtil.getCameraTypeByUsbDevice(device);
            switch (mUsbCameraType) {
                case 256:
                    GlobalSetting.getInstance().setCommonEquipmentType(1);
                    CameraManager.getInstance().setCameraType(256);
                    break;

                case 260:
                    GlobalSetting.getInstance().setCommonEquipmentType(2);
                    CameraManager.getInstance().setCameraType(260);
                    break;
            }
        }

        mContext = context;
        initData();
    }

    private void clearErrHandler() {
        errHandlers.clear();
    }

    /**
     * Error actions keyed by error code. SparseArray keeps its keys sorted, so
     * tryRequireErrHandler takes the lowest code first.
     */
    private final SparseArray<Runnable> errHandlers = new SparseArray<>();

    public void appendErrorHandler(int code, Runnable runnable) {
        errHandlers.append(code, runnable);
    }

    /**
     * Actions queued for the next resume. consumePlatformHandler runs at most one of them and
     * discards the rest.
     */
    private final Set<Runnable> platformHandlers = new HashSet<>();

    public void appendLivePlatformHandler(Runnable runnable) {
        platformHandlers.add(runnable);
    }

    /**
     * Takes whichever runnable the HashSet iterates first and empties the set before running it. A
     * runnable that queues another one therefore keeps the new entry for the next resume.
     */
    private void consumePlatformHandler() {
        Iterator<Runnable> iterator = platformHandlers.iterator();
        Runnable runnable;
        if (iterator.hasNext()) {
            runnable = iterator.next();
        } else {
            runnable = null;
        }
        platformHandlers.clear();
        if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * Removes and returns the handler with the lowest key, or null when none is queued. For
     * example, with codes 5 and 4019002 queued, 5 comes out first.
     */
    public Runnable tryRequireErrHandler() {
        int size = errHandlers.size();
        LogU.d("hhq>", "tryRequireErrHandler size:" + size);
        if (size <= 0) {
            return null;
        }
        int index = errHandlers.keyAt(0);
        Runnable runnable = errHandlers.get(index);
        errHandlers.remove(index);
        return runnable;
    }

    /**
     * Whether the current template is the movement delay template on a QooCam 8K camera
     */
    private boolean isQoocam8kMovementDelayTemplate() {
        // Template type 7 is not enough on its own; the camera must also be type 256 or 257.
        return mTemplateGuidedManager.getCurTemplateType() == 7 && isUnicorn8kCamera();
    }

    private boolean isUnicorn8kCamera() {
        return mCurCameraType == 257 || mCurCameraType == 256;
    }

    /**
     * Cached from isQoocam8kMovementDelayTemplate in initShootMode. When true the record timer
     * counts down, as it does for vlog.
     */
    private boolean isUniCornMovementDelayTemplate = false;

    /**
     * Negative seconds are never shown. Otherwise the view gets the value formatted by
     * secondsToHours, on the UI thread.
     */
    private void refreshRecordTime() {
        if (recordTimeSecond >= 0) {
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView()
                            .updateRecordTime(ConvertTools.secondsToHours(recordTimeSecond));
                }
            });
        }
    }

    public void setUIControlModel(UIControlModel uiControlModel) {
        mUIControlModel = uiControlModel;

        if (mVlogManager != null) {
            mVlogManager.setUIControlModel(uiControlModel);
        }
    }

    /**
     * Deletes the file after 3 s, and only on Android Q or later when the file still exists.
     */
    public void deleteFile(String uri) {
        com.blankj.utilcode.util.ThreadUtils.getMainHandler().postDelayed(() -> {
            if (AppUtil.isAndroidQ() && FileUtils.isFileExists(uri)) {
                FileUtil.deleteFile(uri);
            }
        }, 3000);
    }

    /**
     * Camera type 261 also stops its record UI and the stream. All pending mHandler work is then
     * dropped, including timers, countdowns and queued preview starts.
     */
    private void processDisconnectEvent() {
        if (CameraManager.getInstance().getCameraType() == 261) {
            updateEgoStopRecordUI();
            mStartPreview = false;
            stopStream();
        }
        if (getView() != null) {
            ThreadUtils.runOnUiThread(() -> {
                setCaptureState(1);
                if (getView() != null) {
                    getView().setControlClickable(false);
                    getView().showDisconnected();
                }
            });
        }

        mHandler.removeCallbacksAndMessages(null);
    }


    public boolean isAntiShake() {
        return mAntiShakeSwitch;
    }

    public void setPortraitScreen(boolean mIsPortraitScreen) {
        this.mIsPortraitScreen = mIsPortraitScreen;
    }

    public void setSelectMediaType(int mediaType) {
        mSelectMediaType = mediaType;
    }

    public int getSelectMediaType() {
        return mSelectMediaType;
    }

    /**
     * Acts only when a camera of a type other than 256 or 260 is connected. It drops that camera
     * and the Wi-Fi link, then after 5 s switches the manager to type 256 and connects again.
     */
    public void processUsbConnect(UsbDevice device) {
        int cameraType = CameraManager.getInstance().getCameraType();
        if (cameraType != 256
                && cameraType != 260
                && CameraManager.getInstance().checkCameraConnect()) {
            mCurCamera.disConnect();
            new HiWifiManager(mContext).disconnectWifi();
            mStartPreview = false;
            mHandler.postDelayed(() -> {
                CameraManager.getInstance().setCameraType(256);
                mCurCamera = CameraManager.getInstance().getCamera();
                Log.d("connect", "Receiving broadcast time starts while the activity is start");
                connectCamera();
            }, 5000);
        }
    }

    /**
     * The camera reported that recording is on. Video marks shooting and starts the local timer,
     * while dng8 only marks shooting.
     */
    private void processVideoOnEvent() {
        if (mCurCaptureMode == 0) {
            setCaptureState(2);
            startRecordTimer();
        } else if (mCurCaptureMode == 2) {
            setCaptureState(2);
        }
    }

    /**
     * The camera reported that recording is off. Any countdown ends, the state goes idle, and in
     * video mode the timer stops.
     */
    private void processVideoOffEvent() {
        bStartDownCount = false;
        setCaptureState(1);

        if (mCurCaptureMode == 0) {
            stopRecordTimer();
        }
    }

    /**
     * A time-lapse may already be marked shooting when this arrives, so the state is set only when
     * idle. The moving indicator then shows once.
     */
    private void processCaptureStart() {
        if (mCurCaptureMode == 1) {
            setCaptureState(2);
        } else if (mCurCaptureMode == 3) {
            if (!isShooting()) {
                setCaptureState(2);
            }
            startTimeLapseMoving();
        }
    }

    /**
     * errMsg is the camera's shot count when it is an Integer. Anything else, such as the true
     * passed by the local eventNotify calls, counts as one more shot: a count of 4 followed by a
     * Boolean gives 5.
     */
    private void processCaptureCompleted(Object errMsg) {
        if (mCurCaptureMode == 1) {
            setCaptureState(1);
            bStartDownCount = false;
            ThreadUtils.runOnUiThread(() -> mTemplateGuidedManager.checkDownload(1, 0));
        } else if (mCurCaptureMode == 3 || mCurCaptureMode == 10) {
            if (errMsg instanceof Integer) {
                mLapseCount = (Integer) errMsg;
            } else {
                mLapseCount++;
            }

            if (getView() != null) {
                // For HDR, a zero count while shooting means an HDR resumed from the camera has
                // finished. An HDR started by startHdr is ended in its own capture callback
                // instead.
                if (mCurCaptureMode == 10) {
                    if (isShooting() && mLapseCount == 0) {
                        if (!mAppStartHdr) {
                            bStartDownCount = false;
                            setCaptureState(1);
                            showNoPreview(null, true);
                        }
                    }

                    getView().updateHdrPhotoCount(mLapseCount);
                } else {
                    getView().updateTimeLapseCount("" + mLapseCount);
                }
            }
        }
    }

    /**
     * Mode 3 resets the shot count and the moving-indicator guard. Mode 4 stops the record timer.
     */
    private void processTimelapseStopEvent() {
        if (mCurCaptureMode == 3) {
            bStartMoveTimeLapse = true;
            setCaptureState(1);
            mLapseCount = 0;
            getView().updateTimeLapseCount("" + mLapseCount);
        } else if (mCurCaptureMode == 4) {
            stopRecordTimer();
            setCaptureState(1);
        }
    }

    /**
     * With a camera already connected, the stitcher is built only if no preview is running.
     * Otherwise the connect is retried after 2 s if the camera is still not connected.
     */
    private void processUsbInsert() {
        if (mCameraManager.checkCameraConnect()) {
            if (!mStartPreview) {
                mHandler.sendEmptyMessage(MSG_PREPARE_QOOCAM_STITCHER);
            }
        } else {
            mHandler.postDelayed(() -> {
                if (!mCameraManager.checkCameraConnect()) {
                    Log.d("connect", "camera available connect camera");
                    connectCamera();
                }
            }, 2000);
        }
    }

    private void processUsbRemove() {
        mStartPreview = false;
        stopStream();
    }

    /**
     * Pose 1 means 360 and keeps the current projection. Pose 2 means 180 3D and forces
     * perspective (0). Pose 255 only vibrates.
     */
    private void changeCameraPose(int pose) {
        if (pose == 1) {
            switchImageModeIcon(IMAGE_MODE.IMAGE_360);
            setProjectionMode(mProjectionMode);
            mHandler.post(this::setSurfaceViewSize);
        } else if (pose == 2) {
            mProjectionMode = 0;
            switchImageModeIcon(IMAGE_MODE.IMAGE_180_3D);
            setProjectionMode(mProjectionMode);
            mHandler.post(this::setSurfaceViewSize);
        } else if (pose == 255) {
            vibration();
        }
    }

    private void handleSDCardInsert(boolean isInsert) {
        ThreadUtils.runOnUiThread(() -> {
            getView().showNoSD(!isInsert);
        });
    }

    /**
     * Type 261 values go through formatFileSize as used (total − remaining) and total; for
     * example, total 64 with remaining 14 shows 50 used. Other types pass the raw remaining and
     * total.
     */
    private void updateSdcradCapacity() {
        ThreadUtils.runOnUiThread(() -> {
            if (getView() == null) {
                return;
            }

            if (mCameraManager.getCameraType() == 261) {
                if (mContext != null) {
                    long sdUsedSize = (long) (mCurCameraState.sdcardTotalCapacity - mCurCameraState.sdcardRemainCapacity);
                    getView().upDateSDRemain(FormatterUtil.INSTANCE.formatFileSize(mContext, sdUsedSize),
                            FormatterUtil.INSTANCE.formatFileSize(mContext, (long) mCurCameraState.sdcardTotalCapacity));
                }
                return;
            }

            getView()
                    .upDateSDRemain(mCurCameraState.sdcardRemainCapacity, mCurCameraState.sdcardTotalCapacity);
        });
    }

    /**
     * Zero or negative capacity is ignored. The low branch is taken when the derived level is
     * below 1 and the battery is not charging; otherwise the warning flag is cleared and the
     * warning hidden.
     */
    private void updateBatteryLevel() {
        if (mCurCameraState.batteryRemainCapacity <= 0) {
            return;
        }

        Log.d("lzh", "batteryRemainCapacity: first   " + mCurCameraState.batteryRemainCapacity);

        // Level is capacity / 20, and for type 261 it is divided again by 100. For example, 80
        // gives 4, while a type 261 report of 4000 gives 200 and then 2.
        int batteryLevel = mCurCameraState.batteryRemainCapacity / 20;
        if (mCameraManager.getCameraType() == 261) {
            batteryLevel = batteryLevel / 100;
        }

        iBatteryLevel = batteryLevel;

        if (batteryLevel < 1 && !mCurCameraState.batteryCharging) {
            // Cameras other than type 261 stop a running video at 10 or below. A value of 15 is
            // already low (15 / 20 = 0) but does not stop it.
            if (mCameraManager.getCameraType() != 261 &&
                    mCurCameraState.batteryRemainCapacity <= 10) {
                passiveStopVideo();
            }
            Log.d("lzh", "mCurCameraState.batteryRemainCapacity " + (mCurCameraState.batteryRemainCapacity <= 5));
            // At 5 or below, the session layer is told the camera has no power.
            if (mCurCameraState.batteryRemainCapacity <= PANORAMIC_CALL_BATTERY_THRESHOLD_VALUE) {
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_camera_have_not_power", null));
            }
            Log.d("lzh", "batteryCharging" + mCurCameraState.batteryCharging);
            Log.d("lzh", "batteryPresent" + mCurCameraState.batteryPresent);
            // Equipment type 3 shows its own warning and toast in battery mode 2, and its capacity
            // is divided by 100 before display.
            if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
                if (mCurCameraState.batteryMode == 2) {
                    if (tempBatteryMode != mCurCameraState.batteryMode) {
                        Log.d("lzh", "mCurCameraState.batteryRemainCapacity: "+mCurCameraState.batteryRemainCapacity);
                        Log.d("lzh", "mCurCameraState.batteryRemainCapacity: "+(mCurCameraState.batteryRemainCapacity != 0));
                        Log.d("lzh", "mCurCameraState.batteryCharging: "+mCurCameraState.batteryCharging );
                        Log.d("lzh", "mCurCameraState.batteryPresent: "+mCurCameraState.batteryPresent );
                        Log.d("lzh", "batteryLevel: "+batteryLevel );
                        Log.d("lzh", "batteryRemainCapacity: "+mCurCameraState.batteryRemainCapacity );
                        getView().showBatteryLow(true);
                        ThreadUtils.runOnUiThread(() ->
                                ToastUtils.showLong(Util.getStringById(R.string.camera_battery_low_tip)));
                    }
                }
            }
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().updateBatteryLevel(
                            GlobalSetting.getInstance().getCommonEquipmentType() == 3 ?
                                    mCurCameraState.batteryRemainCapacity / 100 : mCurCameraState.batteryRemainCapacity,
                            iBatteryLevel,
                            mCurCameraState.batteryCharging
                    );

                    // Other equipment types show the warning once until the level recovers,
                    // tracked by mLowBatteryRemindFlag.
                    if (!mLowBatteryRemindFlag && GlobalSetting.getInstance()
                            .getCommonEquipmentType() != 3) {
                        mLowBatteryRemindFlag = true;
                        getView().showBatteryLow(true);
                    }
                }
            });
        } else {
            mLowBatteryRemindFlag = false;
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().updateBatteryLevel(
                            GlobalSetting.getInstance().getCommonEquipmentType() == 3 ? // a percentage, as above
                                    mCurCameraState.batteryRemainCapacity / 100 : mCurCameraState.batteryRemainCapacity,
                            iBatteryLevel,
                            mCurCameraState.batteryCharging
                    );

                    getView().showBatteryLow(false);
                }
            });
        }
    }

    /**
     * Updates the 360/180 icon on the UI thread and stores the mode. The stitcher is told to warp
     * as 360 only for IMAGE_360.
     */
    private void switchImageModeIcon(final IMAGE_MODE mode) {
        LogU.d("switchImageModeIcon " + mode);
        switch (mode) {
            case IMAGE_180_3D:
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() == null) {
                        return;
                    }

                    getView().showShootModeIcon(false);
                });
                break;

            case IMAGE_360:
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() == null) {
                        return;
                    }

                    getView().showShootModeIcon(true);
                });
                break;
            default:
                break;
        }

        mImageMode = mode;
        if (mQooCamStitcher != null) {
            mQooCamStitcher.setMediaWarppingType(mode == IMAGE_MODE.IMAGE_360);
        }
    }

    /**
     * Reads the countdown option from the camera and starts the local countdown when the value is
     * positive. It does nothing while a countdown is running. dng8 on type 258 reads option 55332
     * as hex instead of option 20498.
     */
    public void startCountDownPhoto() {
        if (!bStartDownCount) {
            int timerPropertyId = 20498;
            if (mCurCaptureMode == 2 && mCurCameraType == 258) {
                timerPropertyId = 55332;
            }
            int finalTimerPropertyId = timerPropertyId;
            mCurCamera.getOptionValue((err, value, obj) -> {
                if (obj instanceof GetInfo) {
                    GetInfo info = (GetInfo) obj;
                    if (finalTimerPropertyId == 55332) {
                        mCountDown = StringUtil.stringHexToInt(info.value);
                    } else {
                        mCountDown = StringUtil.stringToInt(info.value);
                    }
                    // Values above 999 are treated as milliseconds, so 3000 becomes 3 seconds.
                    if (mCountDown > 999) {
                        mCountDown = mCountDown / 1000;
                    }

                    if (mCountDown > 0) {
                        bStartDownCount = true;
                        startCountDown();
                    }
                }
            }, timerPropertyId);
        }
    }

    /**
     * Ticks once per second: it shows the current value, then lowers it, and stops once the count
     * is below 0. For example, 3 shows 3, 2, 1, 0. On type 260, reaching 0 also starts the
     * capture.
     */
    private void startCountDown() {
        if (mCountDown >= 0) {
            if (mCountDown == 0 && mCurCameraType == 260) {
                startCapture();
            }

            if (getView() != null) {
                ThreadUtils.runOnUiThread(() -> getView().showPhotoDownCount(mCountDown--));
            }

            // Removing the pending tick first keeps a single tick queued when a countdown is
            // restarted.
            if (mHandler.hasMessages(MSG_PHOTO_DOWN_COUNT)) {
                mHandler.removeMessages(MSG_PHOTO_DOWN_COUNT);
            }

            mHandler.sendEmptyMessageDelayed(MSG_PHOTO_DOWN_COUNT, 1000L);
        }
    }

    /**
     * Same ticking as startCountDown, but for a delay the camera is already running. At 0, video
     * starts the timer. Photo reports completion after 800 ms, and loads the calibration image
     * first when media type 1 is selected.
     */
    private void startCurrDelayCountDown() {
        if (mCountDown >= 0) {
            if (mCountDown == 0) {
                bStartDownCount = false;
                if (mCurCaptureMode == 0) {
                    updateEgoStartRecordVideoUI();
                    startRecordTimer();
                } else if (mCurCaptureMode == 1) {
                    ThreadUtils.getUiThreadHandler().postDelayed(() -> {
                        if (getView() == null) {
                            return;
                        }

                        if (mSelectMediaType == 1) {
                            loadCalibrationImage();
                        }

                        mEventCallBack.eventNotify(1, true);
                    }, 800);
                }
            }

            if (getView() != null) {
                ThreadUtils.runOnUiThread(() -> getView().showPhotoDownCount(mCountDown--));
            }

            if (mHandler.hasMessages(MSG_CURR_DELAY_DOWN_COUNT)) {
                mHandler.removeMessages(MSG_CURR_DELAY_DOWN_COUNT);
            }

            mHandler.sendEmptyMessageDelayed(MSG_CURR_DELAY_DOWN_COUNT, 1000L);
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the presenter. All
     * messages and runnables posted to it run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ticks once a second. Countdown modes stop the recording when 1 or fewer seconds
                // are left and do not reschedule; other modes count up without limit.
                case MSG_UPDATE_RECORD_TIME:
                    LogU.d("MSG_UPDATE_RECORD_TIME time " + msg.arg1);
                    refreshRecordTime();

                    // vlog and the movement delay template count down
                    if (mCurCaptureMode == 9 || isUniCornMovementDelayTemplate) {
                        recordTimeSecond--;
                        if (recordTimeSecond <= 1) {
                            recordTimeSecond = 0;
                            refreshRecordTime();
                            if (isUniCornMovementDelayTemplate) {
                                stopRecord(false);
                            } else {
                                stopVlog();
                            }

                            break;
                        }
                    } else {
                        recordTimeSecond++;
                    }

                    sendEmptyMessageDelayed(MSG_UPDATE_RECORD_TIME, 1000L);
                    break;

                case MSG_START_PREVIEW:
                    startPreview();
                    break;
                case MSG_PREPARE_QOOCAM_STITCHER:
                    setupQooCamStitcher();
                    break;
                case MSG_PHOTO_DOWN_COUNT:
                    startCountDown();
                    break;
                case MSG_CURR_DELAY_DOWN_COUNT:
                    startCurrDelayCountDown();
                    break;
                // Vibration goes through the view on a pool thread, and only when the shoot-shake
                // setting is on.
                case MSG_VIBRATION:
                    if (mGlobalSetting.isShootShakeSwitch()) {
                        ThreadPoolManager.executeTaskInThread(() -> {
                            if (getView() != null) {
                                getView().vibration();
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Registers mEventCallBack with the camera manager, then either schedules a USB connect or
     * reads the state of a camera that is already connected. The renderer is built last.
     * VlogManager gets it only when it is a MonoRender, so on type 261 it gets null.
     */
    private void initData() {
        mLiveManager = LiveManager.getInstance();
        mGlobalSetting = GlobalSetting.getInstance();
        mCameraManager = CameraManager.getInstance();
        mCameraManager.registerCameraEventCallBack(mEventCallBack);
        mTemplateGuidedManager = new TemplateGuidedManager();
        mStreamPublisher = new StreamPublisher();
        mPanoramicCallCore = new PanoramicCallCore();
        isMoreSelfMode = mTemplateGuidedManager.isFormMoreSelfTemplate();
        mCurCamera = mCameraManager.getCamera();
        // A USB start on type 256 sets mUsbStartActivity, so the next USB-insert event (23) is
        // ignored once.
        if (mFormUsbCamera) {
            if (!mCameraManager.checkCameraConnect()) {
                if (mUsbCameraType == 256) {
                    mUsbStartActivity = true;
                }

                Log.d("connect", "activity auto connect camera");
                mHandler.postDelayed(this::connectCamera, 1500);
            }
        } else {
            mCurCamera = mCameraManager.getCamera();
            getCameraStatus();
        }

        setRenderer();
        MonoRender vlogInterface = null;
        if (mRenderer instanceof MonoRender) {
            vlogInterface = (MonoRender) mRenderer;
        }
        mVlogManager = new VlogManager(vlogInterface);
    }

    /**
     * Camera event handler. This class also calls it directly to report completion when
     * supportReportStatus is false. Most events store their value in mCurCameraState and refresh
     * one part of the UI.
     */
    private final ICameraEventCallBack mEventCallBack = (eventId, value) -> {
        LogU.d("debug==UI=eventId===" + eventId + "===value==" + value);
        switch (eventId) {
            case 0:
                mCurCameraState.batteryRemainCapacity = (int) value;
                updateBatteryLevel();
                break;

            case 25:
                mCurCameraState.batteryCharging = (boolean) value;
                updateBatteryLevel();
                break;

            case 27:
                mCurCameraState.sdcardTotalCapacity = (double) value;
                updateSdcradCapacity();
                break;

            case 26:
                mCurCameraState.sdcardRemainCapacity = (double) value;
                Log.d("hasEnoughSDMemory", mCurCameraState.sdcardRemainCapacity + "Kb");
                // Only type 261 can fail hasEnoughSDMemory. When it does, recording stops and the
                // low-memory dialog is shown instead of the capacity.
                if (mCurCameraState.existSDCard && !hasEnoughSDMemory()) {
                    Log.d("hasEnoughSDMemory", "doIt");
                    stopRecord(false);
                    getView().showLowMemoryDialog();
                } else {
                    Log.d("hasEnoughSDMemory", "doIt else");
                    updateSdcradCapacity();
                }
                break;

            case 18:
                changeCameraPose((int) value);
                break;

            // Events 1 and 2 both go to processCaptureCompleted, where the value is either the
            // shot count or a plain increment.
            case 1:
            case 2:
                processCaptureCompleted(value);
                break;

            // Reconnect handling applies only to types 257 and 261. It refreshes the camera,
            // clears mStartPreview so the preview can start again, and queues the start.
            case 21:
                if (CameraManager.getInstance().getCameraType() != 257
                        && CameraManager.getInstance().getCameraType() != 261) {
                    break;
                }

                mCurCamera = CameraManager.getInstance().getCamera();
                mStartPreview = false;
                ThreadUtils.runOnUiThread(() -> {
                    getCameraStatus();
                    if (getView() != null) {
                        getView().showConnected();
                        initCameraStatus(mCurCameraState);
                        sendStartPreviewMsg();
                    }
                });
                break;

            case 16:
                LogU.d("EVENT_SDCARD_REMOVED");
                handleSDCardInsert(false);
                break;

            case 17:
                LogU.d("EVENT_SDCARD_INSERT");
                handleSDCardInsert(true);
                break;

            // Shows SD full and stops a running video; passiveStopVideo acts only on type 260.
            case 4:
                getView().showSDFull(true);
                passiveStopVideo();
                break;

            case 5:
                processVideoOffEvent();
                break;

            case 6:
                processVideoOnEvent();
                break;

            // Events 22 and 37 are both handled as a disconnect.
            case 22:
            case 37:
                processDisconnectEvent();
                break;

            case 3:
                processCaptureStart();
                break;

            // USB insert. It is ignored once after a USB start; otherwise the camera name picks
            // the USB type before processUsbInsert.
            case 23:
                if (PreviewPresenterNew.this.mUsbStartActivity) {
                    mUsbStartActivity = false;
                    return;
                }

                if (value instanceof String) {
                    String cameraName = (String) value;
                    if (cameraName.equals(RhinoCamera.mCameraName)) {
                        mUsbCameraType = 260;
                    } else if (cameraName.equals("unicorn")) {
                        mUsbCameraType = 256;
                    }
                }

                processUsbInsert();
                break;

            case 24:
                processUsbRemove();
                processDisconnectEvent();
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_camera_disconnect", null));
                break;

            case 9:
                processTimelapseStopEvent();
                break;

            // Record time reported by the camera replaces the local counter.
            case 30:
                if (value instanceof Integer) {
                    recordTimeSecond = (int) value;
                    refreshRecordTime();
                }
                break;

            case 31:
                if (!(value instanceof Boolean)) {
                    break;
                }

                boolean manual = (boolean) value;
                // An automatic stop ends the recording, the time-lapse or the live pro; a manual
                // start from idle with no delay starts the timer.
                if (!manual && isShooting()) {
                    switch (mCurCaptureMode) {
                        case 0:
                            updateEgoStopRecordUI();
                            processStopRecordVideo();
                            break;

                        case 3:
                        case 4:
                            processTimelapseStopEvent();
                            break;

                        // An automatic stop of live pro restarts the app preview and closes the
                        // no-preview message before the state is reset.
                        case 8:
                            startCameraPreview();
                            showNoPreview(Util.getStringById(R.string.str_live_no_preview), true);
                            processStopRecordVideo();
                            break;
                    }
                    break;
                }

                // A manual start starts the timer here only when the camera reports no delay. Type
                // 261 also updates its own record UI instead of calling setCaptureState.
                if (manual && !isShooting() && mCurCameraState.curDelayTime == 0) {
                    if (mCurCaptureMode == 0) {
                        if (CameraManager.getInstance().getCameraType() == 261) {
                            updateEgoStartRecordVideoUI();
                        } else {
                            setCaptureState(2);
                        }
                        startRecordTimer();
                    }
                }
                break;

            // HDMI input on and off are published to the UI model as a switch value.
            case 32:
                mUIControlModel.getHdmiInSwitch().postValue(true);
                break;

            case 33:
                mUIControlModel.getHdmiInSwitch().postValue(false);
                break;

            // Type 261 in video mode only. A temperature strictly above the model's limit stops
            // the recording and shows the dialog once.
            case 34:
                if (mCameraManager.getCameraType() == 261) {
                    if (mCurCaptureMode == 0) {
                        if (mCurCameraState.temperature > maxTemperature(maxTemperatureModel)) {
                            if (!isAlreadyShowTemperatureDialog) {
                                isAlreadyShowTemperatureDialog = true;
                                stopRecord(false);
                                getView().showTemperatureHighDialog();
                            }
                        }
                    }
                }
                break;

            // Type 261 sends its current mode number, which is applied through updateShootModeUI.
            case 35:
                if (mCameraManager.getCameraType() == 261) {
                    updateShootModeUI((Integer) value);
                }
                break;

            default:

        }
    };

    /**
     * Marks a connect in progress, so the success callback posts the stitcher build only once.
     */
    private boolean mStartConnectCamera = false;

    /**
     * On success it refreshes the camera and state on mHandler, then posts the stitcher setup, 1.5
     * s later after an HDMI mode change. The preview view is shown after 1.5 s, or 2.5 s for type
     * 260, unless live pro is already shooting.
     */
    private void connectCamera() {
        mStartConnectCamera = true;
        CameraConnectNew.getInstance().ConnectCamera((err, msg, data) -> {
            if (err == 0) {
                mCurCamera = mCameraManager.getCamera();
                mHandler.post(() -> {
                    getCameraStatus();
                    initCameraStatus(mCurCameraState);
                    if (getView() != null) {
                        getView().showConnected();
                        getView().displayPreview(false);
                    }

                    int time = 0;
                    if (mChangeVideoModeInHDMIMode) {
                        mChangeVideoModeInHDMIMode = false;
                        time = 1500;
                    }
                    if (mStartConnectCamera) {
                        mStartConnectCamera = false;
                        mHandler.sendEmptyMessageDelayed(MSG_PREPARE_QOOCAM_STITCHER, time);
                    }
                });

                int liveShowPreviewTime = 1500;
                if (mCurCameraType == 260) {
                    liveShowPreviewTime = 2500;
                }
                //The preview cannot be turned on during shooting. The state may be livepro in case of connection interruption.
                if (!liveProIsShooting()) {
                    mHandler.postDelayed(() -> {
                        if (getView() != null) {
                            getView().displayPreview(true);
                        }
                    }, liveShowPreviewTime);
                }
            }
        }, mUsbCameraType);
    }

    /**
     * Support flags come from the global parameters. The state object is replaced only when the
     * camera returns one, so a null keeps the last known state.
     */
    private void getCameraStatus() {
        mSupportFunction = GlobalCameraParameter.getInstance().getSupportFunction();

        StateItem state = mCurCamera.getState(null);
        if (state != null) {
            mCurCameraState = state;
        }
    }

    private boolean mUsbStartActivity = false;

    /**
     * Applies a freshly read state: image mode from the pose, the play mode once the renderer is
     * ready, the SD and battery display, and the shoot mode. Type 260 also sets its gyroscope
     * switch and turns on rotation detection.
     */
    private void initCameraStatus(StateItem cameraState) {
        mCurCameraType = CameraManager.getInstance().getCameraType();

        if (mCurCameraType == 260) {
            // With the bitrate/gyro option, anti-shake starts off; otherwise it starts on.
            mAntiShakeSwitch = !checkChangeBitrateForRhino();
            getView().displayAntiShakeSwitch(mAntiShakeSwitch);
        }

        if (cameraState != null) {
            if (getView() != null) {
                getView().refreshShootModeList();
            }

            if (cameraState.cameraPose == 2) {
                mImageMode = IMAGE_MODE.IMAGE_180_3D;
            } else {
                mImageMode = IMAGE_MODE.IMAGE_360;
            }
            switchImageModeIcon(mImageMode);

            if (isStitchRendererInitialized) {
                setPlayMode();
            }

            updateSdcradCapacity();

            if (cameraState.existSDCard == false) {
                handleSDCardInsert(false);
            }

            updateBatteryLevel();

            initShootMode();

            if (mCurCameraType == 260) {
                if (mUIControlModel != null) {
                    mUIControlModel.getRotationDetectionSwitch().postValue(true);
                }
            }

            updateBatteryLevel();
        }
    }

    /**
     * Works out which capture mode to show from the camera's mode and the app's live, vlog and
     * 360-call settings, then restores the shooting UI if the camera is already shooting. Later
     * overrides win: live forces 7, vlog forces 9, and the 360 call forces 12.
     */
    private void initShootMode() {
        isUniCornMovementDelayTemplate = isQoocam8kMovementDelayTemplate();

        int iCaptureMode = mCurCameraState.captureMode;
        // HDMI input, or any camera mode other than 0, turns off the app-side vlog and live
        // settings.
        if (mCurCamera.getState(null).mHdmiIn || iCaptureMode != 0) {
            mGlobalSetting.setVlogModeOn(false);
            mGlobalSetting.setLiveModeOn(false);
        }

        // Because the step above turned live off for every non-zero mode, this applies only from
        // camera mode 0 while idle. Type 256 first sends the phone bitrate (option 4372), with 4
        // when the parameter has no value.
        if (mGlobalSetting.isLiveModeOn() && iCaptureMode != 7
                && !mCurCameraState.isShooting) {
            if (mCurCameraType == 256) {
                LiveParameter parameter = mLiveManager.getCurLiveParameter();
                if (parameter != null) {
                    String bitRateStr = parameter.getLivePhoneBitrate();
                    int bitRate;
                    if (bitRateStr != null) {
                        bitRate = StringUtil.stringToInt(bitRateStr);
                    } else {
                        bitRate = 4;
                    }
                    mCurCamera.setOptionValue(4372, bitRate, null);
                }
            }

            iCaptureMode = 7;
        }

        // Mode 7 counts as live only on type 256 or in STA mode, after the live environment check.
        if (iCaptureMode == 7) {
            checkLiveEnvironmentAvailable(iCaptureMode);
            if (mCurCameraType == 256
                    || mGlobalSetting.isStaModeEnable()) {
                mIsLiveMode = true;
            }
        } else if (iCaptureMode == 8) {
            mIsLiveMode = true;
        }

        // A camera that is shooting becomes vlog only when it is recording plain video, and that
        // case restores the saved vlog view.
        if (mGlobalSetting.isVLogModeOn()) {
            if (mCurCameraState.isShooting) {
                if (iCaptureMode == 0) {
                    iCaptureMode = 9;
                    mRestoreVlogPerspective = true;
                }
            } else {
                iCaptureMode = 9;
            }
        }

        if (mGlobalSetting.is360CallMode()) {
            iCaptureMode = 12;
        }

        LogU.i("tag300", "initShootMode mCurCaptureMode=" + mCurCaptureMode + " ,iCaptureMode=" + iCaptureMode);
        updateShootModeUI(iCaptureMode);

        // Resumes a shot in progress. Photo and video-like modes with a delay left continue the
        // countdown from curDelayTime. Without a delay, video-like modes start the timer, except
        // HDR, which shows the stabilize message, and live pro, which has no timer.
        if (mCurCameraState.isShooting) {
            if (mCurCaptureMode == 1) {
                if (mCurCameraState.curDelayTime > 0) {
                    bStartDownCount = true;
                    mCountDown = mCurCameraState.curDelayTime;
                    startCurrDelayCountDown();
                    setCaptureState(2);
                }
            } else if (mCurCaptureMode == 0 || mCurCaptureMode == 8
                    || mCurCaptureMode == 9 || mCurCaptureMode == 10) {
                if (mCurCameraState.curDelayTime > 0) {
                    mCountDown = mCurCameraState.curDelayTime;
                    bStartDownCount = true;
                    if (getView() != null) {
                        getView().setControlClickable(false);
                        getView().onStartRecodeVideo();
                    }

                    startCurrDelayCountDown();
                } else {
                    setCaptureState(2);
                    if (mCurCaptureMode == 10) {
                        mAppStartHdr = false;
                        bStartDownCount = true;
                        showNoPreview(Util.getStringById(R.string.camera_stable), false);
                    } else if (mCurCaptureMode != 8) {
                        startRecordTimer();
                    }
                }
            } else if (mCurCaptureMode == 3) {
                setCaptureState(2);
                mHandler.postDelayed(() -> startTimeLapseCount(), 500);
            } else if (mCurCaptureMode == 4) {
                setCaptureState(2);
                startRecordTimer();
            } else {
                setCaptureState(1);
            }
        } else {
            // Type 258 in the time-lapse UI picks mode 3 for interval mode 0 and mode 4 otherwise,
            // from the global time-lapse setting.
            if (mCurCameraType == 258 && mCurrentCaptureUIMode == CameraConstants.UI_TIME_LAPSE_MODE) {
                int intervalMode = mGlobalSetting.getCurTimeLapseShootMode();
                if (intervalMode == 0) {
                    mCurCaptureMode = 3;
                } else {
                    mCurCaptureMode = 4;
                }
            }

            mChangeVideoModeInHDMIMode = false;
            // Mode 11 keeps the HDMI controls when HDMI input is present. Otherwise the camera is
            // switched to video, and the next preview start is delayed 1.5 s.
            if (mCurCaptureMode == 11) {
                StateItem state = mCurCamera.getState(null);
                boolean hdmiIn = state.mHdmiIn;
                if (hdmiIn) {
                    getView().showHDMIControlUI();
                } else {
                    mChangeVideoModeInHDMIMode = true;
                    mCurCaptureMode = 0;
                    changeMode(0, false);
                }
            }

            updateEgoStopRecordUI();

            setCaptureState(1);
        }

        // Live pro reads the camera's 180 flag into the live manager and the UI model.
        if (mCurCaptureMode == 8) {
            StateItem state = mCurCamera.getState(null);
            boolean mLive180Pro = state.mLive180Pro;
            mLiveManager.setIsLivePro180(mLive180Pro);
            mUIControlModel.get180LiveProSwitch().postValue(mLive180Pro);
        }

        if (getView() != null) {
            if (mCurCaptureMode != 8 && mCurCaptureMode != 7) {
                getView().displayLowPreviewQualityHint(true);
            }

            if (LiveManager.getInstance().isLivePro()) {
                LiveManager.getInstance().setLiveOn(true);
            }

            // The live deploy icon is refreshed after 1 s.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getView().changeLiveDeployIcon();
                }
            }, 1000L);
        }
    }

    /**
     * Only a real change updates the UI mode and moves the mode selector.
     */
    private void updateShootModeUI(int iCaptureMode) {
        if (iCaptureMode != mCurCaptureMode) {
            mCurCaptureMode = iCaptureMode;
            mCurrentCaptureUIMode = getUIShootMode();
            LogU.i("tag300", "initShootMode mCurrentCaptureUIMode=" + mCurrentCaptureUIMode);
            if (getView() != null) {
                getView().setShootModePosition(getUIShootMode());
            }
        }
    }

    /**
     * Douyin live modes (7 and 8) fetch a push URL first and start only on success; on failure any
     * queued error handler runs. Type 260 sends mode 7 through the URL check, mode 12 straight to
     * capture, and other modes through the camera countdown.
     */
    public void prepareCapture() {
        LogU.i("prepareCapture  --00--");

        Runnable startCapture = new Runnable() {
            @Override
            public void run() {
                if (mCurCameraType == 260) {
                    if (mCurCaptureMode == 7) {
                        checkLiveUrlBeforePush();
                    } else if (mCurCaptureMode == 12) {
                        startCapture();
                    } else {
                        processCountDownForRhino();
                    }
                } else {
                    LogU.i("prepareCapture  --22--");
                    startCapture();
                }
            }
        };

        if (mCurCaptureMode == 7 || mCurCaptureMode == 8) {
            if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
                requestPushUrl(new Runnable() {
                    @Override
                    public void run() {
                        startCapture.run();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        consumeErrHandler(null);
                    }
                });

                return;
            }
        }

        startCapture.run();
    }

    /**
     * Reads option 20498 as an int. A positive countdown runs startCountDown, which starts the
     * capture at 0 on this type. Zero starts live or the capture at once.
     */
    private void processCountDownForRhino() {
        mCurCamera.getOptionValue((err, value, obj) -> {
            mCountDown = (int) obj;

            LogU.i("prepareCapture  --55--mCountDown=" + mCountDown);

            if (mCountDown > 0) {
                LogU.i("prepareCapture  --66--startCountDown=");
                startCountDown();
            } else {
                LogU.i("prepareCapture  --77--=");
                if (mCurCaptureMode == 7) {
                    LogU.i("prepareCapture  --88--=");
                    startPhoneLive();
                } else {
                    startCapture();
                    LogU.i("prepareCapture  --99--=");
                }
            }
        }, 20498);
    }

    /**
     * Dispatches on mCurCaptureMode and logs a mode_click point. subType stays "video" for video,
     * panoramic call and modes not listed. Always returns true.
     */
    private boolean startCapture() {
        TemplateSampleManager.getInstance().setCurDownloadFile(null);
        LogU.i("prepareCapture  --100--mCurCaptureMode=" + mCurCaptureMode);


        String subType = "video";
        switch (mCurCaptureMode) {
            case 0:
                startRecodeVideo();
                break;

            case 1:
                startTakePicture();
                subType = "photo";
                break;

            case 2:
                startTakeDng8();
                subType = "dng8";
                break;

            case 3:
                startTimelapsePhoto();
                subType = "timelapse_photo";
                break;

            case 4:
                startTimelapseVideo();
                subType = "timelapse_video";
                break;

            case 8:
                startCameraLive();
                subType = "live_pro";
                break;

            case 7:
                if (mCurCameraType == 260) {
                    startPhoneLive();
                } else {
                    checkLiveUrlBeforePush();
                }

                subType = isPlaneLiveMode()? "live_vlog":"live_360";
                break;

            case 9:
                startVlog();
                subType = "vlog";
                break;

            case 10:
                startHdr();
                subType = "hdr";
                break;

            case 12:
                createPanoramicCall();
                break;
            default:
                break;
        }

        FillingPointUtil.addClickPoint("mode_click", "mode_name", subType);

        return true;
    }

    /**
     * Type 261 locks the controls and runs the camera's countdown before the record callback;
     * other types show shooting at once. A failed start goes back to idle and checks the error
     * text.
     */
    private void startRecodeVideo() {
        if (CameraManager.getInstance().getCameraType() == 261) {
            if (getView() != null) {
                getView().setControlClickable(false);
                getView().onStartRecodeVideo();
            }
            startCountDownPhoto();
        } else {
            setCaptureState(2);
        }

        mCurCamera.startRecord((errcode, value, obj) -> {
            if (errcode < 0) {
                checkShootError(obj);
                setCaptureState(1);
                updateEgoStopRecordUI();
            } else {
                updateEgoStartRecordVideoUI();
                startRecordTimer();
            }
        });
    }

    /**
     * Writes mCurCaptureState directly rather than through setCaptureState, so there is no
     * vibration and the view is given UI state 4 at once.
     */
    private void updateEgoStartRecordVideoUI() {
        if (CameraManager.getInstance().getCameraType() == 261) {
            mCurCaptureState = 2;
            bStartDownCount = false;
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().setControlClickable(true);
                    getView().showCaptureUIState(4);
                }
            });
        }
    }

    /**
     * Maps two camera error texts to views: "memery not enough" shows SD full, and "sd card is
     * full" shows the low-memory dialog. Other texts and non-string values are ignored.
     */
    private void checkShootError(Object object) {
        if (object instanceof String) {
            String msg = (String) object;
            if (msg.contains("memery not enough")) {
                ThreadUtils.postOnUiThread(() -> {
                    if (getView() != null) {
                        getView().showSDFull(true);
                    }
                });
            } else if (msg.contains("sd card is full")) {
                ThreadUtils.postOnUiThread(() -> {
                    if (getView() != null) {
                        getView().showLowMemoryDialog();
                    }
                });
            }
        }
    }

    /**
     * Marks shooting, starts any countdown and sends GPS, then captures after 200 ms. EgoCamera
     * gets Boolean.TRUE as its config in calibration mode (media type 1), and null otherwise.
     */
    private void startTakePicture() {
        setCaptureState(2);
        startCountDownPhoto();

        // Set the current positioning information to the camera
        LocationUtils.getInstance(mContext).setGpsForCamera();

        if (mCurCamera instanceof EgoCamera) {
            Object config = mSelectMediaType == 1 ? Boolean.TRUE : null;
            mHandler.postDelayed(() -> {
                ((EgoCamera) mCurCamera).capture(this::onCaptureResult, config);
            }, 200);
        } else {
            mHandler.postDelayed(() -> {
                mCurCamera.capture(this::onCaptureResult);
            }, 200);
        }
    }

    /**
     * In calibration mode, the first returned file becomes the selected media. If the result is
     * not a file list, or the list is empty, it falls back to listing the newest image. Other
     * modes finish through captureCompleted.
     */
    private void onCaptureResult(int errorcode, float duration, Object obj) {
        Log.e(TAG, "startTakePicture: " + obj);
        if (errorcode < 0) {
            checkShootError(obj);
            setCaptureState(1);
            return;
        }

        if (mSelectMediaType == 1) {
            if (obj instanceof List) {
                List<FileEntity> fileEntityList = (List<FileEntity>) obj;
                if (!fileEntityList.isEmpty()) {
                    FileEntity entity = fileEntityList.get(0);
                    Media media = (Media) mCurCamera.getFileInfoConverter()
                            .forward(entity);
                    GlobalSetting.getInstance().setCurSelectedMedia(media);
                    gotoCalibrationImagePreview();
                    return;
                }
            }

            loadCalibrationImage();
        } else {
            captureCompleted(errorcode, obj);
        }
    }

    /**
     * Lists one image starting at index 0, converts each file to Media, sorts by shoot time and
     * opens the first as the calibration preview. Without status reports it fires event 1 first,
     * so the photo state ends even when the list is empty or the call fails.
     */
    private void loadCalibrationImage() {
        ICamera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }

        ICommandCallBack callback = (err, value, obj) -> {
            if (mSupportFunction.supportReportStatus == false) {
                if (getView() != null) {
                    mEventCallBack.eventNotify(1, true);
                }
            }

            if (err >= 0 && obj instanceof List) {
                List<IFile> files = (List<IFile>) obj;
                IFileInfoConverter converter = camera.getFileInfoConverter();
                int size = files.size();
                if (size > 0) {
                    List<Media> list = new ArrayList<>();
                    for (IFile file : files) {
                        list.add((Media) converter.forward(file));
                    }

                    list.sort(com.sydalix.qoocam.model.media.manage.FileUtils.compareByShootTime);

                    if (list.size() > 0) {
                        Media media = list.get(0);
                        GlobalSetting.getInstance().setCurSelectedMedia(media);
                        gotoCalibrationImagePreview();
                    }
                }
            }
        };

        camera.listEgoFiles("image", 0, 1, callback);
    }

    private void gotoCalibrationImagePreview() {
        ThreadUtils.runOnUiThread(() -> {
            if (getView() != null) {
                getView().gotoCalibrationImagePreview();
            }

            if (mSupportFunction.supportReportStatus == false) {
                // Report the capture as completed
                mEventCallBack.eventNotify(1, true);
            }
        });
    }

    /**
     * Error code 8198 means the frame is taken from the preview here through capturePhotoInRender,
     * which reports completion itself. Otherwise completion is reported locally when the camera
     * does not report it.
     */
    private void captureCompleted(int errorcode, Object obj) {
        processShootMedia(obj);

        if (errorcode == 8198) {
            LogU.i("prepareCapture  --120--startTakePicture=");

            capturePhotoInRender();
        } else {
            if (mSupportFunction.supportReportStatus == false) {
                // Report the capture as completed
                mEventCallBack.eventNotify(1, true);
            }
        }
    }

    /**
     * Works like startTakePicture but reports completion as event 5, which processVideoOffEvent
     * handles by going idle.
     */
    private void startTakeDng8() {
        setCaptureState(2);
        startCountDownPhoto();

        // Set the current positioning information to the camera
        LocationUtils.getInstance(mContext).setGpsForCamera();

        mCurCamera.captureDng8((errcode, value, obj) -> {
            if (errcode < 0) {
                checkShootError(obj);
                setCaptureState(1);
                return;
            }

            processShootMedia(obj);

            if (mSupportFunction.supportReportStatus == false) {
                mEventCallBack.eventNotify(5, true);
            }
        });
    }

    /**
     * Any non-negative code counts as success and starts the shot count. Failure checks the error
     * text and goes idle.
     */
    private void startTimelapsePhoto() {
        setCaptureState(2);
        mCurCamera.startTimeLapse((errcode, value, obj) -> {
            if (errcode >= 0) {
                Log.d("startTimelapsePhoto", "success");
                startTimeLapseCount();
            } else {
                checkShootError(obj);
                Log.d("startTimelapsePhoto", "failure");
                setCaptureState(1);
            }
        });
    }

    /**
     * Only code 0 counts as success and starts the record timer. Any other code checks the error
     * text and goes idle.
     */
    private void startTimelapseVideo() {
        setCaptureState(2);
        mCurCamera.startTimeLapse((errcode, value, obj) -> {
            if (errcode == 0) {
                startRecordTimer();
            } else {
                checkShootError(obj);
                setCaptureState(1);
            }
        });
    }

    /**
     * Saves the current preview frame as a fisheye photo under DOWNLOAD_DIR/<camera name>. The
     * phone IMU is used when the stitcher is not on camera IMU and the hardware lacks
     * key_rhino_new_hardware, and that choice is also part of the file name.
     */
    private void capturePhotoInRender() {
        String downloadDir = com.sydalix.qoocam.model.media.manage.FileUtils.DOWNLOAD_DIR + File.separator + mCurCamera.getName();
        com.sydalix.qoocam.model.media.manage.FileUtils.createFolder(downloadDir);
        // capture the current frame picture
        boolean usePhoneImu = false;
        if (!mQooCamStitcher.isUseCameraImu() && !GlobalCameraParameter.getInstance()
                .checkSupportByKey("key_rhino_new_hardware")) {
            usePhoneImu = true;
        }
        String path = downloadDir
                + File.separator
                + FileUtil.genRhinoFileName(false, false, usePhoneImu);
        // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives the microsecond
        // pts the IMU lookups take.
        long future = mRenderer.getSurfaceTexture().getTimestamp();
        if (usePhoneImu) {
            float[] data = mQooCamStitcher.getPhonePostureByPts(future / 1000);
            QooCamStitcher.PhonePosture phonePosture =
                    new QooCamStitcher.PhonePosture(data, 0L);
            mPhonePosture = new Gson().toJson(phonePosture);
        } else {
            mCurImuData = mCurCamera.getImuDataByPts(future / 1000);
        }

        if (mRenderer instanceof MonoRender) {
            LogU.i("prepareCapture  --120--capturePhotoInRender=" + downloadDir);
            boolean finalUsePhoneImu = usePhoneImu;
            ((MonoRender)mRenderer).captureFishEye(path, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    // write GPS information
                    double longitude = 0;
                    double latitude = 0;
                    // Coordinates stay 0, 0 when GPS is off or no location is known.
                    boolean isGpsOn = SettingSharedPreferences.readGpsSwitch();
                    if (isGpsOn) { // Get phone location information
                        Location location =
                                LocationUtils.getInstance(mContext).showLocation();
                        if (location != null) {
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                        }
                    }

                    if (finalUsePhoneImu) {
                        MetadataUtil.writeMetadataToRhinoPhoto(path,
                                mCurCamera.getLensParams(0, false),
                                mCurCamera.getLensParams(1, false),
                                mPhonePosture, isGpsOn, longitude, latitude);
                    } else {
                        MetadataUtil.writeMetadataToRhinoPhoto(path,
                                mCurCamera.getLensParams(0, false),
                                mCurCamera.getLensParams(1, false), mCurImuData,
                                isGpsOn, longitude, latitude);
                    }

                    LogU.i("prepareCapture  --120--onComplete=");

                    // Both success and error fire event 1, so processCaptureCompleted ends the
                    // photo shot either way.
                    mTemplateGuidedManager.setRhinoDownloadPath(path);
                    mEventCallBack.eventNotify(1, true);
                    FileManager.getInstance().changeFileList(path, 100);
                }

                @Override
                public void onError(String path, String msg) {
                    LogU.i("prepareCapture  --120--onError=" + msg);

                    mEventCallBack.eventNotify(1, true);
                }
            });
        }
    }

    public void networkCablePlugged() {
        setCaptureState(1);
    }

    /**
     * Needs network on the camera and a live pro URL. On success the app's own preview stream is
     * stopped. With no URL, the error shows after 1 s and the live UI is reset.
     */
    private void startCameraLive() {
        if (mCurCamera.getState(null).networkAvailable) {
            getView().showWaitDialog(Util.getStringById(R.string.processing));

            LiveParameter parameter = LiveManager.getInstance().getCurLiveParameter();
            if (parameter != null && !TextUtils.isEmpty(parameter.getLiveProUrl())) {
                mCurCamera.startLive((code, value, obj) -> {
                    getView().dismissWaitDialog();
                    if (code == 0) {
                        setCaptureState(2);
                        showNoPreview(Util.getStringById(R.string.str_live_no_preview), false);
                        stopStream();
                    } else {
                        if (obj instanceof String) {
                            showLiveErrorInfo((String) obj, false);
                        } else {
                            showLiveErrorInfo(
                                    Util.getStringById(R.string.live_network_error), false);
                        }
                    }
                });
            } else {
                ThreadUtils.getUiThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView()
                                .showErrorNotice(Util.getStringById(R.string.live_no_path));
                        getView().dismissWaitDialog();
                        switchStopLiveUi();
                    }
                }, 1000);
            }
        } else {
            getView().showNetworkCableNotInsert();
        }
    }

    /**
     * With stop false the message dialog stays up. The last argument tells the view whether this
     * is live pro.
     */
    private void showNoPreview(String str, boolean stop) {
        ThreadUtils.runOnUiThread(() -> {
            if (getView() != null) {
                getView().showMessageDialog(str, !stop, mCurCaptureMode == 8);
            }
        });
    }

    /**
     * Saves the template and sends it as JSON through option 4373, then starts the recording in
     * that callback whatever its error code. The thumbnail screenshot is requested before the
     * option is sent.
     */
    private void startVlog() {
        String jsonInString = "";
        if (mVlogManager != null) {
            mVlogManager.saveVlogTemplate();
            VlogTemplate bean = mVlogManager.getVlogTemplate();
            jsonInString = new Gson().toJson(bean);
        }

        LogU.i("startVlog --00--jsonInString=" + jsonInString);

        screenshotVlogThumbnail();

        mCurCamera.setOptionValue(4373, jsonInString, (errCode, value, obj) -> startRecodeVideo());
    }

    private void screenshotVlogThumbnail() {
        if (mRenderer instanceof MonoRender) {
            String thumbnailPath = com.sydalix.qoocam.model.media.manage.FileUtils.CACHE_DIR + File.separator + "vlog_thumbnail.thumb";
            ((MonoRender)mRenderer).screenshot(thumbnailPath, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    LogU.i("startVlog --11--path=" + path);
                }

                @Override
                public void onError(String path, String msg) {
                    LogU.i("startVlog --22--path=" + path + "  ,errorMessage=" + msg);
                }
            });
        }
    }

    private void stopVlog() {
        VlogTemplate vlogTemplate = mVlogManager.getVlogTemplate();
        TemplateSampleManager.getInstance().setVlogTemplate(vlogTemplate);
        stopRecord(true);
    }

    /**
     * When HDR synthesis is on and the camera does not merge, the returned files go to HdrHolder,
     * which sets the state back to idle itself. In the other success and failure paths the state
     * ends here. The stabilize message closes in every case.
     */
    private void startHdr() {
        // Set the current positioning information to the camera
        LocationUtils.getInstance(mContext).setGpsForCamera();

        StorageUtil.getAvailableMemory(mContext);

        mAppStartHdr = true;
        showNoPreview(Util.getStringById(R.string.camera_stable), false);
        setCaptureState(2);

        mCurCamera.captureSuperHdr((errcode, value, obj) -> {
            if (errcode >= 0) {
                if (GlobalSetting.getInstance().isHdrSynthesisSwitch()) {
                    if (mCurCamera.getInfo().cameraHdrMerge) {
                        setCaptureState(1);
                    } else {
                        if (obj instanceof ArrayList) {
                            List<IFile> files = (List<IFile>) obj;
                            if (files.size() > 0) {
                                generateHdr(files);
                            }
                        }
                    }
                } else {
                    setCaptureState(1);
                }

                bStartDownCount = false;
            } else {
                setCaptureState(1);
                checkShootError(obj);
                bStartDownCount = false;
            }

            showNoPreview(null, true);
        });
    }

    /**
     * Converts each file to Media and lets HdrHolder download and merge them. Its callbacks drive
     * the view's progress and the capture state.
     */
    private void generateHdr(List<IFile> files) {
        List<Media> mediaList = new ArrayList<>();
        for (IFile file : files) {
            mediaList.add((Media) mCurCamera.getFileInfoConverter().forward(file));
        }
        HdrHolder hdrHolder = new HdrHolder();
        hdrHolder.startHdr(mediaList, new HdrHolder.HdrShootCallBack() {

            @Override
            public void startGenerateHdr() {
            }

            @Override
            public void shootComplete() {
                setCaptureState(1);

            }

            @Override
            public void shootFailure() {
                getView().showLowMemory();
                setCaptureState(1);
            }

            @Override
            public void downloadProgress(int progress) {
                if (getView() != null) {
                    getView().showDownLoadProgress(progress);
                }
            }

            @Override
            public void startDownload() {
                if (getView() != null) {
                    getView().showDownloadingDialog(true);
                }
            }

            @Override
            public void downloadComplete() {
                if (getView() != null) {
                    getView().dismissDownLoadProgress();
                }
            }
        });
    }

    /**
     * Stops the publisher and removes the watermark only for MonoRender, and always turns plane
     * live off there. In live modes it also tells douyin to stop and ignores the result.
     */
    private void stopPhoneLive() {
        if (mRenderer instanceof MonoRender) {
            if (mStreamPublisher != null) {
                getView().showWaitDialog(Util.getStringById(R.string.processing));
                mStreamPublisher.stop();
                ((MonoRender)mRenderer).deleteWatermarkTexture();
            }
            ((MonoRender)mRenderer).setPlaneLiveEnable(false);
        }

        if (mCurCaptureMode == 7 || mCurCaptureMode == 8) {
            if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
                DouyinSingleton.INSTANCE.stopLive(new Function2<Integer, String, Unit>() {
                    @Override
                    public Unit invoke(Integer integer, String s) {
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Sets idle, zeroes the timer and removes any pending tick before redrawing it.
     */
    private void switchStopLiveUi() {
        setCaptureState(1);
        recordTimeSecond = 0;
        if (mHandler.hasMessages(MSG_UPDATE_RECORD_TIME)) {
            mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
        }

        refreshRecordTime();
    }

    /**
     * After the camera stops: the icon refreshes after 100 ms, the platform is stopped, local
     * state is reset and the app preview restarts.
     */
    private void stopCameraLive() {
        mCurCamera.stopLive((code, value, obj) -> {
            com.blankj.utilcode.util.ThreadUtils.runOnUiThreadDelayed(() -> getView().changeLiveDeployIcon(), 100);
            stopPlatformIfNeeded();
            processStopRecordVideo();

            startCameraPreview();
            showNoPreview(Util.getStringById(R.string.str_live_no_preview), true);
        });
    }

    /**
     * Douyin only. After its stop callback, both stored push URLs are cleared.
     */
    private void stopPlatformIfNeeded() {
        if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
            DouyinSingleton.INSTANCE.stopLive(new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer ret, String prompts) {
                    LogU.d("DouyinSingleton", "douyin stoplive: statusCode:" + ret + ",prompts:" + prompts);
                    mLiveManager.getCurLiveParameter().setLivePlaneUrl(null);
                    mLiveManager.getCurLiveParameter().setLiveProUrl(null);
                    return null;
                }
            });
        }
    }

    /**
     * Marks the state object returned by getState as idle with zero record time, then goes idle
     * locally and stops the timer.
     */
    private void processStopRecordVideo() {
        mCurCamera.getState(null).isShooting = false;
        mCurCamera.getState(null).RecordingKeepTime = 0;
        setCaptureState(1);
        stopRecordTimer();
    }

    private void checkLiveUrlBeforePush() {
        if (consumeErrHandler(new Runnable() {
            @Override
            public void run() {
                switchStopLiveUi();
            }
        })) {
            return;
        }

        LiveParameter parameter = mLiveManager.getCurLiveParameter();
        String liveUrl = null;

        if (null != parameter) {
            if (this.mCurrentCaptureUIMode == CameraConstants.UI_LIVE_MODE) {
                if (LiveManager.getInstance()
                        .is360Live()) {
                    liveUrl = parameter.getLiveProUrl();
                    LogU.d("DouyinSingleton", "checkLiveUrlBeforePush1");
                } else {
                    liveUrl = parameter.getLivePlaneUrl();
                    LogU.d("DouyinSingleton", "checkLiveUrlBeforePush2");
                }
            } else {
                liveUrl = parameter.getLiveProUrl();
                LogU.d("DouyinSingleton", "checkLiveUrlBeforePush3");
            }
        }

        if (!TextUtils.isEmpty(liveUrl)
                && (liveUrl.startsWith("rtmp://")
                || liveUrl.startsWith("rtmps://")
                || liveUrl.startsWith("srt://"))) {

            IntegerCallback callback = new IntegerCallback() {

                @Override
                public void onSuccess() {
                    getView().dismissWaitDialog();
                    if (mCurCameraType == 260) {
                        processCountDownForRhino();
                    } else {
                        startPhoneLive();
                    }
                }

                @Override
                public void onFailed(Integer code) {
                    super.onFailed(code);

                    getView().dismissWaitDialog();
                    code.intValue();
                    // Live link has expired
                    showLiveErrorInfo(Util.getStringById(R.string.live_url_expired), false);
                    // An expired link reopens the live deployment screen after 500 ms.
                    mHandler.postDelayed(() ->
                                    getView().startLiveDeploymentActivity(false)
                            , 500);
                }
            };

            if (parameter != null && parameter.getLiveProPlatform().equals("kwai")) {
                if (NetworkUtil.isConnectCameraWifi(mContext)) {
                    // Camera wifi cannot refresh to retrieve permanently push flow
                    showLiveErrorInfo(Util.getStringById(R.string.live_network_error), false);
                } else {
                    getView().showWaitDialog(Util.getStringById(R.string.processing));
                    KwaiSocialSingleton.getInstance().checkLiveUrlStatus((Activity) getView(), !isPlaneLiveMode(), callback);
                }
            } else {
                callback.onSuccess();
            }
        } else {
            if (isNotBound(parameter)) {
                showLiveErrorInfo(Util.getStringById(R.string.live_not_login_bind), false);
            } else {
                showLiveErrorInfo(Util.getStringById(R.string.live_no_path), false);
            }
        }
    }

    /**
     * Takes the handler with the lowest code. It runs if there has been no resume yet or the last
     * resume was over 1 s ago; within 1 s it is dropped without running. For example, a handler
     * 0.4 s after resume is skipped. next runs either way and true is returned; with no handler it
     * returns false and next does not run.
     */
    private boolean consumeErrHandler(Runnable next) {
        Runnable handler = tryRequireErrHandler();
        if (handler != null) {
            if (onResumeTimestamp < 0) {
                handler.run();
            } else if (onResumeTimestamp >= 0) {
                if (System.currentTimeMillis() - onResumeTimestamp > 1000) {
                    // Exceeds 1 s since last resume
                    handler.run();
                } else {
                    LogU.d("hhhhhq>", "Skip consumeErrHandler");
                }
            } else {
                LogU.d("hhhhhq>", "Skip consumeErrHandler eat it");
            }
            if (null != next) {
                next.run();
            }
            return true;
        }
        return false;
    }

    /**
     * Push the live stream from the phone
     */
    private void startPhoneLive() {
        // Phone push needs camera type 256 or 260, or STA mode; otherwise it only goes back to
        // idle. It then picks a URL, sets up the publisher for plane or 360 output, and starts it,
        // with the timer starting on connect.
        if (mCurCameraType != 256 &&
                mCurCameraType != 260 && !mGlobalSetting.isStaModeEnable()) {
            setCaptureState(1);
            return;
        }

        if (NetworkUtil.isConnectCameraWifi(mContext)) {
            // Camera wifi cannot refresh to retrieve permanently push flow
            showLiveErrorInfo(Util.getStringById(R.string.live_network_error), false);
            return;
        }

        // URL choice: in the live UI mode, the 360 flag picks the pro URL or the plane URL; other
        // modes use the pro URL.
        String liveUrl = null;
        LiveParameter liveParameter = mLiveManager.getCurLiveParameter();
        int liveBitRate = 4;
        if (null != liveParameter) {
            if (this.mCurrentCaptureUIMode == CameraConstants.UI_LIVE_MODE) {
                if (LiveManager.getInstance()
                        .is360Live()) {
                    liveUrl = liveParameter.getLiveProUrl();
                    LogU.d("DouyinSingleton", "startPhoneLive1");
                } else {
                    liveUrl = liveParameter.getLivePlaneUrl();
                    LogU.d("DouyinSingleton", "startPhoneLive2");
                }
            } else {
                liveUrl = liveParameter.getLiveProUrl();
                LogU.d("DouyinSingleton", "startPhoneLive3");
            }
        }

        if (TextUtils.isEmpty(liveUrl)) {
            if (isNotBound(liveParameter)) {
                showLiveErrorInfo(Util.getStringById(R.string.live_not_login_bind), false);
            } else {
                showLiveErrorInfo(Util.getStringById(R.string.live_no_path), false);
            }
            return;
        }

        if (liveUrl.startsWith("rtmp://") || liveUrl.startsWith("rtmps://")) {
            if (null != mStreamPublisher) {
                mStreamPublisher.setPushStreamUrl(liveUrl, new ILiveListener() {
                    @Override
                    public void onDisconnect(int errCode) {
                        getView().dismissWaitDialog();
                        String err = null;
                        // Codes −1, −3 and −4 show a tagged network error and close the stream. −4
                        // also shows the expired-stream dialog for facebook (true) or kwai
                        // (false). Code 0 is a normal end: the UI resets, and kwai is told to stop
                        // after 10 s.
                        switch (errCode) {
                            case -1:
                                err = Util.getStringById(R.string.live_network_error) + "[IO]";
                                break;

                            case -3:
                                err = Util.getStringById(R.string.live_network_error) + "[url]";
                                break;

                            case -4:
                                err = Util.getStringById(R.string.live_network_error) + "[host]";
                                LiveParameter parameter = mLiveManager.getCurLiveParameter();
                                if (parameter != null) {
                                    if (parameter.getLiveProPlatform().equals("facebook")) {
                                        mHandler.post(() -> {
                                            if (getView() != null) {
                                                getView().showStreamExpiredDialog(true);
                                            }
                                        });
                                    } else if (parameter.getLiveProPlatform().equals("kwai")) {
                                        mHandler.post(() -> {
                                            if (getView() != null) {
                                                getView().showStreamExpiredDialog(false);
                                            }
                                        });
                                    }
                                }
                                break;

                            case 0:
                                mHandler.post(() -> switchStopLiveUi());

                                final LiveParameter curLiveParameter = LiveManager.getInstance().getCurLiveParameter();
                                if (curLiveParameter != null && curLiveParameter.getLiveProPlatform().equals("kwai")) {
                                    ThreadUtils.getUiThreadHandler().postDelayed(() -> KwaiSocialSingleton.getInstance().stopLive(!isPlaneLiveMode()), 10000);
                                }
                                break;
                        }

                        if (null != err) {
                            showLiveErrorInfo(err, true);
                        }
                    }

                    @Override
                    public void onConnect() {
                        // On connect, the timer starts from 0 (set below), and kwai's description
                        // and cover file are cleared.
                        if (mHandler.hasMessages(MSG_UPDATE_RECORD_TIME)) {
                            mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
                        }
                        mHandler.sendEmptyMessage(MSG_UPDATE_RECORD_TIME);

                        if ("kwai".equals(liveParameter.getLiveProPlatform())) {
                            liveParameter.setLiveDescription(null);
                            File cover = new File(KwaiSocialSingleton.LIVE_COVER_PATH);
                            if (cover.exists()) {
                                cover.delete();
                            }
                        }
                    }
                });
                // Audio is 48 kHz, or 44.1 kHz on type 260.
                int sampeRate = StreamPublisher.SAMPLE_RATE_48K;
                if (mCurCameraType == 260) {
                    sampeRate = StreamPublisher.SAMPLE_RATE_44_1K;
                }

                // Plane live uses the vlog resolution. 360 live sends 3840×2160 to URLs containing
                // youtube and 3840×1920 to all others, and may add the bottom logo.
                if (isPlaneLiveMode() && mRenderer instanceof MonoRender) {
                    ((MonoRender)mRenderer).setPlaneLiveEnable(true);
                    Size size = mVlogManager.getPlaneLiveResolution();
                    mStreamPublisher.setLiveParameter(size.getWidth(), size.getHeight(), sampeRate);
                    mStreamPublisher.set360Live(false);
                } else {
                    mStreamPublisher.set360Live(true);
                    // Panoramic Live Streaming
                    if (isYoutubePlatform(liveUrl)) {
                        mStreamPublisher.setLiveParameter(3840, 2160, sampeRate);
                    } else {
                        mStreamPublisher.setLiveParameter(3840, 1920, sampeRate);
                    }

                    checkBottomLogoForLive();
                }

                // Set the bitrate
                String curBitrate = liveParameter.getLivePhoneBitrate();
                // Bitrate stays 4 when the parameter has none.
                if (null != curBitrate) {
                    liveBitRate = StringUtil.stringToInt(curBitrate);
                }

                mStreamPublisher.setLiveBitRate(liveBitRate);
                mStreamPublisher.start();

                setCaptureState(2);
                recordTimeSecond = 0;
            }
        } else {
            if (isNotBound(liveParameter)) {
                showLiveErrorInfo(Util.getStringById(R.string.live_not_login_bind), false);
            } else {
                showLiveErrorInfo(Util.getStringById(R.string.live_no_path), false);
            }
        }
    }

    /**
     * Reports "not bound" only for the four known platforms without a binding. A null parameter, a
     * null platform or any other platform counts as bound.
     */
    private boolean isNotBound(final LiveParameter liveParameter) {
        if (liveParameter == null || liveParameter.getLiveProPlatform() == null) {
            return false;
        }
        String platform = liveParameter.getLiveProPlatform();
        switch (platform) {
            case "douyin":
                return !DouyinSingleton.INSTANCE.isBound();

            case "kwai":
                return !KwaiSocialSingleton.getInstance().isBound();

            case "youtube":
                return !YoutubeSingleton.getInstance().isBound();

            case "facebook":
                return !FacebookSingleton.getInstance().isBound();
        }
        return false;
    }

    /**
     * Loads the chosen bottom logo and flags it as new for one rendered frame, then clears the
     * flag and the listener and renders again. A missing or undecodable file leaves the renderer
     * unchanged.
     */
    private void checkBottomLogoForLive() {
        if (!(mRenderer instanceof MonoRender)) {
            return;
        }

        String logoNum = mGlobalSetting.getLiveBottomLogoEqui();
        String path = com.sydalix.qoocam.model.media.manage.FileUtils.BOTTOM_LOGO_DIR + File.separator + logoNum;
        if (com.sydalix.qoocam.model.media.manage.FileUtils.checkFileExist(path)) {
            Bitmap markLogoBmp = BitmapFactory.decodeFile(path);
            if (markLogoBmp != null) {
                ((MonoRender)mRenderer).setIsNewLogo(true);
                ((MonoRender)mRenderer).setBottomLogoBmp(markLogoBmp);
                ((MonoRender)mRenderer).onNewFrame();
                ((MonoRender)mRenderer).setFrameRenderListener(new Renderer.IFrameRenderListener() {
                    @Override
                    public void onFrameRenderFinish() {
                        ((MonoRender)mRenderer).setIsNewLogo(false);
                        ((MonoRender)mRenderer).setFrameRenderListener(null);
                        ((MonoRender)mRenderer).onNewFrame();
                    }

                    @Override
                    public void onUpdateTexImageCompleted() {

                    }
                });
            }
        }
    }

    /**
     * Matches "youtube" anywhere in the URL.
     */
    private boolean isYoutubePlatform(String liveUrl) {
        return liveUrl != null && liveUrl.contains("youtube");
    }

    /**
     * Runs on mHandler. closeStream stops the phone push; otherwise only the live UI resets. The
     * error text is shown after either.
     */
    private void showLiveErrorInfo(final String errInfo, final boolean closeStream) {
        mHandler.post(() -> {
            if (closeStream) {
                stopPhoneLive();
            } else {
                switchStopLiveUi();
            }
            if (getView() != null) {
                getView().showErrorNotice(errInfo);
            }
        });
    }

    /**
     * Without status reports, the count comes from the state and the moving indicator starts after
     * 500 ms. Otherwise the count is read from option 55317 and the indicator shows at once.
     */
    private void startTimeLapseCount() {
        mLapseCount = 0;
        if (!mSupportFunction.supportReportStatus) {
            mLapseCount = mCurCamera.getState(null).mTimeLapseCount;
            if (getView() != null) {
                getView().updateTimeLapseCount("" + mLapseCount);
            }
            mHandler.postDelayed(() -> {
                bStartMoveTimeLapse = true;
                startTimeLapseMoving();
            }, 500);
        } else {
            mCurCamera.getOptionValue((errcode, value, obj) -> {
                if (errcode == 0) {
                    if (obj instanceof GetInfo) {
                        mLapseCount = StringUtil.stringToInt(((GetInfo) obj).value);
                        if (getView() != null) {
                            getView().timeLapseMoving();
                            getView().updateTimeLapseCount("" + mLapseCount);
                        }
                    }
                }
            }, 55317);
        }
    }

    /**
     * Shows the moving indicator only on the first call after the guard was reset.
     */
    private void startTimeLapseMoving() {
        if (bStartMoveTimeLapse) {
            bStartMoveTimeLapse = false;
            if (getView() != null) {
                getView().timeLapseMoving();
            }
        }
    }

    /**
     * Stops the shot for the current mode and logs a stay point when the duration is positive:
     * record seconds, the shot count for photo time-lapse, or 120 − remaining for vlog (30 left
     * gives 90). recordTimeSecond is read before stopping. Always returns true.
     */
    public boolean stopCapture() {
        // Clear template
        TemplateSampleManager.getInstance().setCurDownloadFile(null);

        int time = recordTimeSecond;
        String subType = "video";
        switch (mCurCaptureMode) {
            case 0:
                stopRecord(false);
                subType = "videocapture_stay";
                break;

            case 3:
                stopTimeLapsePhoto();
                time = mLapseCount;
                subType = "timelapsephoto_stay";
                break;

            case 4:
                stopTimeLapseVideo();
                subType = "timelapsevideo_stay";
                break;

            case 8:
                stopCameraLive();
                subType = "livepro_stay";
                break;

            case 7:
                stopPhoneLive();
                subType = isPlaneLiveMode() ? "livevlog_stay" : "live360_stay";
                break;

            case 9:
                stopVlog();
                time = VLOG_MAX_TIME - recordTimeSecond;
                subType = "vlog_stay";
                break;
        }

        if (time > 0) {
            FillingPointUtil.addStayPoint(subType, time);
        }

        return true;
    }

    /**
     * Success fires event 9 locally when the camera does not report it. Failure only goes back to
     * idle.
     */
    private void stopTimeLapsePhoto() {
        mCurCamera.stopTimeLapse((errCode, value, obj) -> {
            if (errCode < 0) {
                setCaptureState(1);
            } else {
                if (!mSupportFunction.supportReportStatus) {
                    mEventCallBack.eventNotify(9, true);
                }
            }
        });
    }

    private void stopTimeLapseVideo() {
        mCurCamera.stopTimeLapse((errCode, value, obj) -> {
            if (errCode < 0) {
                setCaptureState(1);
            } else {
                if (!mSupportFunction.supportReportStatus) {
                    mEventCallBack.eventNotify(9, true);
                }
            }
        });
    }

    /**
     * On success, type 260 returns a file path that becomes the template download path, and for
     * vlog the selected media. Code 8199 adds the path to the file list, and vlog shows its
     * confirm dialog. On success or failure, the UI and state are reset.
     */
    private void stopRecord(boolean isVlog) {
        mCurCamera.stopRecord((errorcode, value, obj) -> {
            if (errorcode >= 0) {
                if (mCurCameraType == 260) {
                    if (obj != null && obj instanceof String) {
                        mTemplateGuidedManager.setRhinoDownloadPath((String) obj);
                        if (isVlog) {
                            TemplateSampleManager.getInstance()
                                    .setCurSelectMedia(FileManager.getInstance()
                                            .fileToMedia(new File((String) obj)));
                        }
                    }
                }

                processShootMedia(obj);
                if (isVlog) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) {
                            getView()
                                    .showVlogConfirmDialog();
                        }
                    });
                }

                LogU.i("stopRecord =" + obj);
                if (errorcode == 8199) {
                    if (obj instanceof String) {
                        LogU.i("stopRecord save =");
                        FileManager.getInstance().changeFileList((String) obj, 100);
                    }
                }
            }

            updateEgoStopRecordUI();
            processStopRecordVideo();
        });
    }

    /**
     * Type 261 only: ends the countdown and shows the stopped record UI.
     */
    private void updateEgoStopRecordUI() {
        if (CameraManager.getInstance().getCameraType() == 261) {
            bStartDownCount = false;
            mHandler.removeMessages(MSG_PHOTO_DOWN_COUNT);
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().onStopRecord();
                }
            });
        }
    }

    /**
     * Only the first file of a non-empty ArrayList is kept as the template's current download.
     */
    private void processShootMedia(Object obj) {
        if (obj != null && obj instanceof ArrayList) {
            List<IFile> files = (List<IFile>) obj;
            if (files.size() > 0) {
                TemplateSampleManager.getInstance().setCurDownloadFile(files.get(0));
            }
        }
    }

    /**
     * Starts the one-second tick from the camera's elapsed time. That time comes from
     * RecordingKeepTime without status reports, or from option 55315 otherwise, and stays 0 if the
     * read fails. Countdown modes convert it to time left: 20 elapsed gives 100.
     */
    private void startRecordTimer() {
        recordTimeSecond = 0;
        if (!mSupportFunction.supportReportStatus) {
            recordTimeSecond = mCurCamera.getState(null).RecordingKeepTime;

            if (mCurCaptureMode == 9 || isUniCornMovementDelayTemplate) {
                recordTimeSecond = VLOG_MAX_TIME - recordTimeSecond;
            }

            if (mHandler.hasMessages(MSG_UPDATE_RECORD_TIME)) {
                mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
            }

            mHandler.sendEmptyMessage(MSG_UPDATE_RECORD_TIME);
        } else {
            mCurCamera.getOptionValue((errcode, value, obj) -> {
                if (errcode == 0) {
                    if (obj instanceof GetInfo) {
                        recordTimeSecond = StringUtil.stringToInt(((GetInfo) obj).value);
                    }
                    if (mCurCaptureMode == 9 || isUniCornMovementDelayTemplate) {
                        recordTimeSecond = VLOG_MAX_TIME - recordTimeSecond; // elapsed to remaining
                    }
                }

                if (mHandler.hasMessages(MSG_UPDATE_RECORD_TIME)) {
                    mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
                }

                mHandler.sendEmptyMessage(MSG_UPDATE_RECORD_TIME);
            }, 55315);
        }
    }

    /**
     * Stops the tick, then on the UI thread passes the elapsed seconds to the template download
     * check before zeroing the display. For the movement-delay template, 30 seconds left gives 90.
     */
    private void stopRecordTimer() {
        if (mHandler.hasMessages(MSG_UPDATE_RECORD_TIME)) {
            mHandler.removeMessages(MSG_UPDATE_RECORD_TIME);
        }

        ThreadUtils.runOnUiThread(() -> {
            int min = recordTimeSecond;
            if (isUniCornMovementDelayTemplate) {
                min = VLOG_MAX_TIME - recordTimeSecond;
            }

            mTemplateGuidedManager.checkDownload(0, min);
            recordTimeSecond = 0;
            refreshRecordTime();
        });
    }

    /**
     * Every state change vibrates (debounced) and redraws the shutter UI.
     */
    private void setCaptureState(int state) {
        vibration();

        mCurCaptureState = state;
        changeUiShootState();
    }

    /**
     * MonoRender only. It cycles 0 → 3 → 2 → 0, but 0 stays 0 for 180 images and 180 live pro
     * always gives 0. The new mode is stored, the surface resized, and the value returned for the
     * caller to apply. Other renderers switch between 0 and 3 without storing the result.
     */
    public int getNextProjectionMode() {
        if (mRenderer instanceof MonoRender) {
            if (check180LivePro()) {
                return 0;
            }

            int projectionMode = 0;
            switch (mProjectionMode) {
                case 0:
                    if (mImageMode == IMAGE_MODE.IMAGE_360) {
                        projectionMode = 3;
                    }
                    break;

                case 3:
                    projectionMode = 2;
                    break;
            }
            mProjectionMode = projectionMode;

            setSurfaceViewSize();
            return projectionMode;
        } else {
            return mProjectionMode != 0 ? 0 : 3;
        }
    }

    public int getShootMode() {
        return mCurrentCaptureUIMode;
    }

    /**
     * Sets option 55324 to "1" first, and sends the requested option only if that succeeds.
     */
    public void setEgoShutterSpeedMaxLimit(int optionId, String value) {
        mCurCamera.setOptionValue(55324, "1", new ICommandCallBack() {
            @Override
            public void onResult(int err, float result, Object obj) {
                if (err >= 0) {
                    setParameterValue(optionId, value);
                }
            }
        });
    }

    /**
     * Option 54789 on type 258 stops the preview, waits 1 s, sets the value and restarts the
     * preview on success; other options are set at once. Success also logs a point and updates the
     * parameter panel.
     */
    public void setParameterValue(int optionId, String value) {
        int delay = 0;
        if (optionId == 54789) {
            if (CameraManager.getInstance().getCameraType() == 258) {
                // Exposure mode setting, you need to restart the preview
                restartPreview(true);
            }
            delay = 1000;
        }

        mHandler.postDelayed(() -> {
            mCurCamera.setOptionValue(optionId, value, (errCode, value2, obj) -> {
                if (errCode >= 0) {
                    if (getView() != null) {
                        FillingPointUtil.addPointForCameraParameters(optionId, value);
                        getView().updateParameterFragmentUIValue(optionId,
                                value);
                    }

                    if (optionId == 54789) {
                        if (CameraManager.getInstance()
                                .getCameraType() == 258) {
                            // Exposure mode setting, you need to restart the preview
                            restartPreview(false);
                        }
                    }
                }
            });
        }, delay);
    }

    /**
     * Type 260 returns a bare value, shown against the first requested id. Other types return a
     * GetInfo that carries its own id.
     */
    public void getParameterValue(int... optionId) {
        mCurCamera.getOptionValue((errCode, value, obj) -> {
            if (errCode >= 0) {
                if (mCurCameraType == 260) {
                    if (getView() != null) {
                        getView()
                                .updateParameterFragmentUIValue(optionId[0], String.valueOf(obj));
                    }
                } else {
                    if (obj instanceof GetInfo) {
                        GetInfo bean = (GetInfo) obj;
                        if (getView() != null) {
                            getView()
                                    .updateParameterFragmentUIValue(bean.propertyId, bean.value);
                        }
                    }
                }
            }
        }, optionId);
    }

    /**
     * Debounce: a new request within 100 ms replaces the pending one, so a burst gives a single
     * vibration.
     */
    private void vibration() {
        if (mHandler.hasMessages(MSG_VIBRATION)) {
            mHandler.removeMessages(MSG_VIBRATION);
        }

        mHandler.sendEmptyMessageDelayed(MSG_VIBRATION, 100);
    }

    public List<String> getListIndicatorData() {
        return mTemplateGuidedManager.getListIndicatorData();
    }

    /**
     * True while a live mode is active. Switching between live modes with it set can skip the
     * camera mode change.
     */
    private boolean mIsLiveMode;

    /**
     * Maps the selector position to a capture mode: 0 → dng8 (2), 1 → photo, 2 → video (0), 3 →
     * time-lapse (3, 4 or 5 from the interval setting when supported, 0 for unknown intervals), 4
     * → 7, 5 → 8, 6 → 9, 7 → 10, 8 → 12. Type 260 changes modes locally; other types send the mode
     * to the camera unless a live mode needs no change. Always returns true.
     */
    public boolean changedShootMode(int iShootMode, boolean fromUser) {
        int modePosition = iShootMode;
        boolean bLive = 4 == modePosition || 5 == modePosition;
        mCurrentCaptureUIMode = iShootMode;
        LogU.d("前后台>>", "isLiveModeOn:" + bLive);
        LiveManager.getInstance().setLiveOn(bLive);
        // Live Pro (UI mode 5) is the camera's push: its live settings take the camera's profiles.
        LiveManager.getInstance().setLivePro(5 == modePosition);

        int iCaptureMode = 0;
        int resId = R.string.switching_photo;
        switch (iShootMode) {
            case 0:
                iCaptureMode = 2;
                resId = R.string.switching_dng8;
                break;

            case 1:
                iCaptureMode = 1;
                break;

            case 3:
                iCaptureMode = 3;
                resId = R.string.switching_timelapse;
                if (mSupportFunction != null && mSupportFunction.supportTimeLapseVideo) {
                    int mIntervalMode = mGlobalSetting.getCurTimeLapseShootMode();
                    switch (mIntervalMode) {
                        case 0:
                            iCaptureMode = 3;
                            break;
                        case 1:
                            iCaptureMode = 4;
                            break;
                        case 2:
                            iCaptureMode = 5;
                            break;
                        default:
                            iCaptureMode = 0;
                            break;
                    }
                }
                break;

            case 2:
                resId = R.string.switching_video;
                break;

            case 4:
                iCaptureMode = 7;
                resId = R.string.switching_live_mode;
                mIsLiveMode = true;
                break;

            case 5:
                iCaptureMode = 8;
                resId = R.string.switching_live_pro_mode;
                mIsLiveMode = true;
                break;

            case 6:
                iCaptureMode = 9;
                resId = R.string.switching_vlog_mode;
                break;

            case 7:
                iCaptureMode = 10;
                resId = R.string.switching_hdr_mode;
                break;

            case 8:
                iCaptureMode = 12;
                resId = R.string.switching_panoramic_mode;
                break;
        }

        // Leaving a mode with smart tracking on stops tracking and sets the UI tracking state to
        // −1.
        if (!isPlaneLiveMode() && mRenderer instanceof MonoRender && ((MonoRender)mRenderer).getIsTracking()) {
            mVlogManager.setSmartTrackState(4);
            mUIControlModel.getSmartTrackState().postValue(-1);
        }

        if (mCurCameraType != 260) {
            if (getView() != null) {
                getView().updateSwitchModeHint(resId, true);
            }
        }

        // Type 260 rebuilds the preview setup only when the old or new mode is 7, 9 or 12. It
        // turns the gyroscope on for 7 and 12 if it was off.
        if (mCameraManager.getCameraType() == 260) {
            boolean changePreview = true;
            if (mCurCaptureMode != 7 && mCurCaptureMode != 9
                    && mCurCaptureMode != 12) {
                if (iCaptureMode != 7 && iCaptureMode != 9
                        && iCaptureMode != 12) {
                    changePreview = false;
                }
            }
            mCurCaptureMode = iCaptureMode;

            if (mAntiShakeSwitch == false) {
                if (mCurCaptureMode == 7 || mCurCaptureMode == 12) {
                    // rhino should default open gyroscope
                    switchAntiShakeForRhino();
                    if (getView() != null) {
                        getView().displayAntiShakeSwitch(true);
                    }
                }
            }

            changeUiShootState();
            if (changePreview) {
                prepareForInstantCreation();
            }
        } else {
            boolean needChangeMode = true;
            // mIsLiveMode is already true for modes 7 and 8, set in the switch above. Type 256,
            // STA mode and enterprise live need no camera mode change; otherwise the live flag is
            // dropped and the camera is switched.
            if (mIsLiveMode
                    && (iCaptureMode == 7 || iCaptureMode == 8)) {
                if (mCurCameraType == 256 || mGlobalSetting
                        .isStaModeEnable() || mLiveManager.is8kEnterprise()) {
                    needChangeMode = false;
                } else {
                    mIsLiveMode = false;
                }

                checkLiveEnvironmentAvailable(iCaptureMode);
                mGlobalSetting.setLiveModeOn(iCaptureMode == 7);
            } else {
                // not plug mode
                mGlobalSetting.setLiveModeOn(false);
                if (getView() != null) {
                    getView().showUsbLiveUi(false);
                }
                // Leaving a live mode that never changed the camera mode takes the reflow path
                // below, which sets the new mode.
                if (mIsLiveMode) {
                    mIsLiveMode = false;
                    needChangeMode = false;
                }
            }

            mGlobalSetting.setVlogModeOn(iCaptureMode == 9);
            mGlobalSetting.set360CallModeOn(iCaptureMode == 12);
            if (iCaptureMode != 7 && iCaptureMode != 8) {
                if (getView() != null) {
                    getView().removeAllErrorInfo();
                }
            }

            // Three outcomes: a live mode that needs no change is applied locally; without reflow
            // support the mode is set at once; with reflow support the preview stops first and the
            // mode is set afterwards.
            if (!needChangeMode && mIsLiveMode) {
                mCurCaptureMode = iCaptureMode;
                prepareForInstantCreation();
                changeUiShootState();
            } else if (!supportChangeModeReflow()) {
                changeMode(iCaptureMode, false);
            } else {
                int finalICaptureMode = iCaptureMode;
                mCurCamera.stopPreview((errCode, value, obj) -> {
                    changeMode(finalICaptureMode, true);
                });
            }
        }

        LogU.i("是否是QooCan Fun=" + (mCameraManager.getCameraType() == 260) + " ,mCurCaptureMode=" + mCurCaptureMode);
        return true;
    }

    /**
     * Type 257 outside STA mode cannot do phone live (7). The USB live hint shows for mode 7 and
     * hides for other modes. Other camera types always pass.
     */
    private boolean checkLiveEnvironmentAvailable(int iCaptureMode) {
        boolean result = true;
        int cameraType = mCameraManager.getCameraType();
        if (cameraType == 257
                && !mGlobalSetting.isStaModeEnable()) {
            if (iCaptureMode == 7) {
                result = false;
            }
            PreviewCallBackNew view = getView();
            if (view != null) {
                view.showUsbLiveUi(!result);
            }
        }

        return result;
    }

    /**
     * Sends the mode through option 55327, or 55337 on type 261, after 1 s when wait is set.
     * Success records the mode and refreshes support data; failure moves the selector back to the
     * current mode. The shutter UI refreshes after 1 s, or, when waiting, after the preview
     * restarts and 3 s pass.
     */
    private void changeMode(int iShootMode, boolean wait) {
        int time = 0;
        if (wait) {
            time = 1000;
        }

        int modeOptionId = 55327;
        if (mCameraManager.getCameraType() == 261) {
            modeOptionId = 55337;
        }

        int finalModeOptionId = modeOptionId;
        mHandler.postDelayed(() -> {
            mCurCamera.setOptionValue(finalModeOptionId, iShootMode, (errCode, value, obj) -> {
                if (errCode >= 0) {
                    mCurCaptureMode = iShootMode;
                    if (!wait) {
                        prepareForInstantCreation();
                    }

                    // Update support data
                    mCurCamera.updateSupportListData();
                } else {
                    if (getView() != null) {
                        mCurrentCaptureUIMode = getUIShootMode();
                        LogU.i("tag300", "changeMode mCurrentCaptureUIMode=" + mCurrentCaptureUIMode);
                        getView().setShootModePosition(mCurrentCaptureUIMode);
                        getView().changeShootModeFailure();
                    }
                }

                int tim = 1000;
                if (wait) {
                    startCameraPreview();
                    tim = 3000;
                }

                mHandler.postDelayed(this::changeUiShootState, tim);
            });
        }, time);
    }

    /**
     * Types 260 and 261, live (7) and vlog (9) need the preview's side data. mPreviewCallBack
     * drops every code, audio included, when this is false.
     */
    private boolean needAntiShakeData() {
        if (mCameraManager.getCameraType() == 261) {
            return true;
        }

        if (mCameraManager.getCameraType() == 260) {
            return true;
        }

        if (mCurCaptureMode == 7 || mCurCaptureMode == 9) {
            return true;
        }

        return false;
    }

    public boolean isQooCamFun() {
        return mCameraManager.getCameraType() == 260;
    }

    /**
     * Video and modes not listed, such as 5 and 11, fall back to UI_VIDEO_MODE.
     */
    private int getUIShootMode() {
        int newMode = CameraConstants.UI_VIDEO_MODE;
        switch (mCurCaptureMode) {
            case 1:
                newMode = CameraConstants.UI_PHOTO_MODE;
                break;

            case 2:
                newMode = CameraConstants.UI_DNG8_MODE;
                break;

            case 3:
            case 4:
                newMode = CameraConstants.UI_TIME_LAPSE_MODE;
                break;

            case 7:
                newMode = CameraConstants.UI_LIVE_MODE;
                break;

            case 8:
                newMode = CameraConstants.UI_LIVE_PRO_MODE;
                break;

            case 9:
                newMode = CameraConstants.UI_VLOG_MODE;
                break;
            case 10:
                newMode = CameraConstants.UI_HDR_MODE;
                break;
            case 12:
                newMode = CameraConstants.UI_PANORAMIC_CALL_MODE;
                break;

            default:
                break;
        }

        return newMode;
    }

    public VlogManager getVlogManager() {
        return mVlogManager;
    }

    /**
     * Each mode has an idle and a shooting UI state. Video and modes not listed use 3 when idle,
     * and video uses 4 when shooting. In calibration mode, any state other than 1 also switches
     * the view to mode 1.
     */
    private void changeUiShootState() {

        int iUIState = 3;
        switch (mCurCaptureMode) {
            case 0:
                if (isShooting()) {
                    iUIState = 4;
                }
                break;

            case 1:
                if (isShooting()) {
                    iUIState = 1;
                } else {
                    iUIState = 0;
                }
                break;

            case 2:
                if (isShooting()) {
                    iUIState = 16;
                } else {
                    iUIState = 15;
                }
                break;

            case 3:
                if (isShooting()) {
                    iUIState = 7;
                } else {
                    iUIState = 6;
                }
                break;

            case 4:
                if (isShooting()) {
                    iUIState = 10;
                } else {
                    iUIState = 9;
                }
                break;

            case 5:
                if (isShooting()) {
                    iUIState = 13;
                } else {
                    iUIState = 12;
                }
                break;

            case 7:
                if (isShooting()) {
                    iUIState = 19;
                } else {
                    iUIState = 18;
                }
                break;

            case 8:
                if (isShooting()) {
                    iUIState = 22;
                } else {
                    iUIState = 21;
                }
                break;

            case 9:
                if (isShooting()) {
                    iUIState = 25;
                } else {
                    iUIState = 24;
                }
                break;

            case 10:
                if (isShooting()) {
                    iUIState = 28;
                } else {
                    iUIState = 27;
                }
                break;

            case 12:
                if (isShooting()) {
                    iUIState = 31;
                } else {
                    iUIState = 30;
                }
                break;

            default:

        }

        int finalUiState = iUIState;
        ThreadUtils.postOnUiThread(() -> {
            if (getView() != null) {
                getView().showCaptureUIState(finalUiState);
                if (mSelectMediaType == 1 && finalUiState != 1) {
                    if (getView() != null) {
                        getView().switchToMode(1);
                    }
                }
            }
        });
    }

    private boolean isShooting() {
        return mCurCaptureState == 2;
    }


    /**
     * Type 261 reads its temperature model (option 4417) at start.
     */
    public void onStart() {
        if (mCameraManager.getCameraType() == 261) {
            mCurCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int err, float value, Object obj) {
                    if (err >= 0) {
                        if (obj != null) {
                            if (obj instanceof GetInfo) {
                                GetInfo bean = (GetInfo) obj;
                                maxTemperatureModel = bean.value;
                            }
                        }
                    }
                }
            }, 4417);
        }
    }


    /**
     * True only when in live pro and the camera's state says it is shooting.
     */
    private boolean liveProIsShooting() {
        return mCurCaptureMode == 8 && mCurCamera.getState(null).isShooting;
    }

    /**
     * While live pro is shooting, the preview stays off and the no-preview message stays up. Type
     * 260 with the bitrate/gyro option restarts at 30 with the gyroscope or 60 without, then
     * applies the IMU source.
     */
    private void startCameraPreview() {
        if (liveProIsShooting()) {
            showNoPreview(Util.getStringById(R.string.str_live_no_preview), false);
            return;
        }

        final int shootMode = mCurCaptureMode;
        prepareForInstantCreation();
        if (mCurCameraType == 260) {
            if (checkChangeBitrateForRhino()) {
                if (mAntiShakeSwitch) {
                    // turn on gyroscope
                    changeRhinoPreviewBitRateAndGyroSwitch(30,
                            true);
                } else {
                    changeRhinoPreviewBitRateAndGyroSwitch(60,
                            false);
                }
            } else {
                mCurCamera.startPreview(mSurface, shootMode, mPreviewCallBack);
            }
            controlImuSourceForRhino();
        } else {
            mCurCamera.startPreview(mSurface, shootMode, mPreviewCallBack);
        }
    }

    /**
     * Choose between the camera and the phone IMU for rhino
     */
    private void controlImuSourceForRhino() {
        // Applies only to cameras with the bitrate option or the new hardware. The stitcher uses
        // the camera IMU when anti-shake is on, and option 4409 gets the opposite value.
        if (checkChangeBitrateForRhino() || GlobalCameraParameter.getInstance()
                .checkSupportByKey("key_rhino_new_hardware")) {
            if (mQooCamStitcher != null) {
                mQooCamStitcher.setUseCameraImu(mAntiShakeSwitch);
            }
            mCurCamera
                    .setOptionValue(4409, !mAntiShakeSwitch, null);
        }
    }

    /**
     * Vlog and live always stabilize, and 360 live also uses gravity. In other modes, only type
     * 260 with anti-shake on enables both. Gravity is set only when stabilization is on.
     */
    private void controlPreviewAntiShake() {
        boolean on = false;
        boolean withQuaterniom = false;
        switch (mCurCaptureMode) {
            case 9:
                setSportModeForVlog();
                on = true;
                break;
            case 7:
                on = true;
                // live360 also turns on gravity
                if (!isPlaneLiveMode()) {
                    withQuaterniom = true;
                }
                break;

            default:
                if (mCurCameraType == 260) {
                    if (mAntiShakeSwitch) {
                        on = true;
                        withQuaterniom = true; // Open the default gyroscope
                    }
                }
                break;
        }

        if (mQooCamStitcher != null) {
            mQooCamStitcher.enableRealtimeStablization(on);
            if (on) {
                mQooCamStitcher.turnOnGravity(withQuaterniom);
            }
        }
    }

    /**
     * Sends option 55324 as "2" and ignores the result.
     */
    private void setSportModeForVlog() {
        mCurCamera.setOptionValue(55324, "2", (errCode, value, obj) -> {

        });
    }

    /**
     * Sets up the view for each mode. Plane live and the call use vlog framing mode 1, vlog uses
     * mode 0, live pro 180 resets to projection 0, and other modes reapply the current projection.
     * The call fits the ratio to the view's parent, so 1080×1920 gives 0.5625, with 9/16 as the
     * default.
     */
    private void adjustProjectionForInstantCreation() {
        if (mVlogManager != null) {
            mVlogManager.resetCustomRatio();
            switch (mCurCaptureMode) {
                case 7:
                    if (isPlaneLiveMode()) {
                        mVlogManager.resetPosture();
                        mVlogManager.setVlogMode(1);
                        mVlogManager.setCurVlogProjectionMode();
                    } else {
                        setProjectionMode(mProjectionMode);
                    }
                    break;
                case 8:
                    mVlogManager.resetPosture();
                    if (mLiveManager.isLivePro180()) { //Live180 Restoring ph projection
                        mProjectionMode = 0;
                    }
                    setProjectionMode(mProjectionMode);
                    break;

                case 9:
                    mVlogManager.resetPosture();
                    mVlogManager.setVlogMode(0);
                    mVlogManager.setCurVlogProjectionMode();
                    // live forms vlog shoot , need restore vlog orientation
                    if (mRestoreVlogPerspective) {
                        mRestoreVlogPerspective = false;
                        restoreVlogPerspective();
                    }
                    break;

                case 12:
                    mVlogManager.resetPosture();
                    mVlogManager.setVlogMode(1);
                    float ratio = 9.0f / 16.0f;
                    if (mRenderView != null && mRenderView.getParent() != null) {
                        ViewGroup parent = (ViewGroup) mRenderView.getParent();
                        if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                            ratio = (float) parent.getWidth() / parent.getHeight();
                        }
                    }

                    mVlogManager.setCustomRatio(ratio);
                    mVlogManager.applyUpdateRatio();
                    ThreadUtils.runOnUiThread(() -> mVlogManager.setProjectionMode(mVlogManager.getCurrentProjection(), mCurCameraType != 260, true));
                    break;

                default:
                    setProjectionMode(mProjectionMode);
                    break;
            }

            setSurfaceViewSize();
        }
    }

    /**
     * Applies the fov and rotation of the template's first time point.
     */
    private void restoreVlogPerspective() {
        if (!(mRenderer instanceof MonoRender)) {
            return;
        }

        VlogTemplate template = mVlogManager.getVlogTemplate();
        if (template != null) {
            List<TimePoint> points = template.getPoints();
            TimePoint timePoint;
            if (points != null && points.size() > 0 && (timePoint = points.get(0)) != null) {
                ((MonoRender)mRenderer).setFov(timePoint.fov);
                ((MonoRender)mRenderer).setOrientationMatrix(timePoint.rotate_matrix);
            }
        }
    }

    /**
     * Resizes the GL surface before telling the view its ratio.
     */
    private void setRatio(float ratio, boolean lockRatio) {
        if (mRenderer != null && (mRenderer instanceof MonoRender)) {
            ((MonoRender)mRenderer).resizeSurface();
        }

        if (getView() != null) {
            getView().setMainViewSize(ratio, lockRatio);
        }
    }

    /**
     * Needs both the stitcher and a MonoRender; otherwise it does nothing.
     */
    private void prepareForInstantCreation() {
        if (mQooCamStitcher == null || !(mRenderer instanceof MonoRender)) {
            return;
        }

        controlPreviewAntiShake();
        adjustProjectionForInstantCreation();
    }

    /**
     * Records the resume time for consumeErrHandler. The first resume sets up the template
     * callbacks and, with a camera connected, sends option 55334 as "0" and applies the state for
     * non-USB starts. Later resumes only queue a preview start. Queued error handlers are then
     * dropped, and one platform handler runs.
     */
    public void onResume() {
        onResumeTimestamp = System.currentTimeMillis();
        // Reset state
        mEnterLiveDeployment = false;

        if (!mCameraManager.checkCameraConnect() && !mStartPreview && mFormUsbCamera) {
            if (getView() != null) {
                getView().showWaitDialog(Util.getStringById(R.string.processing));
            }
        }

        if (mIsFirstStart) {
            mIsFirstStart = false;
            mTemplateGuidedManager.setViewCallBack(getView());
            mTemplateGuidedManager.setGuidedCallBack(new TemplateGuidedManager.IGuidedCallBack() {
                @Override
                public void startPreview() {
                    if (mCurCamera != null) {
                        startCameraPreview();
                    }
                }

                @Override
                public void stopPreview() {
                    if (mCurCamera != null) {
                        mCurCamera.stopPreview(null);
                    }
                }
            });

            if (mCameraManager.checkCameraConnect()) {
                if (getView() != null) {
                    getView().showWaitDialog(Util.getStringById(R.string.processing));
                }
                if (mCurCamera != null) {
                    mCurCamera.setOptionValue(55334, "0", null);
                }

                mCurCameraType = CameraManager.getInstance().getCameraType();

                if (!mFormUsbCamera) {
                    initCameraStatus(mCurCameraState);
                }
            }
        } else {
            if (mCameraManager.checkCameraConnect()) {
                if (getView() != null && !mStartPreview) {
                    getView().showWaitDialog(Util.getStringById(R.string.processing));
                }

                sendStartPreviewMsg();
            }
        }

        clearErrHandler();
        consumePlatformHandler();
    }

    /**
     * Types 256, 257, 258 and 260 stop the stream. Type 261 keeps it. Other types only check the
     * connection again.
     */
    public void onPause() {
        Log.d("lzh", LiveManager.getInstance().getCurPlatform());
        switch (mCurCameraType) {
            case 256:
            case 257:
            case 258:
            case 260:
                mStartPreview = false;
                stopStream();
                break;

            case 261:
                break;

            default:
                CameraManager.getInstance().checkCameraConnect();
                break;
        }
    }

    /**
     * Entering live deployment during STA phone live stops the stream.
     */
    public void checkStreamForLive() {
        if (mGlobalSetting.isStaModeEnable() && mCurCaptureMode == 7) {
            mEnterLiveDeployment = true;

            mStartPreview = false;
            stopStream();
        }
    }

    /**
     * Stops pending messages, unregisters the event callback, sends option 55334 as "1" and
     * releases the publisher.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mCameraManager.unregisterCameraEventCallBack(mEventCallBack);

        mCurCamera.setOptionValue(55334, "1", null);
        TemplateSampleManager.getInstance().setToShoot(false);
        mStreamPublisher.destroy();
    }
    /**
     * Cancels both countdowns, clears option 4409, stops a type 260 video, and on type 261 stops
     * the stream.
     */
    public void onStop() {
        if (mHandler.hasMessages(MSG_PHOTO_DOWN_COUNT)) {
            mHandler.removeMessages(MSG_PHOTO_DOWN_COUNT);
            bStartDownCount = false;
            if (getView() != null) {
                getView().showPhotoDownCount(0);
            }
        }

        if (mHandler.hasMessages(MSG_CURR_DELAY_DOWN_COUNT)) {
            mHandler.removeMessages(MSG_CURR_DELAY_DOWN_COUNT);
        }

        mCurCamera.setOptionValue(4409, false, null);
        passiveStopVideo();

        if (mCameraManager.getCameraType() == 261) {
            mStartPreview = false;
            stopStream();
        }
    }

    /**
     * Type 260 only. In the HDR UI with a live publisher, it stops the push; in video it stops the
     * recording; both then stop the timer. Otherwise it shows the connected state.
     */
    private void passiveStopVideo() {
        if (mCameraManager.getCameraType() == 260) {
            if ((mCurrentCaptureUIMode == CameraConstants.UI_HDR_MODE || mCurCaptureMode == 0) && isShooting()) {
                if (mCurrentCaptureUIMode == CameraConstants.UI_HDR_MODE) {
                    if (mStreamPublisher != null && mStreamPublisher.isLiving()) {
                        stopPhoneLive();
                    }
                } else {
                    stopRecord(false);
                }

                stopRecordTimer();
            } else {
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().showConnected();
                    }
                });
            }
        }
    }

    private boolean mChangeVideoModeInHDMIMode;

    /**
     * The view must be a RenderView. Gestures are attached only for a StitchRenderer.
     */
    public void setRenderView(GLSurfaceView glSurfaceView) {

        mRenderView = (RenderView) glSurfaceView;
        mRenderView.setRenderer(mRenderer);
        mRenderView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        if (mRenderer instanceof StitchRenderer) {
            mRenderView.setGestureListener(new InnerGestureListener((StitchRenderer)mRenderer));
        }

        mRenderView.setAllowTowPointsTouch(true);
    }

    /**
     * Type 261 gets a PlaneRender showing the right side. Other types get a 3840×1920 MonoRender
     * whose plane-live FBO texture feeds the publisher.
     */
    private void setRenderer() {
        if (CameraManager.getInstance()
                .getCameraType() == 261) {
            PlaneRender planeRender = new PlaneRender();
            planeRender.showRight();
            mRenderer = planeRender;
        } else {
            MonoRender monoRender = new MonoRender(mContext, 3840, 1920);
            mRenderer = monoRender;
            monoRender.setIfUseOptFlow(false);
            monoRender.setFov(120.0f);
            monoRender.setDragFlowInterval(10000);
            monoRender.setViewportChangeAutoEnable(false);
            monoRender.setOnSurfaceChangeLitener((width, height) -> {
                setViewPort(mRoll);
                setViewPortFor3D();
                if (isMoreSelfMode) {
                    Size size = monoRender.getSurfaceSize();
                    if (size != null) {
                        int w = size.getWidth() / 2;
                        if (w > 0) {
                            getView().setIndicatorLayout(w);
                        }
                    }
                }
            });

            StitchRenderer.FBOTextureListener planeLiveTextureListener = new StitchRenderer.FBOTextureListener() {
                @Override
                public void onFBOTextureAvailable(int texture) {
                    if (null != mStreamPublisher) {
                        mStreamPublisher.setPlaneLiveTextureId(texture);
                    }
                }

                @Override
                public void onVideoFrameAvailable() {
                }
            };
            monoRender.setPlaneLiveFboListener(planeLiveTextureListener);
        }

        // onSurfaceCreated stores the surface that startPreview needs, and sets up the publisher
        // and call core with the EGL context current on the calling thread. onInitialize starts
        // the stitcher-then-preview chain.
        mRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
                EGLContext eglContext = EGL14.eglGetCurrentContext();
                if (mStreamPublisher != null && mRenderer instanceof StitchRenderer) {
                    mStreamPublisher.init(mContext, ((StitchRenderer) mRenderer), eglContext);
                }

                if (mPanoramicCallCore != null && mRenderer instanceof StitchRenderer) {
                    mPanoramicCallCore.init(((StitchRenderer) mRenderer), eglContext);
                }
            }

            @Override
            public void onInitialize() {
                mHandler.sendEmptyMessage(MSG_PREPARE_QOOCAM_STITCHER);
                setProjectionMode(mProjectionMode);

                if (mRenderer instanceof MonoRender) {
                    ((MonoRender)mRenderer).setRotateRoll(mRoll);
                }

                isStitchRendererInitialized = true;
            }
        });
    }

    /**
     * Codes: 8200 is phone posture for the stitcher, 8201 the video size, 8208 closes the wait
     * dialog, 8195 is audio for the publisher, and 8196 and 8197 are data for the stitcher.
     * Nothing is handled unless needAntiShakeData is true.
     */
    private final ICommandCallBack mPreviewCallBack = (code, value, obj) -> {
        if (!needAntiShakeData() || obj == null) {
            return;
        }

        switch (code) {
            case 8200: {
                PhoneImuBean bean = (PhoneImuBean) obj;
                mQooCamStitcher.setUseDefaultPhonePosture(mCurrentCaptureUIMode == CameraConstants.UI_VLOG_MODE);
                mQooCamStitcher.addPhonePostureWithPts(bean.matrix, bean.imuPts);
                break;
            }

            case 8201: {
                Size size = (Size) obj;
                if (mRenderer instanceof PlaneRender) {
                    PlaneRender render = (PlaneRender) mRenderer;
                    // A zero size falls back to 1920×540 for video or 1920×720 for photo. Other
                    // modes pass the size through unchanged.
                    if (size.getWidth() == 0 || size.getHeight() == 0) {
                        if (mCurCaptureMode == 0) {
                            size = new Size(1920, 540);
                        } else if (mCurCaptureMode == 1) {
                            size = new Size(1920, 720);
                        }
                    }
                    render.onVideoSizeChanged(null, size.getWidth(), size.getHeight());
                }
                break;
            }

            case 8208:
                if (getView() != null) {
                    getView().dismissWaitDialog();
                }
                break;

            case 8195:
                if (obj instanceof AudioPacket) {
                    AudioPacket packet = (AudioPacket) obj;
                    if (mStreamPublisher != null) {
                        mStreamPublisher.encodeAudio(packet.data, packet.pts);
                    }
                }
                break;

            case 8196:
                if (obj instanceof byte[]) {
                    byte[] data = (byte[]) obj;
                    if (mQooCamStitcher != null) {
                        mQooCamStitcher.addShrData(1, data, 0, data.length);
                    }
                }
                break;

            case 8197:
                if (obj instanceof byte[]) {
                    byte[] data = (byte[]) obj;
                    if (mQooCamStitcher != null) {
                        mQooCamStitcher.addImuData(1, data, 0, data.length);
                    }
                }
                break;

            default:
                break;
        }
    };

    /**
     * Touch handler for the StitchRenderer. Rotation is filtered by mode and screen orientation.
     */
    private class InnerGestureListener implements GestureListener {
        public StitchRenderer stitchRenderer;

        public InnerGestureListener(final StitchRenderer renderer) {
            this.stitchRenderer = renderer;
        }

        @Override
        public void onRotateRoll(float deltaDegree) {
        }

        @Override
        public void onDown() {
            LogU.d("onDown. omit");

            stitchRenderer.onDown();
        }

        @Override
        public void onSingleTapUp(float x, float y) {
            if (getView().recoverPreviewInPanoramicCall()) {
                EventBus.getDefault()
                        .post(new SessionStateEvent("state_switch_remote_preview_size", null));
            }
        }

        /**
         * Zoom is blocked while vlog is recording. The factor is passed as both arguments, and the
         * method always returns 0.
         */
        @Override
        public float onScale(float scaleFactor, float interval) {
            if (mCurCaptureMode == 9 && isShooting()) {
                return 0;
            }

            stitchRenderer.onScale(scaleFactor, scaleFactor);
            return 0;
        }

        /**
         * Drag works only when canDragSurfaceView allows it. Tracked live drops the vertical axis
         * in portrait and the horizontal axis in landscape. Cameras other than type 260 in
         * landscape swap x and y.
         */
        @Override
        public void onRotate(float dx1, float dy1, float dx2, float dy2) {
            if (canDragSurfaceView()) {
                if (forbidUpDownDrag()) {
                    if (mIsPortraitScreen) {
                        dy1 = dy2 = 0;
                    } else {
                        dx1 = dx2 = 0;
                    }
                }

                if (mCurCameraType == 260) {
                    stitchRenderer.onRotate(dx1, dy1, dx2, dy2);
                } else {
                    if (mIsPortraitScreen) {
                        stitchRenderer.onRotate(dx1, dy1, dx2, dy2);
                    } else {
                        stitchRenderer.onRotate(dy1, dx1, dy2, dx2);
                    }
                }
            }
        }

        @Override
        public void onRotateEnd(MotionEvent e) {
        }
    }

    public void refreshLiveConfig() {
        getView().removeAllErrorInfo();
    }

    /**
     * Builds a stitcher for the connected camera: its type, warping from the pose, three lens
     * parameter sets, stabilization, and upside-down from option 4390 (value "on"). When
     * stabilization is prepared, the stitcher is attached to the MonoRender, and a preview start
     * is queued if none is running.
     */
    private void setupQooCamStitcher() {
        if (mCameraManager.checkCameraConnect()) {
            mQooCamStitcher = new QooCamStitcher();
            mQooCamStitcher.setStabilizationPreparedListener(() -> {
                if (mRenderer != null) {
                    if (mRenderer instanceof MonoRender) {
                        ((MonoRender)mRenderer).setQooCamStitcherPtr(mQooCamStitcher);
                    }
                }
                if (!mStartPreview) {
                    mHandler.sendEmptyMessage(MSG_START_PREVIEW);
                }
            });

            int cameraType = 0;
            Object result = mCurCamera.getConfig("camera_type");
            if (result != null) {
                cameraType = (int) result;
            }
            mQooCamStitcher.setCameraType(cameraType);

            if (mCurCamera.getState(null).cameraPose == 2) {
                mQooCamStitcher.setMediaWarppingType(false);
            } else {
                mQooCamStitcher.setMediaWarppingType(true);
            }

            String left = mCurCamera.getLensParams(0, false);
            String right = mCurCamera.getLensParams(1, false);
            String back = mCurCamera.getLensParams(2, false);
            int calibrationMode = mCurCamera.getCalibrationMode();
            mQooCamStitcher.setLensParams(0, 0, left, calibrationMode);
            mQooCamStitcher.setLensParams(1, 1, right, calibrationMode);
            mQooCamStitcher.setLensParams(2, 2, back, calibrationMode);
            mQooCamStitcher.setStablizationEnable(GlobalSetting.getInstance().isStablizationSwitch());
            mTemplateGuidedManager.setQooCaStitcher(mQooCamStitcher);
            mCurCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int err, float value, Object obj) {
                    if (err >= 0) {
                        if (obj != null) {
                            if (obj instanceof GetInfo) {
                                GetInfo info = (GetInfo) obj;
                                boolean isUpSideDown = "on".equals(info.value);
                                Log.e(TAG, "onResult: " + isUpSideDown);
                                mQooCamStitcher.isUpSideDown(isUpSideDown);
                            }
                        }
                    }
                }
            }, 4390);
        }
    }

    /**
     * Runs once per stop/start cycle, and only when a surface exists. If the template's mode
     * differs from the current one, a switch prompt shows after 1.5 s. The wait dialog closes 1 s
     * after the start.
     */
    private void startPreview() {
        LogU.d(" screen startPreview " + mStartPreview + " surface " + mSurface);
        if (!mStartPreview) {
            if (mSurface != null) {
                // Is not outside the template enters the current model template
                int templateShootModel = mTemplateGuidedManager.getShootModeByTemplate();
                LogU.d("current iShootMode " + templateShootModel);

                if (templateShootModel >= 0) {
                    changeOtherModeInPassive(templateShootModel);
                }
                mStartPreview = true;
                startCameraPreview();

                mHandler.postDelayed(() -> {
                    if (getView() != null) {
                        getView().dismissWaitDialog();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Delayed 1.5 s after an HDMI mode change, and immediate otherwise.
     */
    private void sendStartPreviewMsg() {
        int time = 0;
        if (mChangeVideoModeInHDMIMode) {
            time = 1500;
        }

        mHandler.sendEmptyMessageDelayed(MSG_START_PREVIEW, time);
    }

    private void changeOtherModeInPassive(final int iShootMode) {
        if (mCurrentCaptureUIMode != iShootMode) {
            mHandler.postDelayed(() -> getView().showShootModeForTemplate(iShootMode, true), 1500);
        }
    }

    public String[] getMoreSelfCountData() {
        return mTemplateGuidedManager.getMoreSelfCountData();
    }

    public void setMoreSelfCount(int count) {
        mTemplateGuidedManager.setMoreSelfCount(count);
    }

    public boolean getCameraConnectState() {
        return mCameraManager.checkCameraConnect();
    }

    public boolean getMoreSelfMode() {
        return isMoreSelfMode;
    }

    /**
     * True in the live UI mode when the live mode is 101.
     */
    public boolean isPlaneLiveMode() {
        return mCurrentCaptureUIMode == CameraConstants.UI_LIVE_MODE && getCurLiveMode() == 101;
    }

    public int getCurLiveMode() {
        return mLiveManager.getLiveMode();
    }

    /**
     * Vlog, the portrait call and plane live use the vlog ratio. Otherwise perspective (0) gives
     * 2.0 and other projections 0. 180 images and 180 live pro override the ratio to 1.0.
     * setSurfaceViewSize locks the ratio when it is 0.
     */
    private float getSurfaceRatio() {
        float ratio = 0.0f;
        if (mCurCaptureMode == 9 || (mCurCaptureMode == 12 && ScreenUtils.isPortrait()) || isPlaneLiveMode()) {
            ratio = mVlogManager.getCurrentRatio();
        } else {
            if (mProjectionMode == 0) {
                ratio = 2.0f; // 2:1 panorama
            }
        }

        if (!(mImageMode != IMAGE_MODE.IMAGE_180_3D && !check180LivePro())) {
            ratio = 1.0f; // 180 images without aspect ratio, setting as 1:1
        }

        return ratio;
    }

    /**
     * Resets vlog framing and stops tracking. The view setup runs again only when the mode
     * actually changed.
     */
    public void setCurLiveMode(int mode) {
        int lastMode = mLiveManager.getLiveMode();

        mLiveManager.setLiveMode(mode);

        if (mVlogManager != null && mRenderer instanceof MonoRender) {
            mVlogManager.vlogModeChanged();
            if (((MonoRender)mRenderer).getIsTracking()) {
                mVlogManager.setSmartTrackState(4);
            }
        }

        if (mode != lastMode) {
            prepareForInstantCreation();
        }
    }

    /**
     * Applies the 180 flag locally and, when asked, sends "180live" or "360live" through option
     * 4403, ignoring the result.
     */
    public void set180LiveProFlag(boolean is180, boolean sendToCamera) {
        mLiveManager.setIsLivePro180(is180);

        if (mRenderer != null && (mRenderer instanceof MonoRender)) {
            ((MonoRender)mRenderer).setIs180Equi(is180);
        }

        prepareForInstantCreation();

        String flag = "360live";
        if (is180) {
            flag = "180live";
        }

        if (sendToCamera) {
            mCurCamera.setOptionValue(4403, flag, (errcode, value, obj) -> {

            });
        }
    }

    /**
     * Set projection mode, 0 is the default perspective mode
     */
    public void setProjectionMode(int projectionMode) {
        // Stored before the UI-thread step so that setPlayMode reads the new mode.
        mProjectionMode = projectionMode;
        if (mRenderer instanceof MonoRender) {
            ThreadUtils.runOnUiThread(() -> {
                int resId = R.drawable.btn_pingpu;
                switch (mProjectionMode) {
                    case 2:
                        resId = R.drawable.btn_planet_nor;
                        break;
                    case 3:
                        resId = R.drawable.btn_fisheye;
                        break;
                }

                setPlayMode();

                if (getView() != null) {
                    getView().changeProjectionModeIcon(resId);
                }
            });
        }
    }

    /**
     * Projection 0 uses fov 0 and output 6 for 180 or 1 for 360, and resets posture and
     * orientation. Projection 2 is planet, with fov from caculateFovy(9/16, 150), shift 1.0 and
     * output 4. Projection 3 is fisheye, with 135, shift 0.7 and output 4. Any other value keeps
     * fov 0, output 1 and shift 0.7, and logs no point.
     */
    private void setPlayMode() {
        String type = null;
        float fovy = 0.0f;
        float globalCenterShift = CENTER_SHIFT_CRYSTAL;
        int stitchOutputType = 1;
        switch (mProjectionMode) {
            case 0:
                fovy = 0f;
                if (mImageMode == IMAGE_MODE.IMAGE_180_3D) {
                    stitchOutputType = 6;
                } else {
                    stitchOutputType = 1;
                }
                mVlogManager.resetPosture();
                setOrientation(0f);
                type = "perspective";
                break;

            case 2:
                fovy = Util.caculateFovy(9f / 16f, 150f);
                globalCenterShift = CENTER_SHIFT_PLANET;
                stitchOutputType = 4;
                type = "planet";
                break;

            case 3:
                fovy = Util.caculateFovy(9f / 16f, 135f);
                stitchOutputType = 4;
                type = "fisheye";
                break;
        }

        if (type != null) {
            FillingPointUtil.addClickPoint("projection_click", "projection_type", type);
        }

        if (mRenderer != null && (mRenderer instanceof MonoRender)) {
            ((MonoRender)mRenderer).setFov(fovy);
            ((MonoRender)mRenderer).setOutputType(stitchOutputType);
            ((MonoRender)mRenderer).setGlobeCenterShift(globalCenterShift);
            mStitchOutputType = stitchOutputType;

            ((MonoRender)mRenderer).onNewFrame();
            setViewPort(mRoll);
        }
    }

    /**
     * Type 258 only. Output 6 shows a centred square: for 1080×1920, y = (1920 − 1080) / 2 = 420,
     * giving rect 0,420 to 1080,1500 over the left half of the texture. Any other output uses the
     * full surface and texture.
     */
    private void setViewPortFor3D() {
        if (mCurCameraType == 258) {
            MonoRender monoRender = (MonoRender) mRenderer;
            Size surfaceSize = monoRender.getSurfaceSize();
            if (surfaceSize.getWidth() > 0) {
                int width;
                int height;
                if (surfaceSize.getWidth() < surfaceSize.getHeight()) {
                    width = surfaceSize.getWidth();
                    height = surfaceSize.getHeight();
                } else {
                    width = surfaceSize.getHeight();
                    height = surfaceSize.getWidth();
                }
                LogU.d("mStitchOutputType " + mStitchOutputType);
                if (mStitchOutputType == 6) {
                    //cut surface view
                    int y = (height - width) / 2;
                    Rect rect = new Rect(0, y, width, y + width);

                    monoRender.setViewPortRect(rect);
                    //crop rect
                    monoRender.updateCropRect(new RectF(0, 0, 0.5f, 1f), false);
                } else {
                    monoRender.setViewPortRect(new Rect(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight()));
                    monoRender.updateCropRect(new RectF(0, 0, 1f, 1f), false);
                }
            } else {
                LogU.e("surface has not init ");
            }
        }
    }

    public float getOrientation() {
        return mRoll;
    }

    /**
     * A ratio of 0 locks the view's ratio, and a positive ratio unlocks it.
     */
    public void setSurfaceViewSize() {
        float ratio = getSurfaceRatio();
        boolean lockRatio = ratio > 0.0f ? false : true;
        setRatio(ratio, lockRatio);
    }

    private boolean check180LivePro() {
        return mCurCaptureMode == 8
                && mLiveManager.isLivePro180();
    }

    private static final float CENTER_SHIFT_PLANET = 1.0f;
    private static final float CENTER_SHIFT_CRYSTAL = 0.7f;

    /**
     * Type 260 in perspective only. It adds the camera's screen_rotation to roll and skips an
     * unchanged value. Once the renderer is ready, it sets the roll and a rotation matrix about
     * the z axis.
     */
    public void setOrientation(float roll) {
        if (mCurCameraType != 260) {
            return;
        }

        MonoRender render = (MonoRender) mRenderer;
        LogU.d("onOrientationChanged roll " + roll + "==mProjectionModel==" + mProjectionMode);
        if (render == null || (mProjectionMode != 0)) {
            LogU.d(" render has not init!");
            return;
        }

        Object value = mCurCamera.getConfig("screen_rotation");
        float screenOrientation = 0.0f;
        if (value != null) {
            screenOrientation = (float) value;
        }
        roll += screenOrientation;
        setViewPort(roll);
        if (mRoll == roll) {
            return;
        }

        if (render.isInitialized()) {
            mRoll = roll;
            render.setRotateRoll(roll);

            float[] matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
            Matrix.setRotateM(matrix, 0, roll, 0, 0, 1);
            render.setOrientationMatrix(matrix);
        }
    }

    private void setViewPort(float roll) {
    }

    public int getTimeLapseInterval() {
        return 5;
    }

    public void retrieveCameraMode() {
    }

    /**
     * Stops the camera preview when a camera is connected, and the phone push when it is running.
     */
    public void stopStream() {
        if (CameraManager.getInstance().checkCameraConnect()) {
            mCurCamera.stopPreview(null);
        }

        if (mStreamPublisher != null && mStreamPublisher.isLiving()) {
            stopPhoneLive();
        }
    }

    /**
     * Acts only with reflow support: stop is true to stop the preview and false to restart it.
     */
    private void restartPreview(boolean stop) {
        if (supportChangeModeReflow()) {
            if (stop) {
                mCurCamera.stopPreview(null);
            } else {
                startCameraPreview();
            }
        }
    }

    private boolean supportChangeModeReflow() {
        return GlobalCameraParameter.getInstance()
                .checkSupportByKey("switch_mode_change_preview");
    }

    public void download() {
        mTemplateGuidedManager.download();
    }

    /**
     * In live with smart tracking at −1, one drag axis is blocked.
     */
    private boolean forbidUpDownDrag() {
        if (mCurCaptureMode == 7) {
            if (mUIControlModel.getSmartTrackState().getValue() != null && mUIControlModel
                    .getSmartTrackState().getValue().intValue() == -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Plane live and the call can always be dragged, vlog only while idle, and other modes only
     * outside perspective.
     */
    private boolean canDragSurfaceView() {
        boolean result = true;
        switch (mCurCaptureMode) {
            case 7:
                if (getCurLiveMode() == 101) {
                    return true;
                }
                result = mProjectionMode != 0;
                break;
            case 12:
                return true;
            case 9:
                result = !isShooting();
                break;
            default:
                result = mProjectionMode != 0;
                break;
        }
        return result;
    }

    /**
     * switch rhino gyroscope
     */
    public void switchAntiShakeForRhino() {
        // Type 260 with a stitcher only. It flips the switch, and cameras with the bitrate option
        // restart the preview behind a 2.5 s wait dialog. When the switch is on, gravity is turned
        // on for the video and photo UI modes.
        if (mQooCamStitcher != null && mCurCameraType == 260) {
            mAntiShakeSwitch = !mAntiShakeSwitch;
            if (checkChangeBitrateForRhino()) {
                getView().showWaitDialog(Util.getStringById(R.string.processing));
                mHandler.postDelayed(() -> {
                    getView().dismissWaitDialog();
                }, 2500);
                mCurCamera.stopPreview((errCode, value, obj) -> {
                    startCameraPreview();
                });
            }
            controlImuSourceForRhino();
            if (mAntiShakeSwitch) {
                mQooCamStitcher.enableRealtimeStablization(true);
                mQooCamStitcher.turnOnGravity(
                        mCurrentCaptureUIMode == CameraConstants.UI_VIDEO_MODE || mCurrentCaptureUIMode == CameraConstants.UI_PHOTO_MODE);
            }
        }
    }

    /**
     * Change the rhino preview bitrate and gyro switch, then start the preview
     */
    private void changeRhinoPreviewBitRateAndGyroSwitch(final int previewBitRate, boolean antiShake) {
        // Sends the bitrate and gyroscope setting through option 4408, then starts the preview
        // whatever the result.
        mCurCamera.setOptionValue(4408, RhinoCamera.generateBitrateGyroOption(previewBitRate, antiShake),
                (errCode, value, obj) -> {
                    mCurCamera.startPreview(mSurface, mCurCaptureMode, mPreviewCallBack);
                });
    }

    /**
     * True when the bitrate/gyro option is supported and the new-hardware key is not.
     */
    private boolean checkChangeBitrateForRhino() {
        return GlobalCameraParameter.getInstance().checkSupportByKey("change_bitrate_gyro")
                && !GlobalCameraParameter.getInstance()
                .checkSupportByKey("key_rhino_new_hardware");
    }

    private void createPanoramicCall() {
        final int batteryRemainCapacity = mCurCameraState.batteryRemainCapacity;
        showPanoramicCall();
    }

    /**
     * show panoramic call
     */
    public void showPanoramicCall() {
        // Requests a share URL and shows it in a dialog. Failure only closes the wait dialog.
        getView().showWaitDialog(Util.getStringById(R.string.loading));
        UserHelper.getInstance()
                .startShare(new UserHelper.IShareUrlCallback() {

                    @Override
                    public void onSuccess(String shareUrl) {
                        if (getView() != null) {
                            ThreadUtils.runOnUiThread(() -> {
                                getView().dismissWaitDialog();
                                getView().showSharePanoCallDialog(shareUrl);
                            });
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (getView() != null) {
                            ThreadUtils.runOnUiThread(() -> getView().dismissWaitDialog());
                        }
                    }
                });
    }

    /**
     * hang up panoramic call
     */
    public void hangUpPanoramicCall() {
        EventBus.getDefault().post(new SessionStateEvent("state_request_hang_up", null));
    }

    /**
     * Call start needs a SurfaceTexture in the event. Call end stops the core and removes the call
     * fragment.
     */
    @Subscribe
    public void onBusEvent(EventBusUtil.ObjectEvent event) {
        switch (event.event) {
            case "bus_event_panoramic_call_start":
                if (mPanoramicCallCore != null && !event.isEmpty()) {
                    mPanoramicCallCore.start((SurfaceTexture) event.obj);
                }
                break;

            case "bus_event_panoramic_call_end":
                if (mPanoramicCallCore != null) {
                    mPanoramicCallCore.stop();
                }

                if (getView() != null) {
                    getView().removePanoramicCallFragment();
                }
                break;

            case "bus_event_panoramic_call_screen_switch":
                getView().shrinkPreviewInPanoramicCall();
                break;
            default:
                break;
        }
    }

    /**
     * Registers with EventBus only if not already registered. detachView unregisters before
     * detaching.
     */
    @Override
    public void attachView(PreviewCallBackNew view) {
        super.attachView(view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    /**
     * Camera types other than 261 always pass. It refreshes the state, requires an SD card, and
     * needs more than 5.12 after dividing the remaining capacity by 1024 twice: 6,000,000 gives
     * about 5.72 and passes, 5,000,000 gives about 4.77 and fails.
     */
    public boolean hasEnoughSDMemory() {
        int cameraType = mCameraManager.getCameraType();
        if (261 != cameraType) {
            return true;
        }

        getCameraStatus();
        float sdAvailable = (float) mCurCameraState.sdcardRemainCapacity;
        sdAvailable = sdAvailable / 1024 / 1024;
        if (!mCurCameraState.existSDCard) {
            return false;
        } else if (sdAvailable > 5.12f) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Standard gives 64, Boost gives 78, and anything else, including null, gives 100.
     */
    public int maxTemperature(String model) {
        if (model != null && model.equals("Standard")) {
            return 64;
        } else if (model != null && model.equals("Boost")) {
            return 78;
        } else {
            return 100;
        }
    }

    /**
     * Blocks the caller for up to 5 s waiting for option 4417 and a fresh state, then in video
     * mode compares the temperature with >= against the limit. A timeout or interruption goes on
     * with the old values. Other camera types return false.
     */
    public boolean isMaxTemperature() {
        if (mCameraManager.getCameraType() == 261) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            mCurCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int err, float value, Object obj) {
                    if (err >= 0) {
                        if (obj != null) {
                            if (obj instanceof GetInfo) {
                                GetInfo bean = (GetInfo) obj;
                                maxTemperatureModel = bean.value;
                                mCurCameraState = CameraManager.getInstance().getCamera()
                                        .getState(null);
                            }
                        }
                    }
                    countDownLatch.countDown();
                }
            }, 4417);
            try {
                countDownLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
            if (mCurCaptureMode == 0) {
                if (mCurCameraState.temperature >= maxTemperature(maxTemperatureModel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 261 in the video UI only, when the refreshed capacity is 500 or below.
     */
    public boolean isLowBattery() {
        getCameraStatus();
        if (mCameraManager.getCameraType() == 261) {
            if (mCurrentCaptureUIMode == CameraConstants.UI_VIDEO_MODE) {
                if (mCurCameraState.batteryRemainCapacity <= 500) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wraps both callbacks to run on the UI thread and close the wait dialog; the error path also
     * resets the live UI. Mode 8 asks for a camera URL (180 or 360), mode 7 for an app URL (360 or
     * plane), and other modes do nothing.
     */
    public void requestPushUrl(Runnable r, Runnable errR) {

        Runnable onSuccessRunnable = new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (r != null) {
                            r.run();
                        }
                        mView.dismissWaitDialog();
                    }
                });
            }
        };

        Runnable onErrorRunnable = new Runnable() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errR != null) {
                            errR.run();
                        }

                        switchStopLiveUi();
                        mView.dismissWaitDialog();
                    }
                });
            }
        };

        if (mCurCaptureMode == 8) {
            mView.showWaitDialog(Util.getStringById(R.string.processing));
            if (LiveManager.getInstance().isLivePro180()) {
                requestPushUrlInCam180(onSuccessRunnable, onErrorRunnable);
            } else {
                requestPushUrlInCam360(onSuccessRunnable, onErrorRunnable);
            }
        } else if (mCurCaptureMode == 7) {
            mView.showWaitDialog(Util.getStringById(R.string.processing));
            if (LiveManager.getInstance().is360Live()) {
                requestPushUrlInApp360(onSuccessRunnable, onErrorRunnable);
            } else {
                requestPushUrlInAppPlane(onSuccessRunnable, onErrorRunnable);
            }
        }
    }

    // Requests in progress, keyed by capture side and angle
    private final Map<String, Boolean> mRequestDouyinPushUrlFlags = new ArrayMap<>();

    /**
     * If not bound, it shows the error and runs errR. A request already in progress for the same
     * key, for example "APP" + "ANGLE_360" = "APPANGLE_360", runs errR at once. The flag clears as
     * soon as the platform answers. App URLs are stored and r runs; camera URLs are also sent to
     * the camera through a clone with platform "other", and r runs only if the camera accepts.
     * Code 4019002 queues the view's error handler.
     */
    private void requestDouyinPushUrlInternal(final CamType requestId, final LiveAngle liveAngle, final Runnable r, final Runnable errR) {
        if (!DouyinSingleton.INSTANCE.isBound()) {
            showLiveErrorInfo(Util.getStringById(R.string.live_not_login_bind), false);

            if (null != errR) {
                errR.run();
            }
            return;
        }

        final String requestName = requestId.name() + liveAngle.name();
        Boolean state = mRequestDouyinPushUrlFlags.get(requestName);
        if (state != null && state) {
            LogU.d("DouyinSingleton", "requestDouyinPushUrl " + requestName + " skip");
            if (null != errR) {
                errR.run();
            }
            return;
        }

        mRequestDouyinPushUrlFlags.put(requestName, true);

        DouyinSingleton.INSTANCE.startLive(requestId, liveAngle, new Function4<Integer, String, String, String, Unit>() {
            @Override
            public Unit invoke(Integer ret, String prompts, String url, String reason) {
                mRequestDouyinPushUrlFlags.put(requestName, false);
                if (ret == 0) {
                    if (!TextUtils.isEmpty(url)) {
                        LiveParameter curLiveParameter = mLiveManager.getCurLiveParameter();
                        if (requestId == CamType.APP) {
                            if (liveAngle == LiveAngle.ANGLE_360) {
                                LogU.d("DouyinSingleton", "curLiveParameter:" + curLiveParameter.hashCode() + ",设置app推流地址 360");
                                curLiveParameter.setLiveProUrl(url);
                            } else {
                                LogU.d("DouyinSingleton", "curLiveParameter:" + curLiveParameter.hashCode() + ",设置app推流地址 plane");
                                curLiveParameter.setLivePlaneUrl(url);
                            }
                            LiveUtil.setLivePlanePathByPlatform(2, url);

                            if (null != r) {
                                r.run();
                            }
                        } else {
                            if (AppUtils.isAppDebug()) {
                                LogU.d("DouyinSingleton", "curLiveParameter:" + curLiveParameter.hashCode() + curLiveParameter.getJsonObject() + "设置机内推流地址：" + url);
                            }
                            curLiveParameter.setLiveProUrl(url);
                            final LiveParameter parameter = curLiveParameter.clone();
                            parameter.setLiveProPlatform("other");
                            LiveManager.getInstance().setLivePlatform(parameter, new ICommandCallBack() {
                                @Override
                                public void onResult(int err, float value, Object obj) {
                                    if (err >= 0) {
                                        LogU.d("DouyinSingleton", "curLiveParameter:" + parameter.hashCode() + "成功 设置机内推流地址");
                                        LiveUtil.setLivePathByPlatform(2, url);
                                        if (null != r) {
                                            r.run();
                                        }
                                    } else {
                                        LogU.d("DouyinSingleton", "curLiveParameter:" + parameter.hashCode() + "失败 设置机内推流地址");
                                        if (null != errR) {
                                            errR.run();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        if (null != errR) {
                            errR.run();
                        }
                    }
                } else {
                    if (null != errR) {
                        if (ret == 4019002) {
                            appendErrorHandler(4019002, mView.getDouyinOnErrorRunnable(prompts));
                        }
                        errR.run();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Request the douyin 360 push url for streaming from the app
     */
    public void requestPushUrlInApp360(final Runnable r, final Runnable errR) {
        // Acts only when douyin is the current platform; otherwise neither callback runs.
        if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
            LogU.d("DouyinSingleton", "requestPushUrlInApp360");
            requestDouyinPushUrlInternal(CamType.APP, LiveAngle.ANGLE_360, r, errR);
        }
    }


    /**
     * Request the douyin plane push url for streaming from the app
     */
    public void requestPushUrlInAppPlane(final Runnable r, final Runnable errR) {
        if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
            LogU.d("DouyinSingleton", "requestPushUrlInAppPlane");
            requestDouyinPushUrlInternal(CamType.APP, LiveAngle.STANDARD, r, errR);
        }
    }

    /**
     * Request the douyin 360 push url for streaming from the camera
     */
    public void requestPushUrlInCam360(final Runnable r, final Runnable errR) {
        if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
            LogU.d("DouyinSingleton", "requestPushUrlInCam360");
            requestDouyinPushUrlInternal(CamType.CAM, LiveAngle.ANGLE_360, r, errR);
        }
    }

    /**
     * Camera-side 180 request, also acting only when douyin is the current platform.
     */
    public void requestPushUrlInCam180(final Runnable r, final Runnable errR) {
        if ("douyin".equals(LiveManager.getInstance().getCurPlatform())) {
            LogU.d("DouyinSingleton", "requestPushUrlInCam180");
            requestDouyinPushUrlInternal(CamType.CAM, LiveAngle.ANGLE_180, r, errR);
        }
    }
}
