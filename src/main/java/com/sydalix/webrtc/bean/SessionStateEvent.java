/*
 * Carries one session state change as a type string plus an untyped payload. The STATE_ constants
 * supply the type values. The payload's class varies with the type and must be cast by the
 * receiver, because getObject returns Object. Both fields stay mutable, so an instance can be
 * altered after construction.
 */
package com.sydalix.webrtc.bean;

public class SessionStateEvent {


    public static final String STATE_CREATE_LOCALVIDEO_TRACK = "state_Create_LocalVideo_Track";
    public static final String STATE_RECEIVE_REMOTEVIDEO_TRACK = "state_Receive_RemoteVideo_Track";
    public static final String STATE_CHANGE_MODE = "state_change_mode";
    public static final String STATE_CAMERA_HAVE_NOT_POWER = "state_camera_have_not_power";
    public static final String STATE_CAMERA_DISCONNECT = "state_camera_disconnect";
    public static final String STATE_DISCONNECTED = "state_Disconnected";
    public static final String STATE_P2P_FINISH = "state_p2p_finish";
    public static final String STATE_START_SESSION = "state_start_session";
    public static final String STATE_CHANGE_STATE = "state_change_state";
    public static final String STATE_SWITCH_REMOTE_PREVIEW_SIZE = "state_switch_remote_preview_size";
    public static final String STATE_REQUEST_HANG_UP = "state_request_hang_up";
    public static final String STATE_LOCAL_SURFACE_VIDEO = "state_local_surface_video";
    /**
     * Its value lacks the state_ prefix that the other values share, so match it only by equality
     * with this constant.
     */
    public static final String STATE_VIDEO_BUFFER = "video_buffer";
    public static final String STATE_CALL_END_WITH_REASON = "state_call_end_with_reason";
    public static final String STATE_USER_LEAVE = "state_User_Leave";
    public static final String STATE_ERROR = "state_Error";
    public static final String STATE_SHARE_AGAIN = "state_share_again";
    public static final String STATE_SESSION_INVITE = "state_session_invite";
    public static final String STATE_SEND_CREATE_ROOM_ORDER = "state_send_create_room_order";
    private String type;
    private Object object;

    /**
     * Neither argument is checked, so type and object may be null, and callers must handle a null
     * type.
     */
    public SessionStateEvent(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the payload exactly as it was stored; the caller chooses the cast from getType.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
