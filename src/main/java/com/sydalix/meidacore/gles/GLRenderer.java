/*
 * Runs a render loop on its own thread. Other threads queue GLSurface targets with addSurface and
 * wake the loop with requestRender or release, all through one lock. The thread creates its EGL
 * context and a 1x1 pbuffer. On each wake it turns queued targets into EGL surfaces. If a render
 * was requested, it calls onUpdate once and then onDrawFrame for each surface, with that surface
 * current and swapped afterwards. On release it tears down subclass state, then surfaces, then
 * EGL, in that order.
 */
package com.sydalix.meidacore.gles;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread owning an EGL context that draws its surfaces on each requestRender. Subclasses get
 * onSurfaceCreated once the context is current, onUpdate before each pass, onDrawFrame for each
 * surface and onSurfaceDestroy before the context goes.
 */
public abstract class GLRenderer extends Thread {
    private static final String TAG = "GLRenderer";

    private final Object mLock = new Object();
    private final List<GLSurface> mSurfaces = new ArrayList<>();
    /**
     * Any thread may fill this list, but only the render thread drains it, and only that thread
     * creates EGL surfaces. mSurfaces is touched only on the render thread.
     */
    private final List<GLSurface> mPendingSurfaces = new ArrayList<>();
    private boolean mRenderRequested = false;
    private boolean mReleased = false;
    private EglCore mEglCore;

    public GLRenderer() {
        super("GLRenderer");
    }

    public void addSurface(GLSurface surface) {
        synchronized (mLock) {
            mPendingSurfaces.add(surface);
            mLock.notifyAll();
        }
    }

    public void startRender() {
        // Starting a Thread twice throws, so later calls do nothing.
        if (getState() == State.NEW) {
            start();
        }
    }

    public void requestRender() {
        synchronized (mLock) {
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    /**
     * Ends the loop; the thread releases GL and EGL on its way out.
     */
    public void release() {
        synchronized (mLock) {
            mReleased = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void run() {
        mEglCore = new EglCore(null, 0);
        // A 1x1 surface keeps the context current while no target surface exists yet.
        android.opengl.EGLSurface dummy = mEglCore.createOffscreenSurface(1, 1);
        mEglCore.makeCurrent(dummy);
        onSurfaceCreated(EGL14.eglGetCurrentContext());
        try {
            while (true) {
                synchronized (mLock) {
                    // Sleeps until release, a render request or a new surface. Release is checked
                    // first, so a pending render is dropped.
                    while (!mReleased && !mRenderRequested && mPendingSurfaces.isEmpty()) {
                        mLock.wait();
                    }
                    if (mReleased) {
                        break;
                    }
                    for (GLSurface surface : mPendingSurfaces) {
                        surface.eglSurface = surface.nativeWindow != null
                                ? mEglCore.createWindowSurface(surface.nativeWindow)
                                : mEglCore.createOffscreenSurface(surface.width, surface.height);
                        mSurfaces.add(surface);
                    }
                    mPendingSurfaces.clear();
                    // New surfaces alone draw nothing; they wait for the next requestRender.
                    if (!mRenderRequested) {
                        continue;
                    }
                    mRenderRequested = false;
                }
                // Drawing runs outside the lock, so addSurface and requestRender don't block
                // during a pass. A request made meanwhile sets the flag again and causes one more
                // pass.
                onUpdate();
                for (GLSurface surface : mSurfaces) {
                    mEglCore.makeCurrent(surface.eglSurface);
                    // The viewport uses the size given to the GLSurface, not the size EGL reports.
                    GLES20.glViewport(0, 0, surface.width, surface.height);
                    onDrawFrame(surface);
                    mEglCore.swapBuffers(surface.eglSurface);
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "interrupted", e);
        }
        // Runs while a surface is still current, so the subclass can free its GL objects before
        // the surfaces and the context go.
        onSurfaceDestroy();
        for (GLSurface surface : mSurfaces) {
            mEglCore.releaseSurface(surface.eglSurface);
        }
        mSurfaces.clear();
        mEglCore.releaseSurface(dummy);
        mEglCore.release();
    }

    public abstract void onSurfaceCreated(EGLContext context);

    public abstract void onUpdate();

    public abstract void onDrawFrame(GLSurface surface);

    public abstract void onSurfaceDestroy();
}
