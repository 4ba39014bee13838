/*
 * Wraps an EGL window surface that EglSurfaceBase builds from a Surface or a SurfaceTexture.
 * release() frees the EGL surface and optionally the Surface, and recreate() rebuilds on another
 * EglCore.
 */
package com.sydalix.apollo.sdk.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class WindowSurface extends EglSurfaceBase {
    private Surface mSurface;
    private boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        super(eglCore);
        createWindowSurface(surfaceTexture);
    }

    public void release() {
        releaseEglSurface();
        if (mSurface != null) {
            // The Surface is released only when the constructor was told to take ownership.
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    public void recreate(EglCore newEglCore) {
        // After release(), or with the SurfaceTexture constructor, mSurface is null, so this
        // throws.
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;
        createWindowSurface(mSurface);
    }

}
