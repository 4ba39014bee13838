/*
 * Builds the live-streaming settings as a list of on/off switch rows, reads each switch's current
 * state from the connected camera, and writes user toggles back to it. initSettingItems adds the
 * rows and then calls prepareCameraData. That call loads the option list for property 43680 and
 * requests the value of every id from getPropertyIds. Each reply passes through processGetResult,
 * which finds the matching row, sets its switch state and refreshes the view once the 4392 reply
 * arrives. setSelected sends the opposite of a row's shown state and flips the row only when the
 * camera reports success.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

import com.sydalix.bean.GetInfo;
import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalCameraParameter;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.ui.view.adapter.bean.ItemSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播参数的presenter
 */

public class LiveSetHolder extends BaseParamsSetHolder {

    /**
     * Row constants are the option values given to each ItemSettingBean and matched by
     * getRealIndex. They are not list positions: processGetResult turns them into a position
     * through getSelectPositionByOption.
     */
    public static final int AUTO_LIVE = 0;				//自动直播
    public static final int PICTURE_INVERT = 1;			//画面颠倒
    public static final int INDICATOR_LIGHT = 2;		//指示灯开关
    public static final int SCREEN_SWITCH = 3;			//息屏开关
    public static final int MICROPHONE_SWITCH = 4;			//话筒开关
    public static final int LIVE_10_BIT = 5;			//10_bit开关，直播专业版

    /**
     * These only seed the rows in initSettingItems. Camera replies and toggles change the rows'
     * mSwitchState, never these fields.
     */
    private boolean mAutoLive = true;

    private boolean mPictureLeadsInvert = true;

    // 指示灯开关，默认开，灯亮
    private boolean mIndicatorLight = true;

    private boolean mScreenSwitch = true;

    private boolean mMicrophoneSwitch = true;

    private boolean mLivePro10BitSwitch = false;

    /**
     * Option list that processGetResult uses to turn a returned value into an index, where index 0
     * means the switch is on. It is loaded only when a camera is connected, so otherwise it stays
     * null.
     */
    private List<ItemParameterInfo> mSwitchStateInSetting = null;

    public LiveSetHolder(){
        mCamera = CameraManager.getInstance().getCamera();
    }

