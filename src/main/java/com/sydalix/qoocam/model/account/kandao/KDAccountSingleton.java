/*
 * A process-wide account store that caches login tokens, user profile fields, the account name and
 * a WeChat-binding flag in memory. Every change is written through to one private
 * SharedPreferences file. The constructor loads these values on first `getInstance`, so
 * `Util.init` must run first. Setters update memory and queue the disk write with `apply`.
 * `logout` clears the tokens and profile; `deleteUser` also drops the account name, which
 * `isLogin` needs together with a non-empty token.
 */
package com.sydalix.qoocam.model.account.kandao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.RegexUtils;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.bean.LoginResult;
import com.sydalix.qoocam.model.api.bean.UserInfoResult;

public class KDAccountSingleton {

    private static final String SP_NAME = "kandao_account";

    private String mAccount;
    private static final String ACCOUNT_PHONE = "account_phone";

    private boolean mIsBindWechat;
    private static final String IS_BIND_WECHAT = "is_bind_wechat";

    private String mWechatOpenId;
    private static final String WECHAT_OPEN_ID = "wechat_open_id";

    /**
     * Runs once, on first `getInstance`. It reads the stored account, the binding flag, the login
     * result and the user info into memory.
     */
    private KDAccountSingleton() {
        mAccount = getSharedPreferences().getString(ACCOUNT_PHONE, null);
        mIsBindWechat = getSharedPreferences().getBoolean(IS_BIND_WECHAT, false);

        initLoginResult();
        initUserInfo();
    }

    private static class SingletonHolder {
        static KDAccountSingleton INSTANCE = new KDAccountSingleton();
    }

    public static KDAccountSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SharedPreferences getSharedPreferences() {
        return Util.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Masks the stored account for display: emails through `getSecretEmail`, exact mobile numbers
     * through `getSecretAccount(String)`, and anything else unchanged.
     */
    public String getSecretAccount() {
        if (RegexUtils.isEmail(mAccount)) {
            return getSecretEmail(mAccount);
        } else if (RegexUtils.isMobileExact(mAccount)) {
            return getSecretAccount(mAccount);
        } else {
            return mAccount;
        }

    }

    public String getSecretAccount(String account) {
        if (!TextUtils.isEmpty(account)) {
            // Keeps the first three characters, inserts four asterisks and resumes at index 7,
            // hiding characters 3 to 6. "12345678901" becomes "123****8901"; strings shorter than
            // 8 are returned as they are.
            if (account.length() >= 8) {
                String prefix = account.substring(0, 3);
                prefix += "****";
                return prefix + account.substring(7);
            } else {
                return account;
            }
        } else {
            return account;
        }
    }

    public String getSecretEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        int pos = email.indexOf("@");
        String prefix = email.substring(0, 1);
        prefix += "****";
        // Keeps the first character, four asterisks, then everything from the last character
        // before the "@" onward.
        return prefix + email.substring(pos - 1);
    }

    private static final String ACCESS_TOKEN = "access_token";

    private LoginResult mLoginResult;

    private void initLoginResult() {
        mLoginResult = new LoginResult();
        mLoginResult.init(getSharedPreferences());
    }

    /**
     * Replaces the cached login result with the one passed in and persists all of its fields.
     */
    public void saveLoginResult(LoginResult loginResult) {
        mLoginResult = loginResult;
        mLoginResult.saveToSharedPreferences(getSharedPreferences());
    }

    public void clearLoginResult() {
        mLoginResult.setAccessToken("");
        mLoginResult.setExpiresIn(0);
        mLoginResult.setRefreshToken("");
        // A uid of -1 and an empty token mark the logged-out state; `isLogin` checks the token.
        mLoginResult.setUid(-1);
        mLoginResult.saveToSharedPreferences(getSharedPreferences());
    }

    public int getUID() {
        return mLoginResult.getUid();
    }

    public String getToken() {
        return mLoginResult.getAccessToken();
    }

    public String getAccessToken() {
        // Adds the "Bearer " scheme used in HTTP Authorization headers. With no token this yields
        // just "Bearer ".
        return "Bearer " + mLoginResult.getAccessToken();
    }

    public void updateToken(String token) {
        mLoginResult.setAccessToken(token);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Only the token key is rewritten; the refresh token and expiry keep their stored values.
        editor.putString(ACCESS_TOKEN, mLoginResult.getAccessToken());
        editor.apply();
    }

