/*
 * Fixed tables of camera option values. Many come as parallel pairs: an InPreview array holds the
 * label shown and an InSetting array holds the engine value at the same index. For example,
 * aPhotoFormatInPreview[1] "JPG+DNG" goes with aPhotoFormatInSetting[1] "3", so reordering one
 * array of a pair breaks the mapping. The shutter lists run from shortest to longest exposure.
 * Each frame-rate variant stops at one frame interval of that rate.
 */
package com.sydalix.xeme.adapter;

/**
 * define Preset engine parameter which define as preset value in the engine
 */

public class PresetTable {

    public static final String[] aExposureModeInPreview = { "Auto", "Manual", "sport_mode" };
    /**
     * Parallel to aExposureModeInPreview: "Auto" is "0" and "Manual" is "1", while "sport_mode" is
     * the same string in both arrays.
     */
    public static final String[] aExposureModeInSetting = { "0", "1",
            "sport_mode" };

    public static final String[] aWhiteBalanceModeInPreview = { "Auto", "Manual" };

    public static final String[] aIsoInPreview = { "100", "200", "400", "800", "1600", "3200" };

    public static final String[] aShutterInPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s", "1/400s",
            "1/320s", "1/250s", "1/200s", "1/160s",
            "1/120s", "1/100s", "1/80s", "1/60s", "1/50s", "1/40s", "1/30s", "1/25s", "1/20s",  "1/15s",
            "1/13s", "1/10s", "1/8s", "1/6s", "1/5s", "1/4s", "1/3s", "1/2.5s", "1/2s", "1/1.6s", "1/1.3s",
            "1s", "2s", "4s", "5s", "6s", "8s", "10s", "13s", "15s", "20s", "25s", "30s", "60s" };

    /**
     * Ends at 1/30s, the frame interval at 30 fps.
     */
    public static final String[] aShutter_30FPS_InPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s", "1/400s",
            "1/320s", "1/250s", "1/200s", "1/160s",
            "1/120s", "1/100s", "1/80s", "1/60s", "1/50s", "1/40s", "1/30s"};

    /**
     * Ends at 1/120s, the frame interval at 120 fps.
     */
    public static final String[] aShutter_120FPS_InPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s",
            "1/400s", "1/320s", "1/250s", "1/200s", "1/160s", "1/120s"};

    /**
     * Ends at 1/100s, the frame interval at 100 fps.
     */
    public static final String[] aShutter_100FPS_InPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s", "1/400s",
            "1/320s", "1/250s", "1/200s", "1/160s", "1/120s", "1/100s" };

    /**
     * Ends at 1/60s, the frame interval at 60 fps.
     */
    public static final String[] aShutter_60FPS_InPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s",
            "1/400s", "1/320s", "1/250s", "1/200s",
            "1/160s", "1/120s", "1/100s", "1/80s", "1/60s" };

    /**
     * Same as the full list, but it stops at "1s" and drops the longer exposures.
     */
    public static final String[] aShutter_To1S_InPreview = { "1/6400s", "1/5000s", "1/4000s",
            "1/3200s", "1/2500s", "1/2000s", "1/1600s", "1/1250s", "1/1000s", "1/800s", "1/640s", "1/500s", "1/400s",
            "1/320s", "1/250s", "1/200s", "1/160s",
            "1/120s", "1/100s", "1/80s", "1/60s", "1/50s", "1/40s", "1/30s", "1/25s", "1/20s",  "1/15s",
            "1/13s", "1/10s", "1/8s", "1/6s", "1/5s", "1/4s", "1/3s", "1/2.5s", "1/2s", "1/1.6s", "1/1.3s",
            "1s"};

    /**
     * Thirteen steps of about a third each, symmetric around "0" at index 6.
     */
    public static final String[] aEvInPreview = { "-2.0", "-1.7", "-1.3", "-1.0", "-0.7", "-0.3",
            "0", "0.3", "0.7", "1.0", "1.3", "1.7", "2.0" };

    public static final String[] aPhotoFormatInPreview = { "JPG", "JPG+DNG" };
    public static final String[] aPhotoFormatInSetting = { "1", "3" };

    public static final String[] aDng8ModeInPreview = { "DNG8_NORMAL", "DNG8_EXPRESS" };
    /**
     * The setting order is reversed relative to the labels: DNG8_NORMAL is "3" and DNG8_EXPRESS is
     * "1".
     */
    public static final String[] aDng8ModeInSetting = { "3", "1" };


    public static final String[] aFpsAndResolutionInPreview = {"30fps_4k", "60fps_4k","100fps_2k","120fps_2k"};
    /**
     * Each setting has the form "WIDTHxHEIGHT FPS"; for example, "60fps_4k" pairs with "1920x1920
     * 60".
     */
    public static final String[] aFpsAndResolutionInSetting = {"3840x1920 30", "1920x1920 60","1920x960 100", "1920x960 120"};

    public static final int[] aIntervalPhotoInSetting = { 5, 10, 30, 60, 120 ,300};
    public static final int[] aIntervalVideoInSetting = { 1, 2, 5, 10, 30, 60, 120, 300 };

    /**
     * Uses a different scale from aDngTimerInSetting: 5000 here corresponds to 5 there.
     */
    public static final int[] aPhotoTimerInSetting = { 0, 2000, 5000, 10000 };
    public static final int[] aDngTimerInSetting = { 0, 2, 5, 10 , 30 ,60};


    public static final String[] aSportsModeInPreview = { "sport_mode_off", "sport_mode_one", "sport_mode_two" };

    public static final String[] aFunctionSupportList = {
            "we_and_tone", "change_mode_reflow",
            "sport_mode", "report_status","fast_dng8","fast_dng8_delay",
            "support_gps","support_support_timelapse_2s","function_cutresolution_cutexposure",
            "timelapse_video",
            "function_light_frequency"
    };

    public static final String[] SHOOT_MODE = {
            "dng8_mode","photo_mode", "video_mode", "timelapse_mode"
    };


}
