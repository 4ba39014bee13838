/*
 * Sets up EGL on the default display with one RGBA8888 config that can render ES 2, and an ES 2
 * context on it that can share with another context. Window and pbuffer surfaces are created from
 * that same config. Callers create a surface, call makeCurrent, draw, then call swapBuffers;
 * setPresentationTime stamps the frame before the swap. Every surface must be freed with
 * releaseSurface before release destroys the context and terminates the display.
 */
package com.sydalix.meidacore.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * EGL display, config and an OpenGL ES 2 context, made current on surfaces created here.
 * FLAG_RECORDABLE picks a config a MediaCodec input surface can take.
 */
public final class EglCore {
    private static final String TAG = "EglCore";

    /**
     * Makes getConfig add EGL_RECORDABLE_ANDROID to the config attributes.
     */
    public static final int FLAG_RECORDABLE = 0x01;
    public static final int FLAG_TRY_GLES3 = 0x02;

    // Android-specific extension (EGL_RECORDABLE_ANDROID).
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * EGL_NO_DISPLAY marks an object that is released or not set up; release and makeCurrent test
     * for it.
     */
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEGLConfig = null;

    public EglCore() {
        this(null, 0);
    }

    /**
     * @param sharedContext context whose textures this one shares, or null
     * @param flags         FLAG_RECORDABLE and/or FLAG_TRY_GLES3
     */
    public EglCore(EGLContext sharedContext, int flags) {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }
        // A null share context becomes EGL_NO_CONTEXT, so the new context shares no textures.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // The major version lands in version[0] and the minor in version[1]; neither value is used
        // afterwards.
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        EGLConfig config = getConfig(flags);
        if (config == null) {
            throw new RuntimeException("Unable to find a suitable EGLConfig");
        }
        // The client version is always 2, whatever the flags hold.
        int[] attrib2List = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(mEGLDisplay, config, sharedContext, attrib2List, 0);
        checkEglError("eglCreateContext");
        mEGLConfig = config;
        mEGLContext = context;
        int[] values = new int[1];
        // Only logs the client version that EGL reports for the created context.
        EGL14.eglQueryContext(mEGLDisplay, mEGLContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
        Log.d(TAG, "EGLContext created, client version " + values[0]);
    }

    private EGLConfig getConfig(int flags) {
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,      // placeholder for recordable
                EGL14.EGL_NONE
        };
        // The list has 13 ints. Without the flag, the EGL_NONE at index 10 ends the list and the
        // trailing pair is ignored. With the flag, indexes 10 and 11 become the recordable
        // attribute and its value 1, and the final EGL_NONE at index 12 ends the list.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config. A false return logs and yields null. A true return
        // with no match leaves configs[0] null. Both cases make the constructor throw.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 ES2 EGLConfig");
            return null;
        }
        return configs[0];
    }

    /**
     * Destroys the context and terminates the display. Surfaces must be released first.
     */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, so the context is no longer current on this thread when it is
            // destroyed. The fields are reset afterwards, so a second release does nothing.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    /**
     * An EGL surface for a Surface or SurfaceTexture.
     */
    public EGLSurface createWindowSurface(Object surface) {
        if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
            throw new RuntimeException("invalid surface: " + surface);
        }
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // Uses the config chosen in the constructor, so every surface of this core matches its
        // context.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.d(TAG, "NOTE: makeCurrent w/o display");
        }
        // The same surface is bound for both drawing and reading; a failure throws.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        // Returns the EGL result without throwing, leaving callers to decide what a failed swap
        // means.
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    /**
     * Sends the presentation time stamp, in nanoseconds, to EGL.
     */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // Must be called before swapBuffers for the frame it stamps.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0);
        return value[0];
    }

    private void checkEglError(String msg) {
        int error;
        // eglGetError reports and clears the last error of this thread, so each check covers only
        // the EGL call just before it.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
