// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// hands out the downloader of a task and keeps which tasks are managed.
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.impls.DownloaderHolder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();
    private final Set<Integer> managed = ConcurrentHashMap.newKeySet();

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    public Downloader getDownloader(int downloadId) {
        return DownloaderHolder.getDownloader(false);
    }

    public void setTaskManaged(int downloadId, boolean isManaged) {
        if (isManaged) managed.add(downloadId); else managed.remove(downloadId);
    }

    /** The task's code while it is managed, 0 otherwise. */
    public int getTaskCode(int downloadId) {
        return managed.contains(downloadId) ? getDownloader(downloadId).getTaskCode(downloadId) : 0;
    }
}
