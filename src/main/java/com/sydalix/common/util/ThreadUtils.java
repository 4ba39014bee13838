package com.sydalix.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class ThreadUtils {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static Handler getUiThreadHandler() {
        return sUiHandler;
    }

    /**
     * Runs at once when already on the UI thread, else posts it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUiHandler.post(runnable);
        }
    }

    /**
     * Always posts, so it runs after the current message even on the UI thread.
     */
    public static void postOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
