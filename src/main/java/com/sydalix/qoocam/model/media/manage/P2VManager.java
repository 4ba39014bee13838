/*
 * Turns queued photos into short videos one at a time. submitWorker only enqueues work.
 * startWorker tells the callback that work has begun and starts the first worker. Each worker
 * encodes on its own thread, and its encoder listener calls pollNextWorker when it finishes or
 * fails, so the workers run one after another. When the queue is empty, ptvWorkend is sent.
 * setPtvCallback must be called before startWorker, because startWorker and the empty-queue branch
 * call mCallback without a null check.
 */
package com.sydalix.qoocam.model.media.manage;

import android.graphics.BitmapFactory;
import android.util.Size;

import com.sydalix.meidacore.converter.ImageToVideoEncoder;
import com.sydalix.qoocam.model.media.Media;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class P2VManager {
    /**
     * Created lazily by getInstance. It holds the queue and the callback for the whole app.
     */
    private static P2VManager instance;
    private Queue<PTVWorker> mPTV_WorkerQueue;
    private PTVWorker mCurWorker;
    private PTVworkerCallBack mCallback;

    private P2VManager() {
        // Workers are offered from the caller's thread and polled from encoder listener threads,
        // so a concurrent deque is used.
        mPTV_WorkerQueue = new LinkedBlockingDeque<>();
        mCurWorker = null;
        mCallback = null;
    }

    public static P2VManager getInstance() {
        if (instance == null) {
            instance = new P2VManager();
        }
        return instance;
    }

    /**
     * Only enqueues the worker; nothing runs until startWorker. The index is passed back unchanged
     * in onePtvComplete so the caller can match results.
     */
    public void submitWorker(String strOutputPath, String strPhotoPath, int index) {
        PTVWorker worker = new PTVWorker(strOutputPath, strPhotoPath, index);
        mPTV_WorkerQueue.offer(worker);
    }

    public void startWorker() {
        mCallback.ptvWorkstart();
        pollNextWorker();
    }

    public void setPtvCallback(PTVworkerCallBack callback) {
        mCallback = callback;
    }

    /**
     * Moves the chain on. mCurWorker becomes the polled worker, or null once the queue is drained,
     * and in that case the end callback fires.
     */
    private void pollNextWorker() {
        PTVWorker worker = mPTV_WorkerQueue.poll();
        mCurWorker = worker;
        if (worker != null) {
            worker.start();
        } else {
            mCallback.ptvWorkend();
        }
    }

    private class PTVWorker implements Runnable {
        /**
         * Number of frames the encoder writes for each photo.
         */
        private static final int FRAMES_COUNT = 37;

        private String mOutputPath;
        private int mMediaIndex;
        private String mInputPath;

        public PTVWorker(String outputPath, String inputPath, int index) {
            mOutputPath = outputPath;
            mInputPath = inputPath;
            mMediaIndex = index;
        }

        @Override
        public void run() {
            changePhotoToVideo();
        }

        /**
         * Every worker runs its encoding on a new thread.
         */
        public void start() {
            new Thread(this).start();
        }

        private void changePhotoToVideo() {

            // Width and height come from the photo's decoded bounds.
            BitmapFactory.Options options = FileUtils.getPhotoOptionsByPath(mInputPath);
            int width = options.outWidth;
            int height = options.outHeight;
            // Example: a photo 3840 or 4320 wide gives a 2160x1080 video. Any other width keeps
            // the photo's own size.
            if (width == 3840 || width == 4320) {
                width = 2160;
                height = 1080;
            }


            ImageToVideoEncoder encoder = new ImageToVideoEncoder();
            encoder.setVideoSize(new Size(width, height));
            encoder.setOutputVideoPath(mOutputPath);
            encoder.setInputPhotoPath(mInputPath);
            encoder.setEncodeMode(ImageToVideoEncoder.ENCODE_MODE_EQUI);

            ImageToVideoEncoder.ITransformListener iTransformListener = new ImageToVideoEncoder.ITransformListener() {
                @Override
                public void onProgressChange(float value) {

                }

                @Override
                public void onError(String errorCode) {
                    // An error skips straight to the next worker without onePtvComplete, so that
                    // index reports no result.
                    pollNextWorker();
                }

                @Override
                public void onComplete(String outPath) {
                    // The output file is turned into a Media through FileManager and reported with
                    // the worker's index. The chain moves on whether or not a callback is set.
                    if (mCallback != null) {
                        File file = new File(outPath);
                        Media m = FileManager.getInstance().fileToMedia(file);
                        mCallback.onePtvComplete(mMediaIndex, m);
                    }
                    pollNextWorker();
                }
            };
            encoder.setOnTransformListener(iTransformListener);
            encoder.setVideoFrames(FRAMES_COUNT);
            encoder.start();
        }
    }

    public interface PTVworkerCallBack {
        public void ptvWorkstart();

        public void ptvWorkend();

        public void onePtvComplete(int index, Media media);
    }
}
