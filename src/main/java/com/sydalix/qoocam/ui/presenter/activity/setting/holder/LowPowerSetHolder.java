/*
 * Presents three pick-one power settings (auto sleep, auto shutdown and fan) backed by camera
 * properties 4377, 4385 and 4387. initSettingItems loads the display arrays, adds a row for each
 * with its stored index, and calls prepareCameraData. prepareCameraData loads each property's
 * option list and requests the current values. processGetResult turns each reply into a child
 * index on the matching row and refreshes the view when the 4387 reply comes in. Tapping a row
 * registers this holder and opens the child screen, and the chosen position comes back through
 * setChildSelected to be sent with setCameraParameter.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.bean.GetInfo;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.util.List;

/**
 * 省电参数的presenter
 */

public class LowPowerSetHolder extends BaseParamsSetHolder {

    /**
     * Row options matched through getRealIndex and getSelectPositionByOption.
     */
    public static final int AUTO_SLEEP = 0;
    public static final int AUTO_SHUT_DOWN = 1;
    public static final int FAN_SWITCH = 2;

    /**
     * Selected child indexes, starting at 0 and replaced by the index that
     * getIndexByParameterInSetting finds in each reply.
     */
    private int mAutoSleepIndex = 0;

    private int mAutoShutDownIndex = 0;

    private int mFanSwitch = 0;

    /**
     * Display labels for the child screens, loaded from string arrays in initSettingItems.
     */
    private String[] mListAutoSleep = null;

    private String[] mListAutoShutDown = null;

    private String[] mListFanSwitch = null;

    /**
     * Camera option lists for each property, used both to read the current index and to send a new
     * choice. They are set only when a camera is connected.
     */
    private List<ItemParameterInfo> mAutoSleepInSetting = null;

    private List<ItemParameterInfo> mAutoShutDownInSetting = null;

    private List<ItemParameterInfo> mFanSwitchInSetting = null;

    public LowPowerSetHolder(){
        mCamera = CameraManager.getInstance().getCamera();
    }

    @Override
    protected void initSettingItems() {

        mListAutoSleep = Util.getStringArray(R.array.array_auto_sleep);
        mListAutoShutDown = Util.getStringArray(R.array.array_shut_down);
        mListFanSwitch = Util.getStringArray(R.array.array_fan_switch);

        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_auto_sleep),
                mListAutoSleep, mAutoSleepIndex, AUTO_SLEEP));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_auto_shut_down),
                mListAutoShutDown, mAutoShutDownIndex, AUTO_SHUT_DOWN));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_fan_switch),
                mListFanSwitch, mFanSwitch, FAN_SWITCH));

        prepareCameraData();
    }



    private void prepareCameraData(){
        // With no camera or no connection, no values are requested and the rows keep index 0.
        if(mCamera != null && CameraManager.getInstance().checkCameraConnect()) {
            mAutoSleepInSetting = mCamera.getParameterListByPropertyId(4377);
            mAutoShutDownInSetting = mCamera.getParameterListByPropertyId(4385);
            mFanSwitchInSetting = mCamera.getParameterListByPropertyId(
                    4387);

            for(ItemParameterInfo itemParameterInfo : mAutoSleepInSetting){
            }

            for(ItemParameterInfo itemParameterInfo : mAutoShutDownInSetting){
            }

            for(ItemParameterInfo itemParameterInfo : mFanSwitchInSetting){
            }

            // The ids are requested in this order with 4387 last, and processGetResult refreshes
            // the view when the 4387 reply arrives.
            mCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int type, float inProgress, Object result) {
                    if (type >= 0) {
                        if(result != null && result instanceof GetInfo){
                            GetInfo getInfo = (GetInfo) result;
                            processGetResult(getInfo);
                        }
                    }else {
                        if(mViewCallBack != null){
                            mViewCallBack.loadCameraDataComplete(false);
                        }
                    }
                }
            }, 4377, 4385,
                    4387);
        }
    }

    private void processGetResult(GetInfo getInfo){
        if(getInfo != null){
            switch (getInfo.propertyId){
                case 4377:
                    mAutoSleepIndex = getIndexByParameterInSetting(getInfo.value,
                            mAutoSleepInSetting);
                    // The row is found by its option rather than by a fixed list position.
                    int position = getSelectPositionByOption(AUTO_SLEEP);
                    ItemSettingBean itemSettingBean = mListSettingItems.get(position);
                    itemSettingBean.setChildSelectedIndex(mAutoSleepIndex);
                    break;
                case 4385:
                    mAutoShutDownIndex = getIndexByParameterInSetting(getInfo.value,
                            mAutoShutDownInSetting);
                    position = getSelectPositionByOption(AUTO_SHUT_DOWN);
                    itemSettingBean = mListSettingItems.get(position);
                    itemSettingBean.setChildSelectedIndex(mAutoShutDownIndex);
                    break;
                case 4387:
                    mFanSwitch = getIndexByParameterInSetting(getInfo.value,
                            mFanSwitchInSetting);
                    position = getSelectPositionByOption(FAN_SWITCH);
                    itemSettingBean = mListSettingItems.get(position);
                    itemSettingBean.setChildSelectedIndex(mFanSwitch);
                    break;
                default:
                    break;
            }

            // 风扇开关是最后一个返回的属性，收到后刷新界面
            if(getInfo.propertyId == 4387){
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewCallBack.notifyData();
                        mViewCallBack.loadCameraDataComplete(true);
                    }
                });
            }
        }
    }

    @Override
    public void setChildSelected(int position, ISetParamsCallBack setParamsCallBack) {
        // The callback is stored before the camera call so the set result can be reported through
        // it.
        mSetParamsCallBack = setParamsCallBack;
        // The child position is sent together with the option list of the row currently selected.
        // An unknown row sends nothing.
        switch (getRealIndex()){
            case AUTO_SLEEP:
                setCameraParameter(4377, mAutoSleepInSetting,
                        position);
                break;
            case AUTO_SHUT_DOWN:
                setCameraParameter(4385, mAutoShutDownInSetting,
                        position);
                break;
            case FAN_SWITCH:
                setCameraParameter(4387, mFanSwitchInSetting,
                        position);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSelected(int position) {
        super.setSelected(position);
        // The holder must be registered in the global setting before the child screen starts.
        mGlobalSetting.setParamsSetHolder(this);
        mViewCallBack.startChildParamsSetActivity();
    }

    @Override
    public boolean needWaitCallBack() {
        return true;
    }
}
