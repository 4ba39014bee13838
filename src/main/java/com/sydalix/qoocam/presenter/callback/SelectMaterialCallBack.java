/*
 * View hooks for a material picker: launching either template-loading screen, photo-to-video
 * progress and result, and notifications.
 */
package com.sydalix.qoocam.presenter.callback;

public interface SelectMaterialCallBack {

	public void startLoadTemplateActivity();


	public void changeProgressDialog(int progress);

	public void showNotification(String text);

	public void showPTVProgressDialog();
	public void photoToVideoComplete(boolean isSuccess);

	public void showMoreSelfComplete();

	public void startLoad2DTemplateActivity();

}
