/*
 * Decodes the first audio track of a file with an asynchronous MediaCodec and hands decoded bytes
 * to a pull-based consumer. setup opens a MediaExtractor, picks the track and configures the
 * codec; start then runs it. Input buffer indices the codec offers are queued and filled from the
 * extractor. Output buffers are queued as Frames and the callback is told, after which the
 * consumer calls drainOutputBuffer to copy and release each one. A cycle counter can rewind the
 * track and shift timestamps before end of stream is sent.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.sydalix.common.util.LogU;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioTrackDecoder {

    private MediaCodec mMediaCodec = null;
    private MediaExtractor mExtractor = null;
    private MediaFormat mFormat = null;
    private String mAudioPath = null;
    private long mAudioDurationUs = 0;
    /**
     * Not changed in this class, so each input-buffer callback tries one feed.
     */
    private boolean mPendingDecodeFrame = true;
    private IDecoderCallBack mCallBack = null;
    /**
     * Number of rewinds to 0 allowed before end of stream is queued; starts at 0, so the track is
     * read once.
     */
    private int mTotalCyclesCount = 0;
    /**
     * Rewinds done so far; also multiplies the timestamp offset.
     */
    private int mCurCyclesCount = 0;
    private long mExportTime = 0;

    /**
     * Output frames waiting for drainOutputBuffer; put blocks the codec callback thread once 100
     * are pending.
     */
    private BlockingQueue<Frame> mFrameQueue = new ArrayBlockingQueue<>(100);
    /**
     * Input buffer indices the codec offered but that are not yet filled.
     */
    private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<>(100);
    private BlockingQueue<Integer> mDecodedFrameQueue = new ArrayBlockingQueue<>(10);

    public void setAudioPath(String mAudioPath) {
        this.mAudioPath = mAudioPath;
    }

    /**
     * Releases any earlier codec and extractor first, so this can be called again. Returns false
     * when no audio track is found or the decoder cannot be created. The codec is left configured
     * but not started.
     */
    public boolean setup(String audioPath) {
        mAudioPath = audioPath;
        release();
        String mime = setExtractor(audioPath);
        return mime != null ? setupAsyncDecoder(mime) : false;
    }

    /**
     * Must follow a successful setup; does nothing when no codec exists.
     */
    public void start() {
        if (mMediaCodec != null) {
            mMediaCodec.start();
        }
    }

    /**
     * Synchronized with feedInputBuffer and drainOutputBuffer, so they cannot touch the codec
     * while it is released. An IllegalStateException from stop or release is logged and the field
     * is cleared anyway.
     */
    synchronized public void release() {
        LogU.d(" release ");
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    public void setExportTime(long exportTime) {
        mExportTime = exportTime;
    }

    public void seekto(long seekToUs) {
        if (mExtractor != null) {
            // SEEK_TO_PREVIOUS_SYNC lands on the sync sample at or before the given time, so
            // reading may restart slightly earlier.
            mExtractor.seekTo(seekToUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
    }

    public void setDecodeCallBack(IDecoderCallBack callBack) {
        mCallBack = callBack;
    }

    public long getDuration() {
        return mAudioDurationUs;
    }

    /**
     * Selects only the first track whose MIME starts with audio/. Any exception, such as a bad
     * path, is logged and null is returned, which makes setup fail.
     */
    private String setExtractor(String audioPath) {
        LogU.d(" setExtractor " + audioPath);
        mExtractor = new MediaExtractor();
        String mime = null;
        try {
            mExtractor.setDataSource(audioPath);
            for (int index = 0; index < mExtractor.getTrackCount(); index++) {
                MediaFormat format = mExtractor.getTrackFormat(index);
                LogU.d("setVideoResolution format = " + format);
                String trackMime = format.getString(MediaFormat.KEY_MIME);
                if (trackMime.startsWith("audio/")){
                    mime = trackMime;
                    mExtractor.selectTrack(index);
                    mFormat = format;
                    // When absent, the duration stays 0, which also makes the loop timestamp
                    // offset 0.
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        mAudioDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    LogU.d("setExtractor mVideoDurationUs "+mAudioDurationUs+"=mExportTime="+mExportTime+"==mTotalCyclesCount="+mTotalCyclesCount);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mime;
    }

    private boolean setupAsyncDecoder(String mime) {
        LogU.d(" setupAsyncDecoder  mine== " + mime);
        try {
            // If creation fails, mMediaCodec stays null and setup returns false.
            mMediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // In asynchronous mode the callback has to be set before configure.
        mMediaCodec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                try {
                    // Queuing first lets feedInputBuffer take indices in arrival order, including
                    // ones offered while an earlier feed was running.
                    mInputBufferIndexQueue.put(index);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mPendingDecodeFrame) {
                    feedInputBuffer();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
                // The buffer stays owned by the codec until drainOutputBuffer releases its index.
                Frame frame = new Frame(index, bufferInfo);
                try {
                    mFrameQueue.put(frame);
                    if (mCallBack != null) {
                        mCallBack.onAudioBufferAvailable();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.onError(mediaCodec, e);
                }
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                LogU.i("onOutputFormatChanged " + mediaFormat);
            }
        });
        // No surface, crypto or flags are passed; the codec decodes the selected track format into
        // buffers.
        mMediaCodec.configure(mFormat, null, null, 0);
        LogU.d("setupAsyncDecoder finish ");
        return true;
    }

    private synchronized void feedInputBuffer() {
        // poll returns null at once when the queue is empty, instead of waiting.
        Integer inputBufferIndex = mInputBufferIndexQueue.poll();

        if (inputBufferIndex == null) {
            return;
        }
        int index = inputBufferIndex;
        if (index < 0) {
            LogU.d("feed input buffer error ");
            return;
        }
        try {
            ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(index);
            ((Buffer) inputBuffer).clear();
            int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            LogU.i("inputBuffer Index：" + index + " sampleSize " + sampleSize + " mCallBack " + mCallBack);
            // A negative size means the extractor has passed the last sample.
            if (sampleSize < 0) {
                // With mTotalCyclesCount 2, the track is read three times before end of stream.
                if (mCurCyclesCount < mTotalCyclesCount) {
                    mCurCyclesCount++;
                    seekto(0);
                } else {
                    // The empty buffer flagged END_OF_STREAM tells the codec that no input
                    // follows. onEOF fires now, before the last output has been drained.
                    mMediaCodec.queueInputBuffer(index, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    if (mCallBack != null) {
                        mCallBack.onEOF(false,false);
                    }
                }
            } else {

                // Each completed cycle shifts timestamps by one track duration: a 3,000,000 us
                // track on its second pass turns a sample at 500,000 into 3,500,000.
                mMediaCodec.queueInputBuffer(index, 0, sampleSize, mExtractor.getSampleTime()+mAudioDurationUs * mCurCyclesCount, 0);
                mExtractor.advance();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulled by the consumer, typically after onAudioBufferAvailable; returns null when no frame
     * is waiting.
     */
    public synchronized Frame drainOutputBuffer() {
        Frame frame = mFrameQueue.poll();
        if (frame == null) {
            return null;
        }
        MediaCodec.BufferInfo info = frame.info;
        int outputBufferIndex = frame.index;
        long outputFrameIndex = info.presentationTimeUs;
        // Flags are compared for equality, so only a buffer whose flags are exactly END_OF_STREAM
        // skips the copy.
        if (info.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            try {
                ByteBuffer decodeBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                if (info.size > 0) {
                    // Copying into a new array lets the codec buffer be released straight away.
                    byte[] bytes = new byte[info.size];
                    ((Buffer) decodeBuffer).position(0);
                    decodeBuffer.get(bytes);
                    frame.readData = bytes;
                }
                ((Buffer) decodeBuffer).clear();
                    // The second argument is the presentation time in microseconds times 1000.
                    // Releasing the index hands the buffer back to the codec.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, (outputFrameIndex) * 1000);
                    return frame;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 结束
            release();
        }
        // Reached for the end-of-stream frame after release, or when the copy threw; in both cases
        // readData may be null.
        return frame;
    }

    public MediaFormat getFormat() {
        return mFormat;
    }

    /**
     * Implemented by the consumer; the codec callbacks invoke it from the codec's callback thread.
     */
    public interface IDecoderCallBack {
        void onEOF(boolean end,boolean realEnd);
        void onAudioBufferAvailable();
        void onError(MediaCodec mediaCodec, Exception e);
    }

    /**
     * Pairs a codec output index with its BufferInfo. readData holds the copied bytes after
     * draining and stays null for end of stream or zero-size buffers.
     */
    public static class Frame {
        public int index;
        public MediaCodec.BufferInfo info;
        public ByteBuffer byteBuffer = null;
        public byte[] readData = null;

        public Frame(int index, MediaCodec.BufferInfo info) {
            this.index = index;
            this.info = info;
        }

        @Override
        public String toString() {
            return "Frame{" + "index=" + index + ", info=" + info + ", byteBuffer=" + byteBuffer + '}';
        }
    }
}
