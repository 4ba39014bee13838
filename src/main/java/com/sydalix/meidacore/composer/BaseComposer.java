/*
 * Holds the trim window, extractor and track index that composers share, along with checks and
 * time helpers built on them. setTrimTime must be called before setup, which validates the window,
 * seeks the extractor and derives the output duration. isEnd and getOutPresentationTimeUs then map
 * sample times against that window.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaExtractor;
import android.util.Log;

abstract class BaseComposer implements IComposer, IAudioComposer {

    private final MediaExtractor mediaExtractor;
    private final int trackIndex;
    protected final MuxRender muxRender;
    protected long mEndTimeUs;
    protected long mStartTimeUs;
    protected long mDurationUs;

    public BaseComposer(MediaExtractor mediaExtractor, int trackIndex, MuxRender muxRender) {
        this.mediaExtractor = mediaExtractor;
        this.trackIndex = trackIndex;
        this.muxRender = muxRender;
    }

    public void setTrimTime(long startTimeUs, long endTimeUs) {
        mStartTimeUs = startTimeUs;
        mEndTimeUs = endTimeUs;
    }

    protected boolean isEnd(long presentationTimeUs) {
        // An end of 0 or below means there is no end limit.
        if (mEndTimeUs > 0 && presentationTimeUs >= mEndTimeUs) {
            return true;
        }
        return false;
    }

    protected long getOutPresentationTimeUs(long presentationTimeUs) {
        // Shifts times so output starts at zero: 3,500,000 µs with a start of 3,000,000 µs gives
        // 500,000.
        return presentationTimeUs - mStartTimeUs;
    }

    protected MediaExtractor getMediaExtractor() {
        return mediaExtractor;
    }

    protected int getTrackIndex() {
        return trackIndex;
    }

    @Override
    public boolean setup(long videoDuration) {
        // Rejects a start at or after the end or at or after the video's length; a negative start
        // is then clamped to 0.
        if (mStartTimeUs > 0 && mStartTimeUs >= mEndTimeUs) {
            return false;
        }
        if (videoDuration <= 0 || mStartTimeUs >= videoDuration) {
            return false;
        }
        if (mStartTimeUs < 0) {
            mStartTimeUs = 0;
        }
        if (this.mediaExtractor != null) {
            this.mediaExtractor.selectTrack(trackIndex);
            if (mStartTimeUs > 0) {
                // The start snaps back to the sync sample the extractor lands on: 3,200,000 µs
                // with a sync sample at 3,000,000 µs makes mStartTimeUs 3,000,000.
                this.mediaExtractor.seekTo(mStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                mStartTimeUs = this.mediaExtractor.getSampleTime();
            }
        }
        // Without an end past the start, the whole video duration is used; start 0 and end 0 give
        // videoDuration.
        if (mEndTimeUs > mStartTimeUs) {
            mDurationUs = mEndTimeUs - mStartTimeUs;
        } else {
            mDurationUs = videoDuration;
        }
        Log.e(GPUMp4Composer.TAG, getClass().getSimpleName() + " setup startTimeUs: " + mStartTimeUs + ",endTimeUs: " + mEndTimeUs + ",durationUs: " + mDurationUs);
        return true;
    }

    @Override
    public long getOutDurationUs() {
        return mDurationUs;
    }

    @Override
    public boolean isSourceAudio() {
        return true;
    }
}
