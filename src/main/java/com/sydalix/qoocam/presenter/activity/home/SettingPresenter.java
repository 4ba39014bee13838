/*
 * Builds the rows of a settings screen and reacts to taps on them. The constructor reads the
 * current values from GlobalSetting and the current camera and loads the option strings. It then
 * builds the row list once and registers a heartbeat listener whose SD card events re-run
 * checkItemsStatus. setSelected handles a tap by the row's ItemIndex. Option rows open a picker
 * activity and switch rows flip and save a flag. Other rows format the SD card, clear the cache,
 * start a firmware upgrade or drop the camera. When a picker returns, setCallbackParameter
 * re-reads the stored indices into the tapped row, and onDestroy unregisters the listener.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.content.Context;
import android.os.AsyncTask;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.CameraFixedInfo;
import com.lannotix.sbcapp.Tools.StorageUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.update.CameraUpgradeUtil;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.util.FirmwareUpgradeManager;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.SettingCallBack;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.qoocam.view.adapter.bean.ItemSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * checkItemsStatus checks for a null view because it is reached from the constructor. The other
 * methods call getView() directly and expect it to be set.
 */
public class SettingPresenter extends BasePresenter<SettingCallBack> {


    // Index for setting item.
    public static final int CAMERA_SETTING_TITLE = 0,
            PREVENT_FLASH = 1,
            FORMAT_SD = 2,
            TIMELAPSE_VIDEO_OR_PHOTO = 3,
            SPORT_MODE = 4,
            FIRMWARE_UPDATE = 5,
            QOOCAM_CONNECTED = 6,
            POST_PROCESSING_SETTINGS = 7,
            VIDEO_BITRATE = 8,
            AWB_SWITCH = 9,
            STABLIZATION_SWITCH = 10,
            APP_SETTINGS_TITLE = 11,
            CACHE_TORAGE = 12,
            APP_VERSION = 13,
            PLANE_WATERMARK_SWITCH = 14,
            VR_WATERMARK_SWITCH =15,
            CLEAR_CACHE = 16;

    // video bitrate index(setting items).
    private int mVideoBitrateIndex = 0;
    // photo timer index(setting items).
    private int mPhotoTimerIndex = 0;
    // prevent flash index(setting items).
    private int mPreventFlashIndex = 0;
    // timelapse shoot mode(setting items).
    private int mTimeLapseShootModeIndex = 0;
    // sport mode(setting items).
    private int mSportModeIndex = 0;
    // cache storage(setting items).
    private int mCacheModeIndex = 0;

    private Context mContext=null;

    // app can or no upgrade.
    private boolean isCanUpgrade=true;

    /**
     * The rows the adapter shows. They are built once in initSettingItems, then edited in place,
     * and the view is told to redraw.
     */
    private List<ItemSettingBean> mListSettingItems=null;

    private CameraUpgradeUtil mCameraUpgradeUtil = null;
    private CameraMessenger mCameraMessenger = null;
    /**
     * The firmware version code bundled with the app, from Util.getLocalUpdateVersionCode. It is
     * compared with the camera's version and passed to the upgrade dialog.
     */
    private int mLatestVersion = 0;
    private String mUpgradeDescription = "";
    /**
     * List position of the last tapped row. refreshSettingData uses it to know which row a
     * returning picker changed.
     */
    private int mCurSelectIndex = 0;

    /**
     * data
     */
    private MyCamera mCamera = null;
    private GlobalSetting mGlobalSetting = null;

    /**
     * Display strings for each option list. The matching m...Index fields index into them.
     */
    private String[] mListVideoBitrate= null;
    private String[] mListPreventFlash= null;
    private String[] mListTimeLapseShootMode=null;