    @Override
    protected void initSettingItems() {
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_auto_live),
                AUTO_LIVE, ItemSettingBean.SWITCH_STYLE, mAutoLive));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_picture_invert),
                PICTURE_INVERT, ItemSettingBean.SWITCH_STYLE, mPictureLeadsInvert));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_indicator_light),
                INDICATOR_LIGHT, ItemSettingBean.SWITCH_STYLE, mIndicatorLight));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_screen_switch),
                SCREEN_SWITCH, ItemSettingBean.SWITCH_STYLE, mScreenSwitch));
        mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_microphone),
                MICROPHONE_SWITCH, ItemSettingBean.SWITCH_STYLE, mMicrophoneSwitch));
        // getPropertyIds checks the same key, so the 10-bit row and the 4404 request are either
        // both present or both absent.
        if(GlobalCameraParameter.getInstance().checkSupportByKey(
                "key_live_10_bit")){
            mListSettingItems.add(new ItemSettingBean(Util.getStringById(R.string.str_10_bit),
                    LIVE_10_BIT, ItemSettingBean.SWITCH_STYLE, mLivePro10BitSwitch));
        }

        // Called after every row exists, because processGetResult looks each row up by its option.
        prepareCameraData();
    }

    private void prepareCameraData(){
        // Without a camera or a connection nothing is requested, so loadCameraDataComplete is
        // never called and the rows keep their defaults.
        if(mCamera != null && CameraManager.getInstance().checkCameraConnect()) {
            mSwitchStateInSetting = mCamera.getParameterListByPropertyId(43680);

            int[] propertyIds = getPropertyIds();
            mCamera.getOptionValue(new ICommandCallBack() {
                @Override
                public void onResult(int type, float inProgress, Object result) {
                    // A negative type reports a failed read. A successful reply that is not a
                    // GetInfo is ignored.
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
            }, propertyIds);
        }
    }

    /**
     * 4392 is listed last because its reply triggers the screen refresh; keep it at the end when
     * adding ids. With 10-bit support the result is 4389, 4390, 4391, 4402, 4404, 4392.
     */
    private int[] getPropertyIds(){
        int[] propertyIds = new int[]{
                4389,
                4390,
                4391,
                4402
        };
        // The ids are copied into a list so that 4404 can be inserted before 4392 when supported,
        // and then copied back into an int array.
        List<Integer> idsArray = new ArrayList<>();

        for(int i=0; i<propertyIds.length; i++){
            idsArray.add(propertyIds[i]);
        }

        if(GlobalCameraParameter.getInstance().checkSupportByKey(
                "key_live_10_bit")){
            idsArray.add(4404);
        }
        idsArray.add(4392);

        int[] ids = new int[idsArray.size()];
        for(int i=0; i<idsArray.size(); i++){
            ids[i] = idsArray.get(i);
        }
        return ids;
    }

    private void processGetResult(GetInfo getInfo){
        if(getInfo != null){
            int index = 0;
            // Maps the returned property id to its row constant. Ids not listed here leave index
            // at 0.
            switch (getInfo.propertyId){
                case 4389:
                    index = AUTO_LIVE;
                    break;
                case 4390:
                    index = PICTURE_INVERT;
                    break;
                case 4391:
                    index = INDICATOR_LIGHT;
                    break;
                case 4392:
                    index = SCREEN_SWITCH;
                    break;
                case 4402:
                    index = MICROPHONE_SWITCH;
                    break;
                case 4404:
                    index = LIVE_10_BIT;
                    break;
                default:
                    break;
            }
            // The value's position in mSwitchStateInSetting decides the state. For example, index
            // 0 gives true and index 1 gives false.
            boolean isOpen = (getIndexByParameterInSetting(getInfo.value,
                    mSwitchStateInSetting) == 0);
            // Looks the row up through its constant, so the lookup stays correct whichever
            // optional rows were added.
            int position = getSelectPositionByOption( index);
            ItemSettingBean itemSettingBean = mListSettingItems.get(position);
            itemSettingBean.mSwitchState = isOpen;

            // 息屏开关是最后一个返回的属性，收到后刷新界面
            if(getInfo.propertyId == 4392){
                // View updates are posted to the UI thread. Because this only happens for 4392,
                // earlier replies update row data without redrawing.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mViewCallBack != null){
                            mViewCallBack.notifyData();
                            mViewCallBack.loadCameraDataComplete(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setChildSelected(int position, ISetParamsCallBack setParamsCallBack) {

    }

    @Override
    public void setSelected(final int position) {
        super.setSelected(position);
        if(mCamera == null){
            noticeSetResult(false);
            return;
        }
        // 4392 is the fallback id when getRealIndex matches none of the cases.
        int propertyId = 4392;
        switch (getRealIndex()){
            case AUTO_LIVE:
                propertyId = 4389;
                break;
            case PICTURE_INVERT:
                propertyId = 4390;
                break;
            case INDICATOR_LIGHT:
                propertyId = 4391;
                break;
            case SCREEN_SWITCH:
                propertyId = 4392;
                break;
            case MICROPHONE_SWITCH:
                propertyId = 4402;
                break;
            case LIVE_10_BIT:
                propertyId = 4404;
                break;
            default:
                break;
        }
        ItemSettingBean itemSettingBean = mListSettingItems.get(position);
        // The camera is sent the opposite of what the row shows. For example, a row shown on sends
        // "off".
        String option = itemSettingBean.mSwitchState ? "off" : "on";

        final int finalPropertyId = propertyId;
        mCamera.setOptionValue(propertyId, option, new ICommandCallBack() {
            @Override
            public void onResult(int type, float inProgress, Object result) {
                if(type >= 0){
                    // The row is flipped only after success, so a failed set leaves it showing the
                    // previous state.
                    itemSettingBean.mSwitchState = !itemSettingBean.mSwitchState;
                    noticeSetResult(true);
                    // The new 10-bit state is also passed to LiveManager, after the flip, so it
                    // receives the value now shown.
                    if(finalPropertyId == 4404){
                        LiveManager.getInstance().
                                setLive10BitSwitch(itemSettingBean.mSwitchState);
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mViewCallBack != null){
                                mViewCallBack.notifyData();
                            }
                        }
                    });
                }else {
                    noticeSetResult(false);
                }
            }
        });
    }

    @Override
    public boolean needWaitCallBack() {
        // The result reaches the caller later, through noticeSetResult inside the camera callback
        // in setSelected.
        return true;
    }
}
