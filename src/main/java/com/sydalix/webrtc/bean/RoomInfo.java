/*
 * Holds the parsed reply of the room request. The fields have only getters, so they are set from
 * the JSON and stay 0 or null when a key is absent.
 */
package com.sydalix.webrtc.bean;

/**
 * Reply of GET roomInfo/createRoom: {"code":0,"data":{"roomid":..}}.
 */
public class RoomInfo {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String roomid;

        public String getRoomid() {
            return roomid;
        }
    }
}
