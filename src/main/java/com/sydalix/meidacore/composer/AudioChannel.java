package com.sydalix.meidacore.composer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.sydalix.meidacore.util.AudioJNIUtils;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Carries decoded 16-bit PCM from the audio decoder to the encoder's input buffers, widening mono
 * to stereo when the encoder takes two channels. A decoder output buffer handed in by index is
 * released back to the decoder once its data is copied; a null buffer marks the end of stream.
 */
class AudioChannel {
    private static class Filled {
        final ByteBuffer data;
        final int index;
        long presentationTimeUs;

        Filled(ByteBuffer data, int index, long presentationTimeUs) {
            this.data = data;
            this.index = index;
            this.presentationTimeUs = presentationTimeUs;
        }
    }

    private final MediaCodec mDecoder;
    private final MediaCodec mEncoder;
    private final int mOutputChannels;
    private final int mSampleRate;
    private int mInputChannels;
    private final Queue<Filled> mFilled = new ArrayDeque<>();

    AudioChannel(MediaCodec decoder, MediaCodec encoder, MediaFormat encodeFormat) {
        mDecoder = decoder;
        mEncoder = encoder;
        mOutputChannels = encodeFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = encodeFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mInputChannels = mOutputChannels;
    }

    void setActualDecodedFormat(MediaFormat decodedFormat) {
        if (decodedFormat != null && decodedFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            mInputChannels = decodedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
    }

    /**
     * Buffers handed over right after being written (position at their end) are read from their
     * start.
     */
    void addFilledBuffer(ByteBuffer buffer, int index, long presentationTimeUs) {
        ByteBuffer data = null;
        if (buffer != null) {
            data = buffer.duplicate();
            if (data.remaining() == 0) {
                data.flip();
            }
            if (mInputChannels == 1 && mOutputChannels == 2) {
                byte[] mono = new byte[data.remaining()];
                data.get(mono);
                byte[] stereo = new byte[mono.length * 2];
                AudioJNIUtils.byteMerger(mono, stereo);
                data = ByteBuffer.wrap(stereo);
            }
        }
        mFilled.add(new Filled(data, index, presentationTimeUs));
    }

    /**
     * Fills one encoder input buffer from the queue.
     *
     * @return false when there is nothing to feed or the encoder has no free input buffer
     */
    boolean feedEncoder(long timeoutUs) {
        Filled head = mFilled.peek();
        if (head == null) {
            return false;
        }
        int inputIndex = mEncoder.dequeueInputBuffer(timeoutUs);
        if (inputIndex < 0) {
            return false;
        }
        if (head.data == null) {
            mEncoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mFilled.poll();
            return false;
        }
        ByteBuffer input = mEncoder.getInputBuffer(inputIndex);
        input.clear();
        int size = Math.min(input.remaining(), head.data.remaining());
        ByteBuffer part = head.data.duplicate();
        part.limit(part.position() + size);
        input.put(part);
        head.data.position(head.data.position() + size);
        mEncoder.queueInputBuffer(inputIndex, 0, size, head.presentationTimeUs, 0);
        // The rest of the buffer starts later by the duration of the bytes just queued.
        head.presentationTimeUs += size / (2L * mOutputChannels) * 1000000L / mSampleRate;
        if (!head.data.hasRemaining()) {
            mFilled.poll();
            if (head.index >= 0) {
                mDecoder.releaseOutputBuffer(head.index, false);
            }
        }
        return true;
    }
}
