/*
 * Integer codes: ids grouped in hex ranges such as 0x11xx and 0xD8xx, plus small plain values for
 * camera modes, calibration modes and capture states. The groups reuse the same numbers. For
 * example, CAMERA_VIDEO_MODE, UP_DOWN_CALIBRATION_MODE and STATE_IDLE are all 0, and
 * CAMERA_CAPTURE_MODE_PARAMETER and CAMERA_MODE_PARAMETER are both 0xD81F. A value therefore has
 * meaning only within its own group, and a single switch whose cases use equal constants from two
 * groups will not compile.
 */
package com.sydalix.camera;

public class KDPropertyId {
    public static final int CAMERA_MULTIPARAMETER_SET = 0xAAAA;

    public static final int CAMERA_SWITCH_UNIT = 0xAAA0;

    /**
     * Across this block and the next, the mode values 0 to 5 and 7 to 10 are all distinct. Value 2
     * is taken by CAMERA_DNG_8_MODE below, and no constant here uses 6.
     */
    public static final int CAMERA_VIDEO_MODE = 0;
    public static final int CAMERA_PHOTO_MODE = 1;
    public static final int CAMERA_TIMELAPSE_PHOTO_MODE = 3;
    public static final int CAMERA_TIMELAPSE_VIDEO_MODE = 4;
    public static final int CAMERA_HYPER_LAPSE = 5;

    public static final int CAMERA_DNG_8_MODE = 2;
    public static final int CAMERA_HDR_MODE = 10;
    public static final int CAMERA_VLOG_MODE = 9;
    public static final int CAMERA_LIVE_MODE = 7;
    public static final int CAMERA_LIVE_PRO_MODE = 8;
    public static final int SET_SPORT_MODE_CMD = 0x1111;

    public static final int CAMERA_FAN_SWITCH = 0x1123;
    public static final int CAMERA_IMU_SWITCH = 0x1118;
    public static final int CAMERA_SLEEP_TIME = 0x1119;
    public static final int CAMERA_POWER_OFF_TIME = 0x1121;
    public static final int CAMERA_SLEEPTIME_SUPPORT = 0x1120;
    
    /**
     * SET_LIGHT_FREQUENCY (0x1112) and CAMERA_LIGHT_FREQUENCY (0xD82C) are different codes, so one
     * cannot stand in for the other.
     */
    public static final int SET_LIGHT_FREQUENCY = 0x1112;

    public static final int SET_LIVE_PARAMETERS = 0x1113;
    public static final int CAMERA_LIVE_AUTO_SWITCH = 0x1125;
    public static final int CAMERA_LIVE_PICTURE_INVERT_SWITCH = 0x1126;
    public static final int CAMERA_LIVE_LED_SWITCH = 0x1127;
    public static final int CAMERA_LIVE_LCD_SWITCH = 0x1128;
    public static final int CAMERA_LIVE_AUDIO_SWITCH = 0x1129;
    /**
     * 0xC is 12, a small value close to the mode values rather than in the 0x11xx range around it;
     * CAMERA_HDMI_MODE further down is 0xB, which is 11.
     */
    public static final int CAMERA_PANORAMIC_CALL_MODE = 0xC;
    public static final int CAMERA_LIVE_BOTTOM_LOGO_SWITCH = 0x1140;

    public static final int SET_CAMERA_PREVIEW_BITRATE = 0x1114;

    public static final int CAMERA_VIDEO_BIT_DEPTH = 0x1131;
    public static final int CAMERA_MICROPHONE_SWITCH = 0x1132;
    public static final int CAMERA_LIVE_PRO_360_180 = 0x1133;
    public static final int CAMERA_LIVE_PRO_10Bit_SWITCH = 0x1134;

    public static final int CAMERA_REMOVE_LIVEPRO_PLATFORM = 0x1130;
    public static final int CAMERA_WIFI_REMOVE_SSID = 0x1135;
    public static final int CAMERA_WIFI_STATUS = 0x1136;
    public static final int CAMERA_WIFI_HISTORY_LIST = 0x1137;

