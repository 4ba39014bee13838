/*
 * Decodes an H.264 stream onto a Surface with MediaCodec. Frames are dropped until the first key
 * frame. From that key frame it cuts two byte ranges to use as codec-specific data, then
 * configures and starts the codec and a DeCoderThread. Later frames are wrapped as KdFrame objects
 * and placed on an unbounded queue. DeCoderThread polls that queue, fills codec input buffers and
 * renders outputs at their presentation time. release stops the thread before stopping the codec.
 */
package com.sydalix.rhino.protocol.preview;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.SpeedSampler;
import com.sydalix.media.AbsBaseDecoder;
import com.sydalix.meidacore.ffmpeg.KdFrame;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoDecoder extends AbsBaseDecoder {
    private String TAG = "VideoDecoder";

    MediaFormat mMediaFormat;
    Size mVideoSize;
    int mFrameRate;

    /*csd - codec-specific data*/
    ByteBuffer csd_0;
    ByteBuffer csd_1;

    MediaCodec mVideoMediaCodec = null;
    private DeCoderThread mDeCoderThread = null;
    private long mStartTime = 0;
    /**
     * Set only after the codec has started. Until then, every decodeFrame call goes back through
     * initDecoderData.
     */
    boolean mCodecConfiged = false;


    private BlockingQueue<Integer> mInputBufferIndexQueue = new ArrayBlockingQueue<>(100);
    private static final int VIDEO_IFRAME_INTERVAL = 30;
    Queue<KdFrame> mVideoFrameQueue = new LinkedBlockingQueue<>();

    public VideoDecoder(Surface surface) {
        super(surface);
    }

    @Override
    public void setFormat(int width, int height, int frameRate) {
        this.mVideoSize = new Size(width, height);
        this.mFrameRate = frameRate;
    }

    private long lastInputTime = 0;
    private long lastOutputTime = 0;
    private SpeedSampler speedSamplerVideo = new SpeedSampler();

    @Override
    public void decodeFrame(byte[] buffer, int len, long pts) {
        try {
            if (mCodecConfiged) {
                addVideoFrame(buffer, len, pts);
            } else {
                initDecoderData(buffer, len, pts);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void addVideoFrame(byte[] buffer, int len, long pts) {
        lastInputTime = pts;
        // When the sampler reports a positive speed, it is posted as event 100, formatted to two
        // decimals.
        float speed = speedSamplerVideo.speedSamplerAdd();
        if (speed > 0) {
            EventBusUtil.sendEvent(100, String.format("%.2f", speed));
        }

        KdFrame wannaVideoFrame = new KdFrame();
        wannaVideoFrame.setBuffer(buffer, 0, len);
        wannaVideoFrame.setPresentationTime(pts);
        wannaVideoFrame.setFrameSize(len);

        // The queue is unbounded, so frames pile up here if the codec consumes them slower than
        // they arrive.
        mVideoFrameQueue.offer(wannaVideoFrame);
    }

    private void initDecoderData(byte[] data, int len, long pts) {
        // Reads the first 16 bytes for logging only when the frame holds at least that many.
        String debugData = data.length < 16 ? " (" + data.length + " bytes)" : String.format(" %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x", data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]);
        LogU.d(" frame header " + debugData);
        if (!InfoExtractor.isIFrame(data)) {
            LogU.d(" is not key frame");
            return;
        }

        // Example: if this returns 30 and the next search returns 42, csd-0 is bytes 6–29 (24
        // bytes) and csd-1 is bytes 30–41 (12 bytes).
        int sps_start_pos = InfoExtractor.findNalStart(data, 10);

        // Both buffers are rewound after put so MediaFormat reads them from the start.
        csd_0 = ByteBuffer.allocate(sps_start_pos - 6);
        ((Buffer) csd_0).position(0);
        csd_0.put(data, 6, sps_start_pos - 6);
        ((Buffer) csd_0).position(0);

        // The search starts 4 bytes past the first found position so that it finds the next start
        // code, not the same one again.
        int pps_start_pos = InfoExtractor.findNalStart(data, sps_start_pos + 4);

        csd_1 = ByteBuffer.allocate(pps_start_pos - sps_start_pos);
        ((Buffer) csd_1).position(0);
        csd_1.put(data, sps_start_pos, pps_start_pos - sps_start_pos);
        ((Buffer) csd_1).position(0);

        // If setup fails, the frame is still queued, but the flag stays false and the next frame
        // retries initialisation.
        setupDecoder();

        // 首个关键帧也需送入解码队列
        addVideoFrame(data, len, pts);
    }

    private void setupDecoder() {
        // Without a surface the codec is never configured, and every later frame is handled as a
        // fresh initialisation attempt.
        if (mSurface == null) {
            Log.d(TAG, "MediaFormat argument missed ");
            return;
        }

        mMediaFormat = MediaFormat.createVideoFormat("video/avc", mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaFormat.setByteBuffer("csd-0", csd_0);
        mMediaFormat.setByteBuffer("csd-1", csd_1);
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, mVideoSize.getWidth());
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mVideoSize.getHeight());
        // At 3840×1920 this allows 7,372,800 bytes per input buffer.
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mVideoSize.getWidth() * mVideoSize.getHeight());
        // The rate is set from the constant 30, not from the value stored by setFormat.
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_IFRAME_INTERVAL);
        try {
            mVideoMediaCodec = MediaCodec.createDecoderByType("video/avc");

            // Passing the surface makes the codec render decoded frames directly, so output
            // buffers are released rather than read.
            mVideoMediaCodec.configure(mMediaFormat, mSurface, null, 0);
            mVideoMediaCodec.start();

            mDeCoderThread = new DeCoderThread();
            mDeCoderThread.start();

            mCodecConfiged = true;
            mStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        LogU.d("preview release ");
        if (mVideoMediaCodec != null) {
            // The decoder thread is stopped and joined before stop() and release(), so the codec
            // is not torn down while that thread is inside a dequeue call.
            synchronized (mVideoMediaCodec) {
                if (mDeCoderThread != null && mDeCoderThread.isAlive()) {
                    mVideoFrameQueue.clear();

                    mDeCoderThread.closeDecoder();
                    try {
                        // Each dequeue call waits at most 10 ms before stopFlag is checked again,
                        // so the join ends soon after the flag is set.
                        mDeCoderThread.join();
                    } catch (InterruptedException e) {
                        mDeCoderThread.closeDecoder();
                        e.printStackTrace();
                    }
                    mDeCoderThread = null;
                }

                try {
                    if(mVideoMediaCodec != null) {
                        mVideoMediaCodec.stop();
                        mVideoMediaCodec.release();
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
                mVideoMediaCodec = null;
            }
        }
    }

    //视频数据解码线程
    private class DeCoderThread extends Thread {
        /**
         * Volatile so that the flag set by release on another thread is seen by this loop.
         */
        private volatile boolean stopFlag = false;

        @Override
        public void run() {
            MediaCodec.BufferInfo vbi = new MediaCodec.BufferInfo();
            while (!stopFlag) {
                KdFrame wannaVideoFrame = null;
                // Polls without blocking and sleeps 10 ms when the queue is empty, so the stop
                // flag is still checked while no frames arrive.
                wannaVideoFrame = mVideoFrameQueue.poll();
                if (wannaVideoFrame != null) {
                    int inBufferIndex = -1;

                    try {
                        // Keeps retrying the same frame until an input buffer is free. Each
                        // attempt also drains at most one output buffer, which frees input slots.
                        while (inBufferIndex < 0 && !stopFlag) {
                            inBufferIndex = mVideoMediaCodec.dequeueInputBuffer(10000);

                            if (inBufferIndex >= 0) {
                                ByteBuffer inBuffer = mVideoMediaCodec.getInputBuffer(inBufferIndex);
                                ((Buffer) inBuffer).clear();
                                // Copies the whole KdFrame buffer, but only getFrameSize bytes are
                                // submitted to the codec.
                                inBuffer.put(wannaVideoFrame.getBuffer());
                                if(mVideoMediaCodec != null) {
                                    mVideoMediaCodec.queueInputBuffer(inBufferIndex, 0, wannaVideoFrame.getFrameSize(), wannaVideoFrame.getPresentationTime(), 0);
                                }
                            }

                            int outIndex = mVideoMediaCodec.dequeueOutputBuffer(vbi, 10000);
                            if (outIndex >= 0) {
                                // The pts is in microseconds. Multiplying by 1000 gives the
                                // nanosecond render time that this releaseOutputBuffer overload
                                // expects, so the frame is shown on the surface.
                                mVideoMediaCodec.releaseOutputBuffer(outIndex, vbi.presentationTimeUs * 1000);
                            }
                        }
                    } catch (Exception e) {
                        // Any codec error drops only the current frame, and the loop goes on to
                        // the next one.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void closeDecoder() {
            stopFlag = true;
        }
    }
}
