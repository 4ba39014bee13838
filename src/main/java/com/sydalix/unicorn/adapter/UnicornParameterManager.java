/*
 * Builds and caches, per instance, the lists of selectable values for each camera setting. Each
 * entry pairs the value sent to the camera with the label shown in the preview.
 * getParameterListByPropertyId routes a property id to a lazy getter, and most getters create
 * their list on the first call from PresetTable arrays or a numeric range, then return that same
 * list afterwards. changeShutterSupportList can refill the shutter list from a camera-supplied
 * support list, while the focus-type and shutter-limit lists are rebuilt on every request.
 * initParameter does the shared array-to-entry conversion.
 */
package com.sydalix.unicorn.adapter;

import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.KDPropertyId;

import java.util.ArrayList;
import java.util.List;

public class UnicornParameterManager {

    private List<ItemParameterInfo> exposureMode;// 曝光模式
    private List<ItemParameterInfo> whiteBalanceMode;// 白平衡模式
    /**
     * Each list stays null until its getter first runs. The getter then keeps and returns the same
     * instance, so callers share it and see any later in-place change.
     */
    private List<ItemParameterInfo> iso;
    private List<ItemParameterInfo> ev;
    private List<ItemParameterInfo> shutter;
    private List<ItemParameterInfo> wb;
    private List<ItemParameterInfo> fps;
    private List<ItemParameterInfo> photoFormat;
    private List<ItemParameterInfo> photoInterval;
    private List<ItemParameterInfo> videoInterval;
    private List<ItemParameterInfo> timer;
    private List<ItemParameterInfo> sportMode;
    private List<ItemParameterInfo> sleepTime;
    private List<ItemParameterInfo> powerOffTime;
    private List<ItemParameterInfo> fanSwitch;
    private List<ItemParameterInfo> tone;
    private List<ItemParameterInfo> switchState;
    private List<ItemParameterInfo> videoDepth;
    private List<ItemParameterInfo> dng8Mode;



    /**
     * Unlike most lists, refilled on every getFocusType call.
     */
    private List<ItemParameterInfo> focusTypeList;
    private List<ItemParameterInfo> lightFrequencyList;

    /**
     * 根据propertyId 获取到对应的可选择列表数据
     * */
    public List<ItemParameterInfo> getParameterListByPropertyId(int propertyId){
        // Stays null when no case matches, e.g. for CAMERA_DATE, because the switch has no
        // default.
        List<ItemParameterInfo> parameterInfo = null;
        switch (propertyId) {
            case KDPropertyId.CAMERA_PARAMETER_EXP_MODE:
                parameterInfo = this.getExposureMode();
                break;
            case KDPropertyId.CAMERA_PARAMETER_WB_MODE:
                parameterInfo = this.getWhiteBalanceMode();
                break;
            case KDPropertyId.CAMERA_PARAMETER_ISO:
                parameterInfo = this.getIso();
                break;
            case KDPropertyId.CAMERA_PARAMETER_EV:
                parameterInfo = this.getEv();
                break;
            case KDPropertyId.CAMERA_PARAMETER_EXP_TIME:
                parameterInfo = this.getShutter();
                break;
            case KDPropertyId.CAMERA_PARAMETER_WB:
                parameterInfo = this.getWb();
                break;
            case KDPropertyId.VIDEO_SIZE:
                parameterInfo = this.getFps();
                break;
            case KDPropertyId.CAMERA_PARAMETER_PHOTO_TYPE:
                parameterInfo = this.getPhotoFormat();
                break;
            case KDPropertyId.CAMERA_PARAMETER_DNG_PHOTO_MODE:
                parameterInfo = this.getDng8Mode();
                break;
            case KDPropertyId.CAMERA_PHOTO_TIMELAPSE_INTERVAL:
                parameterInfo = this.getPhotointerval();
                break;
            case KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY:
                parameterInfo = this.getTimer();
                break;
            // APP_PARAMETER_TIMELAPSE_VIDEO takes the video-interval list, not the photo-interval
            // one.
            case KDPropertyId.APP_PARAMETER_TIMELAPSE_VIDEO:
                parameterInfo = this.getVideoInterval();
                break;
            case KDPropertyId.CAMERA_SLEEP_TIME:
                parameterInfo = this.getSleepTime();
                break;
            case KDPropertyId.CAMERA_POWER_OFF_TIME:
                parameterInfo = this.getPowerOffTime();
                break;
            case KDPropertyId.CAMERA_PARAMETER_TONE:
                parameterInfo = this.getTone();
                break;
            case KDPropertyId.CAMERA_FAN_SWITCH:
                parameterInfo = this.getFanSwitch();
                break;
            case KDPropertyId.CAMERA_PARAMETER_SPORT_MODE:
                parameterInfo = this.getSportMode();
                break;
            case KDPropertyId.CAMERA_VIDEO_BIT_DEPTH:
                parameterInfo = this.getVideoDepth();
                break;
            case KDPropertyId.CAMERA_SWITCH_UNIT:
                parameterInfo = this.getSwitchState();
                break;
            case KDPropertyId.CAMERA_FOCUS_TYPE:{
                parameterInfo = this.getFocusType();
                break;
            }
            case KDPropertyId.CAMERA_SHUTTER_SPEED_MAX_LIMIT:
                // 55339 gets its own shutter list each call and leaves the cached shutter list of
                // 55322 untouched.
                parameterInfo = this.getShutterSpeed();
                break;
            // CAMERA_LIGHT_FREQUENCY selects this list; OSCParameterUtil keys the separate
            // SET_LIGHT_FREQUENCY id instead.
            case KDPropertyId.CAMERA_LIGHT_FREQUENCY:
                parameterInfo = this.getLightFrequency();
                break;
        }
        return parameterInfo;
    }

