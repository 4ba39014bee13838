package com.sydalix.camera;

/**
 * Keys passed to ICamera.getConfig; the string values are the lookup identity, so renaming one
 * breaks any stored or mapped config that uses the old text.
 */
public class CameraConfigKey {
    // camera type
    public static final String KEY_CAMERA_TYPE = "camera_type";
    
    // is display show SDCard or EMMC
    public static final String KEY_HAS_SDCARD = "has_sdcard";
    /**
     * Key string carries a "key_" prefix, unlike some neighbours; callers must use the constant
     * rather than rebuild the text.
     */
    public static final String KEY_UNDER_WATER_AWB = "key_under_water_awb";
    // live 10 bit
    public static final String KEY_LIVE_10BIT = "key_live_10_bit";

    // show image settings
    public static final String KEY_IMAGE_SETTINGS = "image_settings";

    // download converting the 10bit to 8bit
    public static final String KEY_DOWNLOAD_10BITTO8BIT = "download_10bit_to_8bit";

    /**
     * Value string differs from the constant name in wording, so look keys up by constant only.
     */
    public static final String KEY_LIVE_180_PRO = "key_live_180_pro";
    // set sta mode
    public static final String KEY_STA_MODE = "key_sta_mode";
    /**
     * Shoot mode config key; its value has no "key_" prefix.
     */
    public static final String KEY_SHOOT_MODE = "shoot_mode";

    /**
     * Screen rotation config key.
     */
    public static final String KEY_SCREEN_ROTATION = "screen_rotation";
    /**
     * Config key with a "key_" prefix; keep the exact string when matching.
     */
    public static final String KEY_PANDA_CAMERA = "key_panda_camera";
    // switch preview mode 和 preview bitrate
    public static final String KEY_SUPPORT_SWITCH_MODE_CHANGE_PREVIEW = "switch_mode_change_preview";
    /**
     * Live settings config key.
     */
    public static final String KEY_LIVE_SET = "key_live_set";
    // support set live bottom logo
    public static final String KEY_SUPPORT_SET_LIVE_BOTTOM_LOGO = "set_live_bottom_logo";

    //rhino新硬件判断key
    public static final String KEY_RHINO_NEW_HARDWARE = "key_rhino_new_hardware";

    /**
     * Config key for IMU calibration, related to startImuCalibrate on ICamera.
     */
    public static final String KEY_IMU_CALIBRATE = "key_imu_calibrate";

    //rhino 在打开陀螺仪时支持修改预览码率
    public static final String KEY_RHINO_SUPPORT_CHANGE_BITRATE_GYRO = "change_bitrate_gyro";
    
    //意味着编码方式可以修改
    public static final String KEY_SUPPORT_LIVE_ENCODER_CHANGEABLE = "live_encoder_changeable";
    
    //同步相机参数
    public static final String KEY_SYNCHRONIZE_CAMERA_PARAMETERS = "Synchronize_camera_parameters"; 
}
