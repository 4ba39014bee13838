package com.sydalix.camera;

/**
 * KD SDK 事件
 * <P>Delivered through <code>eventNotify</code> of {@link ICameraEventCallBack}.</P>
 */
public class KDEvent {

    /**
     * 动态电量或者充电状态有改变
     */
    public static final int EVENT_BATTERY_ELETRIC_CHANGED          = 0x00;

    /**
     * 拍摄完成
     */
    public static final int EVENT_CAPTURE_COMPLETED                = 0x01;

    /**
     * 合成 HDR 图片完成
     */
    public static final int EVENT_HDR_COMPLETED                    = 0x02;

    /**
     * 开始拍摄
     */
    public static final int EVENT_CAPTURE_START                    = 0x03;

    /**
     * SD 卡满了
     */
    public static final int EVENT_SD_CARD_FULL                     = 0x04;

    /**
     * 关闭视频录制
     */
    public static final int EVENT_VIDEO_OFF                        = 0x05;

    /**
     * 打开视频录制
     */
    public static final int EVENT_VIDEO_ON                         = 0x06;

    /**
     * 在相机上增加文件
     */
    public static final int EVENT_FILE_ADDED                       = 0x07;

    /**
     * 连接失败
     */
    public static final int EVENT_CONNECTION_FAILURE               = 0x08;

    /**
     * Timelapse 拍摄停止
     */
    public static final int EVENT_TIME_LAPSE_STOP                  = 0x09;

    /**
     * 视频录制时间
     */
    public static final int EVENT_VIDEO_RECORDING_TIME             = 0x0C;

    /**
     * 下载图片或视频
     */
    public static final int EVENT_FILE_DOWNLOAD                    = 0x0B;

    /**
     * 录制时间
     */
    public static final int EVENT_RECORD_TIME                      = 0x1E;

    /**
     * 流错误
     */
    public static final int EVENT_SERVER_STREAM_ERROR              = 0x0A;

    /**
     * 固件更新完成
     */
    public static final int EVENT_FW_UPDATE_COMPLETED              = 0x0D;

    /**
     * 固件更新后关机
     */
    public static final int EVENT_FW_UPDATE_POWEROFF               = 0x0E;

    /**
     * 搜索到新相机
     */
    public static final int EVENT_SEARCHED_NEW_CAMERA              = 0x0F;

    /**
     * micro SD卡被移除
     */
    public static final int EVENT_SDCARD_REMOVED                   = 0x10;

    /**
     * 检测到micro SD卡插入。
     */
    public static final int EVENT_SDCARD_INSERT                    = 0x11;

    /**
     * 固件更新检查。
     */
    public static final int EVENT_FW_UPDATE_CHECK                  = 0x12;

    /**
     * 固件更新校验和错误
     */
    public static final int EVENT_FW_UPDATE_CHKSUMERR              = 0x13;

    /**
     *  固件更新失败
     */
    public static final int EVENT_FW_UPDATE_NG                     = 0x14;

    /**
     * 检测到相机
     */
    public static final int EVENT_CONNECTED                        = 0x15;

    /**
     * 检测到相机已断开连接
     */
    public static final int EVENT_DISCONNECT                       = 0x16;

    /**
     * 必须自动断开连接
     */
    public static final int EVENT_MUST_AUTO_DISCONNECT             = 0x25;

    /**
     * socket 错误
     */
    public static final int EVENT_SOCKET_ERROR                     = 0x24;

    /**
     * 电池正在充电
     */
    public static final int EVENT_BATTERY_CHARGING                 = 0x19;

    /**
     * sdcard的自由空间
     */
    public static final int EVENT_SDCARD_REMAIN_CAPACITY           = 0x1A;

    /**
     * SD 卡总容量
     */
    public static final int EVENT_SDCARD_TOTAL_CAPACITY            = 0x1B;

    /**
     * 以太网电缆插入
     */
    public static final int EVENT_NETWORK_CABLE_INSERT             = 0x1C;

    /**
     * 以太网电缆被移除
     */
    public static final int EVENT_NETWORK_CABLE_REMOVE             = 0x1D;

    /**
     * 拍摄改变
     */
    public static final int EVENT_SHOOTING_CHANGED                 = 0x1F;

    /**
     * HDMI 插入
     */
    public static final int EVENT_HDMI_INSERT                      = 0x20;

    /**
     * HDMI 已删除
     */
    public static final int EVENT_HDMI_REMOVE                      = 0x21;

    /**
     * 相机温度
     */
    public static final int EVENT_TEMPERATURE                      = 0x22;

    /**
     * 拍摄模式
     */
    public static final int EVENT_CAPTURE_MODE                     = 0x23;

    /**
     * USB 插入
     */
    public static final int USB_INSERT                             = 0x17;

    /**
     * USB 移除
     */
    public static final int USB_REMOVE                             = 0x18;
}
