/*
 * Runs a worker looper thread that owns an offscreen EGL context shared with the given context and
 * repeatedly asks native code to recompute flow and color. startThread must come first and blocks
 * until the worker's handler exists. initOptDrag then builds the context and prepares flow, and
 * startAutoDrag begins a self-rescheduling message chain. setPendingDrag asks for one update on
 * the next cycle, and quit releases EGL and native state before stopping the looper. mReadyFence
 * guards the lifecycle flags shared by callers and the worker.
 */
package com.sydalix.meidacore.calibration;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sydalix.meidacore.gles.EglCore;

/**
 * Auto drag mesh thread using JNI methods to update flow and color.
 */
public class FlowAndColorThread implements Runnable {
    private static final String TAG = "FlowAndColorThread";

    private static final int MSG_INIT_CONTEXT = 0;
    private static final int MSG_QUIT = 1;
    private static final int MSG_SET_TEXTURE = 2;
    private static final int MSG_DRAG_MESH_ONCE = 3;
    private static final int MSG_AUTODRAG = 4;
    private static final int MSG_REINITIAL_MESH = 5;

    /**
     * Polling delay used when no drag is pending.
     */
    private static final int NEW_VIDEO_FRAME_WAIT_TIME_MS = 100;  // 100ms

    private final Object mReadyFence = new Object();      // Synchronize access flags
    private boolean mReady = false;                       // Mutex-protected
    private boolean mRunning = false;
    private boolean mQuitting = false;                  // Mutex-protected, quit sent but worker not ended
    private volatile OptAutoDragHandler mHandler;
    private boolean mContextReady = false;              // whether EGL Context is ready
    private long mRendererPtr;
    private boolean mAutoDragStarted = false;     // we have started auto drag, not stop yet
    private boolean mPendingDrag = false;               // is there pending dragging
    private EGLContext mEGLContext;
    /**
     * Delay before the next cycle after an update. At 0 the next MSG_AUTODRAG is queued with no
     * delay.
     */
    private int mAutoDragInterval = 0;                  // auto dragging interval, 0 means immediate
    private EglCore mEglCore;
    private EGLSurface mEglSurface;
    FlowAndColorHelper mHelper;

    public FlowAndColorThread(long rendererPtr, EGLContext context) {
        mRendererPtr = rendererPtr;
        mEGLContext = context;
        mHelper = new FlowAndColorHelper(rendererPtr);
    }

