/*
 * Immutable value object: the constructor sets the three final fields once, and the getters return
 * them unchanged, so callers cannot alter a result once it is read.
 */
package com.sydalix.qoocam.model.media;

/**
 * A local video's duration (ms), resolution class ({@link Media#RESOLUTION_4K} or
 * {@link Media#RESOLUTION_8K}) and frame rate, as read by FileUtils.getVideoInfo.
 */
public class VideoInfo {
    private final long mDuration;
    private final int mResolution;
    private final int mFps;

    public VideoInfo(long duration, int resolution, int fps) {
        mDuration = duration;
        mResolution = resolution;
        mFps = fps;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getResolution() {
        return mResolution;
    }

    public int getFps() {
        return mFps;
    }
}
