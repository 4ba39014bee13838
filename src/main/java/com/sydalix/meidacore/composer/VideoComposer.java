/*
 * Transcodes one video track through a surface pipeline: the extractor feeds the decoder, the
 * decoder renders into the DecoderSurface, drawImage draws through the Renderer onto the encoder's
 * EGL window surface, and encoded output goes to the MuxRender. setTrimTime, setEffects and
 * setSarSize are set before setup, which checks the trim window and builds the codecs and EGL
 * objects. Each stepPipeline call then works backwards from encoder to extractor. The decoder's
 * end of stream becomes the encoder's end of input, and isFinished turns true when the encoder
 * reports its own end.
 */
package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;

import com.sydalix.meidacore.decoder.mini.IEffectTrackDecoder;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.WindowSurface;
import com.sydalix.meidacore.renderer.Renderer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The video track of a compose job: decodes the source track into the renderer's texture surface,
 * lets the renderer draw each frame into the encoder's input surface and writes the encoded
 * frames through the MuxRender. Frames outside the trim window are dropped; effect decoders are
 * advanced to each frame's time before it is drawn.
 */
class VideoComposer implements IComposer {
    /**
     * Drain results: NONE means nothing more can be done now, SHOULD_RETRY_IMMEDIATELY means a
     * status was handled and the same drain should run again, CONSUMED means one buffer was moved.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;
    private final MediaFormat mOutputFormat;
    private final MuxRender mMuxRender;
    private final Size mOutputSize;
    private final Renderer mRenderer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private EglCore mEglCore;
    private WindowSurface mEncoderSurface;
    private DecoderSurface mDecoderSurface;
    private boolean mExtractorDone;
    private boolean mDecoderDone;
    private boolean mEncoderDone;
    private long mWrittenPresentationTimeUs;
    private long mStartTimeUs;
    private long mEndTimeUs;
    private long mDurationUs;
    private List<IEffectTrackDecoder> mEffects;
    private Size mSarSize;

    VideoComposer(MediaExtractor extractor, int trackIndex, MediaFormat outputFormat,
                  MuxRender muxRender, Size outputSize, Renderer renderer) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mOutputFormat = outputFormat;
        mMuxRender = muxRender;
        mOutputSize = outputSize;
        mRenderer = renderer;
    }

    void setTrimTime(long startTimeUs, long endTimeUs) {
        mStartTimeUs = startTimeUs;
        mEndTimeUs = endTimeUs;
    }

    void setEffects(List<IEffectTrackDecoder> effects) {
        mEffects = effects;
    }

    /**
     * Sample aspect ratio written to the encoded stream.
     */
    void setSarSize(Size sarSize) {
        mSarSize = sarSize;
    }

