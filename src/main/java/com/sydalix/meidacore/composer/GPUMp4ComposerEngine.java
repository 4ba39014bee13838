package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;

/**
 * Runs one compose job on the calling thread: the video composer (and the audio composer when
 * there is one) are stepped in turn until both are finished, writing one MP4 through a MuxRender.
 * Progress is the written time over the output duration, 0..1.
 */
class GPUMp4ComposerEngine {
    private static final long SLEEP_TO_WAIT_TRACK_TRANSCODERS_MS = 10;

    public enum State {
        IDLE, RUNNING, FINISHED, INTERRUPT, ERROR
    }

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    private String mInputPath;
    private ProgressCallback mProgressCallback;
    private volatile boolean mCanceled = false;

    void setDataSource(String inputPath) {
        mInputPath = inputPath;
    }

    void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    void cancel() {
        mCanceled = true;
    }

    State compose(String outputPath, ComposerFactory videoFactory, AudioComposerFactory audioFactory) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mInputPath);
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MuxRender muxRender = new MuxRender(muxer);
        IComposer videoComposer = null;
        IComposer audioComposer = null;
        try {
            int videoTrack = -1;
            int audioTrack = -1;
            long durationUs = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoTrack < 0) {
                    videoTrack = i;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                } else if (mime.startsWith("audio/") && audioTrack < 0) {
                    audioTrack = i;
                }
            }
            videoComposer = videoFactory.createComposer(extractor, videoTrack, muxRender);
            if (videoComposer == null || !videoComposer.setup(durationUs)) {
                return State.ERROR;
            }
            if (audioFactory != null) {
                audioComposer = audioFactory.createComposer(extractor, audioTrack, muxRender);
                if (audioComposer != null && !audioComposer.setup(durationUs)) {
                    audioComposer.release();
                    audioComposer = null;
                }
            }
            muxRender.setAudioEnabled(audioComposer != null);
            return runPipelines(videoComposer, audioComposer);
        } finally {
            if (videoComposer != null) {
                videoComposer.release();
            }
            if (audioComposer != null) {
                audioComposer.release();
            }
            extractor.release();
            muxRender.release();
        }
    }

    private State runPipelines(IComposer video, IComposer audio) {
        long durationUs = video.getOutDurationUs();
        while (!(video.isFinished() && (audio == null || audio.isFinished()))) {
            if (mCanceled || Thread.currentThread().isInterrupted()) {
                return State.INTERRUPT;
            }
            boolean stepped = video.stepPipeline(audio);
            if (audio != null) {
                stepped |= audio.stepPipeline(video);
            }
            if (mProgressCallback != null && durationUs > 0) {
                long written = video.isFinished() ? durationUs : video.getWrittenPresentationTimeUs();
                if (audio != null && !audio.isFinished()) {
                    written = Math.min(written, audio.getWrittenPresentationTimeUs());
                }
                mProgressCallback.onProgress(Math.min(1.0, written / (double) durationUs));
            }
            if (!stepped) {
                try {
                    Thread.sleep(SLEEP_TO_WAIT_TRACK_TRANSCODERS_MS);
                } catch (InterruptedException e) {
                    Log.w(GPUMp4Composer.TAG, "compose interrupted");
                    return State.INTERRUPT;
                }
            }
        }
        return State.FINISHED;
    }
}
