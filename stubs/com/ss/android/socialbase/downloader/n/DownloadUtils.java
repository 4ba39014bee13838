// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader).
package com.ss.android.socialbase.downloader.n;

public final class DownloadUtils {
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 2;

    private DownloadUtils() {
    }

    /** A start priority from the service side, kept within PRIORITY_LOW..PRIORITY_HIGH. */
    public static int toStartPriority(int priority) {
        return Math.max(PRIORITY_LOW, Math.min(PRIORITY_HIGH, priority));
    }
}
