/*
 * Shared, process-wide configuration: intent and preference keys, media file-name prefixes and a
 * name pattern, server paths and URL formats with String.format placeholders, mode, result and
 * error codes, aspect ratios and view defaults. Most members are static final, and the constant
 * primitives and strings among them are copied into calling code at compile time, so changing one
 * means recompiling its users. A few are plain static fields, such as mCurPK,
 * currBindLivePlatform, LOW_POWER_THRESHOL, EGO_VIDEO_BITRATE and RES_RATIO_ARRAY, and act as
 * global state that any code can change. Two cache paths are derived from FileUtils.CACHE_DIR.
 */
package com.sydalix.qoocam.model.configure;

import com.sydalix.qoocam.model.media.manage.FileUtils;

public class Constants {

    public static final String SELECT_MEDIA_TYPE = "SELECT_MEDIA_TYPE";
    public static final int SELECT_MEDIA_CALIBRATION = 1;
    public static final String SCAN_STA_CAMERA = "scan_sta_camera";
    public static final String OUTPUT_PHOTO_PREFIX = "Output_";
    public static final String OUT_PUT_PRFIX = "Output_MoreSelf";
    public static final String OUT_PUT_PTV = "PTV";
    /**
     * File-name prefixes; FILE_NAME_KDRAW_PREFIX contains the text Q360 but starts with KDRaw, so
     * a startsWith test against FILE_NAME_PANARAM_PREFIX_V2 does not match it.
     */
    public static final String FILE_NAME_PANARAM_PREFIX = "KDVR";
    public static final String FILE_NAME_PANARAM_PREFIX_V2 = "Q360";
    public static final String FILE_NAME_1803_PRIFIX = "KD3D";
    public static final String FILE_NAME_KD3D_VIDEO_PRIFIX = "EquiKD3D";
    public static final String FILE_NAME_KDRAW_PREFIX = "KDRaw_Q360";
    /**
     * Matches names that begin with 4 digits, an underscore, 8 digits, an underscore and 6 digits,
     * followed by anything; for example, 1234_12345678_123456.MP4 matches, while
     * 123_12345678_123456.MP4 does not.
     */
    public static final String FILE_NAME_EGO_REGEX = "^[0-9]{4}_[0-9]{8}_[0-9]{6}.*";

    public static final String S_KEY_PWD_SHOW_SKIP = "s_key_pwd_show_skip";
    public static final String S_KEY_PRIVACY = "s_key_agree_privacy";//是否在打开应用时展示隐私协议
    public static final String S_KEY_LOCATION_PERMISSION_REQUEST = "s_key_location_permission_request";
    public static final String S_KEY_STORAGE_PERMISSION_REQUEST = "s_key_storage_permission_request";
    public static final String S_KEY_SHOW_WATERMARK = "s_key_show_watermark";
    public static final String S_KEY_UPSIDEDOWN = "s_key_upsidedown";


    public static final boolean FLAG_ACCOUNT_ENABLE = true;

    //是否不清除网络请求index参数
    public static final boolean ADD_VERSION_1DOT5 = true;
    //开关检查
    public static final boolean RELEASE_FLAG = false;
    //隐藏开发者选项
    public static final boolean FOR_FACTORY = false;

    public static final boolean ExistRefouces = true;

    public static final String FROM_THE_OUTSIDE = "from_the_outside";
    public static final String OUTSIDE_MEDIA_PATH = "outside_media_path";
    public static final String FROM_USB_INSERT = "from_usb_insert";
    public static final String NEED_BIND_FACEBOOK = "need_bind_facebook";

    public static final int PHOTO_360_TO_VIDEO = 3;
    public static final int MORE_SELF_TYPE = 4;
    public static final int MORE_VIDEO_SYNTHESIS = 5;
    public static final int SPACE_CROSS_TYPE = 6;
    /**
     * SUPER_STEADY values are ALL 0, FREE 1 and OFF 2, declared out of numeric order among the
     * type codes 3 to 7, which do not collide with them.
     */
    public static final int SUPER_STEADY_FREE = 1;
    public static final int SUPER_STEADY_ALL = 0;
    public static final int MOVEMENT_DELAY_TYPE = 7;
    public static final int SUPER_STEADY_OFF = 2;

