/*
 * Holds a user profile (password flag, phone, name, avatar, address, email, gender) that Gson
 * parses and that can be saved to or loaded from SharedPreferences under the KEY_ constants.
 * saveToSharedPreferences and init use the same keys, so init reads back what an earlier save
 * wrote, with "" or 0 for anything never stored. The preference keys equal the JSON names except
 * for hasPwd, which is parsed from "has_pwd" but stored as "hasPwd".
 */
package com.sydalix.qoocam.model.api.bean;

import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class UserInfoResult {

    public static final String KEY_HAS_PWD = "hasPwd";
    public static final String KEY_CELLPHONE = "cellphone";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_EMAIL = "email";

    /**
     * Single-letter gender codes; the gender field is a plain String that nothing here checks
     * against these values, and init leaves it "" when none was stored.
     */
    public static final String GENDER_SECRECY = "U";
    public static final String GENDER_MAN = "M";
    public static final String GENDER_FEMALE = "F";

    /**
     * An int flag read from the JSON key "has_pwd"; init defaults it to 0.
     */
    @SerializedName("has_pwd")
    private int hasPwd;
    private String cellphone;
    private String username;
    private String avatar;
    private String address;
    private String email;
    private String gender;

    public int getHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(int hasPwd) {
        this.hasPwd = hasPwd;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * All seven values go into one editor, and apply commits them together, updating memory at
     * once and disk in the background.
     */
    public void saveToSharedPreferences(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_HAS_PWD, this.getHasPwd())
                .putString(KEY_CELLPHONE, this.getCellphone())
                .putString(KEY_USERNAME, this.getUsername())
                .putString(KEY_AVATAR, this.getAvatar())
                .putString(KEY_ADDRESS, this.getAddress())
                .putString(KEY_EMAIL, this.getEmail())
                .putString(KEY_GENDER, this.getGender())
                .apply();

    }

    /**
     * Every field is overwritten, even when the preferences are empty, and strings default to ""
     * instead of null, unlike a Gson-filled instance, whose missing fields stay null.
     */
    public void init(SharedPreferences sp) {
        this.setHasPwd(sp.getInt(KEY_HAS_PWD, 0));
        this.setCellphone(sp.getString(KEY_CELLPHONE, ""));
        this.setUsername(sp.getString(KEY_USERNAME, ""));
        this.setAvatar(sp.getString(KEY_AVATAR, ""));
        this.setAddress(sp.getString(KEY_ADDRESS, ""));
        this.setEmail(sp.getString(KEY_EMAIL, ""));
        this.setGender(sp.getString(KEY_GENDER, ""));

    }

}
