/*
 * View contract for a user info screen: refreshing, logout, image upload results, toasts, a
 * loading indicator and closing.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface UserInfoCallback {
    void notifyUserInfo();

    void logoutSuccess();

    void showToast(String message);

    void setLoading(boolean enable);

    void finish();

    void onLoadUserInfoSuccessful();

    void unloadImageSuccess();
}
