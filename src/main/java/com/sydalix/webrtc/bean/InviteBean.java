/*
 * Mutable holder for one invitation: its room, audio-only flag, invite ID and the users in the
 * call, each with a getter and setter.
 */
package com.sydalix.webrtc.bean;

public class InviteBean {

    private String room;
    /**
     * 是否为语音通话
     */
    private boolean audioOnly;
    /**
     * 邀请ID
     */
    private String inviteId;
    /**
     * 通话中的用户
     */
    private String userList;

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public String getInviteId() {
        return inviteId;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    public String getUserList() {
        return userList;
    }

    /**
     * Takes the whole user list as a single String, so any separator format is left to callers.
     */
    public void setUserList(String userList) {
        this.userList = userList;
    }

}
