/*
 * String tokens for frame rates, DNG8 variants, storage types, feature function names, sport mode,
 * exposure, white balance and file formats. The values are case-sensitive text: AUTO is "Auto"
 * while WB_AUTO is "auto", so equals treats them as different.
 */
package com.sydalix.camera;

public class PublicParameter {

    public static final String CHANGE_MODE_REFLOW = "change_mode_reflow";

    public static final String DNG8_NORMAL = "DNG8_NORMAL";
    public static final String DNG8_EXPRESS = "DNG8_EXPRESS";
    /**
     * Frame-rate labels are a rate followed by fps, with an optional resolution suffix after an
     * underscore; for example, FPS_120_4K is 120fps_4k. FPS_30 and FPS_60 carry no suffix.
     */
    public static final String FPS_30= "30fps";
    public static final String FPS_30_4K = "30fps_4k";
    public static final String FPS_30_8K = "30fps_8k";
    public static final String FPS_60 = "60fps";
    public static final String FPS_60_4K = "60fps_4k";
    public static final String FPS_100_2K = "100fps_2k";
    public static final String FPS_120_2K = "120fps_2k";
    public static final String FPS_120_4K = "120fps_4k";

    public static final String SDCARD_TYPE = "sdcard";
    public static final String EMMC_TRPE = "mmc";

    /**
     * Function values follow no single pattern: some start with function_ and some do not, so use
     * the constant rather than building the string from its name.
     */
    public static final String FUNCTION_DNG8_DELAY = "fast_dng8_delay";
    public static final String FUNCTION_FAST_DNG8 = "fast_dng8";
    public static final String FUNCTION_SUPPORT_GPS = "support_gps";
    public static final String FUNCTION_REPORT_STATUS = "report_status";

    public static final String FUNCTION_VLOG_MODE = "function_vlog_mode";
    public static final String FUNCTION_HDR_MODE = "function_hdr_mode";
    public static final String FUNCTION_CUTRESOLUTION_CUTEXPOSURE = "function_cutresolution_cutexposure";
    public static final String FUNCTION_WE_AND_TONE = "we_and_tone";
    public static final String FUNCTION_TIMELAPSE_VIDEO = "timelapse_video";
    public static final String FUNCTION_LIVE = "function_live";
    /**
     * Has the same value, sport_mode, as SPORT_MODE below, so the two constants cannot be told
     * apart at runtime.
     */
    public static final String FUNCTION_SPORT_MODE = "sport_mode";
    public static final String FUNCTION_SUPPORT_NO_TIMELAPSE_2S = "support_support_timelapse_2s";
    public static final String FUNCTION_LIGHT_FREQUENCY = "function_light_frequency";

    public static final String SPORT_MODE_OFF = "sport_mode_off";
    public static final String SPORT_MODE_ONE = "sport_mode_one";
    public static final String SPORT_MODE_TWO = "sport_mode_two";
    public static final String SPORT_MODE = "sport_mode";

    public static final String MANUAL = "Manual";
    public static final String AUTO = "Auto";

    public static final String WB_AUTO = "auto";
    public static final String WB_DAYLIGHT = "daylight";
    public static final String WB_CLOUDY_DAYLIGHT = "cloudy-daylight";
    public static final String WB_FLUORESCENT = "fluorescent";
    public static final String WB_INCANDESCENT = "incandescent";
    public static final String WB_OCEAN = "ocean";

    public static final String MP4 = "MP4";
    public static final String H264 = "H264";
    public static final String MOV = "MOV";
    public static final String JPG = "JPG";
    /**
     * The value contains a plus sign, which joins two of the formats above.
     */
    public static final String JPG_DNG = "JPG+DNG";
}
