/*
 * Encodes PCM chunks into AAC with an asynchronous MediaCodec and writes the encoded samples to
 * the shared muxer. Chunks wait in a deque and free codec input indices wait in a queue.
 * feedInputBuffer pairs the head of each, so it runs both when a chunk arrives and when the codec
 * frees a buffer. The output format change adds the track and starts the muxer, output callbacks
 * write samples, and the end-of-stream output calls stopEncoder. Chunks passed in before start
 * only pile up, because no input index exists until the codec is created.
 */
package com.sydalix.meidacore.encoder.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.converter.AsyncTaskListener;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.meidacore.encoder.KdEncodeFrameInfo;
import com.sydalix.meidacore.ffmpeg.KdFrame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedDeque;

public class PCMToAACEncoder implements TrackEncoderPipeLine {
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private MediaCodec mAudioEncoder;
    /**
     * Set by stop to reject new chunks and to keep onOutputFormatChanged from adding a track;
     * start clears it.
     */
    private volatile boolean mStopFlag = false;
    /**
     * With a capacity of 100, put in onInputBufferAvailable blocks while 100 indices are pending.
     */
    private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<>(100);

    /**
     * Holds PCM chunks. It is a deque so that the unsent rest of a split chunk can go back to the
     * front.
     */
    ConcurrentLinkedDeque<KdFrame> mVideoFrameQueue = new ConcurrentLinkedDeque<>();
    /**
     * Stays -1 until onOutputFormatChanged adds the track to the muxer.
     */
    int mTrackId = -1;
    IMediaMuxer mMuxer;

    EncodeFormat mEncodeFormat;

    public PCMToAACEncoder(EncodeFormat format) {
        mEncodeFormat = format;
    }

    @Override
    public void setListener(AsyncTaskListener listener) {

    }

    @Override
    public void setMediaMuxer(IMediaMuxer muxer) {
        mMuxer = muxer;
    }

    @Override
    public void handleFrameAvailable(KdEncodeFrameInfo frame) {
        LogU.d("handleFrameAvailable " + frame);
        if (mStopFlag) {
            return;
        }

        KdFrame kdFrame = new KdFrame();
        kdFrame.setBuffer(frame.data);
        kdFrame.setFrameSize(frame.data.length);
        kdFrame.setPresentationTime(frame.getPresentationTime());
        kdFrame.setFlags(frame.flag);

        mVideoFrameQueue.offer(kdFrame);
        // The chunk is consumed at once if an input index is waiting; otherwise the next
        // onInputBufferAvailable feeds it.
        feedInputBuffer();
    }


