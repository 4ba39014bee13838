/*
 * Hands out a process-wide Downloader, creating each kind lazily with double-checked locking on
 * the class. A caller flagged as main process gets a factory-built instance when multi-process
 * support is on, and every other caller shares one DefaultDownloader.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloadSettings;

/**
 * DownloaderHolder 持有Downloader接口入口，根据设置返回多进程下载器或默认下载器。
 */
public class DownloaderHolder {

    /**
     * volatile so that the unlocked null check sees a fully published instance.
     */
    private static volatile Downloader sDownloader;
    private static volatile Downloader sMultiProcessDownloader;

    public static Downloader getDownloader(boolean isMainProcess) {
        // The setting is read on every call, so if it reports false a main-process caller gets the
        // shared DefaultDownloader, while an already built factory instance stays cached.
        if (isMainProcess && DownloadSettings.supportsMultiProcess()) {
            if (sMultiProcessDownloader == null) {
                synchronized (DownloaderHolder.class) {
                    if (sMultiProcessDownloader == null) {
                        sMultiProcessDownloader = DownloadSettings.getDownloaderFactory().createDownloader();
                    }
                }
            }
            return sMultiProcessDownloader;
        }

        if (sDownloader == null) {
            synchronized (DownloaderHolder.class) {
                if (sDownloader == null) {
                    sDownloader = new DefaultDownloader();
                }
            }
        }
        return sDownloader;
    }
}
