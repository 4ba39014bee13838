/*
 * Polls the camera's state on a background thread: once right away on start, then again one second
 * after each poll while the heartbeat runs. startHeartBeat posts the first message, and the
 * handler runs getCameraState, which calls the camera and then queues the next poll with a delay.
 * pauseHeartBeat drops pending polls but keeps the thread, while stopHeartBeat also quits the
 * thread, so the next start builds a new one. The started flag and the handler are shared between
 * callers and the polling thread and are checked under this object's lock.
 */
package com.sydalix.unicorn.osc.heartbeat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.ICommandCallBack;

public class Heartbeat {
    private final int  MAX_FAIL_COUNT = 15;//最多容忍连续失败次数
    private final int  DELAY_TIME = 1000;//单位毫秒
    private final static int GET_STATE = 100;
    private ICamera mCamera = null;
    private long mCurRequestCount = 0;
    private long mCurSuccessCount = 0;
    private StateItem mCurCameraState = null;
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private boolean mHeartbeatStarted = false;
    private ICameraEventCallBack mEventCallBack = null;

    public Heartbeat(ICamera camera, ICameraEventCallBack eventCallBack) {
        mCamera = camera;
        mEventCallBack = eventCallBack;
        initHandlerThread();
    }

    private void initHandlerThread() {
        if (null == mHandlerThread) {
            // The null check lets both the constructor and startHeartBeat call this without
            // creating a second thread, and lets a start after stopHeartBeat rebuild the thread.
            mHandlerThread = new HandlerThread("use_heart_beat");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case GET_STATE:
                            getCameraState();
                            break;
                        default:
                    }
                }
            };
        }
    }

    private void destroyHandlerThread() {
        if (null != mHandlerThread) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        // The handler is cleared even when the thread is already gone, because stopHeartBeat and
        // getCameraState treat a null handler as the stopped state.
        mHandler = null;
    }

    public synchronized void startHeartBeat() {
        if (mHeartbeatStarted) {
            return;
        }
        mHeartbeatStarted = true;
        initHandlerThread();
        mCurRequestCount = 0;
        mCurSuccessCount = 0;
        // Clearing any queued poll before sending a new one keeps a single poll chain, so a
        // restart does not double the polling rate.
        if (mHandler.hasMessages(GET_STATE)) {
            mHandler.removeMessages(GET_STATE);
        }
        mHandler.sendEmptyMessage(GET_STATE);
    }

    public synchronized void stopHeartBeat() {
        if (null != mHandler) {
            mHandler.removeMessages(GET_STATE);
            destroyHandlerThread();
            mHeartbeatStarted = false;
        }
    }

    public synchronized void pauseHeartBeat() {
        // Unlike stop, pause keeps the thread and handler, so a later start reuses them.
        if (null != mHandler) {
            mHandler.removeMessages(GET_STATE);
        }
        mHeartbeatStarted = false;
    }

    private void getCameraState() {
        mCamera.getState(new ICommandCallBack() {
            @Override
            public void onResult(int code, float progress, Object obj) {
            }
        });
        // The check covers a stop or pause that happened while getState ran. Without it a poll after
        // stopHeartBeat would hit a null handler.
        synchronized (this) {
            // The hasMessages test stops a second chain from forming when startHeartBeat already
            // queued a poll while getState was running.
            if (null != mHandler && mHeartbeatStarted && !mHandler.hasMessages(GET_STATE)) {
                mHandler.sendEmptyMessageDelayed(GET_STATE, DELAY_TIME);
            }
        }
    }

    private void eventNotify(int arg1, Object obj) {
        if (mEventCallBack != null) {
            mEventCallBack.eventNotify(arg1, obj);
        }
    }
}
