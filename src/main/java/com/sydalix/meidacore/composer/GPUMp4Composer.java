/*
 * Runs one compose job from an input file to an output file on a background thread and reports the
 * result through Listener. start makes a fresh GPUMp4ComposerEngine, then on the worker thread
 * checks the input file and the cancel flag, runs compose, and maps the engine's final State to
 * listener callbacks. cancel may come from another thread: it sets a volatile flag, stops the
 * engine and shuts the executor down.
 */
package com.sydalix.meidacore.composer;

import android.text.TextUtils;
import android.util.Log;

import com.sydalix.meidacore.composer.GPUMp4ComposerEngine.State;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GPUMp4Composer {

    /**
     * Callbacks run on the executor's worker thread, not the thread that called start.
     */
    public interface Listener {
        void onProgress(double progress);
        void onCompleted(boolean result);
        void onFailed(Exception exception);
    }

    private GPUMp4ComposerEngine mEngine;
    private ExecutorService mExecutorService;
    private Listener mListener;
    private String mInputPath;
    private String mOutputPath;
    private ComposerFactory mVideoComposerFactory;
    private AudioComposerFactory mAudioComposerFactory;
    /**
     * Volatile because cancel writes it while the worker reads it; nothing resets it, so a
     * cancelled instance stays cancelled.
     */
    private volatile boolean mIsCancel = false;

    public final static String TAG = GPUMp4Composer.class.getSimpleName();

    private GPUMp4Composer() {
    }

    public void start(Listener listener) {
        mListener = listener;
        // The executor is created lazily and reused; once cancel has shut it down, any later start
        // reports onFailed instead of running.
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        if (mExecutorService.isShutdown()) {
            if (mListener != null) mListener.onFailed(new RuntimeException("ExecutorService is shutdown"));
            return;
        }

        // Assigned before the task is queued so a cancel arriving while the task waits still
        // reaches this engine.
        mEngine = new GPUMp4ComposerEngine();
        mExecutorService.execute(() -> {
            mEngine.setProgressCallback(progress -> {
                if (mListener != null)
                    mListener.onProgress(progress);
            });
            try {
                File inputFile = new File(mInputPath);
                if (!inputFile.exists()) {
                    if (mListener != null)
                        mListener.onFailed(new FileNotFoundException("input file not found"));
                    return;
                }
            } catch (Exception e) {
                if (mListener != null)
                    mListener.onFailed(e);
                return;
            }
            // A cancel before compose begins ends the job as not completed rather than failed.
            if (mIsCancel) {
                if (mListener != null) mListener.onCompleted(false);
                return;
            }
            State state;
            try {
                mEngine.setDataSource(mInputPath);
                state = mEngine.compose(mOutputPath,
                        mVideoComposerFactory, mAudioComposerFactory);
            } catch (Exception e) {
                Log.e(TAG, "start Exception: " + Log.getStackTraceString(e));
                if (mListener != null) mListener.onFailed(e);
                return;
            }

            // ERROR maps to onFailed, INTERRUPT to onCompleted(false), FINISHED to
            // onCompleted(true); a state outside these three gives no callback.
            if (mListener != null) {
                if (state == State.ERROR) {
                    mListener.onFailed(new RuntimeException("compose failed"));
                } else if (state == State.INTERRUPT) {
                    mListener.onCompleted(false);
                } else if (state == State.FINISHED) {
                    mListener.onCompleted(true);
                }
            }
        });
    }

    /**
     * shutdownNow also attempts to interrupt a running worker thread, beyond the engine's own
     * cancel.
     */
    public void cancel() {
        mIsCancel = true;
        if (mEngine != null) {
            mEngine.cancel();
        }
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
    }

    public static class Builder {

        private String inputPath;
        private String outputPath;
        private ComposerFactory videoComposerFactory;
        private AudioComposerFactory audioComposerFactory;

        public Builder inputPath(String path) {
            inputPath = path;
            return this;
        }

        public Builder outputPath(String path) {
            outputPath = path;
            return this;
        }

        public Builder videoComposerFactory(ComposerFactory factory) {
            videoComposerFactory = factory;
            return this;
        }

        public Builder audioComposerFactory(AudioComposerFactory factory) {
            audioComposerFactory = factory;
            return this;
        }

        /**
         * Only the audio factory is optional; it reaches compose as given, possibly null.
         */
        public GPUMp4Composer build() {
            if (TextUtils.isEmpty(inputPath)) {
                throw new RuntimeException("Input path must not be empty");
            }
            if (TextUtils.isEmpty(outputPath)) {
                throw new RuntimeException("Output path must not be empty");
            }
            if (videoComposerFactory == null) {
                throw new RuntimeException("VideoComposerFactory must not be null");
            }

            GPUMp4Composer composer = new GPUMp4Composer();
            composer.mInputPath = inputPath;
            composer.mOutputPath = outputPath;
            composer.mVideoComposerFactory = videoComposerFactory;
            composer.mAudioComposerFactory = audioComposerFactory;
            return composer;
        }
    }

}
