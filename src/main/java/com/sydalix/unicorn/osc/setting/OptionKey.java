/*
 * String constants used as option names in setOptions and getOptions bodies, and as values some of
 * those options take, such as capture modes, resolutions, DNG8 formats and light frequencies. Many
 * option names have a partner formed by appending "Support". GetOptionsResponse gathers such keys
 * into SupportBean lists when UnicornAdapter maps them to no property id. A leading underscore
 * follows the Open Spherical Camera convention for vendor-specific options. Some constants share a
 * value, so they cannot be told apart once sent or received.
 */
package com.sydalix.unicorn.osc.setting;

/**
 * 相机option的key及其取值常量
 */

public class OptionKey {

    /**
     * 相机型号
     */
    public static final String INDUSTRY_CAMERA = "QoocamR";

    /**
     * 文件格式(录像分辨率)(Video分辨率、Live分辨率)
     */
    public static final String FILE_FORMAT = "fileFormat";
    /**
     * A support key like this is collected with its JSON array by GetOptionsResponse only when it
     * maps to no property id. Because it contains "Support", it then lands in the SupportBean list
     * instead of being dropped.
     */
    public static final String FILE_FORMAT_SUPPORT = "fileFormatSupport";
    //分辨率
    public static final String RESOLUTION_2K_30 = "1920x1920@30";
    /**
     * These are values, not keys, written as width x height @ frame rate; RESOLUTION_4K_25, for
     * example, is 3840 by 1920 at 25.
     */
    public static final String RESOLUTION_4K_30 = "3840x1920@30";
    public static final String RESOLUTION_4K_25 = "3840x1920@25";
    public static final String RESOLUTION_4K_24 = "3840x1920@24";
    public static final String RESOLUTION_8K_30 = "7680x3840@30";
    public static final String RESOLUTION_8K_25 = "7680x3840@25";
    public static final String RESOLUTION_8K_24 = "7680x3840@24";
    //分辨率
    public static final String RESOLUTION_180_2160P_30 = "2160x2160@30";
    /**
     * Square frames, unlike the two-to-one frames of the group above; the same width x height @
     * frame rate form applies.
     */
    public static final String RESOLUTION_180_2160P_25 = "2160x2160@25";
    public static final String RESOLUTION_180_2160P_24 = "2160x2160@24";
    public static final String RESOLUTION_180_2880P_30 = "2880x2880@30";
    public static final String RESOLUTION_180_2880P_25 = "2880x2880@25";
    public static final String RESOLUTION_180_2880P_24 = "2880x2880@24";
    public static final String RESOLUTION_180_4K_30 = "3840x3840@30";
    public static final String RESOLUTION_180_4K_25 = "3840x3840@25";
    public static final String RESOLUTION_180_4K_24 = "3840x3840@24";

    /**
     * 缩略图分辨率
     */
    public static final String THUMBNAIL_SIZE_160_120 = "160*120";
    /**
     * These sizes use '*' as the separator, not the 'x' of the resolution strings, so the two sets
     * cannot be parsed with the same split.
     */
    public static final String THUMBNAIL_SIZE_960_1920 = "960*1920";

    /**
     * 预览格式
     */
    public static final String PREVIEW_FORMAT = "previewFormat";
    /**
     * Follows the usual name-plus-"Support" pattern.
     */
    public static final String PREVIEW_FORMAT_SUPPORT = "previewFormatSupport";

    /**
     * 感光度ISO
     */
    public static final String ISO = "iso";
    public static final String ISO_SUPPORT = "isoSupport";

    /**
     * 快门速度ShutterSpeed
     */
    public static final String SHUTTER_SPEED = "_shutterSpeed";
    /**
     * Two spellings of the shutter speed support key. Only the underscore form matches the
     * "_shutterSpeed" option name, and the two are different keys in any JSON lookup.
     */
    public static final String SHUTTER_SPEED_SUPPORT = "shutterSpeedSupport";
    public static final String _SHUTTER_SPEED_SUPPORT = "_shutterSpeedSupport";

    /**
     * 最大快门速度限制
     */
    public static final String SHUTTER_SPEED_MAX_LIMIT = "_shutterSpeedMaxLimit";
    /**
     * Both keys keep the leading underscore of the option they belong to.
     */
    public static final String SHUTTER_SPEED_MAX_LIMIT_SUPPORT = "_shutterSpeedMaxLimitSupport";

    /**
     * 曝光补偿
     */
    public static final String EXPOSURE_COMPENSATION = "exposureCompensation";
    public static final String EXPOSURE_COMPENSATION_SUPPORT = "exposureCompensationSupport";

