/*
 * View contract for the 360 video editor. It covers playback and render control, saving, uploading
 * and sharing dialogs, projection changes, seek bar updates and time points. Its default methods
 * have empty bodies, so implementers may skip them, and a call to one that isn't overridden does
 * nothing. LoadTemplateCallBack extends it, so every abstract method here also binds template
 * screens.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.graphics.Bitmap;

import com.sydalix.meidacore.transform.timepoint.TimePoint;

public interface Edit360VideoCallBack {

    void onTouchAndRotate();

    void pauseRender();

    void resumeRender();

    void playOrPause(boolean isPlaying);

    void setSavingPercent(int percent);

    /**
     * Empty default: an implementation that doesn't override it silently drops the progress value.
     */
    default void setConvergenceProgress(float progress) {
    }

    /**
     * Upload progress arrives as a double, unlike the int percents used for saving and export.
     */
    void setUploadPercent(double percent);

    default void setExportProgress(int progress) {
    }

    default void setParallelEyeProgress(int progress) {
    }

    void showSDFull();

    void showSavingDialog(boolean isEditVideo);

    void dismissSavingDialog();

    void setVrButtonVisible(boolean visible);

    void showSavingFinish(String path);

    void showExportBitrateOptions();

    void showLoadingDialog();

    void disLoadingDialog();

    void showUploadingDialog();

    void showUploadingDialogFinish(boolean isFinish);

    void uploadSuccess();

    void showPinCopyDialog(String pin);

    void gotoLogin();

    void dismissWaitingDialog();

    void showWaitDialog(String content);

    void displayShareDialog(String filepath, int sourceType, boolean isPhoto);

    void showSharePlatform(boolean hasWaterMark, boolean isVideo);

    void changeProjectionModel(String text, int iconRes);

    void postSharePreview(Bitmap previewBitmap, int sourceType);

    void showToast(String content);

    void finishActivity();

    /**
     * The public modifier is implicit on interface methods, so this method's access is the same as
     * the others'.
     */
    public void setSeekBarProgress(long time, boolean isStart);

    /**
     * The two size getters let the presenter read the view's width and height back.
     */
    int getViewWidth();

    int getViewHeight();

    void pauseLoadSeekBar();

    void startLoadSeekBarBg();

    /**
     * Resets one speed key point at currentPosition to the rate.
     */
    void resetSingleSpeedPoint(long currentPosition, float rate);

    void resetSelectedSpecialEffect();

    /**
     * Takes a TimePoint from the media core together with a flag, so one method serves both kinds
     * of point.
     */
    void addPoint(TimePoint tp, boolean isVideo);

    void showTrackLabel();

    void trackStopped();

    void setProjectionIcon(int iconRes);

    void setProjectionIconEnable(boolean enabled);

    void checkBackSpeedUI();

    void deleteSmartTrackPointUI(TimePoint timePoint);

    default void showShareCardDialog(String shareCardPath) {
    }

    default void dismissExportDialog() {
    }

    default void showExportDialog(String path) {
    }

    default void toExportActivity(String exportPhotoPath) {
    }

    /**
     * Overloads the abstract showLoadingDialog(); this boolean form has an empty default, so a
     * call does nothing unless it is overridden.
     */
    default void showLoadingDialog(boolean clickable) {
    }

    default void showAntiShakeButton(){
    }
}
