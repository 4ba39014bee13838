/*
 * Adds save completion and a ratio switch lock to the template callback; the two loading dialog
 * methods restate inherited abstract ones.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface EditSpaceCrossCallBack extends LoadTemplateCallBack {
    void allSaveComplete(String videoPath);

    void forbidSwitchRatio(boolean forbid);

    @Override
    void disLoadingDialog();

    @Override
    void showLoadingDialog();
}
