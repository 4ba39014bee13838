package com.sydalix.qoocam.model.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * If you want to use non-static Handler, need use this Class to
 * instance Handler to prevent memory leak
 * For example:
 *  1. Activity hold a Handler
 *  2. Start a message maybe delay... or long time async job
 *  3. Call inner activity finish done, don't clear message
 *      to check Message("What") to clear, or Activity is not destroy.
 *  4. We don't want screen still at player or holder activity Invisible...
 * Reason is that instance of handler will be added to MessageQueue until it
 *  is processed. When handler is a non-static inner type, it implicitly holds
 *  a reference to its parent, which in this case is your Activity. Thus, your
 *  Activity will be leaked.
 */
public class WrHandler<T> extends Handler {
    public interface MessageHandler {
        void onHandler(Message message);
    }

    private final WeakReference<T> mWeakReference;

    private final MessageHandler mHandler;

    /**
     * Only the target is held weakly; the MessageHandler is held strongly, so it must not capture
     * the target itself or the leak returns.
     */
    public WrHandler(T t, MessageHandler handler) {
        mWeakReference = new WeakReference<>(t);
        mHandler = handler;
    }

    @Override
    public void handleMessage(Message message) {
        // Messages that arrive after the target has been collected are dropped silently, not
        // queued or retried.
        if (mWeakReference.get() != null) {
            mHandler.onHandler(message);
        }
    }

}
