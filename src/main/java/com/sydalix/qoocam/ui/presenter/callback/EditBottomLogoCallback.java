/*
 * Only shows a wait dialog with a tip and dismisses it again.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface EditBottomLogoCallback {
    void showWaitDialog(String tip);
    void dismissWaitDialog();
}
