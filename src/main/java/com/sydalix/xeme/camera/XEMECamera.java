/*
 * Adapts one camera reached over Wi-Fi to the shared camera interface. connect runs a background
 * task that pings the gateway, opens an SDK session, builds the option, info, action and state
 * wrappers on it, and loads per-lens parameters. Most commands then run on a thread pool against
 * those wrappers and report back through a callback, often posted to a shared Handler. Internal
 * events go through eventNotify, which starts or stops the heartbeat that owns the live camera
 * state before forwarding each event to the registered listener. Commands that use the wrappers
 * need a successful connect first.
 */
package com.sydalix.xeme.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Surface;

import com.lannotix.wificam.customer.type.ICatchFileType;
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
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.util.GPSUtil;
import com.sydalix.common.util.InetAddressUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.response.Result;
import com.sydalix.xeme.adapter.PresetTable;
import com.sydalix.xeme.adapter.XemeAdapter;
import com.sydalix.xeme.adapter.XemeParameterManager;
import com.sydalix.xeme.sbc.action.Action;
import com.sydalix.xeme.sbc.control.SbcPropertyTask;
import com.sydalix.xeme.sbc.file.FileManager;
import com.sydalix.xeme.sbc.file.SBCFile;
import com.sydalix.xeme.sbc.heartbeat.Heartbeat;
import com.sydalix.xeme.sbc.info.Info;
import com.sydalix.xeme.sbc.playback.PlayBackManager;
import com.sydalix.xeme.sbc.preview.Preview;
import com.sydalix.xeme.sbc.session.ISDKSession;
import com.sydalix.xeme.sbc.session.SDKSession;
import com.sydalix.xeme.sbc.setting.Option;
import com.sydalix.xeme.sbc.state.State;
import com.sydalix.xeme.upgrade.CameraUpgradeUtil;
import com.sydalix.xeme.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class XEMECamera implements ICamera{

    /**default set old , if not must set every time XEME connect success*/
    public final static String DEFAULT_XEME_LENS1_PARAM = "14b614e44614f43406d455261e0313200000f0000800700000b49f543d1a43445204c6e44c784b83d27d9eabc000000000000000000008025000080bf06adc7a40000803f000080a506adc72406adc7a406adc7a40000803f10ca012510ca01a56666a6bfd200000000000000ffffffff53";
    /**
     * Together with the first default, these are loaded by the constructor into lens slots 0, 1
     * and 2. On connect, each slot is replaced only if the device returns a value of exactly 227
     * characters.
     */
    public final static String DEFAULT_XEME_LENS2_PARAM = "24b614e44614f43406d455261e0313201000f000080070000ebe2f343359b6f44aed27044c784b83d27d9eabc00000000000000000a8f26bb0df27fbfb5b9a73cc6ff7fbfb8ad253b39bb32baec1f253a32bda7bc3ff27fbfc245bbbffec53c3b2f45aabfd200000001000000ffffffff0a";
    public final static String DEFAULT_XEME_LENS3_PARAM = "34b614e44614f43406d455261e0313202000f000080070000d261f443e6093445e0e06f44c784b83d27d9eabc0000000000000000f071db3af3f17f3f0a13a9bcd2ff7f3fbad4dfba8c35d2baa3c8d6ba4a0da9bcf5f17fbf7e0761c0f6f27d3b4e259dbfd200000000000000ffffffff07";

    private String mName;
    /**
     * Upper bound on lensParamsList; setLensParams trims the list back to this size after each
     * insert.
     */
    private final int LENS_COUNT =3;
    /**
     * Per-lens parameter strings, indexed by camera type 0 to 2.
     */
    private List<String> lensParamsList = new ArrayList<String>();
    protected ICameraEventCallBack mEventCallBack = null;
    private IFileInfoConverter mIFileInfoConverter;
    /**
     * Static, so every instance posts command results through this one Handler.
     */
    private static Handler mHandler = new Handler();
    /**
     * Assigned only after a session both prepares and passes the Wi-Fi check. disConnect clears it
     * on a background thread.
     */
    ISDKSession mSDKSession;
    private Option mOption = null;
    private Info mInfo = null;
    private Action mAction = null;
    private State mState = null;
    private Heartbeat mHeartbeat = null;
    private Context mContext = null;
    Preview mPreview;
    private CameraUpgradeUtil mCameraUpgradeUtil = null;
    private XemeParameterManager mCameraParameterManager = null;
    private boolean mIsConnect = false;
    /**
     * Fixed capability flags filled in by the constructor and read back by getConfig; a key that
     * was never put returns null.
     */
    private Map<String,Object> mConfig = new HashMap<String,Object>();

    /**
     * Loads the default lens parameters in slot order 0, 1, 2. This order matters because
     * setLensParams inserts by index and an index above the current size would throw.
     */
    public XEMECamera(Context context){
        mContext = context;
        setLensParams(0,DEFAULT_XEME_LENS1_PARAM);
        setLensParams(1,DEFAULT_XEME_LENS2_PARAM);
        setLensParams(2,DEFAULT_XEME_LENS3_PARAM);
        mPreview = new Preview();
        mCameraParameterManager = new XemeParameterManager();
        mConfig.put("shoot_mode", PresetTable.SHOOT_MODE);
        mConfig.put("has_sdcard",true);
        mConfig.put("image_settings",true);
        mConfig.put("switch_mode_change_preview",true);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void connect(ICameraConnectCallBack callBack) {
        new ConnectCamera().execute(callBack);
    }

    @Override
    public boolean isConnect() {
        return mIsConnect;
    }

    /**
     * Inserts at the index, then removes the element that was pushed to index+1, so once the list
     * holds three entries this replaces the slot. For example, with three entries,
     * setLensParams(1, x) gives four entries, then removes index 2, which holds the old slot-1
     * value. The index must not exceed the current size.
     */
    public void setLensParams(int cameraType,String lensParams) {
        lensParamsList.add(cameraType,lensParams);
        if(lensParamsList.size()>LENS_COUNT){
            lensParamsList.remove(cameraType+1);
        }
    }

    @Override
    public void disConnect() {
        // The session is destroyed off the calling thread. Meanwhile the flag is cleared and event
        // 22 is sent at once, which stops the heartbeat and is forwarded to the listener.
        new Thread(new Runnable() {
            public void run() {
                if (mSDKSession != null) {
                    mSDKSession.destroySession();
                    mSDKSession = null;
                }
            }
        }).start();
        mIsConnect = false;
        eventNotify(22, true);
    }

    @Override
    public void startPreview(Surface surface, int mode, ICommandCallBack callBack) {
        // Without a session this returns without starting anything. The camera mode is converted
        // to a preview mode by XemeAdapter.
        if (mSDKSession != null) {
            mPreview.start(mSDKSession, surface, XemeAdapter.getPreviewModeByCameraMode(mode));
        }
    }

    @Override
    public void stopPreview(ICommandCallBack callBack) {
        mPreview.stop();
        // Success is reported right after stop(), with all three result values zero.
        if (callBack != null) {
            callBack.onResult(0, 0, 0);
        }
    }

    @Override
    public void capture(final ICommandCallBack commandCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSucc = true;
                // A remaining count of zero or below sends event 4 and reports -1. Otherwise the
                // photo is requested and success is reported, because isSucc stays true on that
                // branch.
                int remainNum = mAction.getRemainImageNum();
                if (remainNum <= 0) {
                    isSucc = false;
                    eventNotify(4, true);
                } else {
                    mAction.capturePhoto();
                }
                // Posted through the Handler, so the callback runs on the Handler's thread rather
                // than the pool thread.
                callBackResult(isSucc, commandCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);

    }

    @Override
    public void startRecord(final ICommandCallBack commandCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSucc = true;
                int remainTime = mAction.getRecordingRemainTime();
                // Recording needs at least 2 units of remaining time. With 1 the code sends event
                // 4 and reports -1; with 2 it returns whatever startMovieRecord gives.
                if (remainTime < 2) {
                    isSucc = false;
                    eventNotify(4, true);
                } else {
                    isSucc = mAction.startMovieRecord();
                }
                callBackResult(isSucc, commandCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);

    }

    @Override
    public void stopRecord(final ICommandCallBack commandCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSucc = true;
                // Reports the result of the stop request directly, with no pre-check.
                isSucc = mAction.stopVideoCapture();
                callBackResult(isSucc, commandCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);
    }

    @Override
    public void startTimeLapse(final ICommandCallBack commandCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                boolean isSucc = true;
                // Uses the same remaining-image check as capture, but here success comes from
                // startTimeLapse's own return value.
                int remainNum = mAction.getRemainImageNum();
                if (remainNum <= 0) {
                    isSucc = false;
                    eventNotify(4, true);
                } else {
                    isSucc = mAction.startTimeLapse();
                }
                callBackResult(isSucc, commandCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);

    }

    @Override
    public void stopTimeLapse(final ICommandCallBack commandCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSucc = true;
                isSucc = mAction.stopTimeLapse();
                callBackResult(isSucc, commandCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);
    }

    /**
     * Routes this request to startRecord, so it follows the same remaining-time check and callback
     * path.
     */
    @Override
    public void captureDng8(ICommandCallBack back) {
        // Dng8 is not supported, use movie mode
        startRecord(back);
    }

    @Override
    public void listFiles(String directory, int index, int startOrEnd,
                          final ICommandCallBack commandCallBack) {
        ThreadPoolManager.executeTaskInThread(new Runnable(){
            public void run(){
                int result = -1;
                // A new FileManager is built per call on the current session. Every file type is
                // requested, whatever the directory and paging arguments are.
                FileManager fileManager = new FileManager(mSDKSession);
                List<SBCFile> fileList = fileManager.getFileList(ICatchFileType.ICH_TYPE_ALL);
                if (fileList != null && fileList.size() > 0) {
                    result = 0;
                }
                // Result is 0 only for a non-empty list. A null or empty list gives -1, and the
                // list itself, possibly null, is still passed as the data. This callback runs on
                // the pool thread, not the Handler.
                commandCallBack.onResult(result, 0, fileList);
            }
        });

    }

    @Override
    public void downloadFile(final IFile file, final String savePath,
                             final ICommandCallBack commandCallBack) {
        LogU.d("downloadFile " + file+" savePath "+savePath);

        ThreadPoolManager.executeTaskInThread(new Runnable(){
            public void run(){
                FileManager fileManager = new FileManager(mSDKSession);
                // The callback is passed into download as well, and the final onResult follows it.
                // On success the code is Result.STATUS_CODE_FINISH, otherwise -1.
                boolean result = fileManager.download(file, savePath, commandCallBack);
                int code = result?Result.STATUS_CODE_FINISH:-1;
                commandCallBack.onResult(code, 0, null);
            }
        });
    }

    @Override
    public void stopDownloadFile(final ICommandCallBack commandCallBack) {
        ThreadPoolManager.executeTaskInThread(new Runnable(){
            public void run(){
                FileManager fileManager = new FileManager(mSDKSession);
                // Cancellation goes through a fresh FileManager on the same session and reports 0
                // or -1.
                boolean result = fileManager.cancelDownload();
                int code = result?0:-1;
                commandCallBack.onResult(code, 0, null);
            }
        });

    }

    @Override
    public void deleteFile(final List<IFile> fileList, final ICommandCallBack commandCallBack) {
        ThreadPoolManager.executeTaskInThread(new Runnable(){
            public void run(){
                FileManager fileManager = new FileManager(mSDKSession);
                // The whole list is deleted in one call, so a single 0 or -1 covers every file.
                boolean result = fileManager.deleteFileList(fileList);
                commandCallBack.onResult(result?0:-1,
                        0, null);
            }
        });
    }

    @Override
    public void setOptionValue(int propertyId, Object value, ICommandCallBack commandCallBack) {
        // When there is no session or it is not OK, nothing is sent and the callback is never
        // called.
        if (mSDKSession != null && mSDKSession.isSessionOK()) {
            // The value is turned into the device's string form for this property before being
            // handed to a task in mode 3.
            String strVal = XemeAdapter.changeValueByPropertyId(propertyId, value);
            SbcPropertyTask propertyTask = new SbcPropertyTask(mOption,
                    3, propertyId, commandCallBack);
            propertyTask.executeTask(strVal);
        }

    }

    @Override
    public void getOptionValue(ICommandCallBack commandCallBack, int... propertys) {
        // One read task is started per property ID, each in mode 0 with a null value. The same
        // callback can therefore be called once per property, and no call is made for any ID while
        // the session is down.
        for (int i = 0; i < propertys.length; i++) {
            if (mSDKSession != null && mSDKSession.isSessionOK()) {
                SbcPropertyTask propertyTask = new SbcPropertyTask(mOption,
                        0, propertys[i], commandCallBack);
                propertyTask.executeTask(null);
            }
        }

    }

    @Override
    public DeviceInfoItem getInfo() {
        if(mInfo!=null){
            return mInfo.getDeviceInfoItem();
        }
        return null;
    }

    @Override
    public StateItem getState(ICommandCallBack commandCallBack) {
        // Before returning the heartbeat's state object, this re-reads the shoot mode and shooting
        // flag from the camera. Before the first heartbeat, a new empty StateItem is returned each
        // time.
        if (mHeartbeat != null) {
            initShootModeAndState();
            return mHeartbeat.getCameraState();
        } else {
            return new StateItem();
        }
    }

    @Override
    public IMediaPlayer getPlayBackPlayer(IFile file) {
        return PlayBackManager.createPlayer(mSDKSession, file);
    }

    /**
     * Maps true to code 0 and false to -1, and delivers the result on the Handler.
     */
    private void callBackResult(final boolean bSuccess,
                                final ICommandCallBack commandCallBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int cameraCode;
                if(bSuccess){
                    cameraCode = 0;
                }else{
                    cameraCode = -1;
                }
                commandCallBack.onResult(cameraCode, 0, null);
            }
        });
    }

    /**
     * A new heartbeat object is created on every connect, bound to the current action, after
     * stopping any previous one; its events go back through eventNotify so the internal handling
     * above also applies to them.
     */
    private void startHeartbeat() {
        // Any previous heartbeat is stopped first so that only the newest one keeps running.
        stopHeartbeat();
        mHeartbeat = new Heartbeat(mAction, new ICameraEventCallBack() {

            @Override
            public void eventNotify(final int eventID, final Object data) {
                XEMECamera.this.eventNotify(eventID, data);
            }
        });
        // Has to run after the heartbeat object exists, because it writes into that heartbeat's
        // state, and before startHeartBeat so that the first beats see the pose, capacity and
        // mode.
        initCameraSpecificStatus();
        mHeartbeat.startHeartBeat();
    }

    private void stopHeartbeat() {
        if (mHeartbeat != null) {
            mHeartbeat.stopHeartBeat();
        }
    }

    private void initCameraSpecificStatus() {

        // init cameraPose
        String value = mOption
                .getCurrentStringPropertyValue(55297);
        // Pose is read as a string from property 55297 and converted to an int by StringUtil.
        mHeartbeat.getCameraState().cameraPose = StringUtil.stringToInt(value);

        // init sdcard total space
        mHeartbeat.getCameraState().sdcardTotalCapacity = mOption.getSDSize();
        initShootModeAndState();
    }

    private void initShootModeAndState() {
        // Shooting is cleared first so that only the remote modes listed below can set it again.
        mHeartbeat.getCameraState().isShooting = false;
        // init captureMode
        String captureMode = mOption
                .getCurrentStringPropertyValue(KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER);
        // Capture mode comes from the capture-mode property, translated by XemeAdapter and cast to
        // Integer.
        mHeartbeat.getCameraState().captureMode = (Integer) XemeAdapter
                .translateValueByPropertyId(KDPropertyId.CAMERA_CAPTURE_MODE_PARAMETER,
                        captureMode);

        // init camera state
        int mode = mOption.getRemoteCameraMode();
        // The remote camera mode overrides the property value. Mode 17 gives shooting with capture
        // mode 0, 7 gives 3, and 8 gives 4. Any other mode keeps the translated capture mode and
        // leaves shooting false.
        if (mode == 17) {
            mHeartbeat.getCameraState().isShooting = true;
            mHeartbeat.getCameraState().captureMode = 0;
        } else if (mode == 7) {
            mHeartbeat.getCameraState().isShooting = true;
            mHeartbeat.getCameraState().captureMode = 3;
        } else if (mode == 8) {
            mHeartbeat.getCameraState().isShooting = true;
            mHeartbeat.getCameraState().captureMode = 4;
        }
    }

    /**
     * Handles some events internally first, then forwards every event, known or not, to the
     * listener if one is set.
     */
    private void eventNotify(int eventID, Object data) {
        switch (eventID) {
            case 21:
                startHeartbeat();
                break;
            case 17:
                // The data must be a Boolean here. Only when it is true is the capacity refreshed
                // and event 27 sent, so the listener gets 27 before 17.
                if (mHeartbeat != null && (Boolean) data) {
                    mHeartbeat.getCameraState().sdcardTotalCapacity = mOption
                            .getSDSize();
                    // notify sdcard status to UI
                    if(mEventCallBack!=null){
                        mEventCallBack.eventNotify(27,
                                mHeartbeat.getCameraState().sdcardTotalCapacity);
                    }
                }
                break;
            case 22:
                stopHeartbeat();
                break;
            default:
                break;
        }
        if(mEventCallBack!=null){
            mEventCallBack.eventNotify(eventID, data);
        }
    }

    @Override
    public String getLensParams(int cameraType, boolean versionCheck) {
        // Returns null for a type at or past the list size. The versionCheck flag does not change
        // the result.
        if(cameraType >= lensParamsList.size()){
            return null;
        }
        return lensParamsList.get(cameraType);
    }

    @Override
    public void setGps(double lat, double lon,ICommandCallBack cmdCb) {
        // Longitude and latitude are each converted to a DMS string, with the flag set to true for
        // longitude. They are joined in longitude-then-latitude order as one comma-separated
        // value.
        String lonDms = GPSUtil.D2Dms(lon, true);
        String latDms = GPSUtil.D2Dms(lat, false);
        String value = String.format("%s,%s", lonDms, latDms);
        setOptionValue(KDPropertyId.CAMERA_USB_PIMA_DPC_APP_GPS_INFO, value, cmdCb);
    }

    @Override
    public void enterPlaybackNetMode(ICommandCallBack cmdcb) {
        boolean result = true;
        // Always reports success through the Handler without contacting the camera.
        callBackResult(result, cmdcb);
    }

    /**
     * All four wrappers are built on the current mSDKSession, so this must run after that field is
     * assigned. Each connect replaces them.
     */
    private void initCameraModule() {
        mOption = new Option(mSDKSession);
        mInfo = new Info(mSDKSession);
        mAction = new Action(mSDKSession);
        mState = new State(mSDKSession);
    }

    private class ConnectCamera extends AsyncTask<Object, Void, Integer> {
        private final int FAILURE = -1;
        private final int SUCEESS = 0;
        ICameraConnectCallBack callBack;
        /**
         * Resolved when the task is created in connect, on the calling thread, not inside
         * doInBackground.
         */
        private final String defaultIP = NetworkUtil.getGatewayIp(mContext);

        @Override
        protected Integer doInBackground(Object... params) {
            this.callBack = (ICameraConnectCallBack)params[0];
            boolean reachable = false;
            // Tries up to 20 pings with 100 ms sleeps between failures, which is about 2 seconds
            // of waiting plus ping time before giving up.
            for (int i = 0; i < 20; i++) {
                reachable = pingNetWork();
                if (reachable) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // update devInfo
            String ssid = NetworkUtil.getCurrentSSID(mContext);
            // The name is set from the current SSID before the reachability result is checked, so
            // it changes even when connecting fails.
            XEMECamera.this.setName(ssid);
            if (!reachable) {
                return FAILURE;
            }
            ISDKSession session = new SDKSession();
            if (!session.prepareSession()) {
                return FAILURE;
            }
            // The session is stored only after it passes the Wi-Fi check, so a failed attempt
            // leaves the old mSDKSession in place.
            if (session.checkWifiConnection()) {
                mSDKSession = session;
                initCameraModule();

                //set camera date
                if(mOption.hasFuction(KDPropertyId.CAMERA_DATE)){
                    mOption.setCameraDate();
                }
                mInfo.initDeviceInfo();
                // Device values for all three lenses are read after device info. A slot keeps its
                // default when the device reply is rejected.
                getLensParam("", 0);
                getLensParam("", 1);
                getLensParam("", 2);
                // The connected flag is set on the background thread, before onPostExecute sends
                // event 21.
                mIsConnect = true;
                return SUCEESS;
            } else {
                return FAILURE;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (this.callBack != null) {
                if (result == 0) {
                    eventNotify(21, "");
                    this.callBack.cameraConnectSuccess();
                } else {
                    eventNotify(22, "");
                    this.callBack.cameraConnectFailure("");
                }
            }
        }

        private boolean pingNetWork() {
            return InetAddressUtils.isReachable(defaultIP);
        }

        private void getLensParam(String devicePolicyKey, int cameraType) {
            int propertyId = 0;
            // Maps lens index 0, 1 and 2 to its lens-parameter property.
            switch (cameraType) {
                case 0:
                    propertyId = KDPropertyId.CAMERA_LENS1_PARAMS;
                    break;
                case 1:
                    propertyId = KDPropertyId.CAMERA_LENS2_PARAMS;
                    break;
                case 2:
                    propertyId = KDPropertyId.CAMERA_LENS3_PARAMS;
                    break;
            }
            String deviceLensParam = mOption.getCurrentStringPropertyValue(propertyId);
            // A device value is accepted only when it is non-null and exactly 227 characters long.
            // Anything else keeps the current slot value.
            if (deviceLensParam != null && deviceLensParam.length() == 227) {
                setLensParams(cameraType, deviceLensParam);
            }
        }

    }
    @Override
    public IFileInfoConverter getFileInfoConverter() {
        return mIFileInfoConverter;
    }
    @Override
    public Bitmap getThumbnail(IFile file, int w, int h) {
        // Only SBCFile instances get a thumbnail; other IFile types return null. The w and h
        // arguments do not affect the result.
        if (file instanceof SBCFile) {
            SBCFile bsFile = (SBCFile) file;
            FileManager fileManager = new FileManager(mSDKSession);
            Bitmap tempBitmap = fileManager.getThumbnail(bsFile);
            if (tempBitmap != null) {
                if (bsFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                    int offset_y = 80;
                    // Image thumbnails are cropped to a full-width band 320 pixels tall starting
                    // at y = 80. Bitmap.createBitmap needs the source to be at least 400 pixels
                    // tall. The source bitmap is recycled once the crop exists.
                    Bitmap bitMap = Bitmap.createBitmap(tempBitmap, 0, offset_y, tempBitmap.getWidth(), 320);
                    tempBitmap.recycle();
                    tempBitmap = bitMap;
                }
            }
            return tempBitmap;
        } else {
            return null;
        }
    }
    @Override
    public void setFileInfoConverter(IFileInfoConverter lensFileInfoConverter) {
        mIFileInfoConverter = lensFileInfoConverter;
    }
    @Override
    public void setEventCallBack(ICameraEventCallBack eventCallBack) {
        mEventCallBack = eventCallBack;
    }
    @Override
    public void upgradeFirmware(String filePath, int upgradeFilePartSize, boolean isError, String md5Value, final IUpgradeCallBack upgradeCallBack) {
        // A non-null error code from the pre-check is sent to transferFailure and no upload
        // starts.
        String preCheckErrCode = checkUpgrade();
        if (preCheckErrCode != null) {
            upgradeCallBack.transferFailure(preCheckErrCode);
        } else {
            // The upgrade helper is created once and reused. Later calls keep the action and
            // callback from the first creation.
            if (mCameraUpgradeUtil == null) {
                mCameraUpgradeUtil = new CameraUpgradeUtil(mAction, upgradeCallBack, false);
            }
            mCameraUpgradeUtil.startUploadFile(filePath);
        }
    }
    @Override
    public void stopUpgradeFirmware(ICommandCallBack iCommandCallBack) {
        if (mCameraUpgradeUtil != null) {
            // Does nothing if no upgrade helper was ever created.
            mCameraUpgradeUtil.disconnect();
        }
    }

    /**
     * Checks run in this order and the first failure wins. Without heartbeat state the result is
     * no_camera_status_error. Then come low battery, active movie recording and a missing SD card.
     * For example, a battery below the threshold during recording returns low_battery.
     */
    private String checkUpgrade() {
        if (mHeartbeat != null && mHeartbeat.getCameraState() != null) {
            StateItem cameraState = mHeartbeat.getCameraState();
            if (cameraState.batteryRemainCapacity < Constants.ALLOW_UPGRADE_OF_BATTERY) {
                return "low_battery";
            } else if (mState.isMovieRecording()) {
                return "recording_error";
            } else if (!cameraState.existSDCard) {
                return "no_sdcard_error";
            }
            return null;
        } else {
            return "no_camera_status_error";
        }
    }
    @Override
    public int getFirmwareVersionCode() {
        // 999999 is returned when no device info is available yet, for example before connect.
        return getInfo() == null ? 999999 : getInfo().firmwareVersionCode;
    }
    @Override
    public Object getConfig(String key) {
        return mConfig.get(key);
    }
    @Override
    public List<ItemParameterInfo> getParameterListByPropertyId(int propertyId) {
        return mCameraParameterManager.getParameterListByPropertyId(propertyId);
    }
    @Override
    public void formatStorage(String path, final ICommandCallBack cmdCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The storage path argument is not passed on; the format goes through the action
                // wrapper and the result is posted via the Handler.
                boolean isSucc = mAction.formatStorage();
                callBackResult(isSucc, cmdCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);

    }
    @Override
    public void setLightFrequency(final int frequency, final ICommandCallBack cmdCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isSucc = mOption.setLightFrequency(frequency);
                callBackResult(isSucc, cmdCallBack);
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);
    }
    @Override
    public void getLightFrequency(final ICommandCallBack cmdCallBack) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Without an option wrapper the callback is never called. A negative frequency
                // still gets passed as data, but with code -1.
                if (mOption != null) {
                    int frequency = mOption.getLightFrequency();
                    int code = 0; // default success
                    if (frequency < 0) {
                        code = -1;
                    }
                    // Delivered directly from the pool thread, not through the Handler.
                    cmdCallBack.onResult(code, 0, frequency);
                }
            }
        };
        ThreadPoolManager.executeTaskInThread(runnable);
    }
    @Override
    public Set<String> getSupportFunctionList() {
        return mCameraParameterManager.getFunctionSupportList();
    }
    @Override
    public void changeCameraWifiMode(String mode, ICommandCallBack commandCallBack) {

    }

    @Override
    public void changeShutterSupportList(int type,
                                         String parameter) {
        mCameraParameterManager.changeShutterSupportList(type, parameter);

    }

    @Override
    public int getCalibrationMode() {
        // Always reports calibration mode 1.
        return 1;
    }

    @Override
    public byte[] getImuDataByPts(long pts) {
        // Returns an empty array rather than null for any timestamp.
        return new byte[0];
    }

    @Override
    public IPreview getPreview() {
        return mPreview;
    }

    @Override
    public void controlCameraScreen(boolean isLightOff) {

    }

    @Override
    public void handShake(ICommandCallBack commandCallBack) {

    }

    @Override
    public void enterSTAMode(String ssid, String password, ICommandCallBack commandCallBack) {

    }

    @Override
    public void setBottomLogo(String logoName, String timestamp, ICommandCallBack commandCallBack) {

    }

    @Override
    public void startUploadFile(String localPath, String remotePath, IUploadFileCallBack uploadFileCB) {

    }

    @Override
    public void startLive(ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void getLivePlatformParameter(ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void stopLive(ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void setLivePlatformParameter(JSONObject jsonObject, ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void captureSuperHdr(ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void listEgoFiles(String deviceId, int typeMask, int pageIndex, ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void startImuCalibrate(ICommandCallBack iCommandCallBack) {

    }

    @Override
    public void stopUploadFile(IUploadFileCallBack iUploadFileCallBack) {

    }
}
