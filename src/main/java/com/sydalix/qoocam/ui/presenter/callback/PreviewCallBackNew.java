/*
 * Extended view contract for the camera preview. It adds dialogs for battery, memory, temperature
 * and expired streams, live and HDMI modes, panoramic call layouts, error notices and shoot mode
 * switching. Most methods push state from presenter to screen. Two return values back instead: a
 * boolean from recoverPreviewInPanoramicCall and a Runnable built from an error message.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface PreviewCallBackNew {
    void showDisconnected();

    void showBatteryLowDialog();

    void showLowMemoryDialog();

    void showTemperatureHighDialog();

    void showStreamExpiredDialog(boolean isQoocamByo);

    void showUsbLiveUi(boolean isUsbLive);

    void setShootModePosition(int mode);

    void setIndicatorLayout(int mode);

    void showShootPosition(int position);

    void setControlClickable(boolean controlClickable);

    void showShortShootTime(int seconds);

    void showPhotoDownCount(int count);

    void showSDFull(boolean isSDFull);

    /**
     * showNoSD and updateBatteryLevel take a boxed Boolean, so a caller may pass null; unboxing
     * null throws NullPointerException.
     */
    void showNoSD(Boolean isNoSD);

    void showBatteryLow(boolean isBatteryNoLow);

    void showDownloadingDialog(boolean isAutoDownload);

    void showDownLoadProgress(int progress);

    void showDownloadConfirmDialog();

    void dismissDownLoadProgress();

    void showMoreSelfComplete();

    void showCaptureUIState(int uiState);

    void setGridViewMaxCount(int shootMode);

    void showShootModeIcon(boolean show);

    void showWaitDialog(String info);

    void dismissWaitDialog();

    void changeProjectionModeIcon(int icon);

    void timeLapseMoving();

    /**
     * Overloaded: sizes may come as doubles or as strings, and an implementation must provide
     * both.
     */
    void upDateSDRemain(double all, double free);

    void upDateSDRemain(String all, String free);

    void updateRecordTime(String recordTime);

    void updateBatteryLevel(int level, int status, Boolean isCharging);

    void updateHdrPhotoCount(int count);

    void updateSwitchModeHint(int status, boolean isShooting);

    void startLoadTemplateActivity();

    void updateParameterFragmentUIValue(int updateKey, String value);

    void updateTimeLapseCount(String currentCaptureCount);

    void vibration();

    /**
     * Sends status, shooting and downloading flags in one call, so the view sees a consistent
     * combination.
     */
    void changePreview(int status, boolean isShooting, boolean isDownloading);

    void startLiveDeploymentActivity(boolean isUSBTransferOutputMode);

    void setMainViewSize(double height, boolean isRotate);

    void showHDMIControlUI();

    void showMessageDialog(String msg, boolean isAutoDismiss, boolean finish);

    /**
     * final on an interface parameter binds no implementation and doesn't change the signature
     * callers see.
     */
    void switchToMode(final int switchMode);

    void showSharePanoCallDialog(String filePath);

    void showLowMemory();

    void onStartRecodeVideo();

    void onStopRecord();

    void changeShootModeFailure();

    void showConnected();

    void displayAntiShakeSwitch(boolean canUse);

    void refreshShootModeList();

    void removeAllErrorInfo();

    void displayPreview(boolean display);

    void gotoCalibrationImagePreview();

    void displayLowPreviewQualityHint(boolean display);

    void showErrorNotice(String content);

    /**
     * The returned boolean goes back to the presenter, unlike the void notices around it.
     */
    boolean recoverPreviewInPanoramicCall();

    void shrinkPreviewInPanoramicCall();

    void showStartMoreSelf(String content);

    void showPanoramicCallFragment();

    void removePanoramicCallFragment();

    void showShootModeForTemplate(int rate, boolean isIntercom);

    /**
     * The presenter gets a Runnable built from msg instead of a direct call, so when it runs is up
     * to the caller.
     */
    Runnable getDouyinOnErrorRunnable(String msg);

    void showVlogConfirmDialog();

    void showNetworkCableNotInsert();

    void changeLiveDeployIcon();
}
