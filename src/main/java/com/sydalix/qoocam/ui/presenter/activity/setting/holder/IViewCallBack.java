/*
 * Lets holders drive the settings screen: refresh the list, open child or dedicated screens, show
 * info, and report when camera data has finished loading.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

public interface IViewCallBack {
	public void notifyData();
	
	public void startChildParamsSetActivity();
	
	public void startGyroCorrectionView();
	
	public void loadCameraDataComplete(boolean success);

	void startFormatUI(String sdName);
	void showWirelessInfo(String strInfo);
	public void startPanoBottomLogoActivity(int flag);
	void startCameraWorkModeActivity();
	
	void startPrivacyPolicyActivity();
	
	void startServiceAgreementActivity();

}
