/*
 * Tracks the front activity by storing its hash code in the owning monitor's currentActivityId,
 * where 0 means none, and maintains the monitor's paused flag. Start and resume record the
 * activity and call the owner when the id was 0 beforehand. Stop clears the id and calls the
 * owner's other hook only for the tracked activity.
 */
package com.ss.android.socialbase.downloader.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private DownloadForegroundMonitor owner;

    ActivityLifecycleTracker(DownloadForegroundMonitor foregroundMonitor) {
        this.owner = foregroundMonitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        new WeakReference(activity);
        // Read before the overwrite so the zero check sees the prior state; a null activity keeps
        // that id, so a prior 0 stays 0 and the owner is called again.
        int previousActivityId = this.owner.currentActivityId;
        this.owner.currentActivityId = activity != null ? activity.hashCode() : previousActivityId;
        this.owner.paused = false;
        // No activity was tracked before this one
        if (previousActivityId == 0) {
            DownloadForegroundMonitor.access$12800(this.owner);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int previousActivityId = this.owner.currentActivityId;
        this.owner.paused = false;
        this.owner.currentActivityId = activity != null ? activity.hashCode() : previousActivityId;
        if (previousActivityId == 0) {
            DownloadForegroundMonitor.access$12800(this.owner);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        this.owner.paused = true;
        // Adopts the pausing activity only when none is tracked, so its later stop matches and
        // clears the id.
        if (this.owner.currentActivityId == 0 && activity != null) {
            this.owner.currentActivityId = activity.hashCode();
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // The tracked activity went away
        if (activity != null && activity.hashCode() == this.owner.currentActivityId) {
            this.owner.currentActivityId = 0;
            DownloadForegroundMonitor.access$12900(this.owner);
        }
        this.owner.paused = false;
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
