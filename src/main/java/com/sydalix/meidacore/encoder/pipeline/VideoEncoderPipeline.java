/*
 * Encodes rendered frames into an H.264 video track, taking input through a MediaCodec input
 * surface and writing output to an IMediaMuxer. Callers set the format, render and muxer, then
 * call start, which starts a looper thread for draining and then the "video-encode" thread that
 * runs run. handleFrameAvailable queues frames only while the state is STARTED; run draws each one
 * onto the codec surface through EGL and posts a drain message, and the looper thread writes one
 * encoded sample per message. stop or cancel enqueue a flag -1 frame to wake the loop, after which
 * both threads end, the codec and muxer are released, and FINISH or CANCEL is reported.
 */
package com.sydalix.meidacore.encoder.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.converter.AsyncTaskListener;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.meidacore.encoder.KdEncodeFrameInfo;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.WindowSurface;
import com.sydalix.meidacore.transform.ITransformRender;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoEncoderPipeline implements TrackEncoderPipeLine, Runnable {
    private IMediaMuxer  mMediaMuxer;     // could be null

    private String  MIME_TYPE = "video/avc"; // H.264 Advanced Video
    Thread mVideoEncoderThread = null;
    private volatile boolean mStopFlag = false;
    private volatile boolean mCancel = false;
    private AsyncTaskListener mAsyncTaskListener = null;
    private EncodeFormat mEncodeFormat = null;
    private MediaCodec     mMediaCodec;
    private Surface mInputSurface;
    private ITransformRender mRender = null;
    private EGLContext mShareContext = null;
    private AsyncTaskListener.STATE mCurEncoderState = AsyncTaskListener.STATE.IDLE;
    /**
     * Bounded to 100 entries; offer returns false when the queue is full, so excess frames are
     * dropped instead of blocking the producer.
     */
    private BlockingQueue<KdEncodeFrameInfo> mFrameQueue = new LinkedBlockingQueue<>(100);
    /**
     * Written by addTrack and read by writeSampleData, both on the handler thread inside
     * drainEncoder.
     */
    private int mTrackIndex;

    private static final int MSG_ENCODE_VIDEO = 1;
    private static final int MSG_QUIT = 2;

    /**
     * Runs on mVideoHandlerThread, so drainEncoder executes there, concurrently with rendering on
     * the encode thread.
     */
    private class VideoHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENCODE_VIDEO:
                    drainEncoder();
                    break;
                case MSG_QUIT:
                    // quitSafely lets messages already due run before the loop ends, so drain
                    // requests posted before MSG_QUIT are still handled.
                    Looper.myLooper().quitSafely();
                    break;
            }
        }
    }
    private VideoHandler mVideoHandler = null;
    private Thread mVideoHandlerThread = null;


    public VideoEncoderPipeline(EncodeFormat encodeFormat, ITransformRender render) {
        this.mEncodeFormat = encodeFormat;
        mRender = render;
    }

    @Override
    public void setListener(AsyncTaskListener listener) {
        this.mAsyncTaskListener = listener;
    }

    public void setEncodeFormat(EncodeFormat mEncodeFormat) {
        this.mEncodeFormat = mEncodeFormat;
    }

    @Override
    public void setMediaMuxer(IMediaMuxer mediaMuxer) {
        this.mMediaMuxer = mediaMuxer;
    }

    public void setRender(ITransformRender render) {
        this.mRender = render;
    }

    public void setShareContext(EGLContext shareContext) {
        this.mShareContext = shareContext;
    }

    @Override
    public void handleFrameAvailable(KdEncodeFrameInfo info) {
        // Frames arriving before the EGL surface is ready, or after stop, are discarded here.
        if (mCurEncoderState == AsyncTaskListener.STATE.STARTED && !mStopFlag) {
            mFrameQueue.offer(info);
        }
    }

    @Override
    public void start() {
        // A Thread object can be started only once, so a new one is built when none exists or the
        // previous one has ended.
        if(mVideoEncoderThread == null || !mVideoEncoderThread.isAlive()) {
            mVideoEncoderThread = new Thread(this, "video-encode");
        }
        // The handler is assigned on its own looper thread, and start waits until it is set, so it
        // exists before the first frame arrives.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        mVideoHandlerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mVideoHandler = new VideoHandler();
                handlerReady.countDown();
                Looper.loop();
            }
        });
        mVideoHandlerThread.start();
        try {
            // If interrupted, start continues without the latch, and mVideoHandler may still be
            // null when frames arrive.
            handlerReady.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mVideoEncoderThread.start();
    }

    @Override
    public void cancel() {
        // The loop sees mCancel at the top of its next pass; the flag -1 frame wakes a poll that
        // would otherwise wait up to 1500 ms.
        mCancel = true;
        KdEncodeFrameInfo frameInfo = new KdEncodeFrameInfo();
        frameInfo.flag = -1;
        mFrameQueue.offer(frameInfo);
    }

    @Override
    public void stop() {
        LogU.d("stop ");
        // Besides ending the loop, this stops handleFrameAvailable from queueing and makes
        // drainEncoder return at its next check.
        mStopFlag = true;
        KdEncodeFrameInfo frameInfo = new KdEncodeFrameInfo();
        frameInfo.flag = -1;
        mFrameQueue.offer(frameInfo);
    }

    @Override
    public void run() {
        // Returns without notifying any state, so a listener hears nothing when a dependency is
        // unset.
        if(mRender == null || mMediaMuxer == null ||  mEncodeFormat == null) {
            return;
        }

        // Flags are reset here rather than in start, so a stop or cancel issued before this line
        // is overwritten.
        mCancel = false;
        mStopFlag = false;

        //setupEncoder
        boolean isOk = setupEncoder(mEncodeFormat);
        if (isOk) {
            // The EGL context shares objects with mShareContext and is recordable, which the codec
            // input surface needs; making it current binds it to this thread, so every render call
            // below must stay here.
            EglCore eglCore = new EglCore(mShareContext, EglCore.FLAG_RECORDABLE);
            WindowSurface inputSurface = new WindowSurface(eglCore, mInputSurface, true);
            inputSurface.makeCurrent();
            mRender.onSurfaceCreated();
            mRender.onSurfaceChanged(mEncodeFormat.width, mEncodeFormat.height);
            // STARTED is set only after the render has been sized to the encode width and height,
            // which opens handleFrameAvailable to new frames.
            mCurEncoderState = AsyncTaskListener.STATE.STARTED;
            notifyEncoderState();
            while (!mCancel) {
                KdEncodeFrameInfo info = null;
                try {
                    // The timeout returns null after 1500 ms with no frame, letting the loop
                    // recheck the stop and cancel flags.
                    info = mFrameQueue.poll(1500, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Frames with flag -1 are wake-up markers from stop or cancel and are not drawn.
                if (info != null && info.flag != -1) {
                    long pts = info.getPresentationTime();
                    LogU.d(" pts " + pts);
                    // Posted before drawing, so the handler thread may already be polling the
                    // codec output while this frame is rendered.
                    mVideoHandler.sendEmptyMessage(MSG_ENCODE_VIDEO);

                    // The same scaled time goes to the render and the surface; for example a pts
                    // of 33000 becomes 33000000.
                    mRender.onDrawFrame(info.getTransform(), pts * 1000);
                    inputSurface.setPresentationTime(pts * 1000 );
                    inputSurface.swapBuffers();
                    // callback
                    if(mAsyncTaskListener != null) {
                        // Progress is always reported as 0; the callback only signals that a frame
                        // was submitted.
                        mAsyncTaskListener.onProgressChange(this, 0);
                    }
                }
                LogU.e("info invalid ");
                // Stop is checked after each polled item, so frames still queued behind it are
                // cleared unprocessed after a 1500 ms pause.
                if (mStopFlag) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mFrameQueue.clear();
                    break;
                }
            }
            //release
            mRender.release();
            inputSurface.release();
            eglCore.release();
        } else { //setupEncoder failed
            mCurEncoderState = AsyncTaskListener.STATE.ERROR;
            notifyEncoderState();
        }
        // The handler thread must end before releaseEncoder, otherwise drainEncoder could touch
        // the codec or muxer while they are being released.
        if (mVideoHandler != null)
            mVideoHandler.sendEmptyMessage(MSG_QUIT);
        if (mVideoHandlerThread != null) {
            try {
                mVideoHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        releaseEncoder();
        //callback
        mCurEncoderState = AsyncTaskListener.STATE.FINISH;
        // Cancel overrides FINISH, so a cancelled task reports only CANCEL.
        if (mCancel) {
            mCurEncoderState = AsyncTaskListener.STATE.CANCEL;
        }
        notifyEncoderState();
    }

    private void notifyEncoderState() {
        if (mAsyncTaskListener != null) {
            mAsyncTaskListener.onStateChange(this, mCurEncoderState);
        }
    }

    /**
     * Fails on a null format, an encoder that cannot be created, or a configure or start error; in
     * the last case the codec is released and mMediaCodec left null.
     */
    private boolean setupEncoder(EncodeFormat data) {
        if(data == null){
            return false;
        }

        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, data.width, data.height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, data.videoBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, data.frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,  1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        LogU.d("mediaFormat " + mediaFormat);
        try {
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only after configure and before start; run
            // later wraps this surface in a WindowSurface.
            mInputSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            mMediaCodec.release();
            mMediaCodec = null;
            return false;
        }
        return true;
    }

    /**
     * Takes one encoded frame from the encoder and writes it to the muxer.
     */
    private boolean drainEncoder() {
        // In microseconds, as dequeueOutputBuffer expects, giving a 5 ms wait per call.
        final int TIMEOUT_USEC = 5000;
        LogU.d("Encode frame start");
        if (mMediaCodec == null || mMediaMuxer == null) {
            LogU.e(" encoder | muxer is null");
            return false;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            while (!mCancel && !mStopFlag) {
                // Waits at most 5 ms per call and loops until one non-empty buffer is written or
                // the task is stopped or cancelled, so the handler thread can quit.
                int encoderStatus = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                LogU.d("encodeVideoFrame encoderStatus " + encoderStatus + " mBufferInfo.time " + bufferInfo.presentationTimeUs);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mMediaCodec.getOutputFormat();
                    LogU.d("newFormat " + newFormat);
                    if (!mStopFlag) {
                        if (mMediaMuxer != null) {
                            mTrackIndex = mMediaMuxer.addTrack(newFormat);
                            mMediaMuxer.start();
                        }
                    }
                } else if (encoderStatus < 0) {
                    LogU.e( "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                    // let's ignore it
                } else {
                    if (bufferInfo.size != 0) {
                        ByteBuffer encodedData = mMediaCodec.getOutputBuffer(encoderStatus);
                        if (encodedData == null) {
                            LogU.e(  "encoderOutputBuffer " + encoderStatus +
                                    " was null");
                            break;
                        }

                        // adjust the ByteBuffer values to match BufferInfo
                        ((Buffer) encodedData).position(bufferInfo.offset);
                        ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
                        if (!mStopFlag && mMediaMuxer != null)
                            mMediaMuxer.writeSampleData(mTrackIndex, encodedData, bufferInfo);
                        mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                        // Leaves after one sample, matching one drain message per drawn frame.
                        break;        //Dont feed data again, return
                    }
                }
            } //while End
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        LogU.d("Encode frame end");
        return true;
    }

    /**
     * Runs after the handler thread has been joined; the muxer reference is cleared only when stop
     * succeeds.
     */
    private void releaseEncoder() {
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mMediaMuxer != null) {
            try {
                mMediaMuxer.stop();
                mMediaMuxer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
