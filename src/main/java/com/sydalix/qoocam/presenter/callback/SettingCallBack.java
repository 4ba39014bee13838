/*
 * View contract for a settings screen. Beyond the commented hooks, it adds wait and progress
 * dialogs, cache-clearing progress, a lost-connection dialog and the settings icon.
 */
package com.sydalix.qoocam.presenter.callback;

public interface SettingCallBack {
	
	//格式化SD卡之前弹窗提示
	public void showchooseFormatSdDialog();

	public void showWaitDialog(String message);

	//展示相机列表
	public void startCameraListActivity();

	//格式化后展示的提示
	public void showFormatState(boolean isShow, String text);

	//如果需要刷新Adapter上的数据
	public void notifyDataSetChanged();

	public void showProgressDialog();

	public void dismissProgressDialog();


	public void dismissWaitDialog();


	/**
	 * Opens the parameter screen with a position, a name, a current position and an option array.
	 */
	public void startCameraParamsSetingActivity(int position, String name, int currentPosition,
												String[] array);

	public void clearCacheProgress(float remainSize);

	public void setLossConnectDialogInvisible(boolean isFinish);

	public void changeSettingIcon(boolean isShow);

}