    public static final int ONLY_LEFT = 0;
    public static final int ONLY_RIGHT = 1;
    public static final int ALL_LEFT_RIGHT = 2;
    /**
     * All_NOT is 4, leaving a gap at 3 in this group after ALL_LEFT_RIGHT 2.
     */
    public static final int All_NOT = 4;
    //开放式
    public static final int TEST_PK = 15;
    //注意开关
    public static final int OFFICIAL_PK = 11;

    /**
     * NOT_CONNECT shares the value 2 with OPERATE_WIFI_CONNECT and WIFI_CONNECT, so the value
     * alone cannot tell them apart.
     */
    public static final int NOT_CONNECT = 2;

    public static final int OPERATE_WIFI_DISCONNECT = 1;
    public static final int OPERATE_WIFI_CONNECT = 2;

    public static final String CUR_MEDIA_PATH = "cur_media_path";
    public static final String CUR_TEMPALTE_PATH = "cur_tempalte_path";

    public static final String CUR_MEDIA_GROUP_TYPE = "cur_media_group";

    public static final String CUR_MEDIA_INDEX = "cur_media_index";

    public static final String SHOOT_TO_TEMPLATE = "SHOOT_TO_TEMPLATE";//from shoot to template

    public static final String TEMPLATE_SWITCH = "template";
    public static final String GOOGLE_SWITCH = "google";

    public static final String KEY_URI = "key_uri";

    public static final boolean mIsUnicorn = false;
    public static final String UNICORN_PRFIX = "QOOCAM 8K";
    /**
     * A String.format pattern; formatting it with 5 yields Unicorn_5_.uni.
     */
    public static final String UNICORN_PACK_FILE_NAME = "Unicorn_%d_.uni";
    public static final int VIDEO_360_TO_2D = 1;
    public static final int VIDEO_3D_TO_2D = 2;

    public static final String CAMERA = "CAMERA";
    public static final String CAMERA_WIFI_PASSWORD = "camera_wifi_password";
    public static final String CAMERA_WIFI_SSID = "camera_wifi_ssid";
    public static final String CAMERA_PRFIX = "QOOCAM";
    public static final String CAMERA_PRFIX_EGO = "QOOCAM EGO";

    public static final String MESSENGER_PKG_NAME = "com.facebook.orca";

    public static final int CHECK_APK_UPDATE = 1;
    public static final int CHECK_FIRMWARE_UPDATE = 2;

    /**
     * Not final, so it can be switched at run time between OFFICIAL_PK 11, its start value, and
     * TEST_PK 15.
     */
    public static int mCurPK = OFFICIAL_PK;//调试处

    /**
     * Host-less request paths; FETCH_APP_PATH takes one %s for the language, and
     * FETCH_FIRMWARE_PATH takes five %s, in order title, language, p, current_ver and app_version.
     */
    public static final String FETCH_APP_PATH = "/app/v1/check/update?title=QooCam&language=%s&p=android";
    public static final String FETCH_FIRMWARE_PATH = "/app/v1/check/update?title=%s&language=%s&p=%s&current_ver=%s&app_version=%s";
    public static final String FETCH_MUSIC_DATA = "/qoocamtemplate/v1/music";
    public static final String FETCH_TUTORIAL_VIDEO = "/qoocamtemplate/v1/tutorial_video";

    //video template
    public static final String FETCH_TEMPLATE_PATH = "/qoocamtemplate/v1/templates";



    //error code
    public static final int WIFI_NO_CONFIG = -1;
    /**
     * Negative values are failure codes, 0 means no error, and the positive values 1 to 3 are
     * UNDO, CONNECT and FORGET.
     */
    public static final int WIFI_NO_ERROR = 0;
    public static final int WIFI_NO_SCAN = -2;
    public static final int WIFI_NO_SSID = -3;
    public static final int WIFI_UNDO = 1;
    public static final int WIFI_CONNECT = 2;
    public static final int WIFI_FORGET = 3;

    /**
     * Width-over-height ratios stored as floats, so 4f/3f is about 1.3333 and 9f/16f is 0.5625.
     */
    public static final float RES_RATIO_4_3 = 4f/3f;
    public static final float RES_RATIO_2_1 = 2f/1f;
    public static final float RES_RATIO_16_9 = 16f/9f;
    public static final float RES_RATIO_3_4 = 3f/4f;
    public static final float RES_RATIO_9_16 = 9f/16f;
    public static final float RES_RATIO_1 = 1f/1f;

