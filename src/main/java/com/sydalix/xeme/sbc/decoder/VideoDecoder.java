/*
 * Feeds encoded video frames to an asynchronous MediaCodec that renders straight to the Surface.
 * setFormat builds the MediaFormat from the camera's ICatchVideoFormat and starts the codec. The
 * codec's input-ready callback pushes free buffer indices into a blocking queue. decodeFrame takes
 * one index from that queue per call to fill and queue a frame. Output buffers are released for
 * rendering as they arrive, so no decoded data is read back.
 */
package com.sydalix.xeme.sbc.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.common.util.LogU;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VideoDecoder extends AbsDecoder {
    private String TAG = VideoDecoder.class.getSimpleName();
    MediaFormat mMediaFormat;
    MediaCodec mVideoMediaCodec = null;
    /**
     * Passes up to 100 free input-buffer indices from the codec callback thread to the feeding
     * thread; put blocks while the queue is full.
     */
    private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<>(100);

    public VideoDecoder(Surface surface) {
        super(surface);
    }

    @Override
    public void setFormat(ICatchVideoFormat format) {
        String mime = "video/avc";
        // Codec 41 keeps the default AVC mime; any other codec uses the mime the format reports.
        if(41 != format.getCodec()){
            LogU.d(" video mime = "+format.getMineType());
            mime = format.getMineType();
        }
        // Only video frames are decoded
        mMediaFormat = MediaFormat.createVideoFormat(mime, format.getVideoW(), format.getVideoH());
        // Both codec-specific data arrays are wrapped with their reported sizes, so bytes past
        // those sizes are excluded.
        mMediaFormat.setByteBuffer("csd-0",ByteBuffer.wrap(format.getCsd_0(),0,format.getCsd_0_size()));
        mMediaFormat.setByteBuffer("csd-1",ByteBuffer.wrap(format.getCsd_1(),0,format.getCsd_1_size()));
        mMediaFormat.setInteger("durationUs",format.getDurationUs());
        mMediaFormat.setInteger("max-input-size",format.getMaxInputSize());

        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, format.getVideoW());
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, format.getVideoH());
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, format.getFps());
        setupDecoder();
    }

    @Override
    public void setFormat(int type, int width, int height) {

    }

    @Override
    public void decodeFrame(byte[] data, int length, long pts) {
        feedInputBuffer(data, length, pts); // Feed the data to the decoder
    }

    private void setupDecoder(){
        if (mMediaFormat == null) {
            Log.d(TAG, "MediaFormat argument missed ");
            return;
        }
        LogU.d(" mediaFormat "+mMediaFormat);
        try {
            String mime = mMediaFormat.getString(MediaFormat.KEY_MIME);
                mVideoMediaCodec = MediaCodec.createDecoderByType(mime);
                // Passing the Surface makes the codec render decoded frames to it directly; flags
                // 0 configures a decoder.
                mVideoMediaCodec.configure(mMediaFormat, mSurface, null, 0);
                // Setting the callback before start puts the codec in asynchronous mode, so input
                // indices arrive only through onInputBufferAvailable.
                mVideoMediaCodec.setCallback(new MediaCodec.Callback() {
                    @Override
                    public void onInputBufferAvailable(MediaCodec mc, int index) {
                        try {
                            mInputBufferIndexQueue.put(index);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOutputBufferAvailable(MediaCodec mc, int index, MediaCodec.BufferInfo bufferInfo) {
                        // A release timestamp in nanoseconds renders the frame; presentationTimeUs
                        // is in microseconds, so 2,000,000 us becomes 2,000,000,000 ns.
                        mc.releaseOutputBuffer(index, bufferInfo.presentationTimeUs * 1000);
                    }

                    @Override
                    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
                        Log.i(TAG, "onOutputFormatChanged " + format);
                    }
                });
                mVideoMediaCodec.start();
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            // A codec that was created but failed to configure or start is released, so the field
            // stays null and decodeFrame returns early.
            if (mVideoMediaCodec != null) {
                mVideoMediaCodec.release();
                mVideoMediaCodec = null;
            }
        }
    }

    /**
     * Synchronized so only one caller at a time takes an index and fills its buffer.
     */
    private synchronized void feedInputBuffer(byte[] data, int dataLength, long timestamp) {
        // Arrays shorter than 5 bytes are rejected as malformed frames.
        if(data != null && data.length < 5){
            LogU.e(" frame data error ");
            return ;
        }
        if (mVideoMediaCodec == null) {
            Log.d(TAG, "decoder not ready ");
            return;
        }
        Integer inputBufferIndex;
        // Busy-wait until the codec reports a free input buffer
        while ((inputBufferIndex = mInputBufferIndexQueue.poll()) == null) ;
        int id = inputBufferIndex;
        if (id < 0) {
            Log.d(TAG, "feed input buffer error ");
            return;
        }
        try {
            ByteBuffer buffer = mVideoMediaCodec.getInputBuffer(id);
            // clear resets the position so the frame is written from offset 0; a frame larger than
            // the buffer throws and is only logged.
            buffer.clear();
            buffer.put(data, 0, dataLength);
            // The pts is passed through unchanged as the presentation time in microseconds, which
            // later returns in bufferInfo.
            mVideoMediaCodec.queueInputBuffer(id, 0, dataLength, timestamp, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (mVideoMediaCodec != null) {
            try {
                mVideoMediaCodec.stop();
                mVideoMediaCodec.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Once the field is null, later decodeFrame calls return early as not ready.
            mVideoMediaCodec = null;
        }
    }
}