    /**
     *  当机器shutter列表发生变化的时候，重新放入
     */
    public void changeShutterSupportList( Object obj) {
        // Stays null unless obj is an ArrayList whose first element is a SupportBean named
        // "_shutterSpeedSupport". Any other input, including an empty list, leaves the shutter
        // list as it was.
        String[] shutterSupportList = null;
        if (obj != null && obj instanceof  ArrayList) {
            // The cast is unchecked, so the element type is checked only when list.get(0) is
            // assigned; a first element that is not a SupportBean throws ClassCastException there.
            List<SupportBean> list = (List<SupportBean>) obj;
            SupportBean mSupportBean = null;
            if (list!= null && list.size() > 0) {
                mSupportBean = list.get(0);
            }
            if (mSupportBean != null
                    && mSupportBean.supportName.equals("_shutterSpeedSupport")) {
                shutterSupportList = PresetTable.JSONArrayToStringArray(mSupportBean.Supportlist);
            }
        }
        // A support list of five or fewer entries is ignored, which keeps the previous shutter
        // values or the preset ones.
        if (shutterSupportList != null && shutterSupportList.length > 5) {
            // The existing list is cleared rather than replaced, so references already returned by
            // getParameterListByPropertyId see the new values.
            if (shutter != null) {
                shutter.clear();
            }else{
                shutter = new ArrayList<ItemParameterInfo>();
            }

            // The camera strings serve as both setting values and labels, with "s" appended to the
            // labels only; e.g. "1/100" is sent as "1/100" and shown as "1/100s".
            initParameter(shutterSupportList, shutterSupportList, shutter, "s");
        }
    }

    /***************************基础数据初始化************************************/

    private List<ItemParameterInfo> getExposureMode() {
        if (this.exposureMode == null) {
            this.initExposureMode();
        }
        return exposureMode;
    }

    private void initExposureMode() {
        this.exposureMode = new ArrayList<ItemParameterInfo>();
        // Preview labels come from a different array than the setting values, so the two arrays
        // must line up index by index.
        initParameter(PresetTable.aExposureModeInPreview,
                PresetTable.aExposureModeInSetting, exposureMode, null);
    }

    private List<ItemParameterInfo> getWhiteBalanceMode() {
        if (this.whiteBalanceMode == null) {
            this.initWhiteBalanceMode();
        }
        return whiteBalanceMode;
    }

    private void initWhiteBalanceMode() {
        this.whiteBalanceMode = new ArrayList<ItemParameterInfo>();
        // White-balance modes use the setting strings as their own labels.
        initParameter(PresetTable.aWhiteBalanceModeInSetting,
                PresetTable.aWhiteBalanceModeInSetting, whiteBalanceMode, null);
    }

    private List<ItemParameterInfo> getIso() {
        if (this.iso == null) {
            this.initIso();
        }
        return iso;
    }

    private void initIso() {
        iso = new ArrayList<ItemParameterInfo>();
        initParameter(PresetTable.aIsoInSetting,
                PresetTable.aIsoInSetting, iso, null);
    }