    /**
     * View defaults paired by projection: default 120 with shift 0, fisheye 135 with 0.7, and
     * planet 140 with 1.0.
     */
    public static final float DEFAULT_FOV_DIAGONAL = 120.0f;
    public static final float DEFAULT_FOV_DIAGONAL_FISHEYE = 135.0f;
    public static final float DEFAULT_FOV_DIAGONAL_PLANET = 140.0f;
    public static final float GLOBE_CENTER_SHIFT_DEFAULT = 0.0f;
    public static final float GLOBE_CENTER_SHIFT_FISHEYE = 0.7f;
    public static final float GLOBE_CENTER_SHIFT_PLANET = 1.0f;

    /**
     * SMART_TRACK_NON at -1 sits below the tracking states 0 to 4.
     */
    public static final int SMART_TRACK_NON = -1;
    public static final int SMART_TRACK_INITIALIZATION = 0;
    public static final int SMART_TRACK_SUCCESS = 1;
    public static final int SMART_TRACK_FAILURE = 2;
    public static final int SMART_TRACK_START = 3;
    public static final int SMART_TRACK_STOP = 4;

    /**
     * Not final, so the array reference and its entries can be changed at run time, and every
     * reader sees the change; the entries are not sorted by size, since 0.75 comes before 0.5625.
     */
    public static float[] RES_RATIO_ARRAY = new float[]{
            RES_RATIO_3_4,
            RES_RATIO_9_16,
            RES_RATIO_16_9,
            RES_RATIO_1,
            RES_RATIO_4_3
    };

    public static final String QOOCAM_CODE = "QooCam";
    public static final String QOOCAM_FUN_CODE = "QooCam Fun";
    public static final String QOOCAM_8K_CODE = "QooCam 8K";

    /**
     * String.format(UPDATE_PACK_FILE_NAME, 59) yields exactly ENFORCE_UPGRADE_NAME, XEME_59_.bin.
     */
    public static final String UPDATE_PACK_FILE_NAME = "XEME_%d_.bin";
    public static final String ENFORCE_UPGRADE_NAME = "XEME_59_.bin";

    public static final boolean SUPPORT_EDIT_VR_LOGO = true;

    /**
     * PROJECTION_NONE at -1 lies outside the projection codes 0 to 8.
     */
    public static final int PROJECTION_NONE = -1;
    public static final int PROJECTION_DEFAULT = 0;
    public static final int PROJECTION_CYLINDER = 1;
    public static final int PROJECTION_PLANET = 2;
    public static final int PROJECTION_FISHEYE = 3;
    public static final int PROJECTION_EQUI = 4;
    public static final int PROJECTION_OBVERSE_PLANET = 5;
    public static final int PROJECTION_2D = 6;
    public static final int PROJECTION_PARALLEL = 7;
    public static final int PROJECTION_LEFT_RIGHT = 8;

    public static final int LIVE_APPLY_LOGO = 1;
    public static final int VIDEO_EXPORT_APPLY_LOGO = 0;

    /**
     * The album codes and EDIT_TEMPLATE_FILE are plain static fields that any code can reassign.
     */
    public static int APP_ALBUM  = 1;
    public static int LOCAL_ALBUM = 2;

    public static boolean EDIT_TEMPLATE_FILE = false;

    public static final float CONVERGENCE_IMAGE_STEP = 6.0f;
    public static final float CONVERGENCE_VIDEO_STEP = 3.0f;

    public static final String OFFICIAL_WEBSITE = "https://www.vendor.example/zh/";

    //Request code for the edit page is passed to the source page
    public static final int EDIT_360VIDEO_ACTIVITY_ID=0;//360 video list
    /**
     * This code is 2, the 360 video list uses 0 and PANORAMA_ACTIVITY_ID below uses 1, so all
     * three request codes stay distinct.
     */
    public static final int EDIT_3DIMAGE_ACTIVITY_ID=2;//3d album

    //Request code for the panoramic video editing activity is transmitted to panoramic video activity, and result is transmitted to source activity
    public static final int PANORAMA_ACTIVITY_ID=1;

    public static final String SHARE_PHOTO_PASSWORD = "sharephoto";
    /**
     * A format with one %s for the file hash.
     */
    public static final String SHARE_360_PHOTO_URL = "http://m.vendor.example/activity/Hi-Tech/index.html?mono=true&from=qoocam&fileHash=%s";

    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String BUY_QOOCAM_URL = "https://mall.vendor.example/index.html";
    public static final String VISIT_KANDAO_FACEBOOK_URL = "https://www.facebook.com/ExampleVendorPage/";