    @Override
    public void start() {
        if (mEncodeFormat == null) {
            return;
        }
        mStopFlag = false;
        try {
            // If codec creation throws, the error is only printed and no input indices ever
            // arrive, so queued chunks are never fed.
            createAudioEncoder(mEncodeFormat.channels, mEncodeFormat.sampleRate, mEncodeFormat.audioBitrate);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void cancel() {

    }

    @Override
    public void stop() {
        // The flag turns later frames away; an empty end-of-stream frame goes behind the frames
        // still queued, and the encoder is released once the end of stream comes out of it.
        mStopFlag = true;
        KdFrame endFrame = new KdFrame();
        endFrame.setBuffer(new byte[0]);
        endFrame.setFlags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        mVideoFrameQueue.offer(endFrame);
        feedInputBuffer();
    }


    /**
     * The callback is set before configure, which puts the codec in asynchronous mode. The method
     * returns the requested format, not the codec's output format.
     */
    public MediaFormat createAudioEncoder(final int channelCount, int sampleRate, int audioBitRate) throws IOException {
        LogU.d("createAudioEncoder");
        final MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitRate);
        mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        LogU.d("format= " + format);
        mAudioEncoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                LogU.d("onInputBufferAvailable " + index);
                try {
                    // The index is queued before feeding so that feedInputBuffer can pair it with
                    // a waiting chunk.
                    mInputBufferIndexQueue.put(index);
                    feedInputBuffer();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                LogU.d("onOutputBufferAvailable " + index + " info " + info);
                // Output is written until the end of stream comes out, then the encoder is
                // released; buffers reported after the release are left alone.
                if (mAudioEncoder != null) {
                    try {
                        ByteBuffer buffer = codec.getOutputBuffer(index);
                        buffer.position(0);

                        // Samples arriving before the muxer has started are dropped but their
                        // buffers are still released. The empty end-of-stream buffer is no sample.
                        if (mMuxer != null && mMuxer.isStarted() && info.size > 0) {
                            mMuxer.writeSampleData(mTrackId, buffer, info);
                        }
                        // Each buffer is released whether or not it was written, so the codec can
                        // reuse it.
                        codec.releaseOutputBuffer(index, false);
                    } catch (IllegalStateException | IllegalArgumentException ignored) {

                    }
                    // This check also runs when writing or releasing threw, so end of stream still
                    // shuts the codec down.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        stopEncoder();
                    }
                }
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // The error is only printed; the codec is not released here.
                e.printStackTrace();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                LogU.d("format " + format);
                if (!mStopFlag && mMuxer != null) {
                    // The returned track id is kept for writeSampleData, and the muxer is started
                    // right after this track is added.
                    mTrackId = mMuxer.addTrack(format);
                    mMuxer.start();
                }
            }
        });
        mAudioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();

        return format;
    }

    /**
     * Synchronized with feedInputBuffer so the codec is not released while a chunk is being
     * queued. Pending indices and chunks are discarded, and nulling the codec makes later output
     * callbacks skip their work.
     */
    private synchronized void stopEncoder() {
        mInputBufferIndexQueue.clear();
        mVideoFrameQueue.clear();
        if (mAudioEncoder != null) {
            try {
                mAudioEncoder.stop();
                mAudioEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mAudioEncoder = null;
    }


    /**
     * The index is only peeked here and is removed after a chunk has been copied in, so it stays
     * queued when no chunk is waiting. Synchronized because both callers and codec callbacks reach
     * it.
     */
    private synchronized void feedInputBuffer() {
        Integer index = mInputBufferIndexQueue.peek();
        if (index == null) {
            LogU.e(" index is null ");
            return;
        }
        int id = index.intValue();
        if (id < 0) {
            LogU.d("feed input buffer error ");
            return;
        }

        KdFrame frame = mVideoFrameQueue.poll();
        if (frame != null) {
            try {
                ByteBuffer inputBuffer = mAudioEncoder.getInputBuffer(id);
                inputBuffer.clear();
                KdFrame leftFrame=null;
                LogU.d(" frameData len= " + frame.getBuffer().length + " inputBuffer " + inputBuffer + " pts=" + frame.getPresentationTime());
                int inputFrameSize = frame.getFrameSize();
                // A chunk longer than the input buffer's limit is split: the first part fills the
                // buffer and the rest is queued again.
                if (inputBuffer.limit() < frame.getBuffer().length) {
                    // Frame does not fit: queue the remainder first with a pts shifted by the consumed duration
                    inputBuffer.put(frame.getBuffer(), 0, inputBuffer.limit());
                    inputFrameSize = inputBuffer.limit();
                    // The remaining samples are assumed to be 16-bit. For example, with limit
                    // 4096, 2 channels and 44100 Hz: 4096/2/2 = 1024 samples, and
                    // 1024*1000000/44100 = 23219 in integer division. Adding 0.5 gives 23219.5,
                    // and the cast on the next pts truncates it to pts + 23219.
                    double frameDurationUs = inputFrameSize / mEncodeFormat.channels / 2 * 1000000L / mEncodeFormat.sampleRate + 0.5;
                    int lastFrameSize = frame.getBuffer().length - inputBuffer.limit();
                    leftFrame = new KdFrame();
                    leftFrame.setFrameSize(lastFrameSize);
                    // The remainder gets the original array, with the limit as its offset and the
                    // leftover length as its size, and no flags. The empty end-of-stream chunk is
                    // never split.
                    leftFrame.setBuffer(frame.getBuffer(), inputBuffer.limit(), leftFrame.getFrameSize());
                    leftFrame.setPresentationTime((long) (frame.getPresentationTime() + frameDurationUs));
                    // Putting the remainder at the front keeps it ahead of any chunks that arrived
                    // later.
                    mVideoFrameQueue.offerFirst(leftFrame);
                } else {
                    inputBuffer.put(frame.getBuffer());
                }
                mInputBufferIndexQueue.remove();
                if (mAudioEncoder!=null){
                    // For a split chunk the size queued is the buffer limit, and the first part
                    // carries the original pts and flags.
                    mAudioEncoder.queueInputBuffer(id, 0, inputFrameSize, frame.getPresentationTime(),
                            frame.getFlags());
                }

                if (leftFrame != null) {
                    // The remainder is fed right away if another index is already waiting;
                    // otherwise it waits for the next onInputBufferAvailable.
                    feedInputBuffer();
                }

            } catch (IllegalStateException e) {
                // A chunk whose feed throws is not put back, and the index stays queued if the
                // throw came before its removal.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
