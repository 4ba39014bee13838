/*
 * Lets a presenter set the GL surface view's width and height and show a toast.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface EditPlanetCallBack {

    void setGLSurfaceViewSize(int width, int height);

    void showToast(String content);
}
