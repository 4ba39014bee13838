package com.sydalix.qoocam.model.configure;

/**
 * @description : 事件总线标识数据类型
 */

public class BusConstants {
    /*** 固件升级,更新固件文件下载进度 */
    public static final String BUS_EVENT_FIRMWARE_UPDATE = "bus_event_firmware_update";
    /*** 分享全景电话至微信好友成功后发送的事件 ***/
    public static final String BUS_EVENT_SHARE_PANORAMIC_CALL_TO_WECHAT_SUCCESS = "bus_event_share_panoramic_call_to_wechat_success";

    /*** 全景电话开始回调 ***/
    public static final String BUS_EVENT_PANORAMIC_CALL_START = "bus_event_panoramic_call_start";

    /*** 全景电话结束回调 ***/
    public static final String BUS_EVENT_PANORAMIC_CALL_END = "bus_event_panoramic_call_end";

    /*** 全景电话画面切换回调 ***/
    public static final String BUS_EVENT_PANORAMIC_CALL_SCREEN_SWITCH = "bus_event_panoramic_call_screen_switch";
}
