/*
 * Holds the DOWNLOAD_STATE values a download queue reports to its state listener; the class has no
 * behaviour of its own.
 */
package com.sydalix.qoocam.model.media.manage;

public class DownloadWorker {
    private final String TAG = "DownloadWorker";

    public static enum DOWNLOAD_STATE {
        READY,              // 准备状态
        DOWNLOADING,        // 下载状态
        ERROR,              // 错误
        FINISH,             // 完成后
        SDCARD_FULL,         // sdcard满
        ALL_FINISH,         // 全部下载完成
    }
}
