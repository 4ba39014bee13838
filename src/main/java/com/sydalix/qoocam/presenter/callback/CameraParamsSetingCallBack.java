/*
 * View hooks for a cache-path confirmation dialog and an integer moving-progress dialog.
 */
package com.sydalix.qoocam.presenter.callback;

public interface CameraParamsSetingCallBack {
	public void showChangeCachePathConfirmDialog(int index);
	public void dismissProgressDialog();
	public void updateMovingProgress(int progress);
}
