/*
 * Defers a check of one download id: when run, it asks DownloaderManager for that id's Downloader
 * and calls checkTask on it, ignoring the boolean result.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderManager;

/**
 * 代理执行任务
 */
final class DelegatedTaskRunnable implements Runnable {
    private int taskId;

    DelegatedTaskRunnable(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void run() {
        try {
            final Downloader downloader = DownloaderManager.getInstance().getDownloader(taskId);
            // A missing downloader skips the check, and any exception is printed and kept inside
            // run.
            if (downloader != null) {
                downloader.checkTask(taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