    /**
     * Chosen in conditionInitData from the 50 or the 60 resource list by the prevent flash index,
     * so it is replaced whenever that index changes.
     */
    private String[] mListSportMode=null;
    private String[] mListCacheDir = null;
    private FirmwareUpgradeManager mFirmwareUpgradeManager = null;
    /**
     * Created once in addEventListener and kept, so deleteEventListener unregisters the same
     * instance.
     */
    private CameraMessenger.HeartbeatListener mHeartbeatListener = null;
    /**
     * Camera name, or the disconnected text when there is no camera. It is set by
     * getFirmwareUpdateBean and shown in the QOOCAM_CONNECTED row.
     */
    private String mCurCameraName = null;

    public SettingPresenter(Context context){
        mContext=context;
        // Builds all rows at once, so the row list exists before any other method is called.
        initData();
    }

    public void onResume(){
        // Get update remind status in case need show update icon on main activity.
        boolean isShowUpgradeIcon = CheckUpdate.getInstance(mContext).isUpgradeRemind();
        getView().changeSettingIcon(isShowUpgradeIcon);
    }

    /**
     * load option lists and build the setting items
     */
    private void initData(){
        mCamera = GlobalInfo.getInstance().getCurrentCamera();
        mGlobalSetting = GlobalSetting.getInstance();
        mListVideoBitrate = Util.getStringArray(R.array.array_video_bitrate);
        mListPreventFlash = Util.getStringArray(R.array.array_prevent_flash);
        mListTimeLapseShootMode = Util.getStringArray(R.array.array_timelapse_shoot_mode);
        // Cache location options in a fixed order: index 0 is internal storage and index 1 is the
        // SD card, matching mCacheModeIndex.
        mListCacheDir = new String[]{Util.getStringById(R.string.internal_storage),
                Util.getStringById(R.string.sd_storage)};
        // initItemIndex must run before initSettingItems, which reads every index and
        // mListSportMode when it builds the rows.
        initItemIndex();
        initSettingItems();
        addEventListener();
    }

    /**
     * init all the selectIndex
     */
    private void initItemIndex(){
        mVideoBitrateIndex=mGlobalSetting.getCurExportBitrateGrade();
        mPhotoTimerIndex=mGlobalSetting.getCurPhotoTimerIndex();
        mPreventFlashIndex=mGlobalSetting.getPerventFlashIndex();
        mTimeLapseShootModeIndex=mGlobalSetting.getCurTimeLapseShootMode();
        if(mCamera!=null){
            // Sport mode comes from the camera. With no current camera, the previous value (0 at
            // start) is kept.
            mSportModeIndex=mCamera.getSportMode();
        }
        mCacheModeIndex=mGlobalSetting.getCacheModeIndex();
        // This also runs on every refresh, so the sport mode list follows a changed prevent flash
        // index.
        conditionInitData();
    }

    /**
     * condition init data
     */
    private void conditionInitData(){
        // prevent flash index 1 selects the 60 Hz sport mode list
        if(mPreventFlashIndex==1){
            mListSportMode= Util.getStringArray(R.array.sport_mode_array_60);
        }else{
            mListSportMode= Util.getStringArray(R.array.sport_mode_array_50);
        }
    }

