/*
 * View contract for editing user info: enables saving, shows messages and loading, retitles and
 * closes.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface UserInfoEditCallback {

    void enableSave(boolean enable);

    void showToast(String message);

    void finish();

    void changeTitle(String user_info);

    void setLoading(boolean enable);

}
