/*
 * Runs a native flow-and-color update on a dedicated Looper thread that owns its own EGL context,
 * shared with the caller's. startThread spawns the thread and blocks until its Handler exists.
 * initOptDrag, startAutoDrag and quit then post messages to it, and each silently does nothing if
 * the thread is not ready. Messages run in order on the worker, so the context is set up before
 * the first auto-drag step when initOptDrag is called first. While auto drag runs, each step
 * reposts itself: after setPendingDrag it runs one native update, otherwise it polls again after
 * 100 ms. MSG_QUIT frees the EGL objects and the native renderer, then stops the looper.
 */
package com.sydalix.apollo.sdk.calibration;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sydalix.apollo.sdk.gles.EglCore;

public class FlowAndColorThread implements Runnable {

    private static final String TAG = "FlowAndColorThread";
    private static final int MSG_QUIT = 1;
    private static final int MSG_INIT_CONTEXT = 0;
    private static final int MSG_SET_TEXTURE = 2;
    private static final int MSG_DRAG_MESH_ONCE = 3;
    private static final int MSG_AUTODRAG = 4;
    private static final int MSG_REINITIAL_MESH = 5;
    private static final int NEW_VIDEO_FRAME_WAIT_TIME_MS = 100;

    /**
     * Volatile because the worker thread assigns it and caller threads read it when posting
     * messages.
     */
    private volatile OptAutoDragHandler mHandler;
    private Object mReadyFence = new Object();      // guards ready/running
    private boolean mReady = false;
    private boolean mRunning = false;

    private EGLContext mEGLContext;

    private EglCore mEglCore;
    private EGLSurface mEglSurface;
    private boolean mContextReady = false;
    private boolean mAutoDragStarted = false;
    /**
     * Delay in ms before the next step after an update; at zero, the next step is queued at once.
     */
    private int mAutoDragInterval = 0;
    private boolean mPendingDrag = false;

    /**
     * Native renderer handle passed to every native call; the worker frees it on quit.
     */
    private long mRendererPtr;

    public FlowAndColorThread(long rendererPtr, EGLContext shareContext) {
        this.mRendererPtr = rendererPtr;
        this.mEGLContext = shareContext;
    }

    public void startThread() {
        Log.d(TAG, "dsj start autoCalib");
        synchronized (mReadyFence) {
            // mRunning also blocks a second start while a new thread has not yet signaled ready.
            if (mRunning || mReady) {
                Log.w(TAG, "AutoDrag thread already running");
                return;
            }
            mRunning = true;
            Thread t = new Thread(this);
            t.setName("AutoDrag-" + t.getId());
            t.start();
            // The loop absorbs spurious wakeups, and interrupts are swallowed, so the caller
            // always waits until run has published the handler.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void run() {
        // A Looper must exist on this thread before the Handler bound to it can be created.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new OptAutoDragHandler(this);
            mReady = true;
            mReadyFence.notify();
        }

        // Blocks here, dispatching messages, until MSG_QUIT stops this looper.
        Looper.loop();
        Log.d(TAG, "dsj thread exiting");
        synchronized (mReadyFence) {
            // Clearing both flags lets startThread launch a fresh thread later.
            mReady = mRunning = false;
            mHandler = null;
        }
        Log.d(TAG, "dsj thread exited");
    }

    /**
     * Asks the worker thread to set up its EGL context.
     */
    public void initOptDrag() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_INIT_CONTEXT));
    }

    public void startAutoDrag() {
        Log.d(TAG, "dsj start auto drag mesh entering");
        if (mAutoDragStarted) {
            return;
        }
        // The flag is set before the ready check, so a call made before the thread is ready still
        // makes later calls return early until stopAutoDrag clears it.
        mAutoDragStarted = true;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        Log.d(TAG, "dsj start auto drag finishing");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTODRAG));
    }

    public void stopAutoDrag() {
        Log.d(TAG, "dsj stopAutoDrag called");
        // Only clears the flag; the next MSG_AUTODRAG step sees it and stops reposting.
        mAutoDragStarted = false;
    }

    public void quit() {
        mRunning = false;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }

    public void setPendingDrag() {
        mPendingDrag = true;
    }

    private void handleInitContext() {
        // Creates an EGL context that shares objects with the caller's context, with flags 0.
        mEglCore = new EglCore(mEGLContext, 0x00);
        // A 16x16 offscreen surface gives the new context something to be current on.
        mEglSurface = mEglCore.createOffscreenSurface(16, 16);
        mEglCore.makeCurrent(mEglSurface);
        // Auto-drag steps run only if native preparation returned true.
        mContextReady = nativePrepOptFlowAutoDrag(mRendererPtr);
    }

    private void handleAutoDrag() {
        if (!mAutoDragStarted) {
            return;
        }

        if (!mContextReady) {
            Log.e(TAG, "handleAutoDrag before Context ready");
            return;
        }

        // Example: with a pending drag, one update runs and the next check follows after
        // mAutoDragInterval (0 ms); with none, the check repeats every 100 ms.
        if (mPendingDrag) {
            mPendingDrag = false;
            handleDragMeshOnce();
            // Checked again because stopAutoDrag may be called from another thread during the
            // native update.
            if (mAutoDragStarted) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTODRAG), mAutoDragInterval);
            }
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTODRAG), NEW_VIDEO_FRAME_WAIT_TIME_MS);
        }
    }

    private void handleDragMeshOnce() {
        nativeUpdateFlowAndColor(mRendererPtr);
    }

    private void handleDestroy() {
        Log.d(TAG, "dsj handling destroy");
        if (mEglCore != null) {
            mEglCore.releaseSurface(mEglSurface);
            mEglCore.release();
            mEglCore = null;
        }
        // Runs even if the EGL context was never created.
        nativeRelease(mRendererPtr);
        Log.d(TAG, "dsj MEG_QUIT handled");
    }

    private static class OptAutoDragHandler extends Handler {

        private FlowAndColorThread autoDragThread;

        public OptAutoDragHandler(FlowAndColorThread optAthread) {
            autoDragThread = optAthread;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            switch (what) {
                case MSG_QUIT:
                    Log.d(TAG, "looper quit");
                    autoDragThread.handleDestroy();
                    // Ending the looper lets run return and reset the ready state.
                    Looper.myLooper().quit();
                    break;
                case MSG_SET_TEXTURE:
                    // not used
                    break;
                case MSG_INIT_CONTEXT:
                    autoDragThread.handleInitContext();
                    break;
                case MSG_DRAG_MESH_ONCE:
                    Log.d(TAG, "dsj handling dragMesh");
                    break;
                case MSG_AUTODRAG:
                    autoDragThread.handleAutoDrag();
                    break;
                case MSG_REINITIAL_MESH:
                    // not used
                    break;
                default:
                    Log.d(TAG, "Unhandled msg " + what);
                    // Any unknown message code crashes the worker thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private native boolean nativePrepOptFlowAutoDrag(long ptr);

    private native void nativeUpdateFlowAndColor(long ptr);

    private native void nativeRelease(long ptr);
}
