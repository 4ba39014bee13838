/*
 * Common view contract for finishing, toggling a loading state and showing a toast; the account
 * callback interfaces inherit it.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface BaseCallback {
    void finish();

    void setLoading(boolean isLoading);

    void showToast(String content);
}
