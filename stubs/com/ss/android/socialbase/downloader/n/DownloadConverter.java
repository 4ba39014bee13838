// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// converts between the service-side and downloader-side forms of DownloaderProxy's values. The proxy and
// its downloader share one process and one set of types here, so each value passes as it is.
package com.ss.android.socialbase.downloader.n;

import com.ss.android.socialbase.downloader.f.DownloadRecordRequest;
import com.ss.android.socialbase.downloader.f.DownloadRequest;
import com.ss.android.socialbase.downloader.f.DownloadResponse;
import com.ss.android.socialbase.downloader.f.DownloadResult;
import com.ss.android.socialbase.downloader.f.DownloadSnapshot;
import com.ss.android.socialbase.downloader.l.DownloadStatusInfo;

public final class DownloadConverter {
    private DownloadConverter() {
    }

    public static DownloadRequest convert(DownloadRequest request) { return request; }
    public static DownloadResponse convert(DownloadResponse response) { return response; }
    public static DownloadRecordRequest convert(DownloadRecordRequest request) { return request; }
    public static DownloadStatusInfo convert(DownloadStatusInfo info) { return info; }
    public static DownloadSnapshot convert(DownloadSnapshot snapshot) { return snapshot; }
    public static DownloadResult convert(DownloadResult result) { return result; }
}
