/*
 * Runs an HDR capture after shooting: it downloads the given media into the cache directory and
 * merges the downloaded frames into one photo in the camera's download folder. startHdr stores the
 * callback and media list, resets the path list and starts the download. The download listener
 * collects a local path for each finished file and starts the merge when all files are done.
 * Callbacks arrive in the order startDownload, downloadProgress, downloadComplete,
 * startGenerateHdr, then shootComplete or shootFailure; when the merge starts, the last two come
 * from a thread pool.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载HDR照片并合成
 */
public class HdrHolder {

    private HdrShootCallBack mShootCallBack = null;
    private List<Media> mHdrDataList = null;
    /**
     * Local cache paths in finishing order; reused and cleared on each startHdr, so the merge only
     * sees the current run.
     */
    private List<String> mDownloadedHdrData = null;

    public interface HdrShootCallBack {

        void startDownload();

        void downloadProgress(int progress);

        void downloadComplete();

        void startGenerateHdr();

        void shootComplete();

        void shootFailure();
    }

    public void startHdr(List<Media> mediaList, HdrShootCallBack cb) {
        mShootCallBack = cb;
        mHdrDataList = mediaList;

        if (mDownloadedHdrData == null) {
            mDownloadedHdrData = new ArrayList<>();
        } else {
            mDownloadedHdrData.clear();
        }

        //开始下载照片
        downloadPhoto();
    }

    private void downloadPhoto() {
        if (mShootCallBack != null) {
            mShootCallBack.startDownload();
        }

        // The listener is registered before the download starts so that no state change is missed,
        // and it is unregistered on ALL_FINISH.
        DownLoadManager.getInstance().registerDownloadStateListener(mDownloadListener);
        DownLoadManager.getInstance().download(mHdrDataList, FileUtils.CACHE_DIR + File.separator);
        DownLoadManager.getInstance().startDownload();
    }

    DownLoadManager.IDownLoadListener mDownloadListener = new DownLoadManager.IDownLoadListener() {
        @Override
        public void onDownLoadStateChange(String camId, DownloadWorker.DOWNLOAD_STATE state) {
            switch (state) {
                case FINISH:
                    // The local path is built from the reported id under the same cache directory
                    // that download was given.
                    String fileName = FileUtils.CACHE_DIR + File.separator + camId;
                    mDownloadedHdrData.add(fileName);
                    break;
                case ALL_FINISH:
                    if (mShootCallBack != null) {
                        mShootCallBack.downloadComplete();
                    }

                    //生成HDR照片
                    generateHdrPhoto();

                    // This runs right after the merge task is queued, not after it finishes.
                    DownLoadManager.getInstance().unRegisterDownloadStateListener(mDownloadListener);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(String s, int progress) {
            // Each item gets an equal share of 100. With three items, a reported
            // getDownloadFileSize of 1 and item progress 50, the result is (3 - 1 - 1) * 33.3 +
            // 0.5 * 33.3 = 50.
            float average = 100f / mHdrDataList.size();
            progress = (int) ((mHdrDataList.size() - DownLoadManager.getInstance().getDownloadFileSize() - 1) * average + (progress / 100f) * average);
            if (mShootCallBack != null) {
                mShootCallBack.downloadProgress(progress);
            }
        }
    };

    public void generateHdrPhoto() {
        if (mShootCallBack != null) {
            mShootCallBack.startGenerateHdr();
        }

        // Merging needs exactly three downloaded frames. Any other count reports startGenerateHdr
        // and then failure.
        if (mDownloadedHdrData != null && mDownloadedHdrData.size() == 3) {
            ThreadPoolManager.executeTaskInThread(new Runnable() {

                @Override
                public void run() {
                    LogU.d("==hdr==start=");

                    // The output folder is named after the connected camera and is created if it
                    // is missing.
                    String dir = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera().getName() + File.separator;
                    File cameraFile = new File(dir);
                    if (!cameraFile.exists()) {
                        cameraFile.mkdirs();
                    }

                    // The output name comes from the first downloaded frame.
                    String outPutFileName = dir + FileUtils.getHdrPhotoOutputFileName(mDownloadedHdrData.get(0));

                    if (FileUtils.generateHdrPhoto(mDownloadedHdrData, outPutFileName, true)) {
                        // FileManager is told about the new file with code 100 and then, with a
                        // null path, code 103, before completion is reported.
                        FileManager.getInstance().changeFileList(outPutFileName, 100);
                        FileManager.getInstance().changeFileList(null, 103);

                        if (mShootCallBack != null) {
                            mShootCallBack.shootComplete();
                        }
                    } else if (mShootCallBack != null) {
                        mShootCallBack.shootFailure();
                    }

                }
            });
        } else if (mShootCallBack != null) {
            mShootCallBack.shootFailure();
        }
    }

}
