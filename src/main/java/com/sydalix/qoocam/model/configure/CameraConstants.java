/*
 * Integer codes for each capture mode's state, a separate set of UI mode indices, and an idle
 * status string, enterprise code and minimum version for the EGO camera.
 */
package com.sydalix.qoocam.model.configure;

public class CameraConstants {
    // 模式常量
    public static final int PHOTO_READY = 0;
    /**
     * State codes come in consecutive triples of READY, DOING and DIS, starting with PHOTO_READY
     * at 0, so value / 3 gives the mode group and value % 3 the phase; for example, VIDEO_DOING 4
     * gives group 1 and phase 1.
     */
    public static final int PHOTO_DOING = 1;
    public static final int PHOTO_DIS = 2;

    public static final int VIDEO_READY = 3;
    public static final int VIDEO_DOING = 4;
    public static final int VIDEO_DIS = 5;

    public static final int TIME_LAPSE_READY = 6;
    public static final int TIME_LAPSE_DOING = 7;
    public static final int TIME_LAPSE_DIS = 8;

    public static final int TIME_LAPSE_VIDEO_READY = 9;
    public static final int TIME_LAPSE_VIDEO_DOING = 10;
    public static final int TIME_LAPSE_VIDEO_DIS = 11;

    public static final int TIME_HYPER_LAPSE_VIDEO_READY = 12;
    public static final int TIME_HYPER_LAPSE_VIDEO_DOING = 13;
    public static final int TIME_HYPER_LAPSE_VIDEO_DIS = 14;

    public static final int DNG8_READY = 15;
    public static final int DNG8_DOING = 16;
    public static final int DNG8_DIS  = 17;

    public static final int LIVE_READY = 18;
    public static final int LIVE_DOING = 19;
    public static final int LIVE_DIS = 20;

    public static final int LIVE_PRO_READY = 21;
    public static final int LIVE_PRO_DOING = 22;
    public static final int LIVE_PRO_DIS = 23;

    public static final int VLOG_READY = 24;
    public static final int VLOG_DOING = 25;
    public static final int VLOG_DIS = 26;

    public static final int HDR_READY = 27;
    public static final int HDR_DOING = 28;
    public static final int HDR_DIS = 29;

    public static final int PANORAMIC_CALL_READY = 30;
    public static final int PANORAMIC_CALL_DOING = 31;
    /**
     * Ends the sequence at 32; its third slot is named DISABLE rather than DIS but keeps the same
     * position.
     */
    public static final int  PANORAMIC_CALL_DISABLE = 32;

    //QOOCAM 8K EGO模式常量
    public static final int UI_DNG8_MODE = 0;
    /**
     * UI mode indices restart at 0 and overlap the state codes, so UI_PHOTO_MODE and PHOTO_DOING
     * are both 1 and the two sets cannot be told apart by value.
     */
    public static final int UI_PHOTO_MODE = 1;
    public static final int UI_VIDEO_MODE = 2;
    public static final int UI_TIME_LAPSE_MODE = 3;
    public static final int UI_LIVE_MODE = 4;
    public static final int UI_LIVE_PRO_MODE = 5;
    public static final int UI_VLOG_MODE = 6;
    public static final int UI_HDR_MODE = 7;
    public static final int UI_PANORAMIC_CALL_MODE = 8;

    public static final String EGO_IDLE = "idle";

    public static final String QOOCAM_ENTERPRISE_CODE = "QCM2020";

    public static final int EGO_CAMERA_MIN_VERSION = 11603;
}
