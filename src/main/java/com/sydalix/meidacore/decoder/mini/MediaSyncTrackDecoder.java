/*
 * Decodes one track with a MediaCodec in synchronous mode, pulling compressed samples from an
 * IExtractor (an FFmpegExtractor when built from a path). The constructor selects the track and
 * reads its format. setup then picks a hardware or software codec and configures it with the
 * surface, and start runs it. Each decodeFrame call feeds samples until one output buffer comes
 * out. seekTo repositions the extractor, flushes the codec and decodes without rendering until a
 * frame lands near the target. The calls share the end flags, the current timestamp with its trim
 * and loop offsets, and the option map.
 */
package com.sydalix.meidacore.decoder.mini;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.decoder.config.DecoderConfig;
import com.sydalix.meidacore.decoder.test.DeviceTest;
import com.sydalix.meidacore.decoder.util.CodecUtil;
import com.sydalix.meidacore.parser.extractor.FFmpegExtractor;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.view.KdSurface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MediaSyncTrackDecoder implements ITrackDecoder {

    protected IExtractor mExtractor;

    protected MediaFormat mFormat;

    protected MediaCodec mMediaCodec;

    /**
     * When null, decoded bytes are copied into each Frame instead of being rendered.
     */
    protected Surface mSurface;

    protected int mTrackId;

    IOnStateChangeListener mIOnStateChangeListener = null;

    /**
     * Microseconds of the last output frame, made relative to the trim start, raised by the loop
     * offset and never below zero.
     */
    long mCurrentPts = 0;

    Map<String, Object> mOptionMap = new HashMap<String, Object>();

    /**
     * Stays -1 until the first output frame after OPTION_TRIM_ENABLE is set; from then on it holds
     * that frame's timestamp.
     */
    long mTrimStart = -1;

    private KdSurface mKdSurface;

    private boolean isLooping = false;
    /**
     * Offset added to every timestamp so looped playback keeps rising: if a loop ends at 5,000,000
     * µs, the next first frame at 0 reports 5,000,000; it is reset to zero at end of stream.
     */
    private long mLastCurrentPts = 0;

    /**
     * When on, running out of samples rewinds to the start instead of queuing end of stream.
     */
    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    /**
     * Volatile so a thread calling isEnd() sees the value written by the decoding thread.
     */
    protected volatile boolean isEnd = false;

    /** Set once the end of stream is queued; the codec takes no more input until it is flushed. */
    private boolean mInputEnd = false;

    /**
     * True from the codec's end-of-stream output until seekTo clears it.
     */
    public boolean isEnd() {
        return isEnd;
    }

    /**
     * A null path, or an exception while opening, leaves mFormat null, so setup later returns
     * false.
     */
    public MediaSyncTrackDecoder(String path, int trackId) {
        if (path == null) {
            return;
        }
        try {
            mExtractor = new FFmpegExtractor();
            mExtractor.setDataSource(path);
            mExtractor.selectTrack(trackId);
            mFormat = mExtractor.getTrackFormat(trackId);
            mTrackId = trackId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes an existing extractor; a null one leaves every field unset.
     */
    public MediaSyncTrackDecoder(IExtractor extractor, int trackId) {
        if (extractor == null) {
            return;
        }
        mExtractor = extractor;
        mTrackId = trackId;
        extractor.selectTrack(trackId);
        mFormat = extractor.getTrackFormat(trackId);
    }

    @Override
    public MediaFormat getFormat() {
        return mFormat;
    }

    @Override
    public boolean setup(Surface surface) {
        mSurface = surface;
        if (surface instanceof KdSurface) {
            // Kept so each rendered frame can pass its timestamp to the surface.
            mKdSurface = (KdSurface) surface;
        }
        if (mFormat == null) {
            return false;
        }
        String mime = mFormat.getString(MediaFormat.KEY_MIME);
        return setupSyncDecoder(mSurface, mime);
    }

    @Override
    public void start() {
        LogU.d("start decoder " + this);
        // Does nothing before a successful setup; a start failure is only printed.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Frame decodeFrame() {
        return decodeFrameInternal(true);
    }

    /**
     * With render true the output buffer goes to the surface with its timestamp; with false it is
     * dropped, as seekTo needs. Each pass of the loop queues at most one sample and waits up to 10
     * ms for output. The method returns null on a missing codec, end of stream or codec errors.
     */
    private Frame decodeFrameInternal(boolean render) {
        if (mMediaCodec == null) {
            LogU.e("decoder is null ");
            return null;
        }
        // After the codec has put out its end of stream it gives nothing more until a seek
        // flushes it, which clears isEnd.
        if (isEnd) {
            return null;
        }
        int sampleSize;
        int inputBufferIndex;
        int encoderStatus;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // feed input until an output buffer is ready or the stream ends
        while (true) {
            try {
                // Once end of stream is queued no input is taken, so each pass only drains output.
                inputBufferIndex = mInputEnd ? -1 : mMediaCodec.dequeueInputBuffer(10000);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (inputBufferIndex < 0) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No free input buffer: nothing is fed and output is drained below so the codec can
                // free one.
                sampleSize = 0;
            } else {
                try {
                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                    // A negative size marks the end of the samples; a read error is handled the
                    // same way.
                    sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    sampleSize = -1;
                }
            }

            if (sampleSize < 0) {
                // The offset takes the current timestamp, the extractor goes back to the start and
                // the flush drops what the codec held, so decoding resumes from the first sample.
                if (isLooping) {
                    mLastCurrentPts = this.mCurrentPts;
                    if (mExtractor != null) {
                        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }
                    if (mMediaCodec != null) {
                        try {
                            mMediaCodec.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isEnd = false;
                    continue;
                }
                // The end of stream is queued, so the codec puts out the frames it still holds;
                // the end is reported when the flag comes out below.
                try {
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    mInputEnd = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                continue;
            }
            try {
                // The timestamp queued is read before advance, so it belongs to the sample just
                // copied.
                if (inputBufferIndex >= 0) {
                    // A fresh sample was queued, so the stream is not at its end.
                    isEnd = false;
                    long sampleTime = mExtractor.getSampleTime();
                    mExtractor.advance();
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, sampleTime, 0);
                }
                // Waits up to 10,000 µs for an output buffer.
                encoderStatus = mMediaCodec.dequeueOutputBuffer(info, 10000);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                encoderStatus = MediaCodec.INFO_TRY_AGAIN_LATER;
            }

            // A format change is only logged, and the loop goes on to the next output.
            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                LogU.d("INFO_OUTPUT_FORMAT_CHANGED format : " + mMediaCodec.getOutputFormat());
            } else if (encoderStatus >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                isEnd = true;
                // A zero duration becomes Integer.MAX_VALUE µs (about 2147 s), so the check below
                // cannot pass only because duration minus 100 ms is negative.
                long duration = getDuration();
                if (duration == 0) {
                    duration = Integer.MAX_VALUE;
                }
                mLastCurrentPts = 0;
                LogU.e(" sample time " + mExtractor.getSampleTime() + " duration " + duration);
                // EOF is reported only when the sample time is more than 100,000 µs past duration
                // minus 100 ms; for a 10,000,000 µs track it must exceed 9,900,000.
                if (mExtractor.getSampleTime() > duration - 100 * 1000) {
                    if (mIOnStateChangeListener != null) {
                        mIOnStateChangeListener.onStateChange(STATE.EOF, "eof");
                    }
                }
                return null;
            } else if (encoderStatus >= 0) {
                // The first output frame after trimming is enabled fixes the trim start, publishes
                // it through the option map and the surface, and zeroes the position.
                if (mOptionMap.containsKey(OPTION_TRIM_ENABLE) && mTrimStart < 0) {
                    mTrimStart = info.presentationTimeUs;
                    mOptionMap.put(OPTION_TRIM_START_TIME, mTrimStart);
                    mCurrentPts = 0;
                    if (mSurface instanceof KdSurface) {
                        ((KdSurface) mSurface).setActualStartTimeUs(mTrimStart);
                    }
                }
                // Example: trim start 2,000,000 and frame 2,500,000 give 500,000; frames before
                // the trim start give 0.
                if (mTrimStart > 0) {
                    mCurrentPts = info.presentationTimeUs - mTrimStart;
                } else {
                    mCurrentPts = info.presentationTimeUs;
                }
                if (mCurrentPts < 0)
                    mCurrentPts = 0;
                // index is the codec output buffer index and src the BufferInfo filled by this
                // call.
                Frame frame = new Frame(encoderStatus, info);
                if (mSurface == null) {
                    // The bytes are copied into a new heap buffer because the codec buffer is
                    // handed back below.
                    ByteBuffer buffer = mMediaCodec.getOutputBuffer(encoderStatus);
                    byte[] dst = new byte[info.size];
                    ((Buffer) buffer).position(0);
                    buffer.get(dst);
                    buffer = ByteBuffer.allocate(info.size);
                    buffer.put(dst, 0, info.size);
                    frame.setDst(buffer);
                }
                // The loop offset is added after trimming, so trimmed timestamps also keep rising
                // across loops.
                mCurrentPts += mLastCurrentPts;
                frame.setPts(mCurrentPts);
                try {
                    if (render) {
                        if (mKdSurface != null) {
                            // Timestamps are microseconds, and releaseOutputBuffer takes its
                            // render time in nanoseconds, hence the factor of 1000.
                            mKdSurface.setFramePTS(mCurrentPts * 1000);
                        }
                        mMediaCodec.releaseOutputBuffer(encoderStatus, mCurrentPts * 1000);
                    } else {
                        mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return frame;
            }
        }
    }

    @Override
    public void seekTo(long timeUs) {
        LogU.d("seekTo timeUs " + timeUs + " mFormat " + mFormat);
        if (mExtractor == null) {
            LogU.e("extractor is null");
            return;
        }
        // Both end flags are cleared so the flushed codec takes input again.
        isEnd = false;
        mInputEnd = false;
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // A negative time still moves the extractor but skips the flush.
        if (mMediaCodec != null && timeUs >= 0) {
            try {
                mMediaCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        while (true) {
            Frame frame = null;
            LogU.d(" before decode frame  ");
            frame = decodeFrameInternal(false);
            LogU.d(" frame " + frame);
            // A frame within 150,000 µs of the target counts as reached. It was already dropped
            // unrendered, so the frame shown is the one after it. Pts here includes trim and loop
            // offsets.
            if (frame != null && Math.abs(timeUs - frame.getPts()) < 150000) {
                decodeFrameInternal(true);
                break;
            } else if (frame == null) {
                LogU.e("decode failed ");
                break;
            } else {
                LogU.d(" timeUs " + timeUs + " " + frame.getPts());
                // A frame already past the target means the target cannot be reached, so the loop
                // stops.
                if (frame.getPts() - timeUs > 0) {
                    LogU.e("seek failed ");
                    break;
                }
            }
        }
        LogU.d("seek complete ");
    }

    @Override
    public void release() {
        LogU.d(" release " + mMediaCodec);
        // Flush, stop and release each have their own try, so a failure in one still lets the next
        // run; both references are then nulled, so decodeFrame returns null and seekTo returns
        // early.
        if (mMediaCodec != null) {
            try {
                mMediaCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMediaCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaCodec = null;
        }
        if (mExtractor != null) {
            try {
                mExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExtractor = null;
        }
    }

    @Override
    public long getDuration() {
        if (mFormat != null) {
            return mFormat.getLong(MediaFormat.KEY_DURATION);
        }
        // 0 when construction gave no format.
        return 0;
    }

    @Override
    public long getCurrentPts() {
        return mCurrentPts;
    }

    @Override
    public void setOption(String key, Object value) {
        mOptionMap.put(key, value);
    }

    @Override
    public Object getOption(String key) {
        if (mOptionMap.containsKey(key)) {
            return mOptionMap.get(key);
        }
        return null;
    }

    @Override
    public void setOnStateChangeListener(IOnStateChangeListener listener) {
        mIOnStateChangeListener = listener;
    }


    /**
     * Tries a hardware codec when the global switch is on, and always for audio and AVC mime
     * types, if DeviceTest accepts the format. Otherwise it falls back to the software codec named
     * by CodecUtil. Creation and configure failures are printed and make the result false.
     */
    private boolean setupSyncDecoder(Surface surface, String mime) {
        LogU.d("setupSyncDecoder mime " + mime + " surface " + surface);
        boolean ret = true;
        try {
            boolean isHardDecode = DecoderConfig.support4KHardDecode();
            // Example: a Boolean false, or even the String "true", does not equal Boolean true, so
            // either turns hardware decoding off.
            if (mOptionMap.containsKey(OPTION_HARD_DECODE_TYPE) && !mOptionMap.get(OPTION_HARD_DECODE_TYPE).equals(true)) {
                isHardDecode = false;
            }
            LogU.d("setupSyncDecoder isHardDecode: " + isHardDecode + ",mFormat: " + mFormat);
            if (isHardDecode || mime.contains("audio") || mime.contains("avc")) {
                if (DeviceTest.supportHardDecode(mFormat, mime)) {
                    mMediaCodec = MediaCodec.createDecoderByType(mime);
                }
            }
            // Also taken when DeviceTest rejects the format or hardware was not tried.
            if (mMediaCodec == null) {
                String decoderName = CodecUtil.getSoftWareDecoderName(mime);
                LogU.d(" decoderName " + decoderName);
                mMediaCodec = MediaCodec.createByCodecName(decoderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        LogU.d(" setupSyncDecoder " + mFormat);
        try {
            // Runs even if creation failed; a null codec then throws here and the result is false.
            mMediaCodec.configure(mFormat, surface, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + " id= " + mTrackId;
    }
}