    /**
     * 曝光程序
     */
    public static final String EXPOSURE_PROGRAM = "exposureProgram";
    public static final String EXPOSURE_PROGRAM_SUPPORT = "exposureProgramSupport";

    /**
     * 光圈
     */
    public static final String APERTURE = "aperture";
    public static final String APERTURE_SUPPORT = "apertureSupport";

    /**
     * 曝光延迟
     */
    public static final String EXPOSURE_DELAY = "exposureDelay";
    public static final String EXPOSURE_DELAY_SUPPORT = "exposureDelaySupport";

    /**
     * 包围曝光
     */
    public static final String EXPOSURE_BRACKET = "exposureBracket";
    public static final String EXPOSURE_BRACKET_SUPPORT = "exposureBracketSupport";

    /**
     * 拍照HDR
     */
    public static final String HDR = "hdr";
    public static final String HDR_SUPPORT = "hdrSupport";
    //转码类型
    public static final String SWTYPE_10BIT_TO_8BIT = "10bitTo8Bit";
    /**
     * These are values, not option keys, and no key in this class pairs with them.
     */
    public static final String SWTYPE_8K_TO_4K = "8kTo4k";

    /**
     * gps
     */
    public static final String GPS = "gps";
    public static final String GPS_SUPPORT = "gpsSupport";
    /**
     * Option.setGps sends this key with a {"lat":…,"lng":…} object as its value. It has no Support
     * partner.
     */
    public static final String GPS_INFO = "gpsInfo";

    /**
     * gyro
     */
    public static final String GYRO = "gyro";
    public static final String GYRO_SUPPORT = "gyroSupport";

    /**
     * 防抖
     */
    public static final String IMAGE_STABILIZATION = "imageStabilization";
    public static final String IMAGE_STABILIZATION_SUPPORT = "imageStabilizationSupport";

    /**
     * 视频的gps
     */
    public static final String VIDEO_GPS = "videoGPS";
    /**
     * The constant name runs GPS and SUPPORT together, but its value still follows the
     * name-plus-"Support" pattern.
     */
    public static final String VIDEO_GPSSUPPORT = "videoGPSSupport";

    /**
     * 运动模式
     */
    public static final String SPORT_MODE_TYPE = "_sportModeType";
    public static final String SPORT_MODE_TYPE_SUPPORT = "_sportModeTypeSupport";

    /**
     * 延时处理
     */
    public static final String DELAY_PROCESSING = "delayProcessing";
    public static final String DELAY_PROCESSING_SUPPORT = "delayProcessingSupport";

    /**
     * 对焦模式
     */
    public static final String FOCUS_TYPE = "_focusType";
    public static final String FOCUS_TYPE_SUPPORT = "_focusTypeSupport";

    /**
     * 直播LED灯
     */
    public static final String LIVE_LED_SWITCH = "_liveLedSwitch";
    /**
     * 直播LCD屏开关
     */
    public static final String LIVE_LCD_SWITCH = "_liveLcdSwitch";
    /**
     * 直播画面翻转开关
     */
    public static final String LIVE_PICTURE_INVERT_SWITCH = "_livePictureInvertSwitch";
    /**
     * 直播自动开关
     */
    public static final String LIVE_AUTO_SWITCH = "_liveAutoSwitch";
    /**
     * 直播录音开关
     */
    public static final String LIVE_AUDIO_SWITCH = "_liveAudioSwitch";

    /**
     * PRO直播参数
     */
    public static final String LIVE_PARAMETERS = "_liveProParam";

    /**
     * PRO直播模式
     */
    public static final String LIVE_PRO_MODE = "_liveProMode";

    /**
     * PRO直播模式取值
     */
    public static final String LIVE_PRO_360 = "360live";
    /**
     * Values for LIVE_PRO_MODE.
     */
    public static final String LIVE_PRO_180 = "180live";

    /**
     * 水印参数
     */
    public static final String LIVE_LOGO = "_isLogoOn";

    /**
     * PRO直播10bit
     */
    public static final String LIVE_PRO_10BITS = "_livePro10Bits";

    /**
     * Wi-Fi模式
     */
    public static final String WIFI_AP_MODE = "ApMode";
    /**
     * Capitalised and lower-case forms are separate strings and never compare equal, so each
     * comparison must use the form the other side actually sends.
     */
    public static final String WIFI_STA_MODE = "StaMode";
    public static final String CAMERA_AP_MODE = "ap";
    public static final String CAMERA_STA_MODE = "sta";