    public String getRefreshToken() {
        return mLoginResult.getRefreshToken();
    }

    private UserInfoResult mUserInfo;

    public void saveUserInfoResult(UserInfoResult result) {
        mUserInfo = result;
        mUserInfo.saveToSharedPreferences(getSharedPreferences());
    }

    private void initUserInfo() {
        mUserInfo = new UserInfoResult();
        mUserInfo.init(getSharedPreferences());
    }

    private void clearUserInfo() {
        mUserInfo.setHasPwd(0);
        mUserInfo.setCellphone("");
        mUserInfo.setUsername("");
        mUserInfo.setAvatar("");
        mUserInfo.setAddress("");
        mUserInfo.setEmail("");
        mUserInfo.setGender("");
        mUserInfo.saveToSharedPreferences(getSharedPreferences());
    }

    public String getCellphone() {
        return mUserInfo.getCellphone();
    }

    public void setCellphone(String phone) {
        // If the account is currently the stored cellphone, the account follows the phone change.
        // For example, with account and cellphone both "A", setting "B" moves the account to "B"
        // as well.
        if (!TextUtils.isEmpty(mAccount) && mAccount.equals(mUserInfo.getCellphone()) && !mAccount.equals(phone)) {
            setAccount(phone);
        }
        mUserInfo.setCellphone(phone);
        getSharedPreferences().edit().putString("cellphone", phone).apply();
    }

    public String getUsername() {
        return mUserInfo.getUsername();
    }

    public void setUsername(String name) {
        mUserInfo.setUsername(name);
        getSharedPreferences().edit().putString("username", name).apply();
    }

    public String getAvatar() {
        return mUserInfo.getAvatar();
    }

    public void setAvatar(String avatar) {
        mUserInfo.setAvatar(avatar);
        getSharedPreferences().edit().putString("avatar", avatar).apply();
    }

    public String getAddress() {
        return mUserInfo.getAddress();
    }

    public void setAddress(String address) {
        mUserInfo.setAddress(address);
        getSharedPreferences().edit().putString("address", address).apply();
    }

    public String getEmail() {
        return mUserInfo.getEmail();
    }

    public void setEmail(String email) {
        // The same rule as `setCellphone`, applied to email: an account that equals the stored
        // email is renamed along with it.
        if (!TextUtils.isEmpty(mAccount) && mAccount.equals(mUserInfo.getEmail()) && !mAccount.equals(email)) {
            setAccount(email);
        }
        mUserInfo.setEmail(email);
        getSharedPreferences().edit().putString("email", email).apply();
    }

    public String getGender() {
        return mUserInfo.getGender();
    }

    public void setGender(String gender) {
        mUserInfo.setGender(gender);
        getSharedPreferences().edit().putString("gender", gender).apply();
    }

    public void setPassword(boolean hasPwd) {
        // Kept as 1 or 0 in memory and on disk; `hasBeenSetPwd` treats only 1 as true.
        mUserInfo.setHasPwd(hasPwd ? 1 : 0);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt("hasPwd", hasPwd ? 1 : 0);
        editor.apply();
    }

    public boolean hasBeenSetPwd() {
        return mUserInfo.getHasPwd() == 1;
    }

    public void setAccount(String account) {
        mAccount = account;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(ACCOUNT_PHONE, mAccount);
        editor.apply();
    }

    public String getAccount() {
        return mAccount;
    }

    public void setIsBindWechat(boolean isBindWechat) {
        mIsBindWechat = isBindWechat;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(IS_BIND_WECHAT, mIsBindWechat);
        editor.apply();
    }

    public boolean isBindWechat() {
        return mIsBindWechat;
    }

    public void setWechatOpenId(String openId) {
        mWechatOpenId = openId;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(WECHAT_OPEN_ID, mWechatOpenId);
        editor.apply();
    }

    /**
     * Both a non-empty access token and a non-empty account are required. After `logout` the token
     * is empty, so this returns false even though the account is kept.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(mLoginResult.getAccessToken()) && !TextUtils.isEmpty(mAccount);
    }

    /**
     * 登出账号操作
     */
    public void logout() {
        // Clears the binding flag, the password flag, the tokens and the profile. The account name
        // stays, for `deleteUser` to remove.
        setIsBindWechat(false);
        setPassword(false);
        clearLoginResult();
        clearUserInfo();
    }

    public void deleteUser() {
        logout();
        setAccount(null);
    }

}