    private void initSettingItems(){
        // Rows 0 to 11 are always added in constant order, so each one's list position equals its
        // constant. CACHE_TORAGE is added only with an SD card. Without one, APP_VERSION sits at
        // position 12 and every later row is one lower than its constant. setSelected switches on
        // each row's ItemIndex, which is right either way.
        mListSettingItems=new ArrayList<>();
        // camera setting
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.camera_setting_title), "", CAMERA_SETTING_TITLE, 1));
        // prevent flash item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.prevent_flash), mListPreventFlash[mPreventFlashIndex], PREVENT_FLASH));
        // format sd item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_format_sd), "", FORMAT_SD));
        // timelapse video or photo item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_timelapse_mode),
                mListTimeLapseShootMode[mTimeLapseShootModeIndex], TIMELAPSE_VIDEO_OR_PHOTO));
        // sport mode item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_sport_mode), mListSportMode[mSportModeIndex], SPORT_MODE));
        // update camera firmware item
        mListSettingItems.add(getFirmwareUpdateBean());
        // connected camera name item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.qoocam_connected), mCurCameraName, QOOCAM_CONNECTED));
        // video setting title
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_video_setting), "", POST_PROCESSING_SETTINGS, 1));
        // bitrate setting item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.video_bitrate), mListVideoBitrate[mVideoBitrateIndex], VIDEO_BITRATE));
        // auto white balance item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_awb), AWB_SWITCH, 2, mGlobalSetting.isAWBSwitch()));
        // stablization setting item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_stablization), STABLIZATION_SWITCH, 2, mGlobalSetting.isStablizationSwitch()));
        // app settings title
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_app_settings), "", APP_SETTINGS_TITLE, 1));
        // cache storage item
        if(StorageUtil.sdCardExist(Util.getContext())){
            // Indexes mListCacheDir directly, so the stored cache index must be 0 or 1.
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.cache_dir), mListCacheDir[mCacheModeIndex],  CACHE_TORAGE));
        }
        // app version item
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_app_version), Util.getAppVersion(),  APP_VERSION));

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.watermark_switch), PLANE_WATERMARK_SWITCH, 2, mGlobalSetting.isPlaneWatermarkSwitch()));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.vr_watermark_switch), VR_WATERMARK_SWITCH, 2, mGlobalSetting.isVrWatermarkSwitch()));

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.clear_cache), "", CLEAR_CACHE));

        // Applies the connection state once the rows exist. It depends on the camera rows having
        // fixed positions.
        checkItemsStatus();
    }

    /**
     * When disconnected, this disables the camera rows through setQoocamDisConnected. When
     * connected, the format row is clickable only if the camera reports an SD card.
     */
    public void checkItemsStatus() {
        if (!CameraConnect.getInstance().isCameraConnected()) {
            setQoocamDisConnected();
        } else {
            mListSettingItems.get(FORMAT_SD).isCanClick = CameraMessenger.getInstance().isSDCard();
        }
        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }

    /**
     * Builds the firmware row. As side effects it sets mCurCameraName, mLatestVersion,
     * mUpgradeDescription and isCanUpgrade, so it must run before the QOOCAM_CONNECTED row is
     * built.
     */
    private ItemSettingBean getFirmwareUpdateBean(){
        // check camera version
        mCurCameraName=XemeApplication.mCamera.getName();
        String strCurVurCameraVersion;
        // A null name means no camera. Both the name and the version value show the disconnected
        // text, and upgrades are turned off.
        if(mCurCameraName==null){
            isCanUpgrade=false;
            mCurCameraName= Util.getStringById(R.string.qoocam_disconnected);
            strCurVurCameraVersion=mCurCameraName;
        }else{
            strCurVurCameraVersion=CameraFixedInfo.getInstance().getCameraVersion();
        }
        // is Can Upgrade
        if(isCanUpgrade&&mCurCameraName!=null){
            // Camera version
            int cameraVersion=0;
            try {
                // A version string that is not a plain integer counts as 0, so any positive
                // bundled version is treated as newer.
                cameraVersion=Integer.parseInt(strCurVurCameraVersion);
            }catch (NumberFormatException n){

            }
            // get latest version code
            mLatestVersion=Util.getLocalUpdateVersionCode();
            // get upgrade description
            mUpgradeDescription= FileManager.getInstance().getUpgradeInfo();
            // Example: camera version 105 against bundled 110 sets isCanUpgrade true, while 110
            // against 110 sets it false.
            if (cameraVersion < mLatestVersion) {
                isCanUpgrade = true;
            } else {
                isCanUpgrade = false;
            }
        }
        // update bean for adapter
        ItemSettingBean itemSettingBean=new ItemSettingBean(Util.getStringById(R.string.firmware_update), strCurVurCameraVersion, FIRMWARE_UPDATE);
        // An upgradeable row carries the upgrade mark. Otherwise the row is made unclickable, so
        // setSelected ignores it.
        if(isCanUpgrade){
            itemSettingBean.isCanUpgrade =true;
        }else{
            itemSettingBean.isCanClick=false;
        }
        return itemSettingBean;
    }

    public List<ItemSettingBean> getListSettingItems() {
        // Returns the live list, so the adapter sees in-place edits once notifyDataSetChanged is
        // called.
        return mListSettingItems;
    }

    /**
     * add event listener
     */
    public void addEventListener() {
        // The listener instance is created once and reused, so registering and unregistering
        // always use the same object.
        if (mHeartbeatListener == null) {
            mHeartbeatListener = new CameraMessenger.HeartbeatListener() {
                @Override
                public void disConnected() {

                }

                @Override
                public void received(String value) {

                }

                @Override
                public void onBatteryStatusChange(Boolean value) {

                }

                @Override
                public void onBatteryLeaveChange(int value) {

                }

                @Override
                public void onSDCardStatusChange(Boolean isInsert) {
                    // Posted to the UI thread because checkItemsStatus edits rows and redraws the
                    // view. Of all heartbeat events, only SD card insert or removal is acted on.
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkItemsStatus();
                        }
                    });
                }

                @Override
                public void onSDRemainChange(Float remain) {

                }
            };
        }
        CameraMessenger.getInstance().registerHeartbeatListener(mHeartbeatListener);
    }

    /**
     * delete event listener
     */
    private void deleteEventListener() {
        if (mHeartbeatListener != null) {
            // The reference is kept after unregistering, so a later addEventListener registers the
            // same instance again.
            CameraMessenger.getInstance().unRegisterHeartbeatListener(mHeartbeatListener);
        }
    }

    /**
     * mCurSelectIndex is the list position. The switches below use the row's ItemIndex, which
     * differs from the position for rows after the optional cache row.
     */
    public void setSelected(int index) {
        mCurSelectIndex=index;
        int itemIndex=mListSettingItems.get(mCurSelectIndex).ItemIndex;
        // Unclickable rows are ignored, except the connected camera row. setQoocamDisConnected
        // disables that row, yet a tap on it still reaches the camera list branch.
        if(!mListSettingItems.get(mCurSelectIndex).isCanClick&&itemIndex!=SettingPresenter.QOOCAM_CONNECTED){
            return ;
        }
        // showIndex
        int curShowIndex=0;
        String[] curShowItems=null;
        // init item and check disconnect
        switch (itemIndex) {
            case PREVENT_FLASH:
                curShowItems=mListPreventFlash;
                curShowIndex=mPreventFlashIndex;
                break;
            case TIMELAPSE_VIDEO_OR_PHOTO:
                curShowIndex=mTimeLapseShootModeIndex;
                curShowItems=mListTimeLapseShootMode;
                break;
            case SPORT_MODE:
                curShowItems=mListSportMode;
                curShowIndex=mSportModeIndex;
                break;
            case CACHE_TORAGE:
                curShowItems=mListCacheDir;
                curShowIndex=mCacheModeIndex;
                break;
            case VIDEO_BITRATE:
                curShowItems=mListVideoBitrate;
                curShowIndex=mVideoBitrateIndex;
                break;
            default:
                break;
        }
        // check disconnect
        switch (itemIndex){
            case SettingPresenter.PREVENT_FLASH:
            case SettingPresenter.TIMELAPSE_VIDEO_OR_PHOTO:
            case SettingPresenter.SPORT_MODE:
                if(!CameraConnect.getInstance().isCameraConnected()){
                    return ;
                }
            case SettingPresenter.VIDEO_BITRATE:
                getView().startCameraParamsSetingActivity(itemIndex,mListSettingItems.get(mCurSelectIndex).ItemName,curShowIndex, curShowItems);
                break;
            case AWB_SWITCH:
                // Each switch row flips its shown state, saves it in GlobalSetting, then redraws,
                // keeping the row and the stored setting in step.
                boolean awbSwitchState = !mListSettingItems.get(mCurSelectIndex).SwitchState;
                mGlobalSetting.setAWBSwitch(awbSwitchState);
                mListSettingItems.get(mCurSelectIndex).SwitchState = awbSwitchState;
                getView().notifyDataSetChanged();
                break;
            case STABLIZATION_SWITCH:
                boolean stablizationSwitchState = !mListSettingItems.get(mCurSelectIndex).SwitchState;
                mGlobalSetting.setStablizationSwitch(stablizationSwitchState);
                mListSettingItems.get(mCurSelectIndex).SwitchState = stablizationSwitchState;
                getView().notifyDataSetChanged();
                break;
            case PLANE_WATERMARK_SWITCH:
                boolean state = !mListSettingItems.get(mCurSelectIndex).SwitchState;
                mGlobalSetting.setPlaneWatermarkSwitch(state);
                mListSettingItems.get(mCurSelectIndex).SwitchState = state;
                getView().notifyDataSetChanged();
                break;
            case VR_WATERMARK_SWITCH:
                boolean vrState = !mListSettingItems.get(mCurSelectIndex).SwitchState;
                mGlobalSetting.setVrWatermarkSwitch(vrState);
                mListSettingItems.get(mCurSelectIndex).SwitchState = vrState;
                getView().notifyDataSetChanged();
                break;
            case CLEAR_CACHE:
                // The progress dialog opened here is closed by ClearCacheTask.onPostExecute.
                getView().showProgressDialog();
                new ClearCacheTask().execute();
                break;
            case CACHE_TORAGE:
                getView().startCameraParamsSetingActivity(itemIndex,mListSettingItems.get(mCurSelectIndex).ItemName,curShowIndex, curShowItems);
                break;
            case FORMAT_SD:
                if (!CameraConnect.getInstance().isCameraConnected()){
                    return;
                }
                getView().showchooseFormatSdDialog();
                break;
            case FIRMWARE_UPDATE:
                // isCanUpgrade is false after a disconnection or when the bundled version is not
                // newer, and then the tap does nothing.
                if(isCanUpgrade){
                    // when user click we can hide the notification.
                    CheckUpdate.getInstance(mContext).setUpgradeRemind(false);
                    // update the main view change update micon.
                    getView().changeSettingIcon(false);
                    if (mFirmwareUpgradeManager == null) {
                        // Created on the first upgrade tap and reused afterwards.
                        mFirmwareUpgradeManager = new FirmwareUpgradeManager(mContext, false);
                    }
                    mFirmwareUpgradeManager.showUpgradeFirmware(mLatestVersion, mUpgradeDescription);
                }
                break;
            case QOOCAM_CONNECTED:
                getView().setLossConnectDialogInvisible(false);
                CameraConnect.getInstance().disConnectCamera(true);
                getView().startCameraListActivity();
                break;
        }
    }

    /**
     * Runs when a picker returns. It re-reads every index from GlobalSetting and the camera, then
     * updates only the row at mCurSelectIndex.
     */
    private void refreshSettingData(){
        // This also reloads mListSportMode to match a possibly changed prevent flash index.
        initItemIndex();
        // refresh the change , such as prevent flash, video bitrate
        int itemIndex=mListSettingItems.get(mCurSelectIndex).ItemIndex;
        switch (itemIndex){
            case PREVENT_FLASH:
                if(mPreventFlashIndex>=0&&mPreventFlashIndex<mListPreventFlash.length){
                    mListSettingItems.get(mCurSelectIndex).ItemValue=mListPreventFlash[mPreventFlashIndex];
                    // change Setting stateValue due to sport mode
                    mListSettingItems.get(SPORT_MODE).ItemValue=mListSportMode[mSportModeIndex];
                }
                break;
            case SPORT_MODE:
                if(mSportModeIndex>=0&&mSportModeIndex<mListSportMode.length){
                    mListSettingItems.get(mCurSelectIndex).ItemValue=mListSportMode[mSportModeIndex];
                }
                break;
            case TIMELAPSE_VIDEO_OR_PHOTO:
                if(mTimeLapseShootModeIndex>=0&&mTimeLapseShootModeIndex<mListTimeLapseShootMode.length){
                    mListSettingItems.get(mCurSelectIndex).ItemValue=mListTimeLapseShootMode[mTimeLapseShootModeIndex];
                }
                break;
            case CACHE_TORAGE:
                // There is no range check here, so mCacheModeIndex must be 0 or 1.
                mListSettingItems.get(mCurSelectIndex).ItemValue = mListCacheDir[mCacheModeIndex];
                break;
            case VIDEO_BITRATE:
                if(mVideoBitrateIndex>=0&&mVideoBitrateIndex<mListVideoBitrate.length){
                    mListSettingItems.get(mCurSelectIndex).ItemValue=mListVideoBitrate[mVideoBitrateIndex];
                }
                break;
            default:
                break;
        }
        getView().notifyDataSetChanged();
    }

    /**
     * The view calls this after a parameter picker closes.
     */
    public void setCallbackParameter() {
        refreshSettingData();
    }

    /**
     * set camera connected state
     */
    public void setQoocamDisConnected() {
        // Uses constant positions, all below the optional cache row, so they match with or without
        // an SD card. It does not redraw; checkItemsStatus notifies the view afterwards.
        mListSettingItems.get(QOOCAM_CONNECTED).ItemValue=Util.getStringById(R.string.qoocam_disconnected);
        mListSettingItems.get(QOOCAM_CONNECTED).isCanClick=false;
        mListSettingItems.get(FIRMWARE_UPDATE).ItemValue = Util.getStringById(R.string.qoocam_disconnected);
        mListSettingItems.get(FIRMWARE_UPDATE).isCanUpgrade = false;
        mListSettingItems.get(FIRMWARE_UPDATE).isCanClick=false;
        mListSettingItems.get(PREVENT_FLASH).isCanClick = false;
        mListSettingItems.get(SPORT_MODE).isCanClick=false;
        // Clearing this flag also makes FIRMWARE_UPDATE taps do nothing in setSelected.
        isCanUpgrade = false;
        mListSettingItems.get(FORMAT_SD).isCanClick = false;
        mListSettingItems.get(TIMELAPSE_VIDEO_OR_PHOTO).isCanClick = false;
    }

    /**
     * Do on destory
     */
    public void onDestroy(){
        if (mCameraUpgradeUtil != null) {
            mCameraUpgradeUtil.disconnect();
        }
        // Unregisters the heartbeat listener, so SD card events stop reaching this presenter.
        deleteEventListener();
    }

    /**
     * The format call runs on a new thread. Its result is posted back to the UI thread, which
     * closes the wait dialog before showing the outcome.
     */
    public void formatSd() {
        getView().showWaitDialog(Util.getStringById(R.string.str_formating));
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean bSuccess = false;
                String strMessage;

                if(CameraAction.getInstance().formatStorage()) {
                    bSuccess = true;
                    strMessage = Util.getStringById(R.string.str_format_success);
                } else {
                    strMessage = Util.getStringById(R.string.str_format_fail);
                }
                // Copied into final locals so the inner Runnable can capture them.
                final boolean finalBSuccess = bSuccess;
                final String finalStrMessage = strMessage;
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().dismissWaitDialog();
                        getView().showFormatState(finalBSuccess, finalStrMessage);
                    }
                });
            }
        }).start();
    }




    /**
     * A non-static inner class, so its callbacks can reach getView(). Progress from
     * FileUtils.clearCache goes through publishProgress, which AsyncTask delivers to
     * onProgressUpdate on the UI thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Float, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            FileUtils.clearCache(new FileUtils.IClearCacheListener() {
                @Override
                public void onProgress(float progress) {
                    LogU.d("ClearCacheTask onProgress "+progress);
                    publishProgress(progress);
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            LogU.d("ClearCacheTask onProgressUpdate "+values[0]);
            // values[0] is the single progress value published on each call.
            getView().clearCacheProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the dialog opened for CLEAR_CACHE in setSelected, once clearCache has
            // returned.
            getView().dismissProgressDialog();
        }
    }
}