    public static final int SET_PHONE_IMU_SWITCH = 0x1139;
    public static final int CAMERA_WARPING_MODE = 0xD801;
    /**
     * The three lens ids are consecutive: lens n is CAMERA_LENS1_PARAMS + (n - 1), so lens 3 gives
     * 0xD802 + 2 = 0xD804.
     */
    public static final int CAMERA_LENS1_PARAMS = 0xD802;
    public static final int CAMERA_LENS2_PARAMS = 0xD803;
    public static final int CAMERA_LENS3_PARAMS = 0xD804;
    public static final int CAMERA_SHUTDOWN_DELAY = 0xD828;
    public static final int CAMERA_EGO_CAPTURE_MODE_PARAMETER = 0xD829;
    public static final int CAMERA_FOCUS_TYPE = 0xD82A;
    public static final int CAMERA_SHUTTER_SPEED_MAX_LIMIT = 0xD82B;
    public static final int CAMERA_LIGHT_FREQUENCY = 0xD82C;
    public static final int CAMERA_CALIBRATION = 0xD82D;

    public static final int VIDEO_SIZE = 0xD605;
    public static final int CAMERA_MODE = 0xD816;
    /**
     * Has the same value as CAMERA_MODE_PARAMETER below (0xD81F), so the two names are
     * interchangeable in comparisons.
     */
    public static final int CAMERA_CAPTURE_MODE_PARAMETER = 0xD81F;

    public static final int CAMERA_RECORD_TIME = 0xD813;
    public static final int CAMERA_HLAPSE_INTERVAL = 0xD822;
    public static final int CAMERA_SD_REMAIN = 0xD80F;
    public static final int CAMERA_APP_SETTING_STATUS = 0xD826;

    public static final int CAMERA_PARAMETER_WB_MODE = 0xD811;
    public static final int CAMERA_PARAMETER_WB = 0xD818;
    public static final int CAMERA_PARAMETER_TONE = 0xD819;
    public static final int CAMERA_PARAMETER_EV = 0xD81D;
    public static final int CAMERA_PARAMETER_EXP_MODE = 0xD81C;
    public static final int CAMERA_PARAMETER_SPORT_MODE = 0xD81E;
    public static final int CAMERA_MODE_PARAMETER = 0xD81F;
    public static final int CAMERA_PARAMETER_EXP_TIME = 0xD81A;
    public static final int CAMERA_PARAMETER_ISO = 0xD81B;
    public static final int CAMERA_PARAMETER_PHOTO_TYPE = 0xD821;
    public static final int CAMERA_PARAMETER_DNG_PHOTO_MODE = 0xD825;


    public static final int CAMERA_DATE = 0x5011;
    public static final int CAMERA_PIMA_DPC_CAPTURE_DELAY = 0x5012;
    public static final int CAMERA_PIMA_DPC_APP_DELAY_TIMER_DNG8 = 0xD824;

    public static final int CAMERA_USB_PIMA_DPC_APP_GPS_INFO = 0xD827;
    public static final int CAMERA_PHOTO_TIMELAPSE_INTERVAL = 0xD806;
    public static final int CAMERA_TEMPERATURE = 0x1141;
    public static final int CAMERA_TEMPERATURE_SUPPORT = 0x1142;
    public static final int CAMERA_HDR_ISO = 0x1116;
    public static final int CAMERA_HDR_SHUTTER_SPEED = 0x1117;

    public static final int CAMERA_IMU_SWITCH_AND_PREVIEW_BITRATE = 0x1138;
    public static final int SET_VLOG_OPERATION_DETAILS = 0x1115;
    public static final int CAMERA_HDMI_MODE = 0xB;
    public static final int APP_PARAMETER_TIMELAPSE_VIDEO = 0xC001;
    public static final int CAMERA_PHOTO_TIMELAPSE_COUNT = 0xD815;

    // calibration modes
    public static final int UP_DOWN_CALIBRATION_MODE = 0;
    public static final int LEFT_RIGHT_CALIBRATION_MODE = 1;

    /**
     * Capture off is 1 and capture on is 2, not 0 and 1, so compare a state with these constants
     * rather than treating it as a boolean.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_CAPTURE_ON = 2;
    public static final int STATE_CAPTURE_OFF = 1;
    /**
     * It is negative, so it cannot collide with any other code here, since all of them are zero or
     * positive.
     */
    public static final int CAMERA_INVALID_CMD = -100;

}