    private List<ItemParameterInfo> getShutter() {
        // If changeShutterSupportList has already created the list, the preset aShutterInSetting
        // values are never loaded here.
        if (shutter == null) {
            this.initShutter();
        }
        return shutter;
    }

    private void initShutter() {
        shutter = new ArrayList<ItemParameterInfo>();
        // Labels get the "s" unit, while setting values stay bare.
        initParameter(PresetTable.aShutterInSetting,
                PresetTable.aShutterInSetting, shutter, "s");
    }


    /**
     * Builds a new list on every call without the "s" suffix, leaving the suffixed labels that
     * getShutter or changeShutterSupportList keep in the shutter field as they are.
     */
    private List<ItemParameterInfo> getShutterSpeed() {
        // 每次调用都重新生成快门数据
        List<ItemParameterInfo> shutterSpeed = new ArrayList<ItemParameterInfo>();
        initParameter(PresetTable.aShutterInSetting,
                PresetTable.aShutterInSetting, shutterSpeed, null);
        return shutterSpeed;
    }

    private List<ItemParameterInfo> getEv() {
        if (ev == null) {
            ev = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aEvInSetting,
                    PresetTable.aEvInSetting, ev, null);
        }
        return ev;
    }

    private List<ItemParameterInfo> getTone() {
        if (tone == null) {
            tone = new ArrayList<ItemParameterInfo>();
            // Builds 65 entries, i = 0 to 64, giving values -32 through 32 with 0 at index 32;
            // each value is also its own label.
            for(int i = 0; i <= 64; i++){
                ItemParameterInfo parameter = new ItemParameterInfo();
                parameter.parameterInSetting = String.valueOf(i - 32);
                parameter.uiStringInPreview = String.valueOf(i - 32);
                tone.add(parameter);
            }
        }
        return tone;
    }

    private List<ItemParameterInfo> getWb() {
        if (wb == null) {
            wb = new ArrayList<ItemParameterInfo>();
            // i stops at 46, so the last value is 2800 + 46 * 100 = 7400; each value is also its
            // own label.
            for (int i = 0; i < 47; i++) {// 2800~7400 增量100
                ItemParameterInfo parameter = new ItemParameterInfo();
                int value = 2800 + i * 100;
                parameter.parameterInSetting = String.valueOf(value);
                parameter.uiStringInPreview = String.valueOf(value);
                wb.add(parameter);
            }
        }
        return wb;
    }

    private List<ItemParameterInfo> getPhotoFormat() {
        if (photoFormat == null) {
            photoFormat = new ArrayList<ItemParameterInfo>();
            // An empty unit enters the suffix branch but leaves the label unchanged, the same
            // result as null.
            initParameter(PresetTable.aPhotoFormatInPreview,
                    PresetTable.aPhotoFormatInSetting, photoFormat, "");
        }
        return photoFormat;
    }

    private List<ItemParameterInfo> getDng8Mode() {
        if (dng8Mode == null) {
            dng8Mode = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aDng8ModeInPreview,
                    PresetTable.aDng8ModeInSetting, dng8Mode, "");
        }
        return dng8Mode;
    }

    private List<ItemParameterInfo> getFps() {
        if (fps == null) {
            fps = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aFpsAndResolutionInPreview,
                    PresetTable.aFpsAndResolutionInSetting, fps, "");
        }
        return fps;
    }

    private List<ItemParameterInfo> getPhotointerval() {
        if (photoInterval == null) {
            photoInterval = new ArrayList<ItemParameterInfo>();
            // String.valueOf turns each interval entry into both the setting value and the label,
            // with no unit.
            for (int i = 0; i < PresetTable.aIntervalPhotoInSetting.length; i++) {
                ItemParameterInfo parameter = new ItemParameterInfo();
                parameter.parameterInSetting = String
                        .valueOf(PresetTable.aIntervalPhotoInSetting[i]);
                parameter.uiStringInPreview = String
                        .valueOf(PresetTable.aIntervalPhotoInSetting[i]);
                photoInterval.add(parameter);
            }
        }
        return photoInterval;
    }

    private List<ItemParameterInfo> getVideoInterval() {
        if (videoInterval == null) {
            videoInterval = new ArrayList<ItemParameterInfo>();
            // Same conversion as the photo-interval list, applied to the video-interval array.
            for (int i = 0; i < PresetTable.aIntervalVideoInSetting.length; i++) {
                ItemParameterInfo parameter = new ItemParameterInfo();
                parameter.parameterInSetting = String
                        .valueOf(PresetTable.aIntervalVideoInSetting[i]);
                parameter.uiStringInPreview = String
                        .valueOf(PresetTable.aIntervalVideoInSetting[i]);
                videoInterval.add(parameter);
            }
        }
        return videoInterval;
    }

    private List<ItemParameterInfo> getTimer() {
        if (timer == null) {
            timer = new ArrayList<ItemParameterInfo>();
            for (int i = 0; i < PresetTable.aTimerInSetting.length; i++) {
                ItemParameterInfo parameter = new ItemParameterInfo();
                parameter.parameterInSetting = String
                        .valueOf(PresetTable.aTimerInSetting[i]);
                parameter.uiStringInPreview = String
                        .valueOf(PresetTable.aTimerInSetting[i]);
                timer.add(parameter);
            }
        }
        return timer;
    }

    private List<ItemParameterInfo> getSportMode() {
        if (sportMode == null) {
            sportMode = new ArrayList<ItemParameterInfo>();
            // Sport modes use separate preview and setting arrays, so labels can differ from the
            // values sent.
            initParameter(PresetTable.aSportsModeInPreview,
                    PresetTable.aSportsModeInSetting, sportMode, null);
        }
        return sportMode;
    }


    private List<ItemParameterInfo> getPowerOffTime() {
        if (powerOffTime == null) {
            powerOffTime = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aPowerOffTimeInSetting,
                    PresetTable.aPowerOffTimeInSetting, powerOffTime, null);
        }
        return powerOffTime;
    }

    private List<ItemParameterInfo> getSleepTime() {
        if (sleepTime == null) {
            sleepTime = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aSleepTimeInSetting,
                    PresetTable.aSleepTimeInSetting, sleepTime, null);
        }
        return sleepTime;
    }

    private List<ItemParameterInfo> getFanSwitch() {
        if (fanSwitch == null) {
            fanSwitch = new ArrayList<ItemParameterInfo>();
            // Fan switch values double as their labels.
            initParameter(PresetTable.aLiveFanInSetting,
                    PresetTable.aLiveFanInSetting, fanSwitch, null);
        }
        return fanSwitch;
    }

    private List<ItemParameterInfo> getVideoDepth() {
        if (videoDepth == null) {
            videoDepth = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aVideoDepthInSetting,
                    PresetTable.aVideoDepthInSetting, videoDepth, null);
        }
        return videoDepth;
    }

    private List<ItemParameterInfo> getSwitchState() {
        if (switchState == null) {
            switchState = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.aSwitchState,
                    PresetTable.aSwitchState, switchState, null);
        }
        return switchState;
    }
    private List<ItemParameterInfo> getFocusType() {
        if (focusTypeList == null) {
            focusTypeList = new ArrayList<ItemParameterInfo>();
        }
        // Cleared and refilled on each call while reusing the one list object, so entries never
        // pile up and earlier references see the refreshed contents.
        focusTypeList.clear();
        initParameter(PresetTable.aVideoFocusType,
                PresetTable.aVideoFocusType, focusTypeList, null);
        return focusTypeList;
    }
    private List<ItemParameterInfo> getLightFrequency() {
        if (lightFrequencyList == null) {
            lightFrequencyList = new ArrayList<ItemParameterInfo>();
            initParameter(PresetTable.alightFrequencySetting,
                    PresetTable.alightFrequencySetting, lightFrequencyList, null);
        }
        return lightFrequencyList;
    }




    /**
     * 给参数列表添加数据。
     */
    private void initParameter(String[] parameterInPreview,
                               String[] parameterInSetting, List<ItemParameterInfo> list,
                               String uiUnit) {
        // Loops over the preview array's length, so parameterInSetting must be at least as long or
        // ArrayIndexOutOfBoundsException is thrown. Entries are appended, so the target list must
        // start empty or values repeat.
        for (int i = 0; i < parameterInPreview.length; i++) {
            ItemParameterInfo parameterInfo = new ItemParameterInfo();
            parameterInfo.parameterInSetting = parameterInSetting[i];
            parameterInfo.uiStringInPreview = parameterInPreview[i];
            // A null unit leaves the label as given; a non-null unit is appended, e.g. "1/30" with
            // "s" becomes "1/30s".
            if (uiUnit != null) {
                parameterInfo.uiStringInPreview = parameterInfo.uiStringInPreview
                        + uiUnit;
            }
            list.add(parameterInfo);
        }
    }



}
