/*
 * Template download view hooks: a dialog, percent progress, a state flag and opening material
 * selection.
 */
package com.sydalix.qoocam.presenter.callback;

public interface TemplateDetailsCallBack {

	public void showDownloadingDialog();

	public void showDownLoadProgress(int percent);

	public void startSelectMaterialActivity();
	public void showDownloadState(boolean percent);
}
