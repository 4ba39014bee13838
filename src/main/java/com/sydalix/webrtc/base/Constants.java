/*
 * Holds shared static values for the calling code: log tags, keys for stored user and room IDs,
 * fixed IDs, keys for call extras, and the default and alternate share hosts.
 */
package com.sydalix.webrtc.base;

public class Constants {

    /**
     * Unlike every other field here, this is a mutable static flag, shared across the process and
     * starting as true.
     */
    public static boolean isFisrtCreate = true;

    public static final String TAG = "devone";
    public static final String TAG1 = "devtwo";
    public static final String TAG2 = "devone11";

    public static final String WEBRTC_USERID = "webrtc_userId";
    public static final String WEBRTC_ROOMID = "webrtc_roomid";
    public static final String LOCAL_USERID = "local_userId";
    public static final String LOCAL_ROOMID = "local_roomid";

    public static final String USEID = "fba144df-648f-4816-b6fa-4210b919f773";
    public static final String ROOMID = "room_8799448e-d5b8-493a-a2ff-0e6cbb287b93";

    /**
     * Keys describing a call: audio only, outgoing direction, target, user name, and whether it
     * was opened from a floating view.
     */
    public static final String EXTRA_AUDIO_ONLY = "audioOnly";
    public static final String EXTRA_MO = "isOutGoing";
    public static final String EXTRA_TARGET = "targetId";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_FROM_FLOATING_VIEW = "fromFloatingView";

    /**
     * Fallback that WebRTCUrls.getH5DomainUrl returns when nothing is stored under
     * API_H5_SHARE_ID; a stored value equal to it makes isOfficialLine true.
     */
    public static final String API_H5_SHARE = "https://call.vendor.example/"; //线上环境
    public static final String API_H5_SHARE_TEST = "https://pre-signal.vendor.example/";
    public static final String API_H5_SHARE_ID = "api_h5_id";//离线存储
    public static final String API_H5_SHARE_URL = "signal.vendor.example";

}
