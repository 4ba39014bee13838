/*
 * View contract for the camera preview screen. It covers connection and control state, shoot mode
 * and position, countdowns, SD card and battery warnings, download dialogs, record and time-lapse
 * updates, parameter values and vibration feedback.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface PreviewCallBack {
    void showDisconnected();

    void hideSettingsDialog();

    void setShootModePosition(int mode);

    void setIndicatorLayout(int mode);

    void showShootPosition(int position);

    /**
     * Takes a boxed Boolean, as do showNoSD, updateBatteryLeave and showSwitchingMode, so null is
     * a legal argument; unboxing null throws NullPointerException.
     */
    void setControlClickable(Boolean controlClickable);

    void showShortShootTime(int seconds);

    void showPhotoDownCount(int count);

    void showSDFull(boolean isSDFull);

    void showNoSD(Boolean isNoSD);

    void showBatteryLow(boolean isBatteryNoLow);

    void showDownloadingDialog(boolean isAutoDownload);

    void showDownLoadProgress(int progress);

    void showDownloadConfirmDialog();

    void dismissDownLoadProgress();

    void dismissSingleShotCompletedDialog();

    void showSingleShotCompletedDialog();

    void showMoreSelfComplete();

    void showShutterButtonMode(int shutterButtonMode);

    void setGridViewMaxCount(int shootMode);

    void showShootModeIcon(boolean show);

    void showWaitDialog(String info);

    void dismissWaitDialog();

    void moveToPhotoMode(int p);

    void changeProjectionModeIcon(int icon);

    void timelapseMoving();

    /**
     * SD totals arrive as floats here; PreviewCallBackNew uses double or String overloads instead.
     */
    void upDateSDRemain(float all, float remain);

    void updateRecordTime(String recordTime);

    void updateBatteryLeave(int level, int status, Boolean isCharging);

    void showSwitchingMode(int status, Boolean isShooting);

    void startLoadTemplateActivity();

    void showToast(String content);

    /**
     * A key identifies which parameter the value belongs to, so one method serves every parameter.
     */
    void updateParameterFragmentUIValue(int updateKey, String value);

    void vibration();


    void updateTimeLapseCount(String mCurrentCaptureCount);

    void showShootModeForTemplate(int rate, boolean isIntercom);
}
