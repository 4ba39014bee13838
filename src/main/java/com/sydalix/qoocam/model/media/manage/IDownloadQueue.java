/*
 * Contract for a queue of camera file downloads and the listener types it reports through. The
 * default stopAllWaitResult does nothing, so an implementation that does not override it never
 * calls the cancel-finish listener.
 */
package com.sydalix.qoocam.model.media.manage;

public interface IDownloadQueue {
    boolean queueDownload(String uniqueFileName, Object... objects);

    void cancelDownload(String uniqueFileName);

    void stopAll();

    boolean startDownload();

    default void  stopAllWaitResult(IDownloadQueue.CancelDownLoadFinishListener cancelDownLoadFinishListener){

    }

    void setProgressListener(IOnProgressListener IOnProgressListener);

    void setDownloadStateListener(IDownLoadStateListener iDownLoadStateListener);

    int getDownloadFileSize();

    int getDownloadFileFailedSize( );

    boolean isDownloading();

    interface IDownLoadStateListener {
        void onDownLoadStateChange(String uniqueFileName, DownloadWorker.DOWNLOAD_STATE state);
    }

    interface IOnProgressListener {
        void onProgressChanged(String uniqueFileName, int progress);
    }
    interface CancelDownLoadFinishListener{
        public void cancelFinish();
    }
}
