/*
 * Downloads camera files one at a time from a queue of DownloadWorkers and reports progress and
 * outcomes to registered listeners. Workers with an encode state are also fed to a
 * DownloadAndEncodeMediator, which builds a video from the downloaded photos. startDownloadInOrder
 * starts the first worker, plus a 400 ms timer that derives progress from the size of the worker's
 * ".TMP" file. Each worker's state callback then reports FINISH or ERROR and polls the next
 * worker, while SDCARD_FULL stops the timer and the camera download without moving on. When the
 * queue runs dry, ALL_FINISH is sent unless mSynthesisVideo shows a video is still being built.
 */
package com.sydalix.qoocam.module.file;

import android.util.Log;

import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.sydalix.qoocam.module.util.DownloadAndEncodeMediator;
import com.sydalix.qoocam.module.util.LogU;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Download list which and observer download state
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";
    private static DownLoadManager instance = null;

    /**
     * A copy-on-write list lets listeners be added or removed while the timer thread is looping
     * over them.
     */
    private List<IDownLoadListener> mDownloadListenerList = new CopyOnWriteArrayList<IDownLoadListener>();
    private Timer downloadProgressTimer = null;
    /**
     * Failed workers since the latest startDownloadInOrder, which clears the list.
     */
    private List<DownloadWorker> mErrorWorkerList = new ArrayList<>();//record download failed workers
    private Queue<DownloadWorker> mDownloadQueue = new LinkedBlockingDeque<>();
    /**
     * The worker that the callbacks and the progress timer read; it becomes null when the queue
     * has been drained.
     */
    private DownloadWorker mCurrentWorker = null;//record current downloading worker
    private DownloadAndEncodeMediator mDownloadAndEncodeMediator = null;//Mediator download and encode
    /**
     * True while a video is being built from downloaded photos; it holds back ALL_FINISH.
     */
    private boolean mSynthesisVideo;

    public interface IDownLoadListener {
        void onProgressChanged(String fileName,int progress);
        void onDownLoadStateChange(String fileName,DownloadWorker.DOWNLOAD_STATE state,String extra);
    }

    /**
     * Shared by every worker; FINISH and ERROR both end by polling the next worker, which keeps
     * the chain going.
     */
    private DownloadWorker.IDownLoadStateListener mIDownLoadStateListener = new DownloadWorker.IDownLoadStateListener() {
        @Override
        public void onDownLoadStateChange(String fileName,DownloadWorker.DOWNLOAD_STATE state) {
            Log.d(TAG, "onDownLoadStateChange name " + fileName + " state " + state);

            if(state == DownloadWorker.DOWNLOAD_STATE.FINISH){
                // For an encode worker, the file goes to the encoder instead of the listeners, and
                // an ENCODE_END worker, being the last file, tells the mediator to stop.
                if(mCurrentWorker != null && mCurrentWorker.getCurEncodeState() != DownloadWorker.ENCODE_STATE.ENCODE_NON){
                    mDownloadAndEncodeMediator.encodeFile(mCurrentWorker.getLocalFileName());
                    if(mCurrentWorker.getCurEncodeState() == DownloadWorker.ENCODE_STATE.ENCODE_END){
                        mDownloadAndEncodeMediator.setStopEncode();
                    }
                }else{

                    // A plain download marks the file as 100 in the file list before the listeners
                    // hear of it.
                    FileManager.getInstance().changeFileList(fileName,100);
                    for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                        iDownLoadListener.onDownLoadStateChange(fileName, state, null);
                    }
                }
                pollNextWorker();
            }else if(state == DownloadWorker.DOWNLOAD_STATE.ERROR){
                mErrorWorkerList.add(mCurrentWorker);
                // An ENCODE_END worker that fails still sends the stop signal, just as FINISH
                // does.
                if (mCurrentWorker != null && mCurrentWorker.getCurEncodeState() == DownloadWorker.ENCODE_STATE.ENCODE_END) {
                    mDownloadAndEncodeMediator.setStopEncode();
                }
                for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                    iDownLoadListener.onDownLoadStateChange(fileName, state, null);
                }
                pollNextWorker();

            }else if(state == DownloadWorker.DOWNLOAD_STATE.SDCARD_FULL){
                // The queue is left as it is and no next worker is polled, so the batch halts
                // here.
                downloadProgressTimer.cancel();
                FileOperation.getInstance().cancelDownload();
                for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                    iDownLoadListener.onDownLoadStateChange(fileName,state,null);
                }
            }

        }
    };

    /**
     * Forwards the worker's own progress reports; the timer task also reports progress to the same
     * listeners.
     */
    private DownloadWorker.IOnProgressListener mIOnProgressListener = new DownloadWorker.IOnProgressListener() {
        @Override
        public void onProgressChanged(String name,int progress) {
            for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                iDownLoadListener.onProgressChanged(name,progress);
            }
        }
    };


    private DownLoadManager() {
        mDownloadListenerList.clear();
        // The mediator is given this manager.
        mDownloadAndEncodeMediator = new DownloadAndEncodeMediator(this);
        Log.d(TAG, "DownLoadManager");
    }

    public static DownLoadManager getInstance() {
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * The overloads differ only in the worker constructor they call; none of them starts a
     * download.
     */
    public void submitWorker(String localPath, ICatchFile iCatchFile) {
        DownloadWorker downloadWorker = new DownloadWorker(localPath, iCatchFile);
        downloadWorker.setOnDownLoadStateListener(mIDownLoadStateListener);
        downloadWorker.setProgressListener(mIOnProgressListener);
        mDownloadQueue.offer(downloadWorker);

    }

    public void submitWorker(String localPath, ICatchFile iCatchFile,String extra) {
        DownloadWorker downloadWorker = new DownloadWorker(localPath, iCatchFile,extra);
        downloadWorker.setOnDownLoadStateListener(mIDownLoadStateListener);
        downloadWorker.setProgressListener(mIOnProgressListener);
        mDownloadQueue.offer(downloadWorker);

    }

    public void submitWorker(String fileName,ICatchFile iCatchFile ,DownloadWorker.ENCODE_STATE encodeState) {
        DownloadWorker downloadWorker = new DownloadWorker(fileName,iCatchFile,encodeState);
        downloadWorker.setOnDownLoadStateListener(mIDownLoadStateListener);
        downloadWorker.setProgressListener(mIOnProgressListener);
        mDownloadQueue.offer(downloadWorker);

    }

    /**
     * Only waiting workers are removed; a running mCurrentWorker with that name keeps going.
     */
    public void cancleWorker(String changeFileName) {
        for (DownloadWorker downloadWorker : mDownloadQueue) {
            if(downloadWorker.getName().equals(changeFileName)){
                mDownloadQueue.remove(downloadWorker);
            }
        }
    }

    /**
     * Counts waiting workers only, not the one currently running.
     */
    public int getDownloadFileSize(){
        return mDownloadQueue.size();
    }
    public int getDownloadFileFailedSize(){
        return mErrorWorkerList.size();
    }

    public void stopAll() {
        // Emptying the queue first means any later pollNextWorker finds no worker and ends in
        // allDownloadComplete.
        mDownloadQueue.clear();
        FileOperation.getInstance().cancelDownload();
        mDownloadAndEncodeMediator.cancelEncoder();
        mSynthesisVideo = false;
    }

    public void startDownloadInOrder() {
        LogU.d("startDownloadInOrder size "+mDownloadQueue.size());
        if(mDownloadQueue.size() > 0){
            // pollNextWorker always returns true, so the timer restarts whenever the queue held a
            // worker; the old timer is cancelled first so only one progress task runs.
            if(pollNextWorker()){
                if (downloadProgressTimer != null) {
                    downloadProgressTimer.cancel();
                }
                downloadProgressTimer = new Timer();
                downloadProgressTimer.schedule(new DownloadProgressTask(), 0, 400);

            }
        }

        // The failure count starts fresh for this batch.
        mErrorWorkerList.clear();
    }


    public void registerDownloadStateListener(IDownLoadListener listener) {
        mDownloadListenerList.add(listener);
    }

    public void unRegisterDownloadStateListener(IDownLoadListener listener) {

        if(mDownloadListenerList.contains(listener)){
            mDownloadListenerList.remove(listener);
        }
    }

    public void clearAllDownloadListener() {
        if(mDownloadListenerList != null){
            mDownloadListenerList.clear();
        }
    }

    public void timelapsePhotoComplete(String timelapseName) {
        mSynthesisVideo = false;
        for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
            iDownLoadListener.onDownLoadStateChange(timelapseName,DownloadWorker.DOWNLOAD_STATE.FINISH,"");
        }
    }

    /**
     * Decides whether the current worker may run. An ENCODE_START worker opens a new video only
     * when no encode is running; an ENCODE_NON worker waits while one is. Other encode states run
     * at once. A worker that is held back stays as mCurrentWorker until startCurWorker is called
     * again.
     */
    public void startCurWorker() {
        if(mCurrentWorker != null){
            boolean isStartWorker = true;
            if(mCurrentWorker.getCurEncodeState() == DownloadWorker.ENCODE_STATE.ENCODE_START){
                mSynthesisVideo = true;
                if(!mDownloadAndEncodeMediator.isStartEncode()){//TODO 一个文件有几个文件夹一起导出的话..
                    mDownloadAndEncodeMediator.setStartTimeLapasePhotoPath(mCurrentWorker.getLocalFileName());
                    // The video output name comes from the first photo's local name, and the lens
                    // data is saved into that output's directory.
                    String encodeFileName = FileUtils.changeTimepalsePhotoPath(mCurrentWorker.getLocalFileName());
                    mDownloadAndEncodeMediator.startEncode(encodeFileName);
                    String encodeFileDir = encodeFileName.substring(0,encodeFileName.lastIndexOf("/"));
                    mCurrentWorker.saveLens(encodeFileDir);
                    isStartWorker = true;
                } else {
                    isStartWorker = false;
                }
            }else if(mCurrentWorker.getCurEncodeState() == DownloadWorker.ENCODE_STATE.ENCODE_NON){
                if (mDownloadAndEncodeMediator.isStartEncode()) {
                    isStartWorker = false;
                }
            }

            if(isStartWorker
                    && mCurrentWorker.getCurrentState() != DownloadWorker.DOWNLOAD_STATE.DOWNLOADING){

                String tmpName = mCurrentWorker.getLocalFileName()+".TMP";
                File tmpFile = new File(tmpName);
                if(tmpFile.exists()){
                    // A leftover .TMP file is deleted so that the timer's size-based progress
                    // starts from zero.
                    tmpFile.delete();
                }
                mCurrentWorker.start();
            }
        }else{
            // No current worker means the batch is over; clearing the flag lets
            // allDownloadComplete send ALL_FINISH.
            mSynthesisVideo = false;
            allDownloadComplete();

        }
    }

    private boolean pollNextWorker() {
        // On an empty queue, poll returns null, completion is reported, and mCurrentWorker is set
        // to null.
        DownloadWorker worker = mDownloadQueue.poll();
        if (worker == null) {
            LogU.i("all files downloaded");
            allDownloadComplete();
        }
        mCurrentWorker = worker;
        if (mCurrentWorker != null) {
            startCurWorker();

        }
        return true;

    }

    private void allDownloadComplete(){
        // While a video is still being built, the timer keeps running and no ALL_FINISH is sent;
        // timelapsePhotoComplete later clears the flag and reports FINISH for the video name.
        if(!mSynthesisVideo){
            downloadProgressTimer.cancel();
            for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                iDownLoadListener.onDownLoadStateChange(null,DownloadWorker.DOWNLOAD_STATE.ALL_FINISH,null);
            }
        }

    }

    /**
     * Runs on the Timer thread every 400 ms, apart from the callbacks.
     */
    class DownloadProgressTask extends TimerTask {
        /**
         * Kept between runs, so while no .TMP file exists the last value is sent again.
         */
        long downloadProgress = 0;

        @Override
        public void run() {
            // The task stops its own timer once there is no worker to measure.
            if (mCurrentWorker == null || mCurrentWorker.getIcatchFile() == null) {
                downloadProgressTimer.cancel();
                LogU.e(" DownloadProgressTask stop");
                return;
            }
            File file = new File(mCurrentWorker.getLocalFileName() + ".TMP");
            LogU.d("filename = " + file + " mWorkerList size " + mDownloadQueue.size());
            if (file.exists()) {
                long temp = file.length();
                // Matching sizes mean the download is complete. Otherwise the value is a whole
                // percent, with a size of 0 replaced by 10 to avoid dividing by zero; for example,
                // 5,000,000 of 20,000,000 bytes gives 25.
                if (temp == mCurrentWorker.getIcatchFile().getFileSize()) {//下载完成
                    downloadProgress = 100;
                } else {
                    long size = mCurrentWorker.getIcatchFile().getFileSize();
                    size = size==0?10:size;
                    downloadProgress = (temp * 100) / size;
                }
            }
            LogU.d("downloadProgress = " + downloadProgress);
            for (IDownLoadListener iDownLoadListener : mDownloadListenerList) {
                // Checked again inside the loop because a callback on another thread can set
                // mCurrentWorker to null in the meantime.
                if (mCurrentWorker != null) {
                    iDownLoadListener.onProgressChanged(mCurrentWorker.getName(), (int) downloadProgress);
                }
            }
        }
    }
}
