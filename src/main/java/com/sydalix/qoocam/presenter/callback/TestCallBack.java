/*
 * TestPresenter.test calls ChangeState with 100 before starting its conversion.
 */
package com.sydalix.qoocam.presenter.callback;

public interface TestCallBack {
	public void ChangeState(int percent);
}