    /**
     * 拍照模式
     */
    public static final String CAPTURE_PHOTO_MODE = "image";
    /**
     * Equal to CAPTURE_PHOTO_MODE, so the two cannot both be case labels in one switch, and a
     * received "image" cannot tell them apart.
     */
    public static final String CAPTURE_EGO_PHOTO_MODE = "image";
    /**
     * Super HDR模式
     */
    public static final String CAPTURE_SUPER_HDR_MODE = "superhdr";
    /**
     * DNG8模式
     */
    public static final String CAPTURE_DNG_8_MODE = "dng8";
    /**
     * 延时摄影(照片)模式
     */
    public static final String CAPTURE_TIMELAPSE_PHOTO_MODE = "interval";
    /**
     * 超级延时模式
     */
    public static final String CAPTURE_HYPER_LAPSE = "interval_hyper";
    /**
     * 延时摄影的视频模式
     */
    public static final String CAPTURE_TIMELAPSE_VIDEO_MODE = "interval_video";
    /**
     * 录像模式
     */
    public static final String CAPTURE_VIDEO_MODE = "video";
    /**
     * 直播
     */

    public static final String CAPTURE_LIVE_MODE = "live";
    /**
     * PRO直播
     */
    public static final String CAPTURE_LIVE_PRO_MODE = "livepro";
    /**
     * HDMI模式
     */
    public static final String CAPTURE_HDMI_MODE = "hdmi";
    /**
     * DNG
     */
    public static final String DNG8_FORMAT = "_dng8Format";
    /**
     * The support key keeps the leading underscore, and NORMAL and EXPRESS are the values of
     * DNG8_FORMAT.
     */
    public static final String DNG8_FORMAT_SUPPORT = "_dng8FormatSupport";
    public static final String DNG8_NORMAL = "normal";
    public static final String DNG8_EXPRESS = "express";
    /**
     * 拍摄模式
     */
    public static final String CAPTURE_MODE = "captureMode";
    /**
     * Capture mode values are the CAPTURE_*_MODE strings above, such as "video" or "livepro".
     */
    public static final String CAPTURE_MODE_SUPPORT = "captureModeSupport";
    /**
     * 拍摄状态
     */
    public static final String CAPTURE_STATUS = "captureStatus";
    public static final String CAPTURE_STATUS_SUPPORT = "captureStatusSupport";
    /**
     * 连续拍时的拍摄张数
     */
    public static final String CAPTURE_NUMBER = "captureNumber";
    /**
     * Each of these capture keys comes with a Support partner.
     */
    public static final String CAPTURE_NUMBER_SUPPORT = "captureNumberSupport";
    /**
     * 自拍的延时参数
     */
    public static final String CAPTURE_DELAY = "_captureDelay";
    /**
     * 延时摄影参数
     */
    public static final String CAPTURE_INTERVAL = "captureInterval";
    /**
     * CAPTURE_DELAY just above has no Support partner, unlike this key.
     */
    public static final String CAPTURE_INTERVAL_SUPPORT = "captureIntervalSupport";
    /**
     * 获取录影剩余时间及剩余拍照张数
     */
    public static final String REMAINING_SPACE = "remainingSpace";
    /**
     * Neither of these two keys has a Support partner.
     */
    public static final String REMAINING_PICTURES = "remainingPictures";
    public static final String REMAINING_VIDEO_SECONDS = "remainingVideoSeconds";
    /**
     * 日期时间和时区
     */
    public static final String DATE_TIME_ZONE = "dateTimeZone";
    /**
     * 镜头校准数据
     */
    public static final String CALIBRATION = "_lensData";
    /**
     * 相机温度
     */
    public static final String GET_TEMPERATURE = "_temperature";
    /**
     * Keeps the leading underscore of "_temperature".
     */
    public static final String GET_TEMPERATURE_SUPPORT = "_temperatureSupport";
    /**
     * 相机总存储空间
     */
    public static final String TOTAL_SPACE = "totalSpace";

    /**
     * 客户端版本
     */
    public static final String CLIENT_VERSION = "clientVersion";

    /**
     * 休眠延时
     */
    public static final String SLEEP_DELAY = "sleepDelay";
    /**
     * The sleep and power-off settings below come in two forms: plain names and names with a
     * leading underscore, each with its own Support key.
     */
    public static final String SLEEP_DELAY_SUPPORT = "sleepDelaySupport";

    /**
     * 轮询延时
     */
    public static final String POLLING_DELAY = "pollingDelay";

    /**
     * 关机延时
     */
    public static final String OFF_DELAY = "offDelay";
    /**
     * Plain-named like SLEEP_DELAY, and paired with its Support key.
     */
    public static final String OFF_DELAY_SUPPORT = "offDelaySupport";

    /**
     * 休眠时间
     */
    public static final String SLEEP_TIME = "_sleepTime";
    /**
     * The underscore forms of the sleep and power-off settings come next.
     */
    public static final String SLEEP_TIME_SUPPORT = "_sleepTimeSupport";

