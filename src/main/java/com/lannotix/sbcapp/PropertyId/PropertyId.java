/*
 * Gives fixed hex codes to named camera properties and commands, so callers can use a name instead
 * of a raw number; each value fits in sixteen bits. The class has only public static final int
 * constants and no state or methods. Because these are compile-time constants, Java copies their
 * values into each class that uses them, so any class that reads a constant must be recompiled
 * after its value here changes. Several names share one value, so a lookup from a code back to a
 * name cannot tell those names apart.
 */
package com.lannotix.sbcapp.PropertyId;

public class PropertyId {
    public static final int WIND_NOISE_REDUCTION = 0xd727; // wind noise reduction for video
    public static final int CAMERA_RESTORE_FACTORY_SETTINGS = 0xd80e;
    public static final int CAMERA_SD_PHOTO_NUM = 0xd80d;
    public static final int CAMERA_SD_VIDEO_NUM = 0xd80c;
    public static final int DATE_STAMP = 0xd607;
    public static final int AUTO_POWER_OFF= 0xd721;
    public static final int CAMERA_MODE = 0xd816;
    public static final int CAPTURE_DELAY_MODE = 0xd7f0;
    public static final int CAMERA_PARAMETER_EV = 0xd81d;
    public static final int IMAGE_SIZE = 0x5003;
    public static final int CAMERA_DATE = 0x5011;
    /**
     * CAMERA_PIMA_DPC_CAPTURE_DELAY below has this same 0x5012, so both names send the same code.
     * A switch over these constants can use only one of the two as a case label, because Java
     * rejects duplicate case constants.
     */
    public static final int CAPTURE_DELAY =0x5012;
    public static final int BURST_NUMBER = 0x5018;
    public static final int CAMERA_PIMA_DPC_CAPTURE_DELAY =0x5012;
    public static final int LIGHT_FREQUENCY =0xd606; // 50Hz / 60Hz
    public static final int VIDEO_SIZE = 0xd605;
    public static final int SLOW_MOTION = 0xd615;
    public static final int UP_SIDE = 0xd614;

    public static final int POWER_ON_AUTO_RECORD =0xd722; //Video Autorecord（开机自动录像）
    public static final int EXPOSURE_COMPENSATION = 0xd723;//曝光补偿
    public static final int IMAGE_STABILIZATION = 0xd724;//视频防抖
    public static final int FAST_MOTION_MOVIE = 0xd726;
    public static final int VIDEO_FILE_LENGTH = 0xd725;
    public static final int WHITE_BALANCE = 0x5005;
    public static final int CAMEA_APP_GET_CUR_IS_CAPTURE_MODE = 0xd836;
    public static final int CAMERA_VIDEO_FORMAT = 0xd807;
    public static final int CAPTURE = 0xd808;
    public static final int CAMERA_LENS1_PARAMS = 0xd802;//镜头参数（水平）
    public static final int CAMERA_LENS2_PARAMS = 0xd803;//镜头参数（垂直）

    public static final int CAMERA_LENS3_PARAMS = 0xd804;//镜头参数（旋转）
    public static final int CAMERA_LENS4_PARAMS = 0xd805;//镜头参数
    /**
     * This holds 0xd805, the same value as CAMERA_LENS4_PARAMS on the line above, so reading or
     * setting either name targets one code. The next line has the same comment but uses 0xd815, so
     * callers get different codes depending on which name they pick.
     */
    public static final int CAMERA_PHOTO_TIMELAPSE_CNT = 0xd805;//照片缩时拍摄张数
    public static final int CAMERA_PHOTO_TIMELAPSE_COUNT = 0xd815;//照片缩时拍摄张数
    public static final int CAMERA_PHOTO_TIMELAPSE_INTERVAL = 0xd806;//照片缩时拍摄间隔时间
    /**
     * The value 0xc001 lies outside the 0x5xxx and 0xd6xx–0xd8xx ranges used by most constants
     * here.
     */
    public static final int APP_PARAMETER_TIMELAPSE_VIDEO = 0xc001; //延时摄影视频
    public static final int CAMERA_SN = 0xd80b;//camera sn code
    public static final int CAMERA_SD_REMAIN = 0xd80f;//SD卡余量
    public static final int CAMERA_SDCARD_FORMAT = 0xd810;//sd卡格式化
    public static final int CAMERA_BATTERY_STATUS = 0xd817;//电池状态
    public static final int CAMERA_BATTERY_NUM = 0xd812;
    public static final int CAMERA_HLAPSE_INTERVAL = 0xd822;

