package com.sydalix.meidacore.gles;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * EGL window surface.
 */
public class WindowSurface extends EglSurfaceBase {
    /**
     * Only set by the Surface constructor; null for surfaces built from a SurfaceTexture.
     */
    private Surface mSurface;
    private boolean mReleaseSurface;



    /**
     * Associates an EGL surface with the native window surface.
     * 
     * Set releaseSurface to true if you want the Surface to be released when
     * release() is called.
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        super(eglCore);
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surface) {
        super(eglCore);
        createWindowSurface(surface);
    }

    /**
     * Releases any resources associated with the EGL surface.
     */
    public void release() {
        // The EGL surface is destroyed before the Surface it was created on.
        releaseEglSurface();
        if(mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    /**
     * Recreate the EGLSurface, using the new EglCore. The caller should take
     * care of making sure the new EglCore has the same EGLConfig and such.
     */
    public void recreate(EglCore newEglCore) {
        // Only a surface created from a Surface can be recreated; one made from a SurfaceTexture
        // keeps no reference to it.
        if (mSurface == null) {
            throw new RuntimeException(
                    "not yet implemented for SurfaceTexture");
        }
        // The old EGL surface is not released here, so call release on the old core first if
        // needed.
        mEglCore = newEglCore;
        createWindowSurface(mSurface);
    }
}
