/*
 * run is the whole job and follows config on each use. It polls until a first source arrives or
 * the run is stopped or cancelled, sizes the encoder from that picture, wraps the encoder's input
 * surface in an EGL window surface and lets the subclass build its GL objects in onSurfaceCreate.
 * Each loop pass draws, stamps and submits one frame, drains ready output into the muxer, then
 * polls the next source the same way. Unless cancelled, the stream is then ended and fully
 * drained, and onRenderFinish runs while the GL context is still alive.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.WindowSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns a stream of pictures into an H.264 MP4 at 30 fps on its own thread: pollSource gives the
 * next source, decode turns it into a bitmap and onDrawFrame draws it into
 * the encoder's input surface; every polled source is one video frame, a null source is none. The video takes the size of
 * the first decoded picture. The listener gets STARTED, the frame count as progress, and FINISH,
 * CANCEL or ERROR.
 */
public abstract class AbstractImageToVideo implements Runnable {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * Integer division: 1000000 / 30 gives 33333 us per frame.
     */
    private static final long FRAME_DURATION_US = 1000000L / FRAME_RATE;
    /**
     * Used only when no first picture is decoded.
     */
    private static final int DEFAULT_WIDTH = 3840;
    private static final int DEFAULT_HEIGHT = 1920;

    private String mOutputPath;
    /**
     * volatile because setStopFlag, cancel and config may be called from other threads while run
     * reads the flags.
     */
    private volatile boolean mStopFlag = false;
    private volatile boolean mCancel = false;
    /**
     * Frames submitted so far; also the progress value and the time base of the next frame.
     */
    private volatile int mFrameIndex = 0;
    private AsyncTaskListener mListener;

    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted = false;

    public void setListener(AsyncTaskListener listener) {
        mListener = listener;
    }

    /**
     * Sets the output file of the next run.
     */
    protected void config(String outputPath) {
        mOutputPath = outputPath;
        mStopFlag = false;
        mCancel = false;
        mFrameIndex = 0;
    }

    /**
     * Ends the run without finishing the file; the partly written file is left to the caller.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * Ends the run after the pictures already queued.
     */
    public void setStopFlag(boolean stop) {
        mStopFlag = stop;
    }

    public int getCurrentFrameIndex() {
        return mFrameIndex;
    }

    abstract void onSurfaceCreate(EglCore core);

    abstract Object pollSource();

    abstract Bitmap decode(Object source);

    abstract boolean onDrawFrame(Bitmap bitmap);

    abstract void onRenderFinish();

    @Override
    public void run() {
        Object source = null;
        boolean stop = false;
        // The stop flag is read before polling, so a pollSource that sets it still gets one more
        // poll before the loop ends.
        while (source == null && !stop && !mCancel) {
            stop = mStopFlag;
            source = pollSource();
        }
        Bitmap first = source != null ? decode(source) : null;
        // Without a first picture the encoder is still set up, at the default size, though no
        // frame is drawn.
        int width = first != null ? first.getWidth() : DEFAULT_WIDTH;
        int height = first != null ? first.getHeight() : DEFAULT_HEIGHT;
        Surface inputSurface;
        try {
            inputSurface = setupEncoder(width, height);
        } catch (IOException | RuntimeException e) {
            LogU.e("image to video: encoder setup failed " + e);
            releaseEncoder();
            notifyState(AsyncTaskListener.STATE.ERROR);
            return;
        }
        EglCore eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        WindowSurface windowSurface = new WindowSurface(eglCore, inputSurface, true);
        windowSurface.makeCurrent();
        onSurfaceCreate(eglCore);
        notifyState(AsyncTaskListener.STATE.STARTED);
        Bitmap bitmap = first;
        while (source != null && !mCancel) {
            onDrawFrame(bitmap);
            // Presentation time in nanoseconds from the frame index: frame 3 gets 3 * 33333 us,
            // which is 99,999,000 ns.
            windowSurface.setPresentationTime(mFrameIndex * FRAME_DURATION_US * 1000);
            windowSurface.swapBuffers();
            // A drain that returns on the first empty poll keeps the encoder's output from filling
            // up while frames are still being fed.
            drainEncoder(false);
            mFrameIndex++;
            if (mListener != null) {
                mListener.onProgressChange(this, mFrameIndex);
            }
            // A null source is no picture: the run ends on stop or cancel, else polls again.
            source = null;
            stop = false;
            while (source == null && !stop && !mCancel) {
                stop = mStopFlag;
                source = pollSource();
            }
            bitmap = source != null ? decode(source) : null;
        }
        // A cancelled run skips the end of stream, and the muxer is stopped on whatever was
        // written so far.
        if (!mCancel) {
            mEncoder.signalEndOfInputStream();
            drainEncoder(true);
        }
        onRenderFinish();
        windowSurface.release();
        eglCore.release();
        releaseEncoder();
        notifyState(mCancel ? AsyncTaskListener.STATE.CANCEL : AsyncTaskListener.STATE.FINISH);
    }

    private Surface setupEncoder(int width, int height) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second, e.g. 3840 x 1920 gives 29,491,200.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = MediaCodec.createEncoderByType(MIME);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        Surface surface = mEncoder.createInputSurface();
        mEncoder.start();
        // The muxer is created here but started only when drainEncoder sees the encoder's output
        // format.
        mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        return surface;
    }

    /**
     * With endOfStream false it returns on the first 10 ms timeout; with true it keeps waiting
     * until the buffer flagged end of stream has been handled.
     */
    private void drainEncoder(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(info, 10000);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (status >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(status);
                // Codec config data is carried in the output format given to addTrack, so its
                // buffer is not written.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size != 0 && mMuxerStarted && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    mMuxer.writeSampleData(mTrackIndex, data, info);
                }
                mEncoder.releaseOutputBuffer(status, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Stop failures are only logged so that both objects are still released; a muxer that never
     * started is not stopped.
     */
    private void releaseEncoder() {
        if (mEncoder != null) {
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                LogU.e("encoder stop " + e);
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            try {
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (IllegalStateException e) {
                LogU.e("muxer stop " + e);
            }
            mMuxer.release();
            mMuxer = null;
            mMuxerStarted = false;
        }
    }

    private void notifyState(AsyncTaskListener.STATE state) {
        if (mListener != null) {
            mListener.onStateChange(this, state);
        }
    }
}
