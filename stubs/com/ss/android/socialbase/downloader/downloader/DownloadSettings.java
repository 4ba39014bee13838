// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// process settings of the downloader. This app downloads in its own process only.
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.impls.DefaultDownloader;

public final class DownloadSettings {
    public interface DownloaderFactory {
        Downloader createDownloader();
    }

    private static final DownloaderFactory FACTORY = () -> new DefaultDownloader(true);

    private DownloadSettings() {
    }

    public static boolean supportsMultiProcess() {
        return false;
    }

    public static DownloaderFactory getDownloaderFactory() {
        return FACTORY;
    }
}
