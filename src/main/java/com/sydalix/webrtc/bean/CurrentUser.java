/*
 * Holds, in one shared instance, the local user id, the room id and the peer id. Every setter
 * turns null into an empty string, so the getters never return null. SocketManager sets the peer
 * id when a __new_peer message arrives.
 */
package com.sydalix.webrtc.bean;

/**
 * The local call user: its id on the signalling server, the room it is in and the peer it talks to
 * (empty strings when unknown).
 */
public class CurrentUser {
    private static final CurrentUser INSTANCE = new CurrentUser();
    private String userId = "";
    private String roomId = "";
    private String otherUserId = "";

    public static CurrentUser getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId == null ? "" : roomId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId == null ? "" : otherUserId;
    }
}
