/*
 * Holds the token set returned by a login: access and refresh tokens, an expiry, a uid and a
 * new-user flag. Gson fills it from JSON, and it can be saved to and reloaded from
 * SharedPreferences. The preference keys are the same strings as the JSON names, so stored data
 * and parsed data use one naming.
 */
package com.sydalix.qoocam.model.api.bean;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String UID = "uid";
    public static final String IS_NEW = "is_new";

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private int expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Has no annotation, so Gson matches the JSON key "uid" by the field name.
     */
    private int uid;
    @SerializedName("is_new")
    private int isNew;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * The flag is an int and only 1 counts as new; 0, 2 or -1 all return false.
     */
    public boolean isNew() {
        return isNew == 1;
    }

    /**
     * Missing keys fall back to "" for the tokens, 0 for the expiry and the flag, and -1 for the
     * uid, so uid reads -1 when no uid has been stored.
     */
    public void init(SharedPreferences sp) {
        this.setAccessToken(sp.getString(ACCESS_TOKEN, ""));
        this.setExpiresIn(sp.getInt(EXPIRES_IN, 0));
        this.setRefreshToken(sp.getString(REFRESH_TOKEN, ""));
        this.setUid(sp.getInt(UID, -1));
        this.setIsNew(sp.getInt(IS_NEW, 0));
    }

    /**
     * All five values go into one editor; apply updates the in-memory preferences at once and
     * writes them to disk in the background.
     */
    public void saveToSharedPreferences(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCESS_TOKEN, this.getAccessToken())
                .putInt(EXPIRES_IN, this.getExpiresIn())
                .putString(REFRESH_TOKEN, this.getRefreshToken())
                .putInt(UID, this.getUid())
                .putInt(IS_NEW, this.getIsNew())
                .apply();

    }

    @Override
    public String toString() {
        return "LoginResult{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", uid=" + uid +
                ", isNew=" + isNew +
                '}';
    }
}
