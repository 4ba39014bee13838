// Stands in for the missing part of the ByteDance downloader fragment (com.ss.android.socialbase.downloader):
// status details of a download; the fragment reads none of its fields.
package com.ss.android.socialbase.downloader.l;

public class DownloadStatusInfo {
}
