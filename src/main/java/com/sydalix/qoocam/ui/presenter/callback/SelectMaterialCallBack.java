/*
 * Lets a presenter open template, space cross or 2D template screens, report photo-to-video
 * progress through changeProgressDialog and completion through photoToVideoComplete, and show
 * notifications.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface SelectMaterialCallBack {

    void startLoadTemplateActivity();

    void showPTVProgressDialog();

    void changeProgressDialog(int progress);

    void photoToVideoComplete(boolean ifNeedPlayNow);

    void showMoreSelfComplete();

    void startSpaceCrossActivity();

    void startLoad2DTemplateActivity();

    void showNotification(String content);
}
