/*
 * Builds, caches and hands out camera parameter choice lists, where each ItemParameterInfo pairs a
 * display string with the value string used in settings. getParameterListByPropertyId maps a
 * property id to a private getter. Each getter builds its list on first use, either from
 * PresetTable arrays or by arithmetic, and keeps it in a field so later calls return the same list
 * object. The shutter list is the one list that changes: changeShutterSupportList clears and
 * refills it in place, so any reference handed out earlier shows the new choices. initParameter
 * builds entries from paired arrays, while initParameterWithIndex uses each entry's array position
 * as its hex setting value.
 */
package com.sydalix.xeme.adapter;

import com.sydalix.bean.ItemParameterInfo;
import com.sydalix.camera.KDPropertyId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 管理各种模式的参数列表
 *
 */
public class XemeParameterManager {

    // Exposure Mode
    private List<ItemParameterInfo> exposureMode;
    // White Balance Mode
    private List<ItemParameterInfo> whiteBalanceMode;
    // ISO
    private List<ItemParameterInfo> iso;
    // Shutter
    private List<ItemParameterInfo> shutter;
    // EV
    private List<ItemParameterInfo> ev;
    // White Balance
    private List<ItemParameterInfo> wb;
    // Tone
    private List<ItemParameterInfo> tone;
    // Photo Timer
    private List<ItemParameterInfo> photoTimer;
    // Fps & Resolution
    private List<ItemParameterInfo> fps;
    // Photo Interval
    private List<ItemParameterInfo> photoInterval;
    // Video Interval
    private List<ItemParameterInfo> videoInterval;
    // Photo Format
    private List<ItemParameterInfo> photoFormat;
    // Sports Mode
    private List<ItemParameterInfo> sportMode;
    // DNG Timer
    private List<ItemParameterInfo> dngTimer;
    // DNG8 Mode
    private List<ItemParameterInfo> dng8Mode;


