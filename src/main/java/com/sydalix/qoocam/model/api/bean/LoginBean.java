/*
 * Gson target for a login reply: a token, the left_time and left_count counters, a new-user flag
 * and the openid, mapped onto fields by @SerializedName. It has only getters, and fields missing
 * from the JSON keep 0, false or null.
 */
package com.sydalix.qoocam.model.api.bean;

import com.google.gson.annotations.SerializedName;

public class LoginBean {

    private String token;
    @SerializedName("left_time")
    private int leftTime;
    @SerializedName("left_count")
    private int leftCount;
    @SerializedName("is_new_user")
    private boolean isNewUser;
    @SerializedName("openid")
    private String openId;

    public String getToken() {
        return token;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public String getOpenId() {
        return openId;
    }
}
