/*
 * Shows the camera's wireless work mode and its connection details. initSettingItems resets the
 * mode to AP, requests property 4406 from the camera and then adds the mode and info rows.
 * processGetResult parses the reply as JSON: "StaMode" in WifiMode selects STA and any other value
 * selects AP. It then builds mWifiInfo from the ssid and password or from the ip and mac, and sets
 * the mode row. Tapping the mode row registers this holder and opens the work-mode screen, while
 * the info row shows mWifiInfo. mListDevice is only held for other callers through its getter and
 * setter.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.bean.GetInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无线连接的presenter
 */

public class WirelessConnectHolder extends BaseParamsSetHolder {

    /**
     * Row options for the two rows, also used as the item option in getSelectPositionByOption.
     */
    private static final int CAMERA_WORK_MODE = 0;

    private static final int CAMERA_WIFI_INFO = 1;

    private String[] mListWirelessMode = null;

    /**
     * Work-mode values, also used as the selected child index of the mode row.
     */
    private static final int AP_MODE = 0;

    private static final int STA_MODE = 1;

    private int mCameraWorkMode = AP_MODE;

    /**
     * Keeps its initial value until a reply contains the object for the detected mode.
     */
    private String mWifiInfo = "";

    private List<ScanDeviceTool.DeviceInfo> mListDevice = null;

    public WirelessConnectHolder(){
        mCamera = CameraManager.getInstance().getCamera();
    }

    @Override
    protected void initSettingItems() {
        initItemIndex();
        // The request starts before the rows are added, and processGetResult later looks up the
        // mode row by its option.
        prepareCameraData();

        mListWirelessMode = Util.getStringArray(R.array.array_camera_work_mode);
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_camera_work_mode),
                mListWirelessMode, mCameraWorkMode, CAMERA_WORK_MODE));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_wireless_info),
                null, 0, CAMERA_WIFI_INFO));
    }

    @Override
    public void setChildSelected(int position, ISetParamsCallBack setParamsCallBack) {

    }

    @Override
    public void setSelected(final int position) {
        super.setSelected(position);

        switch (getRealIndex()){
            case CAMERA_WORK_MODE:
                mGlobalSetting.setParamsSetHolder(this);
                if(mViewCallBack != null){
                    mViewCallBack.startCameraWorkModeActivity();
                }
                break;
            case CAMERA_WIFI_INFO:
                showWifiInfo();
                break;
            default:
                break;
        }
    }

    private void prepareCameraData(){
        if(mCamera != null && CameraManager.getInstance().checkCameraConnect()) {

            mCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int type, float inProgress, Object result) {
                    if (type >= 0) {
                        if(result != null && result instanceof GetInfo){
                            GetInfo getInfo = (GetInfo) result;
                            processGetResult(getInfo);
                        }
                    }else {
                        // A failed read is reported on the UI thread, as the success path in
                        // processGetResult is.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mViewCallBack != null){
                                    mViewCallBack.loadCameraDataComplete(false);
                                }
                            }
                        });
                    }
                }
            }, 4406);
        }
    }

    private void processGetResult(GetInfo getInfo){
        if(getInfo != null){
            try {
                JSONObject json = new JSONObject(getInfo.value);
                String wifiMode = json.optString("WifiMode");
                // A missing WifiMode key makes optString return an empty string, so the mode falls
                // back to AP.
                if(wifiMode != null && wifiMode.equals("StaMode")){
                    mCameraWorkMode = STA_MODE;
                }else {
                    mCameraWorkMode = AP_MODE;
                }

                if (mCameraWorkMode == AP_MODE) {
                    JSONObject apMode = json.optJSONObject("ApMode");
                    if(apMode != null){
                        String ssid = apMode.optString("ssid");
                        String password = apMode.optString("password");
                        // For example, ssid "cam" and password "1234" produce four lines: the
                        // network-name label, cam, the password label, 1234.
                        mWifiInfo = String.format(Util.getStringById(R.string.network_name) + "\n%s\n"
                                + Util.getStringById(R.string.network_password) + "\n%s", ssid, password);
                    }
                } else {
                    JSONObject staMode = json.optJSONObject("StaMode");
                    if(staMode != null){
                        String ip = staMode.optString("ip");
                        String mac = staMode.optString("mac");
                        mWifiInfo = String.format(Util.getStringById(R.string.str_ip_address) + "\n%s\n"
                                + Util.getStringById(R.string.str_mac_address) + "\n%s", ip, mac);
                    }
                }

                // The row index is set only after both the mode and the info text are parsed.
                int position = getSelectPositionByOption(CAMERA_WORK_MODE);
                ItemSettingBean itemSettingBean = mListSettingItems.get(position);
                itemSettingBean.setChildSelectedIndex(mCameraWorkMode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs for every reply, including after a parse error, so loading always ends with
            // success here.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewCallBack.notifyData();
                    mViewCallBack.loadCameraDataComplete(true);
                }
            });
        }
    }

    private void showWifiInfo(){
        if(mViewCallBack != null){
            mViewCallBack.showWirelessInfo(mWifiInfo);
        }
    }

    private void initItemIndex(){
        // Starts from AP mode so the row shows AP until the camera reply arrives.
        mCameraWorkMode = 0;
    }


    public List<ScanDeviceTool.DeviceInfo> getListDevice() {
        return mListDevice;
    }

    public void setListDevice(List<ScanDeviceTool.DeviceInfo> listDevice) {
        this.mListDevice = listDevice;
    }

    public int getCameraWorkMode(){
        return mCameraWorkMode;
    }
}