    /**
     * Waits on mReadyFence twice: first while an earlier worker is still quitting, then until run
     * has built the handler. A call made while a worker is already running only logs a warning and
     * returns.
     */
    public void startThread() {
        Log.d(TAG, "dev start autoCalib");
        synchronized (mReadyFence) {
            // wait until a previous worker has finished quitting
            while (mQuitting) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignored, keep waiting
                }
            }
            if (mRunning) {
                Log.w(TAG, "AutoDrag thread already running");
                return;
            }
            mRunning = true;
            Thread t = new Thread(this);
            t.setName("AutoDrag-" + t.getId());
            t.start();
            // wait until thread is ready
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignored, keep waiting
                }
            }
        }
    }

    @Override
    public void run() {
        // The looper must exist before the Handler is built, so the handler binds to this worker
        // thread.
        Looper.prepare();

        synchronized (mReadyFence) {
            mHandler = new OptAutoDragHandler(this);
            mReady = true;
            // Wakes startThread, which is waiting for mReady.
            mReadyFence.notifyAll();
        }

        // Handles messages until MSG_QUIT quits this looper.
        Looper.loop();

        Log.d(TAG, "dev thread exiting");
        synchronized (mReadyFence) {
            // Clears all lifecycle flags and notifies, so a startThread waiting on mQuitting can
            // start a new worker.
            mReady = mRunning = mQuitting = false;
            mHandler = null;
            mReadyFence.notifyAll();
        }

        Log.d(TAG, "dev thread exited");
    }

    /**
     * Does nothing until the worker is ready. The context is built on the worker, so it is current
     * on that thread.
     */
    public void initOptDrag() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }

        mHandler.sendMessage(mHandler.obtainMessage(MSG_INIT_CONTEXT));
    }

    /**
     * Once started, repeated calls return at once. Only the first call sends MSG_AUTODRAG, which
     * then reschedules itself.
     */
    public void startAutoDrag() {
        Log.d(TAG, "dev start auto drag mesh entering");
        if (mAutoDragStarted) {
            return;
        }
        mAutoDragStarted = true;

        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        Log.d(TAG, "dev start auto drag finishing");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_AUTODRAG));
    }

    /**
     * Only clears the flag; the next MSG_AUTODRAG handled sees it and stops queuing more.
     */
    public void stopAutoDrag() {
        Log.d(TAG, "dev stopAutoDrag called");
        mAutoDragStarted = false;
    }

    /**
     * Sets mQuitting under the lock so a concurrent startThread waits. This returns before the
     * worker ends; run clears the flags after the looper stops.
     */
    public void quit() {
        OptAutoDragHandler handler;
        synchronized (mReadyFence) {
            if (!mReady || mQuitting) {
                return;
            }
            mQuitting = true;
            handler = mHandler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        // Do not wait for the thread quit
    }

    /**
     * Read by the next MSG_AUTODRAG, which runs one update and clears the flag.
     */
    public void setPendingDrag() {
        mPendingDrag = true;
    }

    /**
     * The 16x16 offscreen surface only serves to make the shared context current on this thread.
     * prepFlow runs with it current, and its result gates handleAutoDrag.
     */
    private void handleInitContext() {
        mEglCore = new EglCore(mEGLContext, 0);
        mEglSurface = mEglCore.createOffscreenSurface(16, 16);
        mEglCore.makeCurrent(mEglSurface);
        mContextReady = mHelper.prepFlow();
    }

    /**
     * Each call queues the next one: after an update it waits mAutoDragInterval, otherwise it
     * polls again after 100 ms. A cleared start flag or an unready context ends the chain.
     */
    private void handleAutoDrag() {
        if (!mAutoDragStarted) {
            return;
        }
        if (!mContextReady) {
            Log.e(TAG, "handleAutoDrag before Context ready");
            return;
        }

        if (mPendingDrag) {
            mPendingDrag = false;
            handleDragMeshOnce();
            // Start next time auto drag
            if (mAutoDragStarted) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTODRAG), mAutoDragInterval);
            }
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_AUTODRAG), NEW_VIDEO_FRAME_WAIT_TIME_MS);
        }
    }

    private void handleDragMeshOnce() {
        mHelper.calcFlowAndColor();
    }

    /**
     * Releases the surface before the EGL core, then the native state through the helper.
     */
    private void handleDestroy() {
        Log.d(TAG, "dev handling destroy");

        if (mEglCore != null) {
            mEglCore.releaseSurface(mEglSurface);
            mEglCore.release();
            mEglCore = null;
        }
        mHelper.release();

        Log.d(TAG, "dev MEG_QUIT handled");
    }

    private static class OptAutoDragHandler extends Handler {

        private FlowAndColorThread autoDragThread;

        public OptAutoDragHandler(FlowAndColorThread attachedThread) {
            autoDragThread = attachedThread;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case MSG_INIT_CONTEXT:
                    autoDragThread.handleInitContext();
                    break;
                case MSG_AUTODRAG:
                    autoDragThread.handleAutoDrag();
                    break;
                case MSG_DRAG_MESH_ONCE:
                    Log.d(TAG, "dev handling dragMesh");
                    break;
                case MSG_SET_TEXTURE:
                case MSG_REINITIAL_MESH:
                    break;
                case MSG_QUIT:
                    Log.d(TAG, "looper quit");
                    autoDragThread.handleDestroy();
                    // myLooper is the worker's looper, since this handler runs on it.
                    Looper.myLooper().quit();
                    break;
                // Any other message code is raised as an exception on the worker thread.
                default:
                    Log.d(TAG, "Unhandled msg " + what);
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
