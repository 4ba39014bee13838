/*
 * Camera live-preview view contract. It covers shoot mode and shutter state, record time and
 * time-lapse count, battery and SD card levels, connection loss, downloads, parameter panel values
 * and template shoot positions.
 */
package com.sydalix.qoocam.presenter.callback;

/**
 * 在这个回调接口里更新UI
 *
 */
public interface PreviewCallBack {

	public void setGridViewMaxCount(int count);

	public void moveToPhotoMode(int value);

	public void timelapseMoving();

	/**
	 * isCharging is a boxed Boolean, as are the flags of showSwitchingMode, setControlClickable
	 * and showNoSD, so null can be passed and unboxing it throws NullPointerException.
	 */
	public void updateBatteryLeave(int batteryCurrent, int batteryTotal, Boolean isCharging);

	public void updateRecordTime(String time);

	public void updateTimeLapseCount(String count);

	public void showShootModeIcon(boolean isShow);

	public void showSwitchingMode(int mode, Boolean isSwitching);

	public void showPhotoDownCount(int downCount);

	/**
	 * SD space arrives as remaining and total floats, and battery as current and total ints.
	 */
	public void upDateSDRemain(float SDRemain, float SDTotal);

	public void showDisconnected();

	public void setControlClickable(Boolean isClickable);

	public void showWaitDialog(String waitMessage);

	public void showNoSD(Boolean isNoSD);

	public void showSDFull(boolean isFull);

	public void showBatteryLow(boolean isLow);

	public void showDownloadingDialog(boolean isShow);

	public void showDownLoadProgress(int progress);

	public void startLoadTemplateActivity();

	public void showParameterFragment(boolean isShow);

	public void hideSettingsDialog();

	public void showDownloadConfirmDialog();

	public void updateParameterFragmentUIValue(int key, String value);

	public void showShootModeForTemplate(int position, boolean isShow);

	public void showShortShootTime(int time);

	public void showShootPosition(int position);

	public void setIndicatorLayout(int position);

	public void changeProjectionModeIcon(int index);

	public void showShutterButtonMode(int shutterButtonShootMode);

	public void setShootModePosition(int position);

	public void showToast(String text);

	public void showMoreSelfComplete();
}
