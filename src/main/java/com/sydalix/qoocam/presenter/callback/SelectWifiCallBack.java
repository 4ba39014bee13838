/*
 * View hooks for Wi-Fi selection: a wait dialog, a password prompt by SSID, list refresh, and
 * separate Wi-Fi and camera connection failures.
 */
package com.sydalix.qoocam.presenter.callback;

public interface SelectWifiCallBack {

	public void closeWaitDialog();
	public void showWaitDialog();
	public void startPreview();
	public void showInputPassword(String ssid);
	public void notifyDataSetChanged();
	public void initConnectWifiName(String ssid);
	public void WifiConnectFail();
	public void CameraConnectFail();
}
