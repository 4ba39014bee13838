/*
 * View-side contract for an album screen. It receives per-file download state and progress keyed
 * by URL, counts of finished or failed downloads, storage-card events, and a request to open
 * playback for a media ID.
 */
package com.sydalix.qoocam.presenter.callback;

import com.sydalix.qoocam.module.file.DownloadWorker;

public interface AlbumActivityCallBack {
	
	public void startPlayActivity(int mediaID);

	public void showDownloadFailed(int totalCount, int checkCount);

	public void singleFileDownloaded(String url);

	public void showDownLoadState(String url, DownloadWorker.DOWNLOAD_STATE state);

	public void showAllDownloadFinish(int finishCount);

	public void showDownLoadProgress(String url, int progress);

	public void sdcardFull();

	public void changeSettingIcon(boolean isShow);

	public void removedSdCard(boolean isRemoved);
}
