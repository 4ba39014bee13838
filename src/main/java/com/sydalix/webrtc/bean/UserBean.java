/*
 * Holds the parsed reply of the user id request. The fields have only getters, so they are set
 * from the JSON and stay 0 or null when a key is absent.
 */
package com.sydalix.webrtc.bean;

/**
 * Reply of GET user/createUserId: {"code":0,"data":{"userid":..}}.
 */
public class UserBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userid;

        public String getUserid() {
            return userid;
        }
    }
}
