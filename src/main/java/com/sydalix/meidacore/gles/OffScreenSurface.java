/*
 * Holds an offscreen EGL surface of the given size, created on construction.
 */
package com.sydalix.meidacore.gles;

public class OffScreenSurface extends EglSurfaceBase {

    public OffScreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

}
