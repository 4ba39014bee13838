/*
 * Declares what a settings view must do when its presenter asks. It opens other screens, shows
 * dialogs for SD formatting, disconnection, waiting and progress, and shows the firmware download
 * stages from the offer, through progress, to failure or finish. Each method takes only plain
 * values, such as versions, sizes, progress numbers and error text.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface SettingCallBack {
    void notifyDataSetChanged();

    void startCameraListActivity();

    void startLoginKandaoAccountActivity();

    void startThirdPartyAccountsActivity();

    void startSecondParamsSettingActivity(int firstPosition, String secondTitle);

    void startCalibrationActivity();

    void startRemoteControlSetting();

    void startAboutKandaoActivity();

    void showChooseFormatSdDialog();

    void showFormatState(boolean state, String error);

    void startTemperatureActivity();

    void clearCacheProgress(float progress);

    void startAntiShakeActivity();

    void disConnectedCamera();

    void setLossConnectDialogInvisible(boolean value);

    void changeSettingIcon(boolean state);

    void showProgressDialog();

    void dismissProgressDialog();

    void showDisconnectDialog();

    /**
     * Takes the current version before the latest one; the template screen's matching method takes
     * them in the opposite order.
     */
    void showDownloadFirmware(int currentVersion, int lastVersion, String versionDescription, String fileSize);

    void showDownloadFirmwareProgress(int progress);

    void showDownloadFirmwareFailed();

    void showDownloadFirmwareFinish(int lastVersion);

    void showWaitDialog(String strWait);

    void dismissWaitDialog();
}
