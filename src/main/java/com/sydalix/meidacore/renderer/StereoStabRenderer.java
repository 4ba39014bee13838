/*
 * Drives a native renderer built on a StabHandler's native pointer, drawing a video texture with
 * stabilization applied. mGLPtr holds its handle: initGL sets it on the GL thread, render uses it,
 * and release frees it and returns it to 0.
 */
package com.sydalix.meidacore.renderer;

import com.sydalix.meidacore.util.StabHandler;

/**
 * Draws each frame of a stereo video through the stabilizer of a StabHandler (the native
 * mediacore library, which StabHandler needs loaded): the correction for the frame's time stamp
 * is applied while the texture is drawn into the bound framebuffer.
 */
public class StereoStabRenderer {
    private StabHandler mStabHandler;
    private long mGLPtr = 0;

    public void setStabHandler(StabHandler stabHandler) {
        mStabHandler = stabHandler;
    }

    public boolean isInitGL() {
        return mGLPtr != 0;
    }

    /**
     * Builds the GL side on the current GL thread; needs a stab handler.
     */
    public void initGL() {
        // With no handler, or a handler whose pointer is 0, mGLPtr stays 0. Then render draws
        // nothing and isInitGL stays false.
        if (mStabHandler == null || mStabHandler.getPtr() == 0) {
            return;
        }
        mGLPtr = nativeInitGL(mStabHandler.getPtr());
    }

    /**
     * @param mode        stabilization mode
     * @param ptsUs       frame time in microseconds
     * @param textureType GL texture target of textureId
     * @param texMatrix   SurfaceTexture transform of the frame
     */
    public void render(int mode, long ptsUs, int textureType, int textureId, float[] texMatrix) {
        if (mGLPtr == 0) {
            return;
        }
        nativeRender(mGLPtr, mode, ptsUs, textureType, textureId, texMatrix);
    }

    public void release() {
        if (mGLPtr != 0) {
            nativeRelease(mGLPtr);
            // Reset so a second release does not free the same handle again.
            mGLPtr = 0;
        }
    }

    private static native long nativeInitGL(long stabPtr);

    private static native void nativeRender(long ptr, int mode, long ptsUs, int textureType, int textureId, float[] texMatrix);

    private static native void nativeRelease(long ptr);
}
