/*
 * Receives the outcome of a setting change: success or failure.
 */
package com.sydalix.qoocam.ui.presenter.activity.setting.holder;

public interface ISetParamsCallBack {
	public void setParamsSuccess();
	
	public void setParamsFailure();
}