    @Override
    public boolean setup(long durationUs) {
        // Rejects a negative start, an end at or before the start (an end of 0 or below means no
        // end), and a start at or past the source's end.
        if (mStartTimeUs < 0 || (mEndTimeUs > 0 && mStartTimeUs >= mEndTimeUs) || mStartTimeUs >= durationUs) {
            return false;
        }
        // E.g. a 10 s source from 2 s gives 8 s with no end, 3 s with end 5 s, and 8 s again with
        // end 12 s, where the source end wins.
        mDurationUs = (mEndTimeUs > 0 ? Math.min(mEndTimeUs, durationUs) : durationUs) - mStartTimeUs;
        mExtractor.selectTrack(mTrackIndex);
        if (mStartTimeUs > 0) {
            // Seeking to the previous sync sample lets decoding begin on a key frame; frames
            // between it and the start are decoded but not rendered, see drainDecoder.
            mExtractor.seekTo(mStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        if (mSarSize != null) {
            mOutputFormat.setInteger("sar-width", mSarSize.getWidth());
            mOutputFormat.setInteger("sar-height", mSarSize.getHeight());
        }
        try {
            mEncoder = MediaCodec.createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
            mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            mEncoderSurface = new WindowSurface(mEglCore, mEncoder.createInputSurface(), true);
            // With the encoder surface current, the drawing done in drainDecoder lands in the
            // encoder's input surface, which swapBuffers then submits.
            mEncoderSurface.makeCurrent();
            mEncoder.start();

            mDecoderSurface = new DecoderSurface(mRenderer);
            mDecoderSurface.setOutputResolution(mOutputSize);
            MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            mDecoder.configure(inputFormat, mDecoderSurface.getSurface(), null, 0);
            mDecoder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(GPUMp4Composer.TAG, "VideoComposer setup failed " + e);
            return false;
        }
        if (mEffects != null) {
            for (IEffectTrackDecoder effect : mEffects) {
                effect.setSourceStartTimeUs(mStartTimeUs);
                effect.setupAndStart();
            }
        }
        return true;
    }

    @Override
    public boolean stepPipeline(IComposer other) {
        boolean busy = false;
        int status;
        // Draining runs from the output end backwards, so each stage gets room before the stage
        // before it pushes more in.
        while (drainEncoder() != DRAIN_STATE_NONE) {
            busy = true;
        }
        // Repeats only after a status change; a consumed buffer ends the loop, so at most one
        // decoded frame is drawn per step.
        do {
            status = drainDecoder();
            if (status != DRAIN_STATE_NONE) {
                busy = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        while (drainExtractor() != DRAIN_STATE_NONE) {
            busy = true;
        }
        return busy;
    }

    private int drainExtractor() {
        if (mExtractorDone) {
            return DRAIN_STATE_NONE;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        // The input buffer is taken before the end checks so that the end-of-stream flag can be
        // queued in it.
        int inputIndex = mDecoder.dequeueInputBuffer(0);
        if (inputIndex < 0) {
            return DRAIN_STATE_NONE;
        }
        long sampleTime = mExtractor.getSampleTime();
        // A negative track index means the extractor has no more samples; a sample past the trim
        // end also ends input, since its frame would not be rendered.
        if (trackIndex < 0 || (mEndTimeUs > 0 && sampleTime > mEndTimeUs)) {
            mExtractorDone = true;
            mDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        ByteBuffer input = mDecoder.getInputBuffer(inputIndex);
        int sampleSize = mExtractor.readSampleData(input, 0);
        boolean sync = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        mDecoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, sync ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder() {
        if (mDecoderDone) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, 0);
        if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return DRAIN_STATE_NONE;
        }
        if (result < 0) {
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        // With surface input the encoder is ended through signalEndOfInputStream rather than
        // through a flagged buffer.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mDecoderDone = true;
            mEncoder.signalEndOfInputStream();
            mDecoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_NONE;
        }
        long ptsUs = mBufferInfo.presentationTimeUs;
        // Only non-empty frames inside the trim window, ends included, are rendered; with a 2 s to
        // 5 s window, a frame at 1.9 s is released unrendered.
        boolean render = mBufferInfo.size > 0 && ptsUs >= mStartTimeUs
                && (mEndTimeUs <= 0 || ptsUs <= mEndTimeUs);
        mDecoder.releaseOutputBuffer(result, render);
        if (render) {
            mDecoderSurface.awaitNewImage();
            // Effects are advanced to the frame's source time, not its output time, before
            // drawImage draws it.
            if (mEffects != null) {
                for (IEffectTrackDecoder effect : mEffects) {
                    effect.decodeFrame(ptsUs);
                }
            }
            mDecoderSurface.drawImage();
            // Encoder time is output time in nanoseconds: a frame at 2,500,000 us with a 2,000,000
            // us start gets 500,000,000 ns.
            mEncoderSurface.setPresentationTime((ptsUs - mStartTimeUs) * 1000);
            mEncoderSurface.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    private int drainEncoder() {
        if (mEncoderDone) {
            return DRAIN_STATE_NONE;
        }
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
        if (result == MediaCodec.INFO_TRY_AGAIN_LATER) {
            return DRAIN_STATE_NONE;
        }
        if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The encoder's actual output format arrives here and may start the muxer; the retry
            // then fetches the next buffer in the same drain loop.
            mMuxRender.setOutputFormat(MuxRender.SampleType.VIDEO, mEncoder.getOutputFormat());
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if (result < 0) {
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mEncoderDone = true;
            // The end-of-stream buffer keeps only its flags, with size 0, so nothing is written
            // for it.
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config is already in the output format.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if (mBufferInfo.size > 0) {
            mMuxRender.writeSampleData(MuxRender.SampleType.VIDEO, mEncoder.getOutputBuffer(result), mBufferInfo);
            mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
        }
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public long getOutDurationUs() {
        return mDurationUs;
    }

    @Override
    public boolean isFinished() {
        // True only after the encoder's end-of-stream buffer has been drained, so every encoded
        // frame has already reached the MuxRender.
        return mEncoderDone;
    }

    @Override
    public void release() {
        // Each object is null-checked and nulled, so only what setup created is released: effects
        // first, then the surfaces, the EGL context and the codecs.
        if (mEffects != null) {
            for (IEffectTrackDecoder effect : mEffects) {
                effect.release();
            }
        }
        if (mDecoderSurface != null) {
            mDecoderSurface.release();
            mDecoderSurface = null;
        }
        if (mEncoderSurface != null) {
            mEncoderSurface.release();
            mEncoderSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }
}
