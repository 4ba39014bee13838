// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// a value passed between DownloaderProxy and its downloader; the fragment reads none of its fields.
package com.ss.android.socialbase.downloader.f;

public class DownloadRecordRequest {
}
