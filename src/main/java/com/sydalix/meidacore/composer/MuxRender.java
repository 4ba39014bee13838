/*
 * Owns the MediaMuxer's lifecycle for the track composers. setOutputFormat records each track's
 * format and runs startIfReady, which adds the tracks, starts the muxer and flushes the copies
 * that writeSampleData queued while waiting. After the start, writeSampleData goes straight to the
 * muxer. Only setOutputFormat runs the start check, so setAudioEnabled is set before formats
 * arrive. release stops the muxer only if it started and always releases it.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the video and audio composers' samples to one MediaMuxer. The muxer starts once the
 * formats of all tracks are known; samples written before that are kept and written then.
 */
public class MuxRender {
    public enum SampleType {VIDEO, AUDIO}

    private final MediaMuxer mMuxer;
    private boolean mAudioEnabled = true;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private boolean mStarted = false;
    /**
     * Samples that arrived before the muxer started, in arrival order; emptied once they are
     * written.
     */
    private final List<Sample> mPending = new ArrayList<>();

    /**
     * Owned copy of one encoded sample, needed because VideoComposer hands the codec's output
     * buffer back right after writeSampleData returns.
     */
    private static class Sample {
        final SampleType type;
        final byte[] data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Sample(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            this.type = type;
            data = new byte[bufferInfo.size];
            // duplicate leaves the caller's position and limit untouched; the copy starts at index
            // 0, which is why the stored info has offset 0.
            ByteBuffer src = buffer.duplicate();
            src.limit(bufferInfo.offset + bufferInfo.size);
            src.position(bufferInfo.offset);
            src.get(data);
            info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    public MuxRender(MediaMuxer muxer) {
        mMuxer = muxer;
    }

    /**
     * Without an audio track the muxer starts on the video format alone.
     */
    void setAudioEnabled(boolean enabled) {
        mAudioEnabled = enabled;
    }

    public synchronized void setOutputFormat(SampleType type, MediaFormat format) {
        if (type == SampleType.VIDEO) {
            mVideoFormat = format;
        } else {
            mAudioFormat = format;
        }
        startIfReady();
    }

    private void startIfReady() {
        // Video is always required; the audio format is awaited only while audio is enabled.
        if (mStarted || mVideoFormat == null || (mAudioEnabled && mAudioFormat == null)) {
            return;
        }
        // addTrack must come before start, and start before any write, so the queued samples are
        // written only after both.
        mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        if (mAudioEnabled) {
            mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
        }
        mMuxer.start();
        mStarted = true;
        for (Sample sample : mPending) {
            mMuxer.writeSampleData(trackIndexOf(sample.type), ByteBuffer.wrap(sample.data), sample.info);
        }
        mPending.clear();
    }

    private int trackIndexOf(SampleType type) {
        return type == SampleType.VIDEO ? mVideoTrackIndex : mAudioTrackIndex;
    }

    /**
     * Empty end-of-stream samples are not written.
     */
    public synchronized void writeSampleData(SampleType type, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size <= 0) {
            return;
        }
        if (type == SampleType.AUDIO && !mAudioEnabled) {
            return;
        }
        if (mStarted) {
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            buffer.position(bufferInfo.offset);
            mMuxer.writeSampleData(trackIndexOf(type), buffer, bufferInfo);
        } else {
            mPending.add(new Sample(type, buffer, bufferInfo));
        }
    }

    synchronized void release() {
        try {
            if (mStarted) {
                mMuxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(GPUMp4Composer.TAG, "muxer stop " + e);
            throw e;
        } finally {
            mMuxer.release();
            mStarted = false;
        }
    }
}
