package com.sydalix.unicorn.adapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Preset option tables of the unicorn cameras (8K, 8K Enterprise, EGO), modelled on the xeme
 * PresetTable. "InPreview" arrays hold the labels, "InSetting" arrays the values sent to the camera,
 * pairwise by index. The camera's own support lists (camera.getOptions "...Support") replace the
 * setting arrays when connecting, see {@link #initSupportList(List)}.
 */
public class PresetTable {

    /** Per-camera configuration read through ICamera.getConfig. */
    public static final Map<String, Object> mConfig = new HashMap<>();

    public static final String[] UNICORN_SHOOT_MODE = {"photo_mode", "video_mode", "timelapse_mode",
            "str_live_mode", "str_live_pro", "str_vlog_mode", "str_hdr_mode"};
    public static final String[] PANDA_SHOOT_MODE = {"photo_mode", "video_mode", "timelapse_mode",
            "str_live_pro"};
    public static final String[] EGO_SHOOT_MODE = {"photo_mode", "video_mode", "timelapse_mode"};

    /** Video "fileFormat" values (OSC: type, width, height, framerate). */
    public static final JSONObject FPS_30_8K = videoFormat(7680, 3840, 30);
    public static final JSONObject FPS_30 = videoFormat(3840, 1920, 30);
    public static final JSONObject FPS_60 = videoFormat(3840, 1920, 60);
    public static final JSONObject FPS_120_4K = videoFormat(3840, 1920, 120);
    public static final String Fps30InSetting = FPS_30_8K.toString();
    public static final String Fps60InSetting = FPS_60.toString();

    /** Photo "fileFormat" values. */
    public static final JSONObject JPG_JSON = photoFormat("jpeg");
    public static final JSONObject JPG_DNG_JSON = photoFormat("raw+jpeg");
    public static final String PHOTO_FORMAT_JPG_INSETTING = JPG_JSON.toString();

    public static String[] aExposureModeInPreview = {"Auto", "Manual"};
    public static String[] aExposureModeInSetting = {"2", "1"};

    public static String[] aWhiteBalanceModeInSetting = {"auto", "incandescent", "fluorescent",
            "daylight", "cloudy-daylight"};

    public static String[] aIsoInSetting = {"100", "200", "400", "800", "1600", "3200", "6400"};

    public static String[] aShutterInSetting = {"1/8000", "1/6400", "1/5000", "1/4000", "1/3200",
            "1/2500", "1/2000", "1/1600", "1/1250", "1/1000", "1/800", "1/640", "1/500", "1/400",
            "1/320", "1/250", "1/200", "1/160", "1/120", "1/100", "1/80", "1/60", "1/50", "1/40",
            "1/30"};

    public static String[] aEvInSetting = {"-3.0", "-2.7", "-2.3", "-2.0", "-1.7", "-1.3", "-1.0",
            "-0.7", "-0.3", "0.0", "0.3", "0.7", "1.0", "1.3", "1.7", "2.0", "2.3", "2.7", "3.0"};

    public static String[] aPhotoFormatInPreview = {"JPG", "JPG+DNG"};
    public static String[] aPhotoFormatInSetting = {JPG_JSON.toString(), JPG_DNG_JSON.toString()};

    public static String[] aDng8ModeInPreview = {"DNG8_NORMAL", "DNG8_EXPRESS"};
    public static String[] aDng8ModeInSetting = {"0", "1"};

    public static String[] aFpsAndResolutionInPreview = {"30fps_8k", "30fps_4k", "60fps_4k", "120fps_4k"};
    public static String[] aFpsAndResolutionInSetting = {FPS_30_8K.toString(), FPS_30.toString(),
            FPS_60.toString(), FPS_120_4K.toString()};

    /** Seconds between time-lapse photos / video frames. */
    public static int[] aIntervalPhotoInSetting = {3, 5, 10, 30, 60};
    public static int[] aIntervalVideoInSetting = {1, 2, 5, 10, 30, 60};
    /** Self-timer (exposureDelay) in seconds. */
    public static int[] aTimerInSetting = {0, 2, 5, 10};

    public static String[] aSportsModeInPreview = {"sport_mode_off", "sport_mode_one", "sport_mode_two"};
    public static String[] aSportsModeInSetting = {"0", "1", "2"};

    /** Seconds; 0 = never. */
    public static String[] aPowerOffTimeInSetting = {"0", "300", "600", "1800"};
    public static String[] aSleepTimeInSetting = {"0", "60", "180", "300"};
    public static String[] aLiveFanInSetting = {"0", "1", "2"};
    public static String[] aVideoDepthInSetting = {"8", "10"};
    public static String[] aSwitchState = {"0", "1"};
    public static String[] aVideoFocusType = {"0", "1"};
    public static String[] alightFrequencySetting = {"50Hz", "60Hz", "Auto", "Off"};

    /** Options and their support lists read at connect time. */
    public static final String[] aSupportList = {"exposureProgram", "exposureProgramSupport",
            "iso", "isoSupport", "_shutterSpeed", "_shutterSpeedSupport", "exposureCompensation",
            "exposureCompensationSupport", "whiteBalance", "whiteBalanceSupport", "fileFormat",
            "fileFormatSupport", "_videoBitDepth", "_videoBitDepthSupport", "_lightFrequency",
            "_lightFrequencySupport", "_lensData"};

    public static final String[] aFunctionSupportList = {"we_and_tone", "sport_mode",
            "support_gps", "function_live", "timelapse_video",
            "function_light_frequency", "function_vlog_mode", "function_hdr_mode"};

    private static final Map<String, String> EXPOSURE_PROGRAM_LABEL = new HashMap<>();

    static {
        EXPOSURE_PROGRAM_LABEL.put("0", "sport_mode");
        EXPOSURE_PROGRAM_LABEL.put("1", "Manual");
        EXPOSURE_PROGRAM_LABEL.put("2", "Auto");
    }

    public static String[] JSONArrayToStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = String.valueOf(array.opt(i));
        }
        return strings;
    }

    /**
     * Takes the support lists the camera reported (SupportBean items of a camera.getOptions reply)
     * into the setting tables. Other items are ignored.
     */
    public static void initSupportList(List<?> supportList) {
        if (supportList == null) {
            return;
        }
        for (Object item : supportList) {
            if (!(item instanceof SupportBean) || ((SupportBean) item).Supportlist == null) {
                continue;
            }
            SupportBean bean = (SupportBean) item;
            String[] values = JSONArrayToStringArray(bean.Supportlist);
            switch (bean.supportName) {
                case "exposureProgramSupport": {
                    String[] labels = new String[values.length];
                    for (int i = 0; i < values.length; i++) {
                        String label = EXPOSURE_PROGRAM_LABEL.get(values[i]);
                        labels[i] = label != null ? label : values[i];
                    }
                    aExposureModeInSetting = values;
                    aExposureModeInPreview = labels;
                    break;
                }
                case "isoSupport":
                    aIsoInSetting = values;
                    break;
                case "_shutterSpeedSupport":
                case "_shutterSpeedMaxLimitSupport":
                    aShutterInSetting = values;
                    break;
                case "exposureCompensationSupport":
                    aEvInSetting = values;
                    break;
                case "whiteBalanceSupport":
                    aWhiteBalanceModeInSetting = values;
                    break;
                case "exposureDelaySupport":
                    aTimerInSetting = toIntArray(values);
                    break;
                case "_focusTypeSupport":
                    aVideoFocusType = values;
                    break;
                case "_lightFrequencySupport":
                    alightFrequencySetting = values;
                    break;
                case "_videoBitDepthSupport":
                    aVideoDepthInSetting = values;
                    break;
                case "fileFormatSupport":
                    initFileFormatSupport(bean.Supportlist);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Splits the fileFormat support list into video formats (with a framerate) and photo formats.
     */
    private static void initFileFormatSupport(JSONArray formats) {
        int videoCount = 0;
        int photoCount = 0;
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format != null) {
                if (format.has("framerate")) {
                    videoCount++;
                } else {
                    photoCount++;
                }
            }
        }
        String[] videoSetting = new String[videoCount];
        String[] videoLabel = new String[videoCount];
        String[] photoSetting = new String[photoCount];
        String[] photoLabel = new String[photoCount];
        videoCount = 0;
        photoCount = 0;
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            if (format == null) {
                continue;
            }
            if (format.has("framerate")) {
                int width = Math.max(format.optInt("width"), format.optInt("height"));
                String resolution = width >= 7680 ? "8k" : (width >= 3840 ? "4k" : "2k");
                videoSetting[videoCount] = format.toString();
                videoLabel[videoCount++] = format.optInt("framerate") + "fps_" + resolution;
            } else {
                photoSetting[photoCount] = format.toString();
                photoLabel[photoCount++] = format.optString("type").contains("raw") ? "JPG+DNG" : "JPG";
            }
        }
        if (videoCount > 0) {
            aFpsAndResolutionInSetting = videoSetting;
            aFpsAndResolutionInPreview = videoLabel;
        }
        if (photoCount > 0) {
            aPhotoFormatInSetting = photoSetting;
            aPhotoFormatInPreview = photoLabel;
        }
    }

    public static Set<String> getFunctionSupportList() {
        Set<String> set = new HashSet<>();
        for (String function : aFunctionSupportList) {
            set.add(function);
        }
        // Only the EGO reports its shooting itself (the preview ends it on the state's
        // _isShooting); for the 8K the app marks a shot done when the camera has answered.
        if (mConfig.get("shoot_mode") == EGO_SHOOT_MODE) {
            set.add("report_status");
        }
        return set;
    }

    private static int[] toIntArray(String[] values) {
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                ints[i] = (int) Double.parseDouble(values[i]);
            } catch (NumberFormatException e) {
                ints[i] = 0;
            }
        }
        return ints;
    }

    private static JSONObject videoFormat(int width, int height, int framerate) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "mp4");
        map.put("width", width);
        map.put("height", height);
        map.put("framerate", framerate);
        return new JSONObject(map);
    }

    private static JSONObject photoFormat(String type) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("width", 7680);
        map.put("height", 3840);
        return new JSONObject(map);
    }
}