    /**
     * 自动关机时间
     */
    public static final String POWER_OFF_TIME = "_powerOffTime";
    /**
     * The underscore form of the power-off setting.
     */
    public static final String POWER_OFF_TIME_SUPPORT = "_powerOffTimeSupport";

    /**
     * 亮屏
     */
    public static final String BRIGHT_SCREEN = "_brightScreen";

    /**
     * 拼接
     */
    public static final String PHOTO_STITCHING = "photoStitching";
    /**
     * Photo and video stitching are separate options, each with its own Support key.
     */
    public static final String PHOTO_STITCHING_SUPPORT = "photoStitchingSupport";
    public static final String VIDEO_STITCHING = "videoStitching";
    /**
     * Completes the video pair.
     */
    public static final String VIDEO_STITCHING_SUPPORT = "videoStitchingSupport";

    /**
     * wifi密码
     */
    public static final String WIFI_PASSWORD = "wifiPassword";

    /**
     * WIFI的删除/status/and history列表
     */
    public static final String WIFI_REMOVE_SSID = "_wifiRemoveSsid";
    /**
     * None of the three Wi-Fi keys has a Support partner.
     */
    public static final String WIFI_STATUS = "_wifiStatus";
    /**
     * Last of the three Wi-Fi keys.
     */
    public static final String WIFI_HISTORY_LIST = "_wifiHistoryList";
    /**
     * 风扇的开关
     */
    public static final String FAN_SWITCH = "_fanSwitch";
    /**
     * Keeps the leading underscore of "_fanSwitch".
     */
    public static final String FAN_SWITCH_SUPPORT = "_fanSwitchSupport";

    /**
     * 灯光频率Light Frequency
     */
    public static final String LIGHT_FREQUENCY = "_lightFrequency";
    public static final String LIGHT_FREQUENCY_SUPPORT = "_lightFrequencySupport";
    /**
     * The 50/60 frequency comes in two forms, with a unit suffix and bare: "50Hz" against "50".
     * The two do not compare equal.
     */
    public static final String FREQUENCY_50HZ_STR = "50Hz";
    public static final String FREQUENCY_60HZ_STR = "60Hz";
    public static final String FREQUENCY_AUTO = "Auto";
    /**
     * Bare numeric forms of the same two frequencies.
     */
    public static final String FREQUENCY_50HZ = "50";
    public static final String FREQUENCY_60HZ = "60";
    /**
     * Capitalised like FREQUENCY_AUTO, so case-sensitive comparisons must match "Off" exactly.
     */
    public static final String FREQUENCY_OFF = "Off";
    /**
     * 获取IMU开关的状态
     */
    public static final String IMU_SWITCH = "_imuSwitch";

    /***
     * 直播麦克风开关
     */
    public static final String MICROPHONE_SWITCH = "_liveAudioSwitch";

    /**
     * Neither HDR key has a Support partner in this class.
     */
    public static final String HDR_SHUTTER_SPEED = "_hdrShutterSpeed";
    public static final String HDR_ISO = "_hdrIso";
    /**
     * A fixed list held in this class, not a key. The trailing comma adds no element, so it has
     * five entries.
     */
    public static final String[] aListWhiteBalanceSupport = {"auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight",};

    /**
     * 白平衡TINT
     */
    public static final String WHITE_BALANCE_TONE = "_whiteBalanceTint";
    /**
     * 白平衡色温
     */
    public static final String WHITE_BALANCE_TEMPERATURE = "_whiteBalanceTemperature";
    /**
     * 白平衡
     */
    public static final String WHITE_BALANCE = "whiteBalance";
    /**
     * Unlike the tint and temperature keys above, the plain white balance key has a Support
     * partner.
     */
    public static final String WHITE_BALANCE_SUPPORT = "whiteBalanceSupport";

    /**
     * 视频的编码格式（H264/H265）
     */
    public static final String ENCODER_H265 = "h265";
    /**
     * Values, not keys; no key in this class names the encoder option.
     */
    public static final String ENCODER_H264 = "h264";

    /**
     * VLOG操作详情
     */
    public static final String VLOG_OPERATION_DETAILS = "_vlogOperationDetails";


    //8bit或则10bit的视频
    public static final String VIDEO_BIT_DEPTH = "_videoBitDepth";
    /**
     * Keeps the leading underscore of "_videoBitDepth".
     */
    public static final String VIDEO_BIT_DEPTH_SUPPORT = "_videoBitDepthSupport";

    /**
     * 移除PRO直播平台
     */
    public static final String REMOVE_LIVEPRO_PLATFORM = "_removeLiveProPlatform";

}
