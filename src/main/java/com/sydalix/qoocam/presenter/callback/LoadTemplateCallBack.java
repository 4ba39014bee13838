/*
 * Extends the 360 editor view contract with a text-only template step update.
 */
package com.sydalix.qoocam.presenter.callback;

public interface LoadTemplateCallBack extends Edit360VideoCallBack{

	public void updateEditTemplateStepsUI(String text);
}
