/*
 * View contract for choosing a Wi-Fi network and connecting to the camera. It adds a firmware
 * download with status, total size, local path and file name, then progress, finish and failure.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface SelectWifiCallBack {
    void closeWaitDialog();

    void startPreview();

    void WifiConnectFail(String name);

    void CameraConnectFail();

    void showEnableSystemWifiDialog();

    void showGotoWifiSetting();

    void showWaitDialog(String content);

    void notifyDataSetChanged();

    void showDownloadFirmware(int status, int allSize, String localPath,String fileName);

    void showDownloadFirwareProgress(int progress);

    void showDownloadFirwareFinish(int size);

    void showDownloadFirwareFailed();
}
