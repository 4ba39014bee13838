/*
 * View contract for a template and tutorial screen. It covers opening details and tutorial
 * playback by ID, list loading states and refreshes, app and firmware download prompts with
 * progress, failure and finish, opening a Uri, and network or version notices.
 */
package com.sydalix.qoocam.presenter.callback;

import android.net.Uri;

public interface TemplateAcitivityCallback {

	public void startTempalteDetailsActivity(String templateId);

	public void startTutorailsPlayActivity(String tutorailsId);

	public void notityTutorial();

	public void notityAdvertising();

	public void loadMoreTutorialsState(int type);

	public void refreshList();

	public void loadMoreTempalteState(int type);

	public void notifyTemplate();

	public void showDownloadApp(String url, String type);

	public void changeNodataUI(boolean isShow);

	public void showDownloadFirmware(int type, String url);

	public void openUrl(Uri uri);

	public void showDownloadFirwareProgress(int progress);

	public void showDownloadFirwareFailed();

	public void showDownloadFirwareFinish(int type);

	public void showLowVersionTip();

	public void networkError();
}
