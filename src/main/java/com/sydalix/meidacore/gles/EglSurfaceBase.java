/*
 * Holds one EGLSurface of a shared EglCore and forwards makeCurrent, swapBuffers and the
 * presentation time to the core with that surface. Either createWindowSurface or
 * createOffscreenSurface may run once; releaseEglSurface frees the surface and allows a new one.
 */
package com.sydalix.meidacore.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * Common base of the EGL window and offscreen surfaces: one EGLSurface of one EglCore.
 */
public class EglSurfaceBase {
    protected EglCore mEglCore;

    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    /**
     * A value of -1 means the size is not fixed here. Window surfaces leave it so, and getWidth
     * and getHeight then ask EGL.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        mEglCore = eglCore;
    }

    public void createWindowSurface(Object surface) {
        // A second surface would lose the handle of the first, so creation fails until
        // releaseEglSurface runs.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createWindowSurface(surface);
    }

    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface = mEglCore.createOffscreenSurface(width, height);
        mWidth = width;
        mHeight = height;
    }

    /**
     * The size of a window surface is queried from EGL, as it can change with the window.
     */
    public int getWidth() {
        if (mWidth < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
        }
        return mWidth;
    }

    public int getHeight() {
        if (mHeight < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
        }
        return mHeight;
    }

    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        // Reset to -1 so that a later window surface queries its size instead of reusing the old
        // pbuffer size.
        mWidth = mHeight = -1;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    /**
     * @param nsecs timestamp in nanoseconds
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }
}
