/*
 * Adapts a USB-attached camera to the ICamera interface. The constructor wires a
 * UsbCameraConnection into a CommandManager, a Preview and an Update, and routes USB availability
 * and connect results into the inner ConnectCamera state machine. connect() starts that machine on
 * its own handler thread: it opens the USB device, then repeatedly sends hardware-version,
 * device-info, serial and lens queries. Once all four replies have arrived, the camera counts as
 * connected, a 3-second battery poll starts and the phone clock is sent to the device. Option
 * reads and writes map to device command ids through mPropertyMap, with a few keys handled
 * locally, and eventNotify cancels recording and cached state on disconnect or USB removal.
 */
package com.sydalix.rhino.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraConnectCallBack;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IPreview;
import com.sydalix.camera.IUpgradeCallBack;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.response.Result;
import com.sydalix.rhino.protocol.CameraParameterManager;
import com.sydalix.rhino.protocol.OptionValueConverter;
import com.sydalix.rhino.protocol.preview.Preview;
import com.sydalix.rhino.protocol.update.Update;
import com.sydalix.rhino.record.VideoRecordManager;
import com.sydalix.rhino.usb.UsbCameraConnection;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RhinoCamera implements ICamera {


    /**
     * Pattern used by generateBitrateGyroOption: %d takes the bitrate and %b the IMU flag, so (8,
     * true) formats as "bitrate 8, switch true".
     */
    private static final String BITRATE_GYRO_OPTION = "bitrate %d, switch %b";
    /**
     * Free-space threshold in megabytes, checked by checkLowStorageMemory. Below it, startRecord
     * refuses to start and each state poll raises EVENT_SD_CARD_FULL.
     */
    private static final int MIN_FREE_STORAGE_MEMORY = 500;
    /**
     * Compared by exact string equality with the CMD_GET_HARDWARE_VERSION reply. A match selects
     * the new-hardware power command, battery reply format, boot-time delay and IMU handling in
     * startRecord.
     */
    public static final String NEW_HARDWARE_VESRION = "M002";

    /**
     * Default lens strings placed in mLensMap by initMap. getLensParams returns them until a
     * CMD_USER_GET_LENS reply with two parts replaces them, and the first one also serves as the
     * fallback for unknown lens types.
     */
    public static final String TEST_RHINO_LENS1_PARAM = "14b614e44614f43406d455261e0313200000f00008007000075940c44a859704468a4734418eab03ce3c5c23b74eca0bb9a44bd390000803f0000000000000000000000800000803f32310d250000008032310da50000803f00000000c58d5ba53d0ac7bfc800000000000000ffffffff5e";
    public static final String TEST_RHINO_LENS2_PARAM = "24b614e44614f43406d455261e0313201000f000080070000f47c0b44be9c34458c3a6f4418eab03ce3c5c23b74eca0bb9a44bd3934f67fbf821e293ca04a633cadd22a3c9ffa7f3f8bf2f33b890362bc8aa6f83be1f77fbf53b7b03c53af3d3cf903c7bfc800000000000000ffffffff54";

    /**
     * Static, so every instance shares it. It is overwritten by a serial reply longer than 10
     * characters and is used in USB events, getName and the download folder path.
     */
    public static String mCameraName = "Rhino000000";
    /**
     * Drives StateTask. startGetCameraState creates it; cancelGetCameraState, StateTask itself and
     * the USB-unavailable callback cancel it.
     */
    private Timer stateTimer = null;
    private Context mContext = null;
    /**
     * Backs getConfig. initMap fills the defaults, and the hardware-version and device-info
     * replies later add feature flags.
     */
    private Map<String, Object> mConfig = new HashMap<>();

    private CameraParameterManager mRhinoParameterManager;
    private UsbCameraConnection mUsbCameraConnection;
    private CommandManager mCommandManager;
    /**
     * Stays false until the hardware-version reply matches NEW_HARDWARE_VESRION.
     */
    private boolean mIsHardWareNew = false;
    private Preview mPreview;
    private Update mUpdate;


    /**
     * Receives every event forwarded by eventNotify; while it is null, events are dropped but
     * eventNotify's disconnect side effects still run.
     */
    protected ICameraEventCallBack mEventCallBack = null;

    final String[] SHOOT_MODE = new String[]{"panoramic_call", "photo_mode", "str_vlog_mode", "video_mode", "str_live_mode"};

    /**
     * Property ids in this map go straight to the device as command ids; every other key is
     * handled by the switch in setOptionValue or the delay branch in getOptionValue.
     */
    Map<Integer, Integer> mPropertyMap = new HashMap<>();
    Map<Integer, String> mLensMap = new HashMap<>();
    /**
     * cancelGetCameraState replaces this with a fresh StateItem, so a reference obtained earlier
     * from getState stops receiving battery updates after a disconnect.
     */
    StateItem mState = new StateItem();
    /**
     * getInfo creates this lazily, the device-info reply fills it and cancelGetCameraState sets it
     * back to null.
     */
    DeviceInfoItem mDeviceInfo = null;
    ConnectCamera mConnectCamera = null;

    /**
     * The CommandManager sends over the USB connection, and Preview shares that CommandManager.
     * mConnectCamera is created before the USB callbacks are registered, because those callbacks
     * call into it.
     */
    public RhinoCamera(Context context) {
        mContext = context;
        mRhinoParameterManager = new CameraParameterManager(mContext);
        mConnectCamera = new ConnectCamera();
        mUsbCameraConnection = new UsbCameraConnection(context);
        mUsbCameraConnection.setConnectCallback(new UsbCameraConnection.IConnectCallback() {
            @Override
            public void onConnectSuccess() {
                // This only starts the handshake if connect() is still in progress; see
                // notifyUsbDeviceConnectSuccess.
                mConnectCamera.notifyUsbDeviceConnectSuccess();
                LogU.d("rhino connected ");
            }

            @Override
            public void onConnectFail() {
                mConnectCamera.notifyUsbDeviceConnectFailure();
            }
        });
        mCommandManager = new CommandManager(mUsbCameraConnection);
        mPreview = new Preview(mCommandManager, mContext);
        mUpdate=new Update();
        initMap();
        mUsbCameraConnection.setAvailabilityCallback(new UsbCameraConnection.IAvailabilityCallback() {
            @Override
            public void onCameraAvailable() {
                // 设备可用
                eventNotify(KDEvent.USB_INSERT, mCameraName);
            }

            @Override
            public void onCameraUnavailable() {
                // Clears the connected flag before the event goes out, so isConnect() already
                // returns false when listeners handle USB_REMOVE. eventNotify then also cancels
                // recording and state polling.
                mConnectCamera.cameraDisConnected();
                // 设备不可用
                eventNotify(KDEvent.USB_REMOVE, mCameraName);
                if (null != stateTimer) {
                    stateTimer.cancel();
                }
            }
        });

        LogU.d("rhino camera construct");
    }


    /**
     * Sends the phone's local time and ignores the reply. checkCameraConnect calls it once for
     * each successful connect.
     */
    private void syncSystemTime() {
        mCommandManager.sendCmdAndPayload(CommandManager.CMD_SET_SYS_TIME, getSystemTime(), new ICommandCallBack() {
            @Override
            public void onResult(int code, float progress, Object value) {

            }
        });
    }

    /***
     * 获取当前时间字符串格式为：yyyy-MM-dd HH:mm:ss
     *
     * **/
    private String getSystemTime() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // Locale.US keeps ASCII digits whatever the device locale is. The pattern always yields a
        // 19-character string in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return simpleDateFormat.format(date);

    }

    /**
     * The EV key is written with CMD_SET_IQ and read by swapping in CMD_GET_EV in getOptionValue.
     * The other two keys use the same command id for reads and writes.
     */
    private void initMap() {
        mPropertyMap.put(KDPropertyId.CAMERA_PARAMETER_EV, CommandManager.CMD_SET_IQ);
        mPropertyMap.put(KDPropertyId.CAMERA_IMU_SWITCH_AND_PREVIEW_BITRATE, CommandManager.CMD_IMU_SWITCH_PREVIEW_BITRATE);
        mPropertyMap.put(KDPropertyId.CAMERA_SHUTDOWN_DELAY, CommandManager.CMD_GET_SHUTDOWN_DELAY);
        mLensMap.put(0, TEST_RHINO_LENS1_PARAM);
        mLensMap.put(1, TEST_RHINO_LENS2_PARAM);
        // Values are boxed as Float, Boolean, Integer and String[], so callers of getConfig must
        // cast to those types.
        mConfig.put("screen_rotation", 180f);
        mConfig.put("has_sdcard", false);
        mConfig.put("camera_type", 4);
        mConfig.put("shoot_mode", SHOOT_MODE);

    }

    @Override
    public String getName() {
        return mCameraName;
    }

    @Override
    public void setName(String name) {

    }


    @Override
    public void connect(ICameraConnectCallBack callBack) {
        // Makes sure mDeviceInfo exists, with firmwareVersionCode 1, before any device reply
        // arrives. The connect result comes back later through the callback on the UI thread.
        getState(null);
        getInfo();

        mConnectCamera.startConnect(callBack);
    }

    @Override
    public boolean isConnect() {
        return mConnectCamera.isCameraConnected();
    }

    @Override
    public void disConnect() {
        // Only stops battery polling and clears cached state. The USB link and the connected flag
        // are left as they are.
        cancelGetCameraState();
    }

    @Override
    public void startPreview(Surface surface,int encodeType, ICommandCallBack callBack) {
           // encodeType is not used. The preview is registered with the command manager after it
           // has been started.
           mPreview.start(surface, callBack);
           mCommandManager.setPreview(mPreview);
    }

    @Override
    public void stopPreview(ICommandCallBack callBack) {
        mPreview.stop(callBack);
    }

    @Override
    public void capture(ICommandCallBack callBack) {
         // Sends no device command. It only reports STATUS_CODE_NEED_CAPTURE with progress 0.
         if(null!=callBack){
             callBack.onResult(Result.STATUS_CODE_NEED_CAPTURE,0,"");
         }
    }

    @Override
    public void captureDng8(ICommandCallBack callBack) {

    }

    @Override
    public void captureSuperHdr(ICommandCallBack cb) {

    }


    @Override
    public void startRecord(ICommandCallBack callBack) {
        // Checks run in order: free space below 500 MB, then battery at or below 10 as last read
        // by StateTask, then a local recording to ROOT_DIR_PATH/Kandao/QooCam/Download/<name>.
        if (checkLowStorageMemory()) {
            if (null != callBack) {
                callBack.onResult(-1, 0, "memery not enough");
            }

        } else if (mState.batteryRemainCapacity <= 10) {
            if (null != callBack) {
                callBack.onResult(-1, 0, "low_battery");
            }
        } else {
            String parent = AppConstant.ROOT_DIR_PATH + "/Kandao" + "/QooCam" + "/Download" + "/" + getName();
            FileUtil.createFolder(parent);
            // New hardware always records with the IMU flag false; older hardware follows the
            // phone IMU switch held by Preview.
            boolean mIsImu = mIsHardWareNew ? false : mPreview.getPhoneImuSwitch();
            String strFilePath = parent + File.separator + FileUtil.genRhinoFileName(true, VideoRecordManager.getInstance().isVlogVideo(), mIsImu);
            VideoRecordManager.getInstance().startRecorder(this, strFilePath);
            if (null != callBack) {
                // Success is reported as soon as startRecorder returns, without waiting for any
                // device reply.
                callBack.onResult(0, 0, "");
            }
        }


    }

    @Override
    public void stopRecord(ICommandCallBack callBack) {
        VideoRecordManager.getInstance().stopRecorder(callBack);
    }
    @Override
    public void startLive(ICommandCallBack callBack) {

    }
    @Override
    public void stopLive(ICommandCallBack callBack) {

    }

    @Override
    public void setOptionValue(int key, Object value, ICommandCallBack callBack) {

        // Mapped keys are converted by OptionValueConverter and sent as-is. Unmapped keys change
        // only local state, and the capture-mode and phone-IMU branches never call the callback.
        if (mPropertyMap.containsKey(key)) {
            int rhinoKey = mPropertyMap.get(key);
            Object object = OptionValueConverter.getPayload(key, value);
            mCommandManager.sendCmdAndPayload(rhinoKey, object, callBack);
        } else {
            switch (key) {
                case KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER:
                    // 拍摄模式
                    StateItem stateItem = getState(null);
                    // Unboxing cast: the value must be an Integer, otherwise a ClassCastException
                    // is thrown. getState returns mState, so the mode lasts only until
                    // cancelGetCameraState replaces it.
                    stateItem.captureMode = (int) value;
                    break;
                case KDPropertyId.SET_VLOG_OPERATION_DETAILS:
                    // vlog 模板
                    VideoRecordManager.getInstance().setVlogTemplate((String) value);
                    callBack.onResult(0, 0, "");
                    break;
                case KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY:
                    // 延时时间
                    String delay = (String) value;
                    // The string is converted by StringUtil, and the reply echoes the value the
                    // parameter manager stores rather than the input.
                    int delayTime = StringUtil.stringToInt(delay);
                    mRhinoParameterManager.setDelayTime(delayTime);
                    callBack.onResult(0, 0, mRhinoParameterManager.getDelayTime());
                    break;
                case KDPropertyId.SET_PHONE_IMU_SWITCH:
                    // 手机陀螺仪开关
                    if (null != mPreview) {
                        boolean imuopen = (boolean) value;
                        mPreview.setPhoneImuSwitch(imuopen);
                    }
                    break;

                default:
                    LogU.e("unkown command= " + key);
                    break;
            }
        }
    }

    @Override
    public void getOptionValue(ICommandCallBack callBack, int... keyList) {
        // Each mapped key sends its own command with the same callback, so the callback can fire
        // once per key, in reply order. Keys that are neither mapped nor the capture delay are
        // skipped silently.
        for (int i = 0; i < keyList.length; i++) {
            if (mPropertyMap.containsKey(keyList[i])) {
                int cmd = mPropertyMap.get(keyList[i]);
                // 设置命令换成对应的读取命令
                if (cmd == CommandManager.CMD_SET_IQ) {
                    cmd = CommandManager.CMD_GET_EV;
                }

                LogU.d("getOptionValue " + cmd);
                mCommandManager.sendCmd(cmd, callBack);
            } else if (keyList[i] == KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY) {
                callBack.onResult(0, 0, mRhinoParameterManager.getDelayTime());
            }
        }
    }
    @Override
    public void listFiles(String path,int pageNum,int pageSize,ICommandCallBack callBack) {

    }

    @Override
    public void listEgoFiles(String path,int pageNum,int pageSize,ICommandCallBack callBack) {
        
    }
    @Override
    public void downloadFile(IFile file, String saveDir, ICommandCallBack commandCallBack) {

    }
    @Override
    public void stopDownloadFile(ICommandCallBack commandCallBack) {

    }

    @Override
    public void deleteFile(List<IFile> files, ICommandCallBack callBack) {

    }


    @Override
    public void enterSTAMode(String pwd, String ip, ICommandCallBack callBack) {

    }

    @Override
    public void enterPlaybackNetMode(ICommandCallBack callBack) {
        if (null != callBack) {
            callBack.onResult(0, 0, null);
        }
    }

    @Override
    public void handShake(ICommandCallBack callBack) {

    }

    /**
     * 开始陀螺仪校准
     *
     *
     */
    @Override
    public void startImuCalibrate(final ICommandCallBack commandCallBack) {
        // Reduces the device status to 0 for any non-negative code and -1 otherwise, and drops the
        // reply data.
        mCommandManager.sendCmd(CommandManager.CMD_USER_IMU_CALIB, new ICommandCallBack() {
            @Override
            public void onResult(int statusCode, float progress, Object data) {
                if (statusCode >= 0) {
                    commandCallBack.onResult(0, 0, null);
                } else {
                    commandCallBack.onResult(-1, 0, null);
                }
            }
        });

    }

    @Override
    public void getLightFrequency(ICommandCallBack callBack) {

    }

    @Override
    public void setLightFrequency(int frequency, ICommandCallBack callBack) {

    }

    @Override
    public void changeCameraWifiMode(String wifiName, ICommandCallBack callBack) {

    }

    /**
     * 按时间戳获取陀螺仪数据
     * @param pts 帧时间戳
     * **/
    @Override
    public byte[] getImuDataByPts(long pts) {
        // Returns null when no preview exists; otherwise Preview looks up the IMU data for that
        // frame timestamp.
        if(null!=mPreview){
            return mPreview.getImuDataByPts(pts);
        }
        return null;
    }

    @Override
    public IPreview getPreview() {
        return mPreview;
    }

    @Override
    public void startTimeLapse(ICommandCallBack callBack) {

    }

    @Override
    public void stopTimeLapse(ICommandCallBack callBack) {

    }

    @Override
    public DeviceInfoItem getInfo() {
        // firmwareVersionCode 1 is a placeholder until the device-info reply parses the real code.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfoItem();
            mDeviceInfo.firmwareVersionCode = 1;
        }
        return mDeviceInfo;
    }

    private void filterFunctionFromVersionCode(int versionCode) {
        // Firmware code 8 and above enable image_settings and key_imu_calibrate; for example, 7
        // disables both and 8 enables both.
        if (versionCode >= 8) {
            mConfig.put("image_settings", true);
            mConfig.put("key_imu_calibrate", true);

        } else {
            mConfig.put("key_imu_calibrate", false);
            mConfig.put("image_settings", false);
        }
    }

    private void initFunctionSupportList(int versionCode) {
        // Firmware code 10 and above set change_bitrate_gyro; 9 clears it.
        if (versionCode >= 10) {
            //Rhino 第10个版本开始，支持码率陀螺仪设置
            mConfig.put("change_bitrate_gyro", true);
        } else {
            mConfig.put("change_bitrate_gyro", false);
        }
    }

    @Override
    public Set<String> getSupportFunctionList() {
        return null;
    }

    @Override
    public StateItem getState(ICommandCallBack callBack) {

        // The callback is ignored. The returned object holds whatever StateTask last wrote, or
        // defaults after a reset.
        return mState;
    }

    @Override
    public String getLensParams(int type, boolean hardVer) {
        // hardVer is ignored. Types 0 and 1 come from the map, and any other type gets the first
        // default lens string.
        if (mLensMap.containsKey(type)) {
            return mLensMap.get(type);
        } else {
            return TEST_RHINO_LENS1_PARAM;
        }
    }

    @Override
    public void setEventCallBack(ICameraEventCallBack callBack) {
        mEventCallBack = callBack;
    }

    @Override
    public void setGps(double lngD, double lngM, ICommandCallBack callBack) {

    }

    @Override
    public IMediaPlayer getPlayBackPlayer(IFile item) {
        return null;
    }

    @Override
    public int getCalibrationMode() {
        return 1;
    }

    @Override
    public void formatStorage(String storageType, ICommandCallBack cb) {

    }

    @Override
    public void upgradeFirmware(String path, int type, boolean hasImuUpgrade, String imuFilePath, IUpgradeCallBack cb) {

        // Battery from 0 to 29 aborts with "low_battery". A negative level is not blocked.
        if (null != mState) {
            int level = mState.batteryRemainCapacity;
            if (level >= 0 && level < 30) {
                cb.transferFailure("low_battery");
                return;
            }
        }
        // Stops the battery poll and clears cached state before the transfer, so no poll commands
        // are sent while Update runs.
        cancelGetCameraState();
        mUpdate.start(path,mCommandManager,cb);

    }

    @Override
    public void stopUpgradeFirmware(ICommandCallBack callBack) {
        mUpdate.cancel(mCommandManager,callBack);
    }

    @Override
    public int getFirmwareVersionCode() {
        // Returns 0 while mDeviceInfo is null, for example after cancelGetCameraState. Otherwise
        // it is the placeholder 1 or the parsed code.
        int firmWareVer = 0;
        if (null != mDeviceInfo) {
            firmWareVer = mDeviceInfo.firmwareVersionCode;
        }
        return firmWareVer;
    }

    @Override
    public void startUploadFile(String unityFilePath, String androidFilePath, IUploadFileCallBack cb) {

    }

    @Override
    public void stopUploadFile(IUploadFileCallBack cb) {

    }

    @Override
    public void changeShutterSupportList(int id, String flag) {

    }

    @Override
    public Object getConfig(String key) {
        // Returns null for keys not yet set, such as the feature flags before the device-info and
        // hardware-version replies arrive.
        return mConfig.get(key);
    }

    @Override
    public List<ItemParameterInfo> getParameterListByPropertyId(int id) {
        return mRhinoParameterManager.getParameterListByPropertyId(id);
    }

    /***
     * 和硬盘相关的方法：先放着，先不实现
     *
     * **/
    @Override
    public IFileInfoConverter getFileInfoConverter() {
        return null;
    }

    @Override
    public void setFileInfoConverter(IFileInfoConverter converter) {

    }

    @Override
    public void getLivePlatformParameter(ICommandCallBack callBack) {

    }

    @Override
    public void setLivePlatformParameter(JSONObject obj, ICommandCallBack callBack) {

    }

    @Override
    public void setBottomLogo(String imagePath, String bottomLevel2Text, ICommandCallBack callBack) {

    }

    @Override
    public void controlCameraScreen(boolean on) {

    }

    @Override
    public Bitmap getThumbnail(IFile file, int width, int height) {
        return null;
    }

    /****
     *
     * 连接设备：1.获取Sn
     *          2.获取版本号
     *          3.获取支持的和硬件相关的一些设置
     *
     *
     * **/
    private class ConnectCamera {
        /**
         * Message ids handled on the connect thread: open the USB device, run or retry the
         * handshake, and measure the boot time.
         */
        private static final int CONNECT_USB_DEVICE = 100;
        private static final int MSG_HANDSHAKE = 101;
        private static final int CHECK_BOOT_TIME = 102;

        /**
         * Handshake retry spacing in milliseconds and the retry limit; the retry trace is at the
         * post-increment below.
         */
        private static final int TRY_INTERVALS = 2000;
        private static final int MAX_TRY_COUNT = 5;

        /**
         * Set by the reply callbacks and read by checkCameraConnect. The camera counts as
         * connected only when all four are true.
         */
        private volatile boolean mObtainedSN = false;
        private volatile boolean mObtainedFirmwareVersion = false;
        private volatile boolean mObtainedHardwareVersion = false;
        private volatile boolean mObtainedLens = false;
        private volatile boolean mConnected = false;

        private volatile int mCurHandshakeCount = 0;

        private ICameraConnectCallBack mCallBack = null;
        private HandlerThread mHandlerThread = null;
        private Handler mHandler = null;
        /**
         * True only from startConnect until notifyCameraConnectState. Outside that window, a USB
         * connect success does not start a handshake.
         */
        private boolean mActiveConnection = false;
        //准备获取boot 时间的时候的系统时间 uint ms
        private long mStartGetBootTime = 0;

        /**
         * Creates one handler thread the first time it is needed and reuses it for later connects.
         * The handler loop serialises USB opening, handshake retries and boot-time checks.
         */
        private void initHandlerThread() {
            if (null == mHandlerThread) {
                mHandlerThread = new HandlerThread("Rhino camera connect");
                mHandlerThread.start();
                mHandler = new Handler(mHandlerThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {

                        switch (msg.what) {
                            case CONNECT_USB_DEVICE:
                                mUsbCameraConnection.connectDevice();
                                break;
                            case MSG_HANDSHAKE:
                                // Once connected, a pending delayed retry does nothing and the
                                // retry chain stops.
                                if (!mConnected) {
                                    getStaticInfoFromCamera();
                                    Log.d("connect", "mCurHandshakeCount=" + mCurHandshakeCount);
                                    // Post-increment trace: counts 0 to 4 reschedule, and at count
                                    // 5 the check fails and failure is reported. That means the
                                    // queries are sent six times, spaced 2 s apart.
                                    if (mCurHandshakeCount++ < MAX_TRY_COUNT) {
                                        mHandler.sendEmptyMessageDelayed(MSG_HANDSHAKE, TRY_INTERVALS);
                                    } else {
                                        notifyCameraConnectState(false);
                                    }
                                }
                                break;
                            case CHECK_BOOT_TIME:
                                checkBootTime();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }

        public void startConnect(ICameraConnectCallBack callBack) {
            mActiveConnection = true;
            // Flags are cleared before the callback is stored, so replies from an earlier attempt
            // count only toward this one if they arrive after the reset.
            resetData();
            mCallBack = callBack;
            initHandlerThread();
            // If USB is already open, it skips straight to the handshake without posting
            // CONNECT_USB_DEVICE.
            if (!mUsbCameraConnection.isConnectd()) {
                mHandler.sendEmptyMessage(CONNECT_USB_DEVICE);
            } else {
                notifyUsbDeviceConnectSuccess();
            }
        }

        private void resetPreview() {
            if (null != mPreview) {
                mPreview.resetPreviewTime();
            }
        }

        public boolean isCameraConnected() {
            return mConnected;
        }

        public void notifyUsbDeviceConnectSuccess() {
            Log.d("connect", "notifyUsbDeviceConnectSuccess=" + mActiveConnection);
            // mHandler exists only after startConnect has run, and this guard skips it before
            // then, because mActiveConnection is false until startConnect.
            if (mActiveConnection) {
                mHandler.sendEmptyMessage(MSG_HANDSHAKE);
            }
        }

        public void notifyUsbDeviceConnectFailure() {
            // A USB open failure reports connect failure immediately, with no retry.
            resetPreview();
            mConnected = false;
            notifyCameraConnectState(false);
        }

        public void cameraDisConnected() {
            // Does not call the connect callback; the USB_REMOVE event carries the disconnect to
            // listeners instead.
            resetPreview();
            mConnected = false;
        }

        /**
         * Sends all four queries without waiting. Replies can arrive in any order, and each one
         * calls checkCameraConnect. A flag set by an earlier attempt stays set across retries.
         */
        private void getStaticInfoFromCamera() {

            if (null == mCommandManager) {

                LogU.e("mCommandManager " + mCommandManager);
                return;
            }
            // 硬件版本
            mCommandManager.sendCmd(CommandManager.CMD_GET_HARDWARE_VERSION, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    if (null != data && data instanceof String) {
                        String ver = (String) data;
                        // Any other non-empty or empty string counts as old hardware, and the flag
                        // is only changed when the reply is a String.
                        if (ver.isEmpty() == false && ver.equals(RhinoCamera.NEW_HARDWARE_VESRION)) {
                            mIsHardWareNew = true;
                            mConfig.put("key_rhino_new_hardware", true);
                        } else {
                            mIsHardWareNew = false;
                            mConfig.put("key_rhino_new_hardware", false);
                        }


                        LogU.d("rev=HardWareVersion=" + data + "=mIsHardWareNew=" + mIsHardWareNew);
                        if (null != mPreview) {
                            mPreview.setHardWareState(mIsHardWareNew);
                        }
                        mObtainedHardwareVersion = true;
                        // The boot-time measurement waits until hardware is known, because its
                        // fixed delay depends on mIsHardWareNew.
                        mHandler.sendEmptyMessage(CHECK_BOOT_TIME);
                        checkCameraConnect();
                    }
                }
            });
            // 设备信息
            mCommandManager.sendCmd(CommandManager.CMD_GET_DEVICE_INFO, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    LogU.d("rev=deviceInfo==code " + statusCode + " result " + data);
                    if (data instanceof Map) {
                        Map deviceMap = (Map) data;
                        if (mDeviceInfo == null) {
                            LogU.e("xdf device is null");
                            mDeviceInfo = new DeviceInfoItem();
                        }

                        mDeviceInfo.firmwareVersion = (String) deviceMap.get("FW number");
                        if (null != mDeviceInfo.firmwareVersion) {
                            try {
                                // Characters 3 to 5 are parsed as the version code, so "ABC012XYZ"
                                // gives "012" and then 12. A shorter string throws inside the try,
                                // which leaves the code and flags unchanged but still marks the
                                // firmware as obtained.
                                String ver = mDeviceInfo.firmwareVersion.substring(3, 6);
                                mDeviceInfo.firmwareVersionCode = Integer.parseInt(ver);
                                // Firmware below 10 also counts the hardware version as obtained,
                                // so connecting on those versions does not wait for the hardware
                                // reply.
                                if (mDeviceInfo.firmwareVersionCode < 10) {
                                    mObtainedHardwareVersion = true;
                                }
                                initFunctionSupportList(mDeviceInfo.firmwareVersionCode);
                                filterFunctionFromVersionCode(mDeviceInfo.firmwareVersionCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mObtainedFirmwareVersion = true;
                            checkCameraConnect();
                        }
                    }
                    // This line runs even when the reply is not a Map, so mDeviceInfo may have
                    // been cleared by cancelGetCameraState and is checked first.
                    if (null != mDeviceInfo) {
                        LogU.d(" mDeviceInfo.firmwareVersion " + mDeviceInfo.firmwareVersion + " ver_code " + mDeviceInfo.firmwareVersionCode);
                    }

                }
            });
            // 序列号
            mCommandManager.sendCmd(CommandManager.CMD_GET_SN, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    if (data instanceof String) {
                        String sn = (String) data;
                        // A serial of 10 characters or fewer keeps the current name but still
                        // counts as obtained.
                        if (sn.length() > 10) {
                            mCameraName = sn;
                        }
                        mObtainedSN = true;
                        checkCameraConnect();
                    }
                }
            });
            // 镜头参数
            mCommandManager.sendCmd(CommandManager.CMD_USER_GET_LENS, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    LogU.d("CMD_USER_GET_LENS code " + statusCode + " result " + data);
                    if (data instanceof String) {
                        String lens = (String) data;
                        // Expects exactly two parts, as in "A_B". Any other split leaves the
                        // existing lens entries in place, but the lens still counts as obtained.
                        String lensItem[] = lens.split("_");
                        if (null != lensItem && lensItem.length == 2) {
                            mLensMap.put(0, lensItem[0]);
                            mLensMap.put(1, lensItem[1]);
                            LogU.d(" lens0=" + lensItem[0] + " lens1=" + lensItem[1]);
                        }

                        mObtainedLens = true;
                        checkCameraConnect();
                    }
                }
            });


        }

        private void checkCameraConnect() {

            // mConnected is set before the follow-up steps, so duplicate replies from retries
            // cannot start polling or notify success twice.
            if (mObtainedSN && mObtainedFirmwareVersion && mObtainedHardwareVersion && mObtainedLens && !mConnected) {
                mConnected = true;
                startGetCameraState();//start get battery percent

                syncSystemTime();

                notifyCameraConnectState(true);
            }
        }

        private void resetData() {
            mObtainedSN = false;
            mObtainedFirmwareVersion = false;
            mObtainedHardwareVersion = false;
            mObtainedLens = false;
            resetPreview();
            mConnected = false;
            mCurHandshakeCount = 0;
        }

        private void notifyCameraConnectState(final boolean success) {

            Log.d("connect", "notifyCameraConnectState=" + success);

            // Cleared on both outcomes, so later USB success callbacks do not restart a handshake
            // until connect() is called again.
            mActiveConnection = false;

            if (null != mCallBack) {
                // The event and callback are posted to the UI thread, and the event is sent before
                // the connect callback runs.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            eventNotify(KDEvent.EVENT_CONNECTED, "connect successfully ");
                            mCallBack.cameraConnectSuccess();

                        } else {
                            eventNotify(KDEvent.EVENT_DISCONNECT, "");
                            mCallBack.cameraConnectFailure("");
                        }
                    }
                });

            }
        }


        /**
         * Estimates when preview timestamps start, using half the round trip as the one-way delay.
         * Example: request at 1000, reply at 1040 with boot value 300 gives timeDelay 20, so old
         * hardware sets 1000-300-20-200 = 480 and new hardware sets 665.
         */
        private void checkBootTime() {
            mStartGetBootTime = System.currentTimeMillis();
            mCommandManager.sendCmd(CommandManager.CMD_GET_BOOT_TIME, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    if (statusCode >= 0 && null != data) {
                        String bootTimeStamp = (String) data;
                        //单位为ms
                        long pts = StringUtil.stringToLong(bootTimeStamp);
                        long systime = System.currentTimeMillis();
                        int delayTime = 200;

                        if (mIsHardWareNew) {
                            delayTime = 15;
                        }

                        int timeDelay = (int) ((systime - mStartGetBootTime) / 2);
                        if (null != mPreview) {
                            mPreview.setPreviewStartTime(mStartGetBootTime - pts - timeDelay - delayTime);
                        }


                    }
                }
            });
        }
    }

    /**
     * Runs every 3000 ms on the timer thread. It checks free space and polls battery and charging
     * state into mState.
     */
    class StateTask extends TimerTask {
        WeakReference<RhinoCamera> mCommandManagerRef = null;

        public StateTask(RhinoCamera camera) {
            mCommandManagerRef = new WeakReference<>(camera);
        }

        @Override
        public void run() {
            // Stops the timer and returns when the camera or its command manager is gone.
            if (mCommandManagerRef.get() == null || mCommandManagerRef.get().mCommandManager == null) {
                cancel();
                stateTimer = null;
                return;
            }
            if (checkLowStorageMemory()) {
                eventNotify(KDEvent.EVENT_SD_CARD_FULL, "memery not enough");
            }

            int commandId = mIsHardWareNew ? CommandManager.CMD_GET_CAMERA_POWER_NEW : CommandManager.CMD_GET_CAMERA_POWER;
            mCommandManagerRef.get().mCommandManager.sendCmd(commandId, new ICommandCallBack() {
                @Override
                public void onResult(int statusCode, float progress, Object data) {
                    if (null != data && data instanceof String) {
                        String batteryStr = (String) data;
                        try {
                            if (mIsHardWareNew) {
                                // 新硬件返回 "电量,充电状态"
                                String[] batteryParams = batteryStr.split(",");
                                // "85,1" sets 85 and charging true, while "85" leaves charging
                                // unchanged. The battery event fires on every poll, but the
                                // charging event fires only when the value changes.
                                if (null != batteryParams && batteryParams.length > 0) {
                                    mState.batteryRemainCapacity = Integer.parseInt(batteryParams[0]);
                                    eventNotify(KDEvent.EVENT_BATTERY_ELETRIC_CHANGED, mState.batteryRemainCapacity);
                                    if (batteryParams.length > 1) {
                                        int chargeStatus = Integer.parseInt(batteryParams[1]);
                                        boolean charge = chargeStatus == 1;
                                        if (charge != mState.batteryCharging) {
                                            mState.batteryCharging = charge;
                                            eventNotify(KDEvent.EVENT_BATTERY_CHARGING, mState.batteryCharging);
                                        }
                                    }
                                }
                            } else {
                                mState.batteryRemainCapacity = Integer.parseInt(batteryStr);
                                eventNotify(KDEvent.EVENT_BATTERY_ELETRIC_CHANGED, mState.batteryRemainCapacity);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    protected void eventNotify(int what, Object obj) {
        // Disconnect and USB removal cancel recording and reset cached state before listeners are
        // told; the listener runs on the caller's thread.
        if (what == KDEvent.EVENT_DISCONNECT
                || what == KDEvent.USB_REMOVE) {
            VideoRecordManager.getInstance().cancelRecord();
            cancelGetCameraState();
        }
        if (null != mEventCallBack) {
            mEventCallBack.eventNotify(what, obj);
        }
    }

    private void startGetCameraState() {

        LogU.d("rhino start get state " + stateTimer);
        // Any existing timer is cancelled first, so only one poll runs. The new one fires
        // immediately, then every 3 s.
        if (null != stateTimer) {
            stateTimer.cancel();
        }

        stateTimer = new Timer("state-task");

        stateTimer.schedule(new StateTask(this), 0, 3000);
    }

    private void cancelGetCameraState() {
        if (null != stateTimer) {
            stateTimer.cancel();
            stateTimer = null;
        }
        // After this, battery readings return to StateItem defaults, getFirmwareVersionCode
        // returns 0 until getInfo runs, and the phone IMU switch is off.
        mState = new StateItem();
        mDeviceInfo = null;
        if (null != mPreview) {
            mPreview.setPhoneImuSwitch(false);
        }

    }

    public static String generateBitrateGyroOption(int bitrate, boolean isOpenImu) {
        // Locale.US keeps digits and the boolean text independent of the device locale; (12,
        // false) gives "bitrate 12, switch false".
        return String.format(Locale.US, BITRATE_GYRO_OPTION, bitrate, isOpenImu);
    }

    private boolean checkLowStorageMemory() {
        // The free-size value is divided by 1024 twice with integer division; for example,
        // 524,287,999 becomes 499, which is below the 500 limit.
        long freeSize = FileUtil.getSDFreeSize(mContext) / 1024 / 1024;//单位 M
        return freeSize < MIN_FREE_STORAGE_MEMORY;
    }
}