    /**
     * Ids that no case handles return null, so callers must check for it. The list returned is the
     * cached field itself, so a caller that edits it changes what every later call sees.
     */
    public List<ItemParameterInfo> getParameterListByPropertyId(int propertyId){
        List<ItemParameterInfo> list = null;
        switch (propertyId){
            case KDPropertyId.CAMERA_PARAMETER_EXP_MODE:
                list = getExposureMode();
                break;
            case KDPropertyId.CAMERA_PARAMETER_WB_MODE:
                list = getWhiteBalanceMode();
                break;
            case KDPropertyId.CAMERA_PARAMETER_EXP_TIME:
                list = getShutter();
                break;
            case KDPropertyId.CAMERA_PARAMETER_ISO:
                list = getIso();
                break;
            case KDPropertyId.CAMERA_PARAMETER_EV:
                list = getEv();
                break;
            case KDPropertyId.CAMERA_PARAMETER_WB:
                list = getWb();
                break;
            case KDPropertyId.CAMERA_PARAMETER_TONE:
                list = getTone();
                break;
            case KDPropertyId.CAMERA_PIMA_DPC_CAPTURE_DELAY:
                list = getPhotoTimer();
                break;
            case KDPropertyId.VIDEO_SIZE:
                list = getFps();
                break;
            case KDPropertyId.CAMERA_PARAMETER_PHOTO_TYPE:
                list = getPhotoFormat();
                break;
            case KDPropertyId.CAMERA_PARAMETER_DNG_PHOTO_MODE:
                list = getDng8Mode();
                break;
            case KDPropertyId.CAMERA_PIMA_DPC_APP_DELAY_TIMER_DNG8:
                list = getDngTimer();
                break;
            case KDPropertyId.CAMERA_PHOTO_TIMELAPSE_INTERVAL:
                list = getPhotointerval();
                break;
            case KDPropertyId.APP_PARAMETER_TIMELAPSE_VIDEO:
                list = getVideoInterval();
                break;
            case KDPropertyId.CAMERA_PARAMETER_SPORT_MODE:
                list = getSportMode();
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * 返回功能支持列表，用于比对支持的功能有哪些 ( 列表内字段信息请见 {@link PresetTable#aFunctionSupportList } )
     *
     * @return 功能支持列表
     */
    public Set<String> getFunctionSupportList() {
        // A new HashSet is filled from the table on each call, so duplicate entries collapse and
        // order is lost, and edits to the returned set never reach PresetTable.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < PresetTable.aFunctionSupportList.length; i++) {
            set.add(PresetTable.aFunctionSupportList[i]);
        }
        return set;
    }

    /**
     * 根据曝光模式和其他设置，初始化快门速度列表。
     *
     * @param exposureMode 曝光模式
     * @param resolutionAndFps 分辨率和帧率
     */
    public void changeShutterSupportList(int exposureMode, String resolutionAndFps) {
        // An existing list is cleared rather than replaced, so references already returned by
        // getParameterListByPropertyId see the new entries instead of going stale.
        if (shutter != null) {
            shutter.clear();
        } else {
            shutter = new ArrayList<>();
        }
        // Any exposure mode not matched below, such as 5 or a negative value, keeps this default
        // table.
        String[] array = PresetTable.aShutterInPreview;

        // Modes 1 and 3 use the full preview table and modes 2 and 4 use the To1S table. Only mode
        // 0 also looks at resolutionAndFps.
        switch (exposureMode) {
            case 1:
            case 3:
                array = PresetTable.aShutterInPreview;
                break;
            case 2:
                array = PresetTable.aShutter_To1S_InPreview;
                break;
            case 4:
                array = PresetTable.aShutter_To1S_InPreview;
                break;
            case 0:
                // 快门范围取决于当前的分辨率与帧率
                array = PresetTable.aShutterInPreview;
                // A switch on a null String throws NullPointerException, so resolutionAndFps must
                // be non-null when exposureMode is 0. Matching is exact and case-sensitive, and
                // any other string keeps aShutterInPreview.
                switch (resolutionAndFps) {
                    case "30fps_8k":
                    case "30fps_4k":
                        array = PresetTable.aShutter_30FPS_InPreview;
                        break;
                    case "120fps_2k":
                    case "120fps_4k":
                        array = PresetTable.aShutter_120FPS_InPreview;
                        break;
                    case "100fps_2k":
                        array = PresetTable.aShutter_100FPS_InPreview;
                        break;
                    case "60fps_4k":
                        array = PresetTable.aShutter_60FPS_InPreview;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Setting values are positions within the table chosen here. For example, "a" is entry 10
        // of whichever table was picked, so the same value string can pair with different display
        // strings after a mode change.
        initParameterWithIndex(array, shutter);
    }

    /**
     * 曝光模式列表
     * 
     * @return 曝光模式列表
     */
    private List<ItemParameterInfo> getExposureMode() {
        // Built once and then cached, so every later call returns the same list instance.
        if (exposureMode == null) {
            initExposureMode();
        }
        return exposureMode;
    }

    /**
     * 初始化曝光模式列表
     */
    private void initExposureMode() {
        // initParameter needs aExposureModeInPreview and aExposureModeInSetting to line up by
        // position.
        exposureMode = new ArrayList<>();
        initParameter(
                PresetTable.aExposureModeInPreview, PresetTable.aExposureModeInSetting, exposureMode);
    }

    /**
     * 白平衡模式列表
     * 
     * @return 白平衡模式列表
     */
    private List<ItemParameterInfo> getWhiteBalanceMode() {
        if (whiteBalanceMode == null) {
            initWhiteBalanceMode();
        }
        return whiteBalanceMode;
    }

    /**
     * 初始化白平衡模式列表
     */
    private void initWhiteBalanceMode() {
        // The setting value is the hex position in aWhiteBalanceModeInPreview, not a value taken
        // from the table.
        whiteBalanceMode = new ArrayList<>();
        initParameterWithIndex(PresetTable.aWhiteBalanceModeInPreview, whiteBalanceMode);
    }

    /**
     * ISO列表
     * 
     * @return ISO列表
     */
    private List<ItemParameterInfo> getIso() {
        if (iso == null) {
            initIso();
        }
        return iso;
    }

    /**
     * 初始化ISO列表
     */
    private void initIso() {
        // The ISO setting value is the hex position of each display string, not the ISO number
        // itself.
        iso = new ArrayList<>();
        initParameterWithIndex(PresetTable.aIsoInPreview, iso);
    }

    /**
     * 快门速度列表
     *
     * @return 快门速度列表
     */
    private List<ItemParameterInfo> getShutter() {
        // If changeShutterSupportList has already run, the field is non-null and that
        // mode-specific list is returned instead of the default one.
        if (shutter == null) {
            initShutter();
        }
        return shutter;
    }

    /**
     * 初始化快门速度列表
     */
    private void initShutter() {
        shutter = new ArrayList<>();
        // The default range is the same table that changeShutterSupportList uses for modes 1 and
        // 3.
        initParameterWithIndex(PresetTable.aShutterInPreview, shutter);
    }

    /**
     * EV列表
     * 
     * @return EV列表
     */
    private List<ItemParameterInfo> getEv() {
        if (ev == null) {
            // As with ISO, each EV display string is paired with its hex position.
            ev = new ArrayList<>();
            initParameterWithIndex(PresetTable.aEvInPreview, ev);
        }
        return ev;
    }

    /**
     * 色调列表
     * 
     * @return 色调列表
     */
    private List<ItemParameterInfo> getTone() {
        if (tone == null) {
            tone = new ArrayList<>();
            // 参数 0~64 对应显示 -32~32
            for (int i = 0; i <= 64; i++) {
                ItemParameterInfo item = new ItemParameterInfo();
                item.parameterInSetting = Integer.toHexString(i);
                item.uiStringInPreview = String.valueOf(i - 32);
                tone.add(item);
            }
        }
        return tone;
    }

    /**
     * 白平衡色温列表
     * 
     * @return 白平衡色温列表
     */
    private List<ItemParameterInfo> getWb() {
        if (wb == null) {
            wb = new ArrayList<>();
            // This builds 47 entries from 2800 to 7400 in steps of 100. For example, i=5 gives
            // 3300, stored as setting "ce4" with display "3300", and i=46 gives 7400, stored as
            // "1ce8".
            for (int i = 0; i < 47; i++) {
                ItemParameterInfo item = new ItemParameterInfo();
                int value = i * 100 + 2800;
                item.parameterInSetting = Integer.toHexString(value);
                item.uiStringInPreview = String.valueOf(value);
                wb.add(item);
            }
        }
        return wb;
    }

    /**
     * 照片格式
     * 
     * @return 照片格式
     */
    private List<ItemParameterInfo> getPhotoFormat() {
        if (photoFormat == null) {
            // Setting strings come straight from aPhotoFormatInSetting instead of from positions,
            // so the two arrays must stay aligned.
            photoFormat = new ArrayList<>();
            initParameter(
                    PresetTable.aPhotoFormatInPreview, PresetTable.aPhotoFormatInSetting, photoFormat);
        }
        return photoFormat;
    }

    /**
     * DNG8 模式列表
     * 
     * @return DNG8 模式列表
     */
    private List<ItemParameterInfo> getDng8Mode() {
        if (dng8Mode == null) {
            // The display and setting arrays are paired by position, so an entry added to one must
            // be added to the other.
            dng8Mode = new ArrayList<>();
            initParameter(
                    PresetTable.aDng8ModeInPreview, PresetTable.aDng8ModeInSetting, dng8Mode);
        }
        return dng8Mode;
    }

    /**
     * 帧率与分辨率 可选列表
     * 
     * @return 帧率与分辨率列表
     */
    private List<ItemParameterInfo> getFps() {
        if (fps == null) {
            fps = new ArrayList<>();
            // Each display string is paired with the setting string at the same position in
            // aFpsAndResolutionInSetting.
            initParameter(
                    PresetTable.aFpsAndResolutionInPreview, PresetTable.aFpsAndResolutionInSetting, fps);
        }
        return fps;
    }

    /**
     * 获取 <b>拍照</b> 时的 <b>时间间隔参数</b> 列表，注意与 {@link #getVideoInterval }的内容相区分
     *
     * @return 间隔设置列表
     * @see #getVideoInterval
     */
    private List<ItemParameterInfo> getPhotointerval() {
        if (photoInterval == null) {
            photoInterval = new ArrayList<>();
            for (int i = 0; i < PresetTable.aIntervalPhotoInSetting.length; i++) {
                ItemParameterInfo item = new ItemParameterInfo();
                // The setting appends ",0" to the interval, so 5 becomes "5,0" while the display
                // stays "5". Locale.ROOT keeps the digits ASCII whatever the device locale is.
                item.parameterInSetting = String.format(Locale.ROOT, "%d,%d", PresetTable.aIntervalPhotoInSetting[i], 0);
                item.uiStringInPreview = String.valueOf(PresetTable.aIntervalPhotoInSetting[i]);
                photoInterval.add(item);
            }
        }
        return photoInterval;
    }

    /**
     * 获取 <b>视频</b> 拍摄模式时的 <b>时间间隔参数</b> 列表，注意与 {@link #getPhotointerval }的内容相区分
     *
     * @return 间隔设置列表
     * @see #getPhotointerval
     */
    private List<ItemParameterInfo> getVideoInterval() {
        if (videoInterval == null) {
            videoInterval = new ArrayList<>();
            for (int i = 0; i < PresetTable.aIntervalVideoInSetting.length; i++) {
                ItemParameterInfo item = new ItemParameterInfo();
                // Unlike the photo interval, the setting is the plain decimal value with no ",0"
                // suffix, so both fields hold the same text.
                item.parameterInSetting = String.valueOf(PresetTable.aIntervalVideoInSetting[i]);
                item.uiStringInPreview = String.valueOf(PresetTable.aIntervalVideoInSetting[i]);
                videoInterval.add(item);
            }
        }
        return videoInterval;
    }

    /**
     * 运动模式列表
     * 
     * @return 运动模式列表
     */
    private List<ItemParameterInfo> getSportMode() {
        if (sportMode == null) {
            sportMode = new ArrayList<>();
            // Sport mode settings are hex positions in aSportsModeInPreview.
            initParameterWithIndex(PresetTable.aSportsModeInPreview, sportMode);
        }
        return sportMode;
    }

    /**
     * 获取拍照时定时器间隔列表
     *
     * @return 列表
     */
    private List<ItemParameterInfo> getPhotoTimer() {
        if (photoTimer == null) {
            photoTimer = new ArrayList<>();
            for (int i = 0; i < PresetTable.aPhotoTimerInSetting.length; i++) {
                ItemParameterInfo info = new ItemParameterInfo();
                // Both fields use the decimal value, unlike the DNG timer below, whose setting is
                // hex.
                info.parameterInSetting = String.valueOf(PresetTable.aPhotoTimerInSetting[i]);
                info.uiStringInPreview = String.valueOf(PresetTable.aPhotoTimerInSetting[i]);
                photoTimer.add(info);
            }
        }
        return photoTimer;
    }

    /**
     * 获取 DNG 拍摄时定时器间隔列表
     *
     * @return List
     */
    private List<ItemParameterInfo> getDngTimer() {
        if (dngTimer == null) {
            dngTimer = new ArrayList<>();
            for (int i = 0; i < PresetTable.aDngTimerInSetting.length; i++) {
                ItemParameterInfo info = new ItemParameterInfo();
                // The setting is hex while the display is decimal. For example, 10 becomes setting
                // "a" with display "10".
                info.parameterInSetting = Integer.toHexString(PresetTable.aDngTimerInSetting[i]);
                info.uiStringInPreview = String.valueOf(PresetTable.aDngTimerInSetting[i]);
                dngTimer.add(info);
            }
        }
        return dngTimer;
    }

    /**
     * 初始化参数
     *
     * @param arrayOfUi UI字符
     * @param arrayOfParameter 透传字符
     * @param list 参数化结果
     */
    private void initParameter(
            String[] arrayOfUi, String[] arrayOfParameter, List<ItemParameterInfo> list) {
        // The loop length comes from arrayOfUi. A shorter arrayOfParameter throws
        // ArrayIndexOutOfBoundsException, and extra parameter entries are ignored. Entries are
        // appended, so callers pass a new or cleared list.
        for (int i = 0; i < arrayOfUi.length; i++) {
            ItemParameterInfo item = new ItemParameterInfo();
            item.parameterInSetting = arrayOfParameter[i];
            item.uiStringInPreview = arrayOfUi[i];
            list.add(item);
        }
    }

    /**
     * 初始化参数
     *
     * @param array UI字符
     * @param list 参数化列表
     */
    private void initParameterWithIndex(
            String[] array, List<ItemParameterInfo> list) {
        for (int i = 0; i < array.length; i++) {
            ItemParameterInfo item = new ItemParameterInfo();
            // The position is written in lowercase hex, so 9 becomes "9", 15 becomes "f" and 16
            // becomes "10". An empty array adds nothing and leaves the list as it was.
            item.parameterInSetting = Integer.toHexString(i);
            item.uiStringInPreview = array[i];
            list.add(item);
        }
    }
}
