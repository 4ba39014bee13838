/*
 * Merges groups of time-lapse photos into single HDR photos, one group at a time, inside a task
 * handed to ThreadPoolManager. queueTask turns a Media with at least three photo files into a work
 * item. start drains the queue through FileUtils.generateHdrPhoto and reports progress, and stop
 * ends the loop at its next check. Each run ends with exactly one of hdrCancel, lowMemory or
 * allFinish.
 */
package com.sydalix.qoocam.model.media.manage;

import com.sydalix.common.util.ThreadPoolManager;
import com.sydalix.qoocam.model.media.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class HdrGenerateQueue {
    private HdrWork mCurHdrWork = null;
    private Queue<HdrWork> mHdrWorkQueue = new LinkedBlockingQueue<>();
    private boolean mStop = false;
    private HdrGenerateCallBack mHdrGenerateCallBack = null;

    /**
     * Queue size when start was called; it is the total passed to onProgressChanged.
     */
    private int mTotalHdrPhotoCount = 0;
    private int mCurProcessCount = 0;
    private boolean mHdrRunning = false;

    /**
     * Groups that are null or have fewer than three photo files are dropped silently. The output
     * goes to the media's root path under a name from getHdrPhotoOutputFileName, and only the
     * source URIs are stored.
     */
    public void queueTask(Media media) {
        List<Media> listFilePath = media.getListTimeLapsePhotoFile();
        if (listFilePath == null || listFilePath.size() < 3) {
            return;
        }
        HdrWork hdr = new HdrWork();
        String outputPath = FileUtils.getRootPathByPath(media.getUri()) + FileUtils.getHdrPhotoOutputFileName(media.getUri());
        hdr.media = media;
        hdr.saveUrl = outputPath;
        List<String> listPath = new ArrayList<String>();
        for (Media media1 : listFilePath) {
            listPath.add(media1.getUri());
        }
        hdr.listFilePath = listPath;
        mHdrWorkQueue.add(hdr);
    }

    public boolean isHdrRunning() {
        return mHdrRunning;
    }

    public void start() {
        // The total is fixed before processing, so items queued during a run are still processed
        // but are not counted in it.
        mTotalHdrPhotoCount = mHdrWorkQueue.size();
        mCurProcessCount = 0;
        ThreadPoolManager.executeTaskInThread(new Runnable() {
            @Override
            public void run() {
                mHdrRunning = true;
                boolean isHdrSuccess = true;
                while (!mStop && (mCurHdrWork = mHdrWorkQueue.poll()) != null) {
                    // first is true only for the first photo of this run, since mCurProcessCount
                    // was reset to zero before the task was handed off.
                    boolean first = (mCurProcessCount == 0);
                    boolean success = FileUtils.generateHdrPhoto(mCurHdrWork.listFilePath, mCurHdrWork.saveUrl, first);
                    if (success) {
                        Media media = mCurHdrWork.media;
                        // On success the media points at the HDR output and its source photo list
                        // is emptied.
                        media.setUri(mCurHdrWork.saveUrl);
                        media.getListTimeLapsePhotoFile().clear();
                        mCurProcessCount++;
                        if (mHdrGenerateCallBack != null) {
                            mHdrGenerateCallBack.onProgressChanged(media, mCurProcessCount, mTotalHdrPhotoCount);
                        }
                        // After each photo the thread requests garbage collection and pauses 1.5
                        // s; a stop is seen only at the next loop check.
                        System.gc();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The first failure ends the run; the remaining items stay queued and the
                        // run reports lowMemory.
                        isHdrSuccess = false;
                        break;
                    }
                }
                mHdrRunning = false;
                // mStop is never reset, so after stop() a later start() on this instance ends at
                // once with hdrCancel.
                if (mStop) {
                    mHdrWorkQueue.clear();
                    if (mHdrGenerateCallBack != null) {
                        mHdrGenerateCallBack.hdrCancel();
                    }
                } else {
                    if (!isHdrSuccess) {
                        if (mHdrGenerateCallBack != null) {
                            mHdrGenerateCallBack.lowMemory();
                        }
                    } else {
                        if(mHdrGenerateCallBack!=null){
                            mHdrGenerateCallBack.allFinish();
                        }
                    }
                }
            }
        });
    }

    public void stop() {
        mStop = true;
    }

    private class HdrWork {
        public String saveUrl;
        public List<String> listFilePath;
        public Media media;
    }

    public void setHdrGenerateCallBack(HdrGenerateCallBack mHdrGenerateCallBack) {
        this.mHdrGenerateCallBack = mHdrGenerateCallBack;
    }

    public interface HdrGenerateCallBack {
        void allFinish();//所有照片全部转换完成

        void lowMemory();//转换失败,内存不够

        void hdrCancel();//取消转换

        void onProgressChanged(Media media, int completeCount, int totalCount);
    }
}
