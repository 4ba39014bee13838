/*
 * Turns a call-end reason into the Chinese text label shown for it. A reason with no case here
 * yields the empty string, and a null reason makes the switch throw NullPointerException.
 */
package com.sydalix.webrtc.utils;

import com.sydalix.webrtc.bean.EnumType;

public class CommonUtils {

    public static String didCallEndWithReason(EnumType.CallEndReason endReason) {
        String reason = "";
        switch (endReason) {
            case Hangup:
                reason = "挂断";
                break;
            case MediaError:
                reason = "媒体错误";
                break;
            case RemoteHangup:
                reason = "对方挂断";
                break;
            case OpenCameraFailure:
                reason = "打开摄像头错误";
                break;
            case Timeout:
                reason = "对方未接听";
                break;
            case Busy:
                reason = "对方忙线中";
                break;
            case SignalError:
                reason = "连接断开";
                break;
            case RemoteSignalError:
                reason = "对方网络断开";
                break;
            case AcceptByOtherClient:
                // This is the last case, so no break is needed; it simply falls to the end of the
                // switch.
                reason = "在其它设备接听";
        }
        return reason;
    }
}
