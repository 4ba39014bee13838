// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// classes of statuses (numbering as in DownloadInfo).
package com.ss.android.socialbase.downloader.d;

public final class DownloadStatusUtils {
    private DownloadStatusUtils() {
    }

    /** Prepared, waiting, started, resumed or completed. */
    public static boolean isValidStatus(int status) {
        return status > 0;
    }

    public static boolean isFailedStatus(int status) {
        return status == -2;
    }
}
