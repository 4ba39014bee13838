/*
 * Lets the presenter set the GL surface view's width and height and show toast text.
 */
package com.sydalix.qoocam.presenter.callback;

public interface EditPlanetCallBack {

	public void setGLSurfaceViewSize(int width, int height);
	public void showToast(String text);
}
