// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// tells whether the app is in the foreground, from the activity callbacks of ActivityLifecycleTracker.
// The access$ methods keep the names by which the tracker (a decompiled inner class) calls back.
package com.ss.android.socialbase.downloader.a;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadForegroundMonitor {
    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }

    /** hashCode of the tracked activity; 0 when none. */
    int currentActivityId;
    boolean paused;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return currentActivityId != 0;
    }

    static void access$12800(DownloadForegroundMonitor monitor) {
        for (Listener l : monitor.listeners) l.onAppForeground();
    }

    static void access$12900(DownloadForegroundMonitor monitor) {
        for (Listener l : monitor.listeners) l.onAppBackground();
    }
}
