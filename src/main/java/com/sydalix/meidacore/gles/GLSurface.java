/*
 * Describes one GLRenderer target: a native window plus a size for a window surface, or a null
 * window and a pbuffer size.
 */
package com.sydalix.meidacore.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A target of a GLRenderer: an offscreen surface of the given size, or a window surface over a
 * Surface/SurfaceTexture. The EGL surface is made by the renderer thread.
 */
public class GLSurface {
    final Object nativeWindow;
    final int width;
    final int height;
    /**
     * Package-private. GLRenderer writes it on its own thread when it picks the target up; until
     * then it is EGL_NO_SURFACE.
     */
    EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Offscreen (pbuffer) surface.
     */
    public GLSurface(int width, int height) {
        this(null, width, height);
    }

    /**
     * Window surface over a Surface or SurfaceTexture.
     */
    public GLSurface(Object surface, int width, int height) {
        this.nativeWindow = surface;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