    /**
     * FAILURE and SUCCESS follow the -1/0 convention, while the load results use their own range
     * of 100 to 102.
     */
    public static final int FAILURE = -1;
    public static final int SUCCESS = 0;
    public static final int LOAD_SUCCESS = 100;
    public static final int LOAD_FAIL = 101;
    public static final int NO_MORE_LOAD = 102;

    /**
     * A mutable threshold, starting at 50, that any code can change.
     */
    public static int LOW_POWER_THRESHOL = 50;

    public static final int CONTENT_TIME_OUT = 15 * 1000;
    public static final int RETRY_COUNT = 1;

    /**
     * Each path is joined once, when this class initializes or at compile time, so it stays fixed
     * afterwards.
     */
    public static final String SCREENSHOT_CACHE_DIR = FileUtils.CACHE_DIR + "/screenshot.jpg";
    public static final String CALIBRATION_CACHE_DIR = FileUtils.CACHE_DIR + "/calibration.jpg";

    /**
     * The strong-upgrade codes are all negative: VERSION -1, UPGRADE -2 and ERROR -3.
     */
    public static final int STRONG_UPGRADE = -2;
    public static final int STRONG_UPGRADE_VERSION = -1;
    public static final int STRONG_UPGRADE_ERROR = -3;
    /**
     * Platform codes are 0, 1, 2 and 4, with 3 taken by LIVE_KWAI_SOCIAL below;
     * currBindLivePlatform starts at -1, which matches none of them.
     */
    public static final int LIVE_PLATFORM_FACEBOOK = 0;
    public static final int LIVE_PLATFORM_DOUYIN = 2;
    public static final int LIVE_PLATFORM_YOUTUBE = 1;
    public static final int LIVE_PLATFORM_OTHER = 4;
    public static int currBindLivePlatform = -1;
    public static final String LIVE_MODE_VALUE = "live_mode_value";
    public static final int LIVE_KWAI_SOCIAL = 3;
    public static final int PHONE_LIVE_MODE = 0;
    public static final int CAMERA_LIVE_MODE = 1;

    public static final int SPORT_MODE_OFF = 0;
    public static final int SPORT_MODE_ONE = 1;
    public static final int SPORT_MODE_TWO = 2;

    /**
     * These upgrade codes, 33, 32 and 35, are not final and can be reassigned at run time.
     */
    public static int APP_GET_UPGRADE_STAUS = 33;
    public static int APP_UPDATE_AUTHENTICATION = 32;
    public static int APP_UPDATE_START = 35;
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The API ids, tags and base URLs are declared in the same order, 0, 1 and 2, one line per
     * group.
     */
    public static final int API_URL_ID = 0;
    public static final int API_PRE_TEST_ID = 1;
    public static final int API_TEST_ID = 2;

    public static final String API_URL_TAG = "apiprd";
    public static final String API_PRE_TEST_TAG = "apitest";
    public static final String API_TEST_TAG = "testapi";

    public static final String API_URL = "https://api.vendor.example";
    public static final String API_PRE_TEST = "https://precms.vendor.example";
    public static final String API_TEST = "http://cms-test.vendor.example";

    /**
     * 人脸矫正，net 地址，图片
     */
    public static final String UPLOAD_PHOTO_URL = "https://gjh.vendor.example/rms/v1/upload_action_2/";
    /**
     * 捕捉 3D 照片，net 地址,选出图片的的 3D 照片的上传
     */
    public static final String UPLOAD_3D_PHOTO_URL = "https://3dphoto.vendor.example/three/D/photo/upload/";
    /**
     * Takes one %d; formatting it with 7 gives /advertisement/v1/project/7/list/.
     */
    public static final String FETCH_ADVERTISING_PATH = "/advertisement/v1/project/%d/list/";

    public static final String LATEST_VERSION_ACTION = " latest_version_is_detected";


    //ego mode
    public static final int DEFAULT_PULL_COUNT = 100;
    /**
     * 40000000 fits well within the int range, whose maximum is 2147483647; the field is not
     * final.
     */
    public static int EGO_VIDEO_BITRATE = 40000000;

//    测试处,正式为FALSE
    public static final boolean mCanUseNewSmartTrack = false;
}