    public static final int CAMERA_PIMA_DPC_APP_DELAY_TIMER_DNG8 = 0xd824;
    public static final int CAMERA_APP_SETTING_STATUS = 0xd826;//APP相机状态
    public static final int CAMERA_USB_PIMA_DPC_APP_GPS_INFO = 0xd827 ;//GPS信息
    public static final int CAMERA_CONNECT_CHANGE = 0xd7a1;//USB连接变化发送命令

    public static final int CAMERA_HALL_IC =  0xd809;//hall ic

    public static final int CAMERA_PARAMETER_DNG_PHOTO_MODE =  0xd825;
    public static final int CAMERA_PARAMETER_PHOTO_TYPE =  0xd821;
    public static final int CAMERA_PHOTO_DOWN_COUNT = 0xd823; //timer
    public static final int CAMERA_RECORD_TIME = 0xd813; //current record time
    public static final int CAMERA_PASSWORD = 0xd83d; //wifi
    public static final int CAMERA_PASSWORD_NEW = 0xd832; //wifi
    public static final int CAMERA_NAME = 0xd831; //camera name
    public static final int CAMERA_ESSID = 0xd83c;


    public static final int CAMERA_VERSON_INFO = 0x501f; //camera firmware verson
    public static final int ESSID_NAME = 0xd834;
    public static final int ESSID_PASSWORD = 0xd835;
    public static final int NOTIFY_FW_TO_SHARE_MODE = 0xd7fb;
    public static final int VIDEO_SIZE_FLOW = 0xd7fc;
    public static final int VIDEO_RECORDING_TIME= 0xd7fd;
    /**
     * This shares 0xd7fb with NOTIFY_FW_TO_SHARE_MODE, so the two names cannot both be case labels
     * in one switch.
     */
    public static final int TIMELAPSE_VIDEO_SIZE_LIST_MASK = 0xd7fb;
	/**
	 * The value 0xee00 is above every other code in this class.
	 */
	public static final int TIMELAPSE_MODE = 0xee00;
    public static final int SCREEN_SAVER = 0xd720;
    public static final int CAMERA_MODE_PARAMETER = 0xd81f;
    public static final int CAMERA_PARAMETER_WB_MODE = 0xd811;
    public static final int CAMERA_PARAMETER_WB = 0xd818;
    public static final int CAMERA_PARAMETER_TONE = 0xd819;
    public static final int CAMERA_PARAMETER_EXP_TIME = 0xd81a;
    public static final int CAMERA_PARAMETER_ISO = 0xd81b;
    public static final int CAMERA_PARAMETER_EXP_MODE = 0xd81c;
    public static final int CAMERA_PARAMETER_SPORT_MODE = 0xd81e;


    public static final int CAMERA_WARPING_MODE = 0xd801;

    /**
     * This shares 0xd836 with CAMEA_APP_GET_CUR_IS_CAPTURE_MODE, so a code received as 0xd836
     * matches both names.
     */
    public static final int SERVICE_ESSID = 0xd836;
    public static final int SERVICE_PASSWORD = 0xd837;
    /**
     * The value 0x1111 lies far below the 0x5xxx and 0xdxxx ranges the other constants use.
     */
    public static final  int SET_SPORT_MODE_CMD = 0x1111;


}
