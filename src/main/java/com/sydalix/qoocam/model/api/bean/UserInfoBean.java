/*
 * Gson target for user info: an account string and the nested wechat_app object, which is read
 * into Wechat with an auth flag and a nickname.
 */
package com.sydalix.qoocam.model.api.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoBean {

    private String account;
    @SerializedName("wechat_app")
    private Wechat wechat;

    public String getAccount() {
        return account;
    }

    public Wechat getWechat() {
        return wechat;
    }

    /**
     * Filled from the wechat_app object; if that key is absent from the JSON, getWechat returns
     * null.
     */
    public static class Wechat {
        private boolean auth;
        @SerializedName("nickname")
        private String nickName;

        public boolean isAuth() {
            return auth;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
