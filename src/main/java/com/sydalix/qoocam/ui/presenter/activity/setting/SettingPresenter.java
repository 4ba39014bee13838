/*
 * Builds the ordered rows of a settings screen and turns a tap on a row into an action on the view
 * or a change to a stored switch. Rows are chosen by camera connection, by the feature keys the
 * connected camera supports and by the equipment type in GlobalSetting. The view reads the same
 * list object through getListSettingItems, so every change is made in place and then announced
 * with notifyDataSetChanged. A camera event callback, registered while a camera is connected,
 * rebuilds the list or strips its camera rows, and checkItemsStatus sets whether the SD format row
 * can be tapped from the camera's state. Firmware upgrades either use a package already on the
 * phone, or, for camera type 261 with network, go through checkFirmwareUpdate,
 * detectAvailablePackage and downloadfirmware first.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.GetInfo;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.APConnectManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.update.UpdateManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.connect.FirmwareUpgradeManagerNew;
import com.sydalix.qoocam.ui.presenter.callback.SettingCallBack;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingPresenter extends BasePresenter<SettingCallBack> {

    /**
     * These constants are row ids stored in ItemSettingBean.mItemIndex, not list positions. A
     * row's position depends on which rows initSettingItems added, so code looks rows up by id
     * with getSelectPositonByOption or a loop, and setSelected switches on the id.
     */
    public static final int CAMERA_SETTING_TITLE = 0;
    public static final int FIRMWARE_UPDATE = 1;//固件更新
    public static final int QOOCAM_CONNECTED = 2;//连接QooCam的选项
    public static final int IMAGE_SETTINGS = 3;//照片设置
    public static final int LOW_POWER_SET = 4;//低功耗设置
    public static final int LIVE_SET = 5;//直播设置
    public static final int FORMAT_SD = 6;//格式化SD卡
    public static final int POST_PROCESSING_SETTINGS = 7;//后期编辑设置

    public static final int HDR_SYNTHESIS_SWITCH = 8;//HDR在线合成开关

    public static final int VIDEO_SET = 9;//视频设置
    public static final int BOTTOM_LOGO = 10;//底部logo开关设置


    public static final int APP_SETTINGS_TITLE = 11;//应用设置
    public static final int GENERAL_SET = 12;//通用设置
    public static final int PRIVACY_SERVICE = 13;//隐私服务
    public static final int CLEAR_CACHE = 14;//清除缓存
    public static final int APP_VERSION = 15;//APP版本号
    public static final int ABOUT_KANDAO = 16;//关于Kandao
    public static final int REMOTE_CONTROL = 17;//遥控点设置
    public static final int AWB_SWITCH = 18;//AWB

    public static final int WIFI_CONNECTED = 19;//WIFI连接
    public static final int THIRD_PARTY_ACCOUNT = 20;//第三方账号
    public static final int KANDAO_ACCOUNT = 21;//登录账号
    public static final int TEMPERATURE = 22;//温度
    public static final int ANTI_SHAKE = 23;//防抖动
    public static final int WATERMARK_OR_BORDER = 24;//水印、边框选择

    public static final int CALIBRATION = 25;//校准


    private Context mContext = null;
    /**是否可以升级*/
    private boolean isCanUpgrade = false;
    /**列表部分数据*/
    private List<ItemSettingBean> mListSettingItems = null;
    /**
     * Local firmware version code, filled by getFirmwareUpdateBean and handed to the upgrade
     * dialog in updateFirmware together with mUpgradeDescription.
     */
    private int mLatestVersion = 0;
    private String mUpgradeDescription = "";
    /**
     * List position of the last tapped row; the cases in setSelected read the row back through it.
     */
    private int mCurSelectIndex = 0;
    private FirmwareUpgradeManagerNew mFirmwareUpgradeManagerNew = null;
    private CameraManager mCameraManager = null;
    private String mCurCameraName = null;
    private GlobalSetting mGlobalSetting = null;
    /**
     * Starts as an empty object so getFirmwareUpdateBean can read its fields before the camera has
     * reported; it is replaced only by non-null device info.
     */
    private DeviceInfoItem mDeviceInfoItem = new DeviceInfoItem();
    private boolean hasSD = false;

    /**
     * Ids that setQoocamDisConnected removes when the camera goes away. Rows added for other ids,
     * such as TEMPERATURE, CALIBRATION or REMOTE_CONTROL, are not touched by that removal.
     */
    private int[] mListCameraOptions = {CAMERA_SETTING_TITLE, WIFI_CONNECTED, FORMAT_SD,
            FIRMWARE_UPDATE, QOOCAM_CONNECTED, IMAGE_SETTINGS, LOW_POWER_SET, LIVE_SET};
    private CheckUpdateNew mCheckUpdate = null;
    private UpdateManager mUpdateManager = null;
    public boolean isAutoCheckUpdate = true;
    /**
     * Set false when downloadfirmware starts and true in its completion callback; cancelDownload
     * reads it to decide whether a download is still running.
     */
    private boolean mDownloadComplete;

    /**
     * initData runs here, so the row list exists as soon as the presenter is built, before the
     * view first asks for it.
     */
    public SettingPresenter(Context context) {
        mContext = context;
        initData();
    }

    public void onResume() {
        // The reminder flag drives the settings icon badge; the temperature query then refreshes
        // the temperature and stabilisation rows when its reply arrives.
        boolean isUpgradeRemind = CheckUpdateNew.getInstance().isUpgradeRemind();
        getView().changeSettingIcon(isUpgradeRemind);
        queryTemperature();
    }

    private void initData() {
        //相机已连接时获取设备信息并注册事件回调
        mCameraManager = CameraManager.getInstance();
        mGlobalSetting = GlobalSetting.getInstance();
        // The event callback is registered only while a camera is connected, and onDestroy
        // unregisters it under the same check.
        if (mCameraManager.checkCameraConnect()) {
            DeviceInfoItem deviceInfoItem = mCameraManager.getCamera().getInfo();
            if (deviceInfoItem != null) {
                mDeviceInfoItem = deviceInfoItem;
            }
            mCameraManager.registerCameraEventCallBack(mCameraEventCallBack);
        }
        initCameraItemData();//初始化设置的item
    }

    /**
     * 初始化 相机item 的数据
     */
    private void initCameraItemData() {
        initSettingItems();
    }

    private void queryTemperature() {
        // Asks the camera for option 4417. Result code 0 means success; the reply's value becomes
        // the temperature row text, and the stored stabilisation choice is read again so both rows
        // change in one notify.
        CameraManager.getInstance().getCamera().getOptionValue(new ICommandCallBack() {

            @Override
            public void onResult(int i, float v, Object o) {
                if (i == 0) {
                    GetInfo getInfo = (GetInfo) o;
                    updateListData(showTemperature(getInfo.value), TEMPERATURE, updateAntiShake(), ANTI_SHAKE);
                }
            }
        }, 4417);
    }

    private String showTemperature(String value) {
        // Maps "Boost" and "Standard" to their labels; any other value yields an empty string, so
        // the temperature row shows blank text.
        String mTemperature = "";
        if (value.equals("Boost")) {
            mTemperature = Util.getStringById(R.string.temp_high);
        } else if (value.equals("Standard")) {
            mTemperature = Util.getStringById(R.string.standard);
        }
        return mTemperature;
    }

    /**
     * Codes 22 and 24 strip the camera items and tell the view. Codes 16 and 17 recheck SD and
     * HDMI state on the UI thread. Code 21 reloads device info and rebuilds the whole list. The
     * list that the screen's adapter shows changes on the UI thread, before the view hears of it.
     */
    private ICameraEventCallBack mCameraEventCallBack = (int i, Object o) -> {
        switch (i) {
            case 22:
            case 24:
                ThreadUtils.runOnUiThread(this::setQoocamDisConnected);
                if (getView() != null){
                    getView().disConnectedCamera();//通知Activty 相机断开连接
                }
                break;
            case 16:
            case 17:
                ThreadUtils.postOnUiThread(() -> {
                    checkItemsStatus();
                });
                break;
            case 21:
                // Device info is read again before the rebuild so getFirmwareUpdateBean sees the
                // camera's current firmware version and code.
                DeviceInfoItem deviceInfoItem = mCameraManager.getCamera().getInfo();
                if (deviceInfoItem != null) {
                    mDeviceInfoItem = deviceInfoItem;
                }
                ThreadUtils.runOnUiThread(this::initCameraItemData);
                if (getView() != null) {
                    getView().notifyDataSetChanged();
                }
                break;
        }
    };

    private String updateAntiShake() {
        // The two arrays are parallel: the name at position i labels the value at position i. The
        // stored "select_antishake" value is matched against the values and the first match's name
        // is returned; with no match, such as an unset or unknown value, the first name is shown.
        // Example: a stored value equal to value[2] returns name[2].
        String[] mAntiShakeName = Util.getStringArray(R.array.ego_anti_shake);
        String[] mAntiShakeValue = Util.getStringArray(R.array.ego_anti_shake_value);
        String mShowString = mAntiShakeName[0];
        String value = SettingSharedPreferences.getStringContent("select_antishake");
        for (int i = 0; i < mAntiShakeValue.length; i++) {
            if (value.equals(mAntiShakeValue[i])) {
                return mAntiShakeName[i];
            }
        }
        return mShowString;
    }

    private void updateListData(String mTemperature, int index, String value, int valueIndex) {
        // Rows are found by id, so a row that was never added, for example TEMPERATURE on an
        // equipment type other than 3, is skipped without error. The view is notified once after
        // both rows are written.
        for (int i = 0; i < mListSettingItems.size(); i++) {
            if (mListSettingItems.get(i).mItemIndex == index) {
                mListSettingItems.get(i).mChildListData = new String[]{mTemperature};
            }else if (mListSettingItems.get(i).mItemIndex == valueIndex){
                mListSettingItems.get(i).mChildListData = new String[]{value};
            }
        }
        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }

    /**
     * 初始化 设置的item
     */
    private void initSettingItems() {
        // The same list object is cleared and refilled rather than replaced, so anyone holding the
        // reference from getListSettingItems sees the rebuilt rows.
        if (mListSettingItems != null) {
            mListSettingItems.clear();
        } else {
            mListSettingItems = new ArrayList<>();
        }
        //账户
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.login_or_register), null,
                0, KANDAO_ACCOUNT, ItemSettingBean.ACCOUNT_STYLE));
        // 要判断一开始进入就没有相机连接的情况
        if (CameraManager.getInstance().checkCameraConnect()) {
            // Camera rows come in a fixed order: the section title, the connected-camera row, the
            // firmware row, and then the optional rows for each supported feature key.
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.camera_setting_title), null,
                    0, CAMERA_SETTING_TITLE, ItemSettingBean.TITLE_STYLE));
            // getCameraName must run first because the connected-camera row takes its subtitle
            // from mCurCameraName.
            getCameraName();
            ItemSettingBean connectedBean = new ItemSettingBean(Util.getStringById(R.string.qoocam_connected), new
                    String[]{mCurCameraName}, 0, QOOCAM_CONNECTED);
            // For camera type 260 the connected row cannot be tapped; setSelected still lets
            // QOOCAM_CONNECTED through, but it opens no dialog for that type.
            if (CameraManager.getInstance().getCameraType() == 260) {
                connectedBean.isCanClick = false;
            }
            mListSettingItems.add(connectedBean);
            // 固件更新条目
            mListSettingItems.add(getFirmwareUpdateBean());
            // Each optional row below is added only when GlobalCameraParameter reports the
            // matching key as supported by the connected camera.
            if (GlobalCameraParameter.getInstance().checkSupportByKey("key_sta_mode")) {
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_wifi_connect), null,
                        0, WIFI_CONNECTED));
            }
            if (GlobalCameraParameter.getInstance().checkSupportByKey("image_settings")) {
                //相片设置条目
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_phloto_set), null,
                        0, IMAGE_SETTINGS));
            }
            if (GlobalCameraParameter.getInstance().checkSupportByKey("Synchronize_camera_parameters")) {
                //低功耗模式
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_lowpower_set), null,
                        0, LOW_POWER_SET));
            }
            if (GlobalCameraParameter.getInstance().checkSupportByKey("key_live_set")) {
                //直播设置
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_live_set), null,
                        0, LIVE_SET));
            }
            //格式化SD卡
            if (GlobalCameraParameter.getInstance().checkSupportByKey("has_sdcard")) {
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_format_sd), null,
                        0, FORMAT_SD));
            }
            // Equipment type 3 gets a temperature row, plus a calibration row when the camera's
            // device info reports hasCalibration.
            if (mGlobalSetting.getCommonEquipmentType() == 3) {
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.auto_stop_rec_temp), null,
                        0, TEMPERATURE));
                ICamera camera = CameraManager.getInstance().getCamera();
                if (camera != null) {
                    DeviceInfoItem deviceInfoItem = camera.getInfo();
                    if (deviceInfoItem != null) {
                        if (deviceInfoItem.hasCalibration) {
                            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.calibration), null,
                                    0, CALIBRATION));
                        }
                    }
                }
            }
        }

        // 设备类型为1时显示遥控点设置
        if (mGlobalSetting.getCommonEquipmentType() == 1) {
            // For equipment type 1 the remote-control row needs a camera section title above it;
            // when a camera is connected that title was already added, so it is added here only
            // when none is connected.
            if (!CameraManager.getInstance().checkCameraConnect()) {
                mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.camera_setting_title), null,
                        0, CAMERA_SETTING_TITLE, ItemSettingBean.TITLE_STYLE));
            }
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_remote_control), null,
                    0, REMOTE_CONTROL));
        }
        //后期编辑
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_video_setting), null,
                0, POST_PROCESSING_SETTINGS, ItemSettingBean.TITLE_STYLE));
        // The stabilisation row's subtitle is the label of the stored choice, resolved by
        // updateAntiShake.
        if (mGlobalSetting.getCommonEquipmentType() == 3) {
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_stablization), new
                    String[]{updateAntiShake()}, 0, ANTI_SHAKE));
        }
        //水印、边框开关
        boolean isEnable = SettingSharedPreferences.readPlaneWatermarkSwitch();
        // Switch rows use the constructor without a subtitle; the initial on or off state comes
        // from storage, so the list shows the saved value when it is built.
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.watermark_switch),
                WATERMARK_OR_BORDER, ItemSettingBean.SWITCH_STYLE,
                isEnable));
        //HDR开关
        if (mGlobalSetting.getCommonEquipmentType() == 1) {
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.hdr_online_synthesiz),
                    HDR_SYNTHESIS_SWITCH, ItemSettingBean.SWITCH_STYLE, mGlobalSetting.isHdrSynthesisSwitch()));
        }
        //关于自动白平衡开关。非球相机需要
        if (mGlobalSetting.getCommonEquipmentType() != 3) {
            // Equipment types other than 3 get the AWB switch and the video settings row.
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_awb),
                    AWB_SWITCH, ItemSettingBean.SWITCH_STYLE, mGlobalSetting.isAWBSwitch()));
            //视频设置
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_video_set), null, 0, VIDEO_SET));
        }

        if (mGlobalSetting.getCommonEquipmentType() == 1) {
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.vr_watermark_switch), null,
                    0, BOTTOM_LOGO));//底部logo开关设置
        }

        //应用设置条目
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_app_settings), null,
                0, APP_SETTINGS_TITLE, ItemSettingBean.TITLE_STYLE));
        //通用设置
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_general_set), null,
                0, GENERAL_SET));
        //隐私服务
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_privacy_service), null,
                0, PRIVACY_SERVICE));
        //第三方账号
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_third_party_accounts), null,
                0, THIRD_PARTY_ACCOUNT));
        //清除缓存
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.clear_cache), null,
                0, CLEAR_CACHE));
        //APP版本号条目
        ItemSettingBean versionBean = new ItemSettingBean(Util.getStringById(R.string.str_app_version), new String[]{Util
                .getAppVersion()}, 0, APP_VERSION);
        // Taps on the version row are ignored because setSelected acts only on clickable rows,
        // apart from QOOCAM_CONNECTED.
        versionBean.isCanClick = false;
        mListSettingItems.add(versionBean);
        //关于Kandao
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_about_kandao), null,
                0, ABOUT_KANDAO));

        // Applies the camera's SD and HDMI state to the new rows and notifies the view.
        checkItemsStatus();
    }

    /**
     * h获取当前相机的状态
     * 1.是否插入了SD卡？
     * 2.是否接入HDMI输入?
     */
    public void checkItemsStatus() {
        // With no camera, or with HDMI input reported, the camera rows are stripped. Otherwise the
        // SD format row can be tapped exactly when a card is present. A null state leaves the rows
        // as they are. The view is notified in every case.
        if (!mCameraManager.checkCameraConnect()) {
            setQoocamDisConnected();
        } else {
            StateItem item = mCameraManager.getCamera().getState(null);
            if (item != null && item.mHdmiIn) {
                setQoocamDisConnected();
            } else {// 没有SD卡、或者没有工作状态则格式化SD卡无法选择
                if (item != null) {
                    Log.d("lzh", mListSettingItems.get(6).mItemName);
                    changeFormatSDClick(item.existSDCard);
                }
            }
        }
        if (getView() != null) {
            getView().notifyDataSetChanged();
        }
    }

    private void changeFormatSDClick(boolean isCan) {
        // The row is matched by id, because its position changes with the equipment type and the
        // supported features.
        for (int i = 0; i < mListSettingItems.size(); i++) {
            if (mListSettingItems.get(i).mItemIndex == FORMAT_SD) {
                mListSettingItems.get(i).isCanClick = isCan;
            }
        }
    }

    /**
     * 获取相机名
     */
    private void getCameraName() {
        // Falls back to the disconnected label when no camera is connected.
        mCurCameraName = mCameraManager.checkCameraConnect() ? mCameraManager.getCamera().getName() :
                Util.getStringById(R.string.qoocam_disconnected);
    }

    /**
     * 生成固件更新条目，并判断是否可以升级
     */
    private ItemSettingBean getFirmwareUpdateBean() {
        String firmwareVersion;
        // The row's subtitle is the firmware version when connected and the camera name otherwise.
        // An upgrade is offered when the local package's code is higher than the device's code;
        // for equipment type 3 a higher code on the server also counts. Example: device 100, local
        // 0, server 120 offers an upgrade on type 3 but not on other types. A row with no upgrade
        // cannot be tapped.
        if (!mCameraManager.checkCameraConnect()) {
            isCanUpgrade = false;
            firmwareVersion = mCurCameraName;
        } else {
            isCanUpgrade = true;
            firmwareVersion = mDeviceInfoItem.firmwareVersion;
        }
        if (isCanUpgrade) {//固件小于最新版本，可以升级
            int ldeviceVersionCode = mDeviceInfoItem.firmwareVersionCode;
            // These values are kept in fields because updateFirmware passes them to the upgrade
            // dialog later.
            mLatestVersion = CheckUpdateNew.getInstance().getLocalFirmwareVersionCode();
            mUpgradeDescription = CheckUpdateNew.getInstance().getLocalUpgradeInfo();
            CheckUpdateNew.getInstance().getMinFirmwareVersion();
            LogU.d("mLatestVersion " + mLatestVersion + " LocalVersion= " + ldeviceVersionCode);
            if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
                isCanUpgrade = CheckUpdateNew.getInstance().getSeviceUpdateCode() > ldeviceVersionCode || mLatestVersion > ldeviceVersionCode;
            } else {
                isCanUpgrade = mLatestVersion > ldeviceVersionCode;
            }

        }
        ItemSettingBean itemSettingBean = new ItemSettingBean(Util.getStringById(R.string.firmware_update), new
                String[]{firmwareVersion}, 0, FIRMWARE_UPDATE);
        // isCanUpgrade also stays in the field, and setSelected checks it before calling
        // updateFirmware.
        if (isCanUpgrade) {
            itemSettingBean.isCanUpgrade = true;
        } else {
            itemSettingBean.isCanClick = false;
        }
        return itemSettingBean;
    }

    /**
     * 获取设置item数据
     */
    public List<ItemSettingBean> getListSettingItems() {
        return mListSettingItems;
    }


    /**
     * 进入开始固件更新
     */

    public void updateFirmware() {
        // Clears the upgrade reminder and the badge before opening the dialog. The upgrade manager
        // is created once, with the local firmware path, and reused on later calls.
        CheckUpdateNew.getInstance().setUpdateReminded(false);
        getView().changeSettingIcon(false);
        if (mFirmwareUpgradeManagerNew == null) {
            mFirmwareUpgradeManagerNew = new FirmwareUpgradeManagerNew(mContext, CheckUpdateNew.getInstance().getFirmwareLocalpath(), false);
        }
        boolean isPreScaned = false;

        StateItem state = mCameraManager.getCamera().getState(null);
        // Only camera type 261 passes its battery, SD capacity and shooting state to the upgrade
        // manager; isPreScaned is always false here.
        if (CameraManager.getInstance().getCameraType() == 261) {
            mFirmwareUpgradeManagerNew.setParameter(CameraManager.getInstance().getCameraType() == 261, state.hasEnoughBattery(), hasEnoughCapacity(state), isPreScaned, state.batteryPresent, state.isShooting);
        }
        mFirmwareUpgradeManagerNew.showUpgradeFirmware(mLatestVersion, mUpgradeDescription);
    }

    /**
     * item被选中的监听
     *
     * @param selected
     */
    public void setSelected(int selected) {
        // selected is a list position, not a row id. Rows that cannot be tapped do nothing, except
        // QOOCAM_CONNECTED, which always reaches its case.
        mCurSelectIndex = selected;
        LogU.d(mCurSelectIndex);
        int optionValue = mListSettingItems.get(selected).mItemIndex;
        if (mListSettingItems.get(selected).isCanClick || optionValue == QOOCAM_CONNECTED) {
            switch (optionValue) {
                case FIRMWARE_UPDATE:
                    // For camera type 261 with network an online check is started instead of the
                    // dialog; without network the local package is used only if
                    // getFirmwareUpdateBean found it newer. The return skips the generic upgrade
                    // path below.
                    if (CameraManager.getInstance().getCameraType() == 261) {
                        if (NetworkUtil.isNetworkAvailable(mContext)) {
                            checkFirmwareUpdate();
                        } else {
                            if (isCanUpgrade) {
                                updateFirmware();
                            }
                        }
                        return;
                    }
                    if (isCanUpgrade) {
                        updateFirmware();
                    }
                    break;
                case QOOCAM_CONNECTED:
                    if (!(CameraManager.getInstance().getCameraType() == 260)) {
                        getView().showDisconnectDialog();
                    }
                    break;
                case POST_PROCESSING_SETTINGS://后期编辑
                case APP_SETTINGS_TITLE://应用设置
                    break;
                case FORMAT_SD://格式化SD卡
                    // On equipment type 1 the SD row opens a second-level settings page; other
                    // types show the format confirmation, and only while a camera is connected.
                    if (mGlobalSetting.getCommonEquipmentType() == 1) {
                        getView().startSecondParamsSettingActivity(optionValue, mListSettingItems.get(mCurSelectIndex).mItemName);
                        break;
                    }
                    if (mCameraManager.checkCameraConnect()) {
                        getView().showChooseFormatSdDialog();
                    }
                    break;
                case REMOTE_CONTROL://遥控点设置
                    if (getView() != null) {
                        getView().startRemoteControlSetting();
                    }
                    break;
                case LOW_POWER_SET://低功耗设置
                case WIFI_CONNECTED:
                case LIVE_SET://直播设置
                case IMAGE_SETTINGS://图片设置
                case GENERAL_SET://通用设置
                case VIDEO_SET:
                case BOTTOM_LOGO:
                case PRIVACY_SERVICE://隐私服务
                // Any id without its own case, including ids added later, opens the second-level
                // settings page with the row's name.
                default:
                    getView().startSecondParamsSettingActivity(optionValue, mListSettingItems.get(mCurSelectIndex)
                            .mItemName);
                    break;
                case ABOUT_KANDAO://关于Kandao
                    getView().startAboutKandaoActivity();
                    break;
                case AWB_SWITCH:
                    // Switch rows follow one pattern: flip the row's state, save it, then notify.
                    // AWB and HDR are saved in GlobalSetting, while the watermark switch is saved
                    // in SettingSharedPreferences.
                    boolean state = !mListSettingItems.get(mCurSelectIndex).mSwitchState;
                    mGlobalSetting.setAWBSwitch(state);
                    mListSettingItems.get(mCurSelectIndex).mSwitchState = state;
                    getView().notifyDataSetChanged();
                    break;
                case CAMERA_SETTING_TITLE://相机设置标
                    break;
                case HDR_SYNTHESIS_SWITCH://HDR在线合成是否开启
                    boolean switchEnable = !mListSettingItems.get(mCurSelectIndex).mSwitchState;
                    mGlobalSetting.setHdrSynthesisSwitch(switchEnable);
                    mListSettingItems.get(mCurSelectIndex).mSwitchState = switchEnable;
                    getView().notifyDataSetChanged();
                    break;
                case CLEAR_CACHE://清除缓存
                    // The progress dialog is shown before the task starts and is dismissed in the
                    // task's onPostExecute.
                    getView().showProgressDialog();
                    new ClearCacheTask().execute();
                    break;
                case KANDAO_ACCOUNT:
                    getView().startLoginKandaoAccountActivity();
                    break;
                case THIRD_PARTY_ACCOUNT:
                    getView().startThirdPartyAccountsActivity();
                    break;
                case TEMPERATURE:
                    getView().startTemperatureActivity();
                    break;
                case ANTI_SHAKE:
                    getView().startAntiShakeActivity();
                    break;
                case WATERMARK_OR_BORDER:
                    boolean enable = !mListSettingItems.get(mCurSelectIndex).mSwitchState;
                    SettingSharedPreferences.savePlaneWatermarkSwitch(enable);
                    mListSettingItems.get(mCurSelectIndex).mSwitchState = enable;
                    getView().notifyDataSetChanged();
                    break;
                case CALIBRATION:
                    getView().startCalibrationActivity();
                    break;
            }
        }
    }

    /**
     * 弹出框点击确定按钮回调
     */
    public void disconnectCamera() {
        // The camera-change flag is set before any disconnect. Camera type 256 is not
        // disconnected, and in every case the camera list page is opened.
        getView().setLossConnectDialogInvisible(false);
        //判断当前相机的状态
        APConnectManager.getInstance().setNeedChangeCamera(true);
        if (mCameraManager.checkCameraConnect() && mCameraManager.getCameraType() != 256) {
            //如果实际存在相机则disconnect相机，如果不存在直接进入相机列表页面，等待底层上报message
            mCameraManager.getCamera().disConnect();
        }
        //启动列表页面
        getView().startCameraListActivity();
    }

    private boolean hasEnoughCapacity(StateItem item) {
        // Compares the SD card's remaining capacity with the size of the local firmware package
        // file; a larger remaining capacity counts as enough.
        Long length = FileUtils.getLength(new File(CheckUpdateNew.getInstance().getFirmwareLocalpath()));
        return item.sdcardRemainCapacity > length;
    }

    /**
     * 获取对应item
     *
     * @param optionValue
     * @return
     */
    private int getSelectPositonByOption(int optionValue) {
        // Returns the first position whose row id matches, or -1 when no row has that id.
        for (int index = 0; index < mListSettingItems.size(); index++) {
            if (mListSettingItems.get(index).mItemIndex == optionValue) {
                return index;
            }
        }
        return -1;
    }

    /**
     * qoocam已经断开连接，去掉相机相关的item：
     * CAMERA_SETTING_TITLE、WIFI_CONNECTED、FORMAT_SD、FIRMWARE_UPDATE、
     * QOOCAM_CONNECTED、IMAGE_SETTINGS、LOW_POWER_SET、LIVE_SET
     */
    public void setQoocamDisConnected() {
        // Each id is looked up again just before its removal, because every removal shifts the
        // positions of later rows. Ids that are not present are skipped, so a second call removes
        // nothing more.
        for (int i = 0; i < mListCameraOptions.length; i++) {
            // Equipment type 1 keeps the camera section title, which also heads the remote-control
            // row.
            if (mGlobalSetting.getCommonEquipmentType() == 1) {
                if (mListCameraOptions[i] == CAMERA_SETTING_TITLE)
                    continue;
            }
            int selectedPosition = getSelectPositonByOption(mListCameraOptions[i]);
            if (selectedPosition >= 0) {
                if (mListSettingItems != null) {
                    mListSettingItems.remove(selectedPosition);
                }
            }
        }
    }

    public void onDestroy() {
        // Mirrors the condition used when the callback was registered in initData.
        if (mCameraManager.checkCameraConnect()) {
            mCameraManager.unregisterCameraEventCallBack(mCameraEventCallBack);
        }
    }

    /**
     * Runs the cache clearing off the UI thread. AsyncTask delivers publishProgress values to
     * onProgressUpdate, and the end of the work to onPostExecute, on the UI thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Float, Void> {

        /**
         * Each progress value from clearCache is logged and forwarded through publishProgress.
         */
        @Override
        protected Void doInBackground(Void... params) {
            com.sydalix.qoocam.model.media.manage.FileUtils.clearCache(progress -> {
                LogU.d("ClearCacheTask onProgress " + progress);
                publishProgress(progress);
            });
            return null;
        }

        /**
         * Passes the latest progress value to the view's progress display.
         */
        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            LogU.d("ClearCacheTask onProgressUpdate " + values[0]);
            getView().clearCacheProgress(values[0]);
        }

        /**
         * Closes the dialog that setSelected opened for CLEAR_CACHE.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            getView().dismissProgressDialog();
        }
    }

    /**
     * 格式化sd卡
     */
    public void formatSd() {
        // Any code of 0 or more counts as success. The result is copied into final locals because
        // isSuccess and result are reassigned, and the lambda can only capture effectively final
        // values. The view is updated on the UI thread.
        getView().showWaitDialog(Util.getStringById(R.string.str_formating));
        mCameraManager.getCamera().formatStorage("sdcard", (code, v, o) -> {
            boolean isSuccess = false;
            String result = Util.getStringById(R.string.str_format_fail);
            if (code >= 0) {
                result = Util.getStringById(R.string.str_format_success);
                isSuccess = true;
            }
            final boolean success = isSuccess;
            final String value = result;
            ThreadUtils.runOnUiThread(() -> {
                getView().dismissWaitDialog();
                getView().showFormatState(success, value);
            });
        });
    }

    private void checkFirmwareUpdate() {
        // mCheckUpdate is assigned only here, so detectAvailablePackage and downloadfirmware,
        // which read it, rely on this having run first.
        if (mCheckUpdate == null) {
            mCheckUpdate = CheckUpdateNew.getInstance();
        }
        mCheckUpdate.checkFirmwareAvailable();
    }

    public void detectAvailablePackage() {
        // When the local package code equals the server code, the local package is installed
        // directly. Otherwise the download dialog appears only when the update state flag is set,
        // showing the server code, the camera's code, the description and the version name.
        if (mCheckUpdate.getLocalFirmwareVersionCode() == mCheckUpdate.getSeviceUpdateCode()) {
            // 本地已有最新固件包
            updateFirmware();
        } else {
            Log.d("lzh", "detectAvailablePackage" + mCheckUpdate.isFirmwareUpdateState());
            // 如果有可用的安装包就展示下载对话框
            if (mCheckUpdate.isFirmwareUpdateState()) {
                getView().showDownloadFirmware(mCheckUpdate.getSeviceUpdateCode(),
                        CameraManager.getInstance().getCamera().getFirmwareVersionCode(),
                        mCheckUpdate.getDescription(), mCheckUpdate.getVersionName());
            }
        }
    }

    /**
     * 点击下载固件按钮
     */
    public void downloadfirmware() {
        // The completion flag is reset first so cancelDownload treats this download as running.
        // The manager is created once and reused.
        mDownloadComplete = false;
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(mContext);
        }
        mUpdateManager.setCurUpdateMode(2);
        mUpdateManager.setCallBack(new UpdateManager.updateCallBack() {
            @Override
            public void updatePrograss(int prograss) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().showDownloadFirmwareProgress(prograss);
                    }
                });
            }

            @Override
            public void updatecomplete() {
                //保存下载的固件信息
                mCheckUpdate.saveBurn();
                // The downloaded package's details are saved before the flag is set and before the
                // view is told the download finished.
                mCheckUpdate.saveMinFirmwareVersion();
                mCheckUpdate.savefirmwareInfo();
                mDownloadComplete = true;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().showDownloadFirmwareFinish(mCheckUpdate
                                .getSeviceUpdateCode());
                    }
                });
            }

            @Override
            public void updateFailure(String msg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().showDownloadFirmwareFailed();
                    }
                });
            }
        });
        mUpdateManager.setCurUpdateMode(3);
        mUpdateManager.setDownLoadUrl(mCheckUpdate.getDownloadUrl());
        if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
            // For equipment type 3 the server file name is the URL's last path segment:
            // "a/b/fw.bin" gives "fw.bin", and a URL without "/" gives the whole string, because
            // lastIndexOf returns -1.
            CheckUpdateNew.getInstance().setServerFileName(mCheckUpdate.getDownloadUrl().substring
                    (mCheckUpdate.getDownloadUrl().lastIndexOf("/") + 1));
        }
        mUpdateManager.downloadFile(mCheckUpdate.getFirmwareSavePath());
    }

    public boolean isForceUpdate() {
        // True when the camera's firmware code is below 11603: for example 11602 gives true and
        // 11603 gives false.
        return CameraManager.getInstance().getCamera().getFirmwareVersionCode() < 11603;
    }

    public void cancelDownload() {
        LogU.d(" mDownloadComplete " + mDownloadComplete);
        // After the download completes nothing is done; before that, the camera is disconnected
        // and then the download is stopped.
        if (!mDownloadComplete) {
            CameraManager.getInstance().getCamera().disConnect();//断开相机
            mUpdateManager.stopDownLoad();
        }
    }
}
