/*
 * Lets a presenter report moving progress as a percent, close the progress dialog, or ask to
 * confirm a cache path change for a given position.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface CameraParamsSetingCallBack {

    void updateMovingProgress(int percent);

    void dismissProgressDialog();

    void showChangeCachePathConfirmDialog(int position);
}
