/*
 * Lists what an album presenter can tell its screen: wait dialogs and toasts, camera connection
 * changes, storage and memory warnings, download state and progress, cloud capacity and login
 * prompts.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import com.sydalix.qoocam.model.media.manage.DownloadWorker;

public interface AlbumActivityCallBack {
    void showWaitDialog(String content);

    void dismissWaitDialog();

    void showToast(String content);

    void disConnectedCamera();

    void startPlayActivity(int position);

    void changeNodataUI(boolean isNoData);

    void showSDFull();

    void sdcardFull();

    void showLowMemory();

    void removedSdCard(boolean showPrompt);

    /**
     * Passes both the file type and how many downloads it concerns, so one call can cover several
     * files.
     */
    void showDownloadFailed(int fileType, int downloadCount);

    void connectedCamera();

    void showHdrWaitDialog();

    void showAllDownloadFinish(boolean isPhoto);

    /**
     * Pairs a file path with a value of DownloadWorker's DOWNLOAD_STATE enum.
     */
    void showDownLoadState(String mPath, DownloadWorker.DOWNLOAD_STATE mDownloadState);

    /**
     * Percent is an int, so progress arrives in whole steps, keyed by both an id and a path.
     */
    void showDownLoadProgress(String vodId, String mPath, int percent);

    void noLoginToLogin();

    void cloudUsableCapa(String mMsg);

    void showCloudDownLoadFinish();

    void hdrCancelComplete();

    void changeSettingIcon(boolean hasNewVersion);

    void singleFileDownloaded(String localPath);
}
