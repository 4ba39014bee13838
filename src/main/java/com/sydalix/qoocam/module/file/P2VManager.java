/*
 * Converts photos into short videos one at a time through a singleton queue. Callers queue jobs
 * with submitWorker, set the callback, then call startWorker, which signals the start and launches
 * the head of the queue. Each job sizes the video from the photo's bounds and runs an
 * ImageToVideoEncoder; completion or error starts the next queued job, and an empty queue ends the
 * run with ptvWorkend. Each finished video is reported with the index given at submission.
 */
package com.sydalix.qoocam.module.file;

import android.graphics.BitmapFactory;
import android.util.Size;

import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.util.ImageToVideoEncoder;
import com.sydalix.qoocam.util.Util;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * PTV = photo to video
 */

public class P2VManager {


    public interface PTVworkerCallBack {
        void ptvWorkstart();
        void onePtvComplete(int index,Media media);
        void ptvWorkend();
    }

    private static P2VManager instance = null;
    /**
     * Pending jobs in submission order; the next is polled only when the previous one completes or
     * fails, so only one encodes at a time.
     */
    private Queue<PTVWorker> mPTV_WorkerQueue = new LinkedBlockingDeque<>();
    /**
     * The job now running, or null once the queue has drained.
     */
    private PTVWorker mCurWorker = null;
    private PTVworkerCallBack mCallback=null;

    private P2VManager() {

    }

    public static P2VManager getInstance() {
        if (instance == null) {
            instance = new P2VManager();
        }
        return instance;
    }

    /**
     * Only queues the job; nothing runs until startWorker, and jobs added after the queue drains
     * need another startWorker call.
     */
    public void submitWorker(String output, String intput, int index) {
        PTVWorker worker = new PTVWorker(output, intput,index);
        mPTV_WorkerQueue.offer(worker);
    }

    public void startWorker(){
        // The callback must be set first, since it is used here without a null check.
        mCallback.ptvWorkstart();
        pollNextWorker();
    }

    public void setPtvCallback(PTVworkerCallBack callback){
        mCallback=callback;
    }
    private class PTVWorker implements Runnable {
        /**
         * Number of frames the encoder writes for each photo.
         */
        private static final int FRAMES_COUNT=37;
        private String mOutputPath = null;
        private String mInputPath = null;
        /**
         * Caller's position for this photo, handed back in onePtvComplete so results can be
         * matched to inputs.
         */
        private int mMediaIndex =0;

        public PTVWorker(String output, String input, int mediaIndex) {
            mOutputPath = output;
            mInputPath = input;
            mMediaIndex = mediaIndex;
        }

        public void run() {
            changePhotoToVideo();
        }

        public void start() {
            new Thread(this).start();
        }

        private void changePhotoToVideo() {
            BitmapFactory.Options photoOptionsByPath = Util.getPhotoOptionsByPath(mInputPath);
            int outputWidth = photoOptionsByPath.outWidth;
            int outputHeight = photoOptionsByPath.outHeight;
            // large panoramas are encoded at a reduced size
            if(outputWidth==3840||outputWidth==4320){
                outputWidth=2160;
                outputHeight=1080;
            }
            ImageToVideoEncoder imageToVideo = new ImageToVideoEncoder();
            imageToVideo.setVideoSize(new Size(outputWidth, outputHeight));
            imageToVideo.setOutputVideoPath(mOutputPath);
            imageToVideo.setInputPhotoPath(mInputPath);
            imageToVideo.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {
                @Override
                public void onComplete(String videoPath) {
                    // Without a callback the video is not reported, but the queue still advances.
                    if(mCallback!=null){
                        Media media=FileManager.getInstance().FileToMedia(new File(videoPath));
                        mCallback.onePtvComplete(PTVWorker.this.mMediaIndex,media);
                    }
                    pollNextWorker();
                }
                @Override
                public void onProgressChange(float progress) {

                }

                @Override
                public void onError(String error) {
                    // A failed photo is not reported to the callback; the queue just moves on to
                    // the next job.
                    pollNextWorker();
                }
            });
            imageToVideo.setPhotoToVideoFlagAndFrameCount(true,FRAMES_COUNT);
            imageToVideo.start();
        }

    }

    private void pollNextWorker() {
        mCurWorker = mPTV_WorkerQueue.poll();
        if (mCurWorker == null) {
            // Reached after the last job and also from startWorker on an empty queue, so
            // ptvWorkstart can be followed straight by ptvWorkend.
            mCallback.ptvWorkend();
            return;
        }
        mCurWorker.start();
    }
}
