/*
 * Keeps one view of type T that attachView sets and detachView clears; getContext returns that
 * view as a Context only when it is one, otherwise null.
 */
package com.sydalix.qoocam.ui.presenter.activity;

import android.content.Context;

import javax.annotation.Nullable;

public abstract class BasePresenter<T> {

	protected T mView;

	public void attachView(T view) {
		this.mView = view;
	}

	protected T getView() {
		return mView;
	}

	public boolean isViewAttached() {
		return mView != null;
	}

	public void detachView() {
		mView = null;
	}

	@Nullable
	protected Context getContext() {
		if (mView instanceof Context) {
			return (Context) getView();
		} else {
			return null;
		}
	}
}
