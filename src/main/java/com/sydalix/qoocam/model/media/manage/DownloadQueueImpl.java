/*
 * Downloads camera files one at a time from a FIFO queue. queueDownload adds work items,
 * startDownload takes the current camera and starts the first item, and each finished or failed
 * transfer starts the next. Every transfer writes to the save path plus .TMP and is renamed to the
 * save path only when the camera reports completion, so partial files keep the suffix. Results
 * arrive in processDownloadResult, which forwards progress, records failures in mErrorWorkerList
 * and reports FINISH, ERROR and finally ALL_FINISH to the state listener. stopAll clears the
 * queue, flags the current item as cancelled and asks the camera to stop, removing the temp file
 * once it does.
 */
package com.sydalix.qoocam.model.media.manage;

import android.os.Handler;
import android.util.Log;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.file.IFile;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.Media8K;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadQueueImpl implements IDownloadQueue {

    /**
     * Suffix added to saveUrl while a transfer runs; the file is renamed to saveUrl on completion
     * and deleted on a stop or a size mismatch.
     */
    public static final String TMP_FILE_SUFFIX = ".TMP";

    private String TAG = "DownloadQueueImpl";
    private IOnProgressListener mIOnProgressListener;
    private DownLoadWork mCurWork = null;
    private ICamera mCamera = null;
    private static Handler mHandler = new Handler();
    /**
     * Pending items in FIFO order. The item being transferred has already been polled out into
     * mCurWork, so getDownloadFileSize does not count it.
     */
    private Queue<DownLoadWork> mDownloadWorkQueue = new LinkedBlockingQueue<>();
    /**
     * Items whose transfer reported a negative code since the last startDownload.
     */
    private List<DownLoadWork> mErrorWorkerList = new ArrayList<>();
    /**
     * Set by stopAllWaitResult and cleared by startDownload; while it is set, an empty queue ends
     * without an ALL_FINISH report.
     */
    private boolean mStop = false;
    private IDownLoadStateListener mIDownLoadStateListener;

    /**
     * One queued transfer. Its name is derived from the URL and is the key cancelDownload matches;
     * isCancel keeps a stopped item out of FileManager's list if its completion still arrives.
     */
    protected class DownLoadWork {
        String name;// 文件名字
        String url;// 远程URL
        String saveUrl;// 本地保存的URL
        Object obj;// 文件对象
        long size;// 文件大小
        boolean isCancel=false;
        boolean downloadProxyFile = false;

        @Override
        public String toString() {
            return "DownLoadWork{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", saveUrl='" + saveUrl + '\'' +
                    ", obj=" + obj +
                    ", size=" + size +
                    ", isCancel=" + isCancel +
                    ", downloadProxyFile=" + downloadProxyFile +
                    '}';
        }
    }

    /**
     * objs is positional: [0] the media object later converted back to an IFile, [1] the remote
     * URL, [2] the local save path, [3] the size as a Long (a boxed Integer throws
     * ClassCastException), [4] the proxy flag as a Boolean. uniqueFileName is not read. Queuing
     * does not start a transfer; startDownload does.
     */
    @Override
    public boolean queueDownload(String uniqueFileName, Object... objs) {
        Log.d("lzh", "queueDownloadqueueDownloadqueueDownloadqueueDownload");
        DownLoadWork download = new DownLoadWork();
        download.obj = objs[0];
        download.url = (String) objs[1];
        download.saveUrl = (String) objs[2];
        download.size = (long) objs[3];
        download.downloadProxyFile=(boolean)objs[4];
        download.name = FileUtils.getFileName(download.url);
        mDownloadWorkQueue.add(download);
        return true;
    }

    @Override
    public void cancelDownload(String uniqueFileName) {
        // Removes every pending item whose URL-derived name equals uniqueFileName; the item
        // already in transfer is not in the queue and keeps running. LinkedBlockingQueue iterators
        // tolerate removal during the loop.
        for (DownLoadWork work : mDownloadWorkQueue) {
            if (work.name.equals(uniqueFileName)) {
                mDownloadWorkQueue.remove(work);
            }
        }
    }

    @Override
    public void stopAll() {
        stopAllWaitResult(null);
    }

    @Override
    public void stopAllWaitResult(IDownloadQueue.CancelDownLoadFinishListener cancelDownLoadFinishListener) {
        // Set before the queue is cleared, so a late result that reaches pollNext stops there
        // without reporting ALL_FINISH.
        mStop = true;
        if (mCurWork != null) {
            mCurWork.isCancel = true;
        }
        mDownloadWorkQueue.clear();
        // If startDownload never ran there is no camera, so no stop command is sent and the finish
        // listener is never called.
        if (mCamera == null) {
            LogU.d(" camera is null ");
            return;
        }
        mCamera.stopDownloadFile(new ICommandCallBack() {
            @Override
            public void onResult(int i, float v, Object o) {
                // The listener is told the stop finished whatever code the camera returns. The
                // temp file is removed only for codes of zero or more, and only if an item is
                // still current at that moment.
                if (cancelDownLoadFinishListener != null) {
                    cancelDownLoadFinishListener.cancelFinish();
                }
                if (i >= 0) {
                    if (mCurWork == null) {
                        return;
                    }
                    File file = new File(mCurWork.saveUrl + TMP_FILE_SUFFIX);
                    if (file.exists()) {
                        boolean isDelete = file.delete();
                        Log.e(TAG, "stopDownloadFile isDelete: " + isDelete);
                    }
                }

            }
        });
    }


    /**
     * Clears the stop flag and the error list, takes the camera from CameraManager for this run
     * and starts the first item. It returns false, after reporting ALL_FINISH, when nothing is
     * queued.
     */
    @Override
    public boolean startDownload() {
        LogU.d(" startDownload ");
        Log.d("lzh", "startDownloadstartDownloadstartDownloadstartDownloadstartDownload");
        mStop=false;
        mCamera = CameraManager.getInstance().getCamera();
        mErrorWorkerList.clear();
        return pollNext();
    }

    @Override
    public void setProgressListener(IOnProgressListener IOnProgressListener) {
        this.mIOnProgressListener = IOnProgressListener;
    }

    @Override
    public void setDownloadStateListener(IDownLoadStateListener iDownLoadStateListener) {
        this.mIDownLoadStateListener = iDownLoadStateListener;
    }

    @Override
    public int getDownloadFileSize() {
        return mDownloadWorkQueue.size();
    }

    @Override
    public int getDownloadFileFailedSize() {
        return mErrorWorkerList.size();
    }

    /**
     * Moves the head of the queue into mCurWork and starts it, returning true. On an empty queue
     * mCurWork becomes null, which makes isDownloading false, and ALL_FINISH is reported unless a
     * stop was requested.
     */
    protected boolean pollNext() {
        int size = mDownloadWorkQueue.size();
        if (size > 0) {
            mCurWork = mDownloadWorkQueue.poll();
            Log.d("lzh", "pollNextpollNextpollNextpollNextpollNext");
            download();
            return true;
        }

        mCurWork = null;

        if(mStop){
            return false;
        }

        if (mIDownLoadStateListener != null) {
            mIDownLoadStateListener.onDownLoadStateChange("", DownloadWorker.DOWNLOAD_STATE.ALL_FINISH);
        }

        return false;
    }


    @Override
    public boolean isDownloading(){
        return mCurWork != null;
    }

    public DownLoadWork getCurWork() {
        return mCurWork;
    }

    /**
     * Needs mCamera from startDownload. The stored object is turned back into the camera's IFile,
     * and the camera writes to saveUrl plus .TMP and reports through processDownloadResult.
     */
    private void download() {
        if (null != mCurWork) {
            IFile iFile = mCamera.getFileInfoConverter().backward(mCurWork.obj);
            iFile.setDownloadProxyFile(mCurWork.downloadProxyFile);
            mCamera.downloadFile(iFile, mCurWork.saveUrl+TMP_FILE_SUFFIX, this::processDownloadResult);
        }
    }

    /**
     * Result callback for the current item. Code 1 carries progress, 8194 is handled as completion
     * and any negative code as failure; other codes are ignored.
     */
    protected void processDownloadResult(int code, float progress, Object object) {
        LogU.i(TAG, "processDownloadResult code=" + code + "  ,progress=" + progress + "  ,result=" + object);
        switch (code) {
            case 8194:
                File tmpFile = new File(mCurWork.saveUrl+TMP_FILE_SUFFIX);
                if(tmpFile.exists()) {
                    int sizeErrorAction=100;
                    // A file whose name starts with four digits, underscore, eight digits,
                    // underscore, six digits must reach the queued size. If the temp file is
                    // shorter, it is deleted and the method re-enters with -1, so the default
                    // branch records a failure, reports ERROR and moves on.
                    if (null!=mCurWork.name&&mCurWork.name.matches("^[0-9]{4}_[0-9]{8}_[0-9]{6}.*")&&tmpFile.length() < mCurWork.size) {
                        sizeErrorAction=-1;
                        tmpFile.delete();
                        processDownloadResult(sizeErrorAction, progress, object);
                        return;
                    }
                    // For a proxy download, saveUrl and name become their getFileNameNoEx result
                    // plus .MP4, and the media info is saved against that path. tmpFile still
                    // points at the old path, so the rename below moves it to the new name.
                    if(mCurWork.downloadProxyFile){
                        mCurWork.saveUrl =FileUtils.getFileNameNoEx( mCurWork.saveUrl)+".MP4";
                        mCurWork.name =FileUtils.getFileNameNoEx(mCurWork.name)+".MP4";
                        save8kMediaTempInfo();
                    }
                    tmpFile.renameTo(new File(mCurWork.saveUrl));
                    // Only files under FileUtils.DOWNLOAD_DIR are added to FileManager's list, and
                    // not after stopAll has marked the item cancelled.
                    if (mCurWork.saveUrl != null && mCurWork.saveUrl.startsWith(FileUtils.DOWNLOAD_DIR) && !mCurWork.isCancel) {
                        FileManager.getInstance().changeFileList(mCurWork.saveUrl, sizeErrorAction);
                    }
                    if (mIDownLoadStateListener != null) {
                        mIDownLoadStateListener.onDownLoadStateChange(mCurWork.name, DownloadWorker.DOWNLOAD_STATE.FINISH);
                    }
                    // The next item starts after 500 ms when more are queued. Otherwise pollNext
                    // runs after 100 ms and the empty queue ends in ALL_FINISH.
                    int time = 100;
                    if (mDownloadWorkQueue.size() > 0) {
                        time = 500;

                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollNext();
                        }
                    }, time);
                }
                break;
            case 1:
                if (mIOnProgressListener != null) {
                    // Progress is a fraction scaled to a whole percentage; for example, 0.456
                    // becomes 45.
                    mIOnProgressListener.onProgressChanged(mCurWork.name, (int) (progress * 100));
                }
                break;
            default:
                if (code < 0) {//异常
                    // The failed item is kept for getDownloadFileFailedSize, and the queue moves
                    // on at once, without the delay used after a success.
                    mErrorWorkerList.add(mCurWork);
                    if (mIDownLoadStateListener != null) {
                        mIDownLoadStateListener.onDownLoadStateChange(mCurWork.name, DownloadWorker.DOWNLOAD_STATE.ERROR);
                    }
                    pollNext();
                }
                break;
        }
    }

    /**
     * 8k媒体文件下载结束后需要保存在本地
     */
    private void save8kMediaTempInfo() {
        // Copies bits, size, URI, name and duration of the Media into a Media8K and writes it
        // under the rewritten .MP4 saveUrl; other object types are skipped.
        if(mCurWork!=null&&mCurWork.obj !=null&&mCurWork.obj instanceof Media){
            Media media = (Media)mCurWork.obj;
            Media8K media8K = new Media8K();
            media8K.setBits(media.getBits());
            media8K.setSize(media.getSize());
            media8K.setUrl(media.getUri());
            media8K.setName(media.getName());
            media8K.setDuration(media.getDuration());
            Media8K.saveMeida8kToFile(media8K,mCurWork.saveUrl);
        }
    }
}
