/*
 * Builds the signalling server's WebSocket and HTTPS addresses. The share host is read from
 * SPUtils preferences under Constants.API_H5_SHARE_ID, falling back to Constants.API_H5_SHARE.
 * When the stored value equals that default, the line counts as official and port 10443 is used;
 * otherwise the port is 9443. Each URL getter goes through getPort and rereads the preference, so
 * a changed value takes effect on the next call.
 */
package com.sydalix.webrtc.base;

import com.blankj.utilcode.util.SPUtils;
import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.LogU;

public class WebRTCUrls {
    private static final String TAG = WebRTCUrls.class.getCanonicalName();
    public static final String EXTRAL_IP = "signal.vendor.example";
    /**
     * Not final, unlike its neighbours, so it can be reassigned at run time.
     */
    public static String TURN = "turn:" + EXTRAL_IP + ":3478";
    private static final String LOCALHOST = "192.168.10.173";
    public static final String USERNAME = "<turn-username>";
    public static final String PASSWORD = "<turn-password>";

    public static final boolean ONLY_LOCAL_TEST = false;

    public static String getH5ShareHost() {
        return getH5DomainUrl();
    }

    public static boolean isOfficialLine() {
        LogU.i(TAG, "isOfficialLine:" + AppUtil.isHarmonyOS() + " ,getH5DomainUrl=" + getH5DomainUrl());
        // This is an exact string match, so a stored host that differs only by a trailing slash
        // counts as not official.
        return getH5DomainUrl().equals(Constants.API_H5_SHARE);
    }


    public static String getH5DomainUrl() {
        return SPUtils.getInstance().getString(Constants.API_H5_SHARE_ID, Constants.API_H5_SHARE);
    }

    public static String getWsUrl() {
        return "wss://" + EXTRAL_IP + ":" + getPort() + "/ws";
    }

    public static String getDomainUrl() {
        return "https://" + EXTRAL_IP + ":" + getPort() + "/";
    }

    // The official line and the test line are served on different ports.
    private static String getPort() {
        if (isOfficialLine()) {
            return "10443";
        }
        return "9443";
    }

    public static String getUserIdUrl() {
        return getDomainUrl() + "user/createUserId";
    }

    public static String getRoomIdUrl() {
        return getDomainUrl() + "roomInfo/createRoom";
    }


}
