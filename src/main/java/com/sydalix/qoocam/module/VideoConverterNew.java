/*
 * Re-encodes one input video into an output file through a renderer, with optional trimming, a
 * forced 30 fps timeline and frame times remapped by speed points. start() wires the renderer and
 * encoder callbacks, then starts a looper thread whose DecodeHandler opens the source, starts
 * recording and decodes one video frame per MSG_NEXT. Each decoded frame reaches onNewFrame, which
 * hands it to the VideoEncoder or drops it. The encoder's frame-processed callback posts the next
 * MSG_NEXT, so decoding advances in step with encoding, while audio frames go from the decoder
 * listener straight to the encoder. The run ends when a cancel is seen or decodeNextFrame returns
 * false; it then releases the decoder and renderer and reports the result to the listener.
 */
package com.sydalix.qoocam.module;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.encoder.VideoEncoder;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.ffmpeg.NativeMediaDecoder;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.GLUtil;
import com.sydalix.qoocam.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoConverterNew {
    private static final String TAG = "VideoConverterNew";

    /**
     * FRAME_RATE_AUTO keeps the source rate; FRAME_RATE_30FPS encodes at 30 fps and scales each
     * frame time by sourceRate/30 in onNewFrame.
     */
    public static final int FRAME_RATE_AUTO = 0;
    public static final int FRAME_RATE_30FPS = 1;

    /**
     * Created on the worker thread inside start(), so it stays null until that thread runs; all
     * decoder work is posted through it.
     */
    private Handler mDecodeHandler;

    //input parameters
    private String mInputFile;
    private String mOutputFile;

    private VideoConverterListener mListener;

    private final int mAudioBitrate = 128 * 1000;
    private final int mAudioChannels = 1;

    private EncodeFormat mEncodeFormat = null;
    /**
     * Volatile because cancel() writes it on the caller's thread while decodeVideoFrame reads it
     * on the decode thread.
     */
    private volatile boolean mCancelled = false;
    NativeMediaDecoder mNativeMediaDecoder = new NativeMediaDecoder();
    private final int DEFAULT_AUDIO_SAMPLERATE = 48000;

    private ITransformRender mRenderer;
    private VideoEncoder mVideoEncoder;

    private long mStartTimeUs = 0;
    /**
     * Only read when setTrimTimeUs has enabled trimming, and that call replaces this default.
     */
    private long mEndTimeUs = 20 * 1000 * 1000;
    private boolean mTrimEnable = false;

    private long mInputFileDurationUs = 0;
    /**
     * Output length in microseconds, used as the progress divisor; set by setTrimTimeUs or,
     * without trimming, copied from the input duration in setup.
     */
    private long mOutputFileDuratuionUs = 0;

    private int mSourceFrameRate;

    /**
     * Last kept frame time while speed points are active; a later frame is kept only if its
     * remapped time is 0 or at least 30,000,000 past this value.
     */
    private long lastPts = 0;

    private List<TimePoint> mPoints = new ArrayList<TimePoint>();
    /**
     * Only the type-3 entries of mPoints; when it is non-empty, onNewFrame remaps frame times and
     * may drop frames.
     */
    private List<TimePoint> mSpeedPoints = new ArrayList<TimePoint>();

    private int mFrameRateMode = FRAME_RATE_AUTO;
    private boolean mPlaneLogoEnable = false;
    private boolean mVrPlaneLogoEnable = false;
    /**
     * Set as a side effect of getCurrentFramePts from the speed point in effect; decides whether a
     * too-close frame still goes to the encoder.
     */
    private boolean mBlendEnable = false;

    public VideoConverterNew(String inputFile, String outputFile) {
        this(inputFile, outputFile, null);
    }

    public VideoConverterNew(String inputFile, String outputFile,
                             ITransformRender renderer) {
        this.mInputFile = inputFile;
        this.mOutputFile = outputFile;
        mRenderer = renderer;
    }

    public void setRenderer(ITransformRender renderer) {
        mRenderer = renderer;
    }

    public ITransformRender getRenderer() {
        return mRenderer;
    }

    /**
     * Start is clamped to 0 but end is kept as given, e.g. -500,000 and 10,000,000 give start 0
     * and duration 10,000,000. Call before start(), since setup reads mTrimEnable only once.
     */
    public void setTrimTimeUs(long startSpan, long endSpan) {
        mStartTimeUs = startSpan;
        mEndTimeUs = endSpan;
        if (mStartTimeUs < 0) {
            mStartTimeUs = 0;
        }
        mTrimEnable = true;
        mOutputFileDuratuionUs = mEndTimeUs - mStartTimeUs;
        LogU.d("startime " + mStartTimeUs + " endtime " + mEndTimeUs + " duration " + mInputFileDurationUs);
    }

    /**
     * mPoints keeps the caller's list itself; mSpeedPoints is cleared first, so repeated calls
     * don't accumulate points.
     */
    public void setPoints(List<TimePoint> points) {
        mPoints = points;
        mSpeedPoints.clear();
        for (TimePoint point : mPoints) {
            // type 3 marks a speed point
            if (point.type == 3) {
                mSpeedPoints.add(point);
            }
        }
    }

    public void setPlaneLogoVisible(boolean visible) {
        mPlaneLogoEnable = visible;
    }

    public void setVrPlaneLogoEnable(boolean enable) {
        mVrPlaneLogoEnable = enable;
    }

    public void setVideoConverterListener(VideoConverterListener listener) {
        mListener = listener;
    }

    /**
     * Audio settings here are provisional: setup later replaces channels with the source count and
     * recomputes audioPassthrough.
     */
    public void start(EncodeFormat encodeFormat) {
        LogU.d("start ");
        if (mRenderer == null) {
            throw new RuntimeException("Renderer not set.");
        }
        mCancelled = false;
        mEncodeFormat = encodeFormat;
        mEncodeFormat.audioPassthrough = false;
        mEncodeFormat.sampleRate = DEFAULT_AUDIO_SAMPLERATE;
        mEncodeFormat.audioBitrate = mAudioBitrate;
        mEncodeFormat.channels = mAudioChannels;

        mVideoEncoder = new VideoEncoder();
        mVideoEncoder.setRender(mRenderer);

        mRenderer.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                Log.d(TAG, "onInputSurfaceCreated");
                // The surface is handed to the decode thread as MSG_START so that every decoder
                // call runs on that one thread.
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(
                        DecodeHandler.MSG_START, surface));
                if (mPlaneLogoEnable) {
                    int planeId = GLUtil.loadTexture(Util.getContext(), R.drawable.bt_video_logo);
                    mVideoEncoder.setLogoTextureId(planeId);
                }
                if (mVrPlaneLogoEnable){
                    mRenderer.setWatermarkTexture();
                }
            }

            @Override
            public void onNewFrame(long pts) {
                Log.d(TAG, "onNewFrame " + pts);
                long newpts = pts;
                // Example: a 60 fps source gives ratio 2, so a frame at pts 1,000,000 is given
                // 2,000,000.
                if (mFrameRateMode == FRAME_RATE_30FPS) {
                    float ratio = (float) (mSourceFrameRate * 1.0 / 30);
                    newpts = (long) (pts * ratio);
                }
                if (mSpeedPoints.size() > 0) {
                    newpts = getCurrentFramePts(newpts);
                    LogU.d("new pts  " + newpts + " lastPts " + lastPts);
                    // A remapped time of 0 is always kept; otherwise frames closer than 30,000,000
                    // to the last kept one are not encoded as normal frames.
                    if (newpts == 0 || ((newpts - lastPts) >= (30 * 1000 * 1000))) {
                        lastPts = newpts;
                    } else {
                        if (!mBlendEnable) {
                            LogU.d("abandon this frame decode next");
                            // The encoder never sees this frame, so no onFrameProcessed arrives;
                            // updateTexImage latches the pending image and MSG_NEXT is posted here
                            // after 50 ms to keep decoding.
                            mRenderer.getSurfaceTexture().updateTexImage();
                            mDecodeHandler.sendEmptyMessageDelayed(DecodeHandler.MSG_NEXT, 50);
                        } else {
                            // In blend mode the frame still reaches the encoder, flagged false,
                            // and lastPts is left unchanged.
                            mVideoEncoder.frameAvailable(pts, newpts, false);
                        }
                        return;
                    }

                }
                mVideoEncoder.frameAvailable(pts, newpts, true);
                // Example: pts 5,000,000,000 divided by 1000 over a 10,000,000 output duration
                // gives 0.5.
                float percent = (float) (pts / 1000.0 / mOutputFileDuratuionUs);
                if (mListener != null)
                    mListener.onProgressUpdate(percent);
            }

            @Override
            public void onRenderPrepared() {
                // The first MSG_NEXT, sent once the renderer is prepared, starts the frame loop.
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
            }

        });

        mVideoEncoder
                .setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener() {

                    @Override
                    public void onFrameProcessed() {
                        LogU.d("onFrameProcessed ");
                        // Guards against this callback firing before the worker thread has created
                        // the handler.
                        if (mDecodeHandler != null) {
                            mDecodeHandler
                                    .sendEmptyMessage(DecodeHandler.MSG_NEXT);
                        }
                    }
                });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must come before the Handler is built so it binds to this
                // thread's looper and its messages run here one at a time.
                Looper.prepare();
                mDecodeHandler = new DecodeHandler(mInputFile);
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);
                Looper.loop();
            }
        }).start();
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Handler that runs the decoding on a background thread
     */
    private class DecodeHandler extends Handler {
        public static final int MSG_SETUP = 0;
        public static final int MSG_START = 1;
        public static final int MSG_NEXT = 2;

        private String mInputFile;

        public DecodeHandler(String file) {
            mInputFile = file;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETUP:
                    setup();
                    break;
                case MSG_START:
                    Surface surface = (Surface) msg.obj;
                    startDecoder(surface);
                    break;
                case MSG_NEXT:
                    decodeVideoFrame();
                    break;
            }
        }

        /**
         * Perform setup in the decoding handler.
         */
        private void setup() {
            mNativeMediaDecoder.setDataSource(mInputFile);
            // Inputs whose warping name matches this equirectangular mono layout are flagged as
            // equirectangular to the renderer.
            if ("equi_360x180_sphere_mono".equals(FileUtils.getWarpingByFileName(FileUtils.getFileNameFromPath(mInputFile)))) {
                mRenderer.setInputEqui(true);
            }
            int width = mNativeMediaDecoder
                    .getInt(MediaFormat.KEY_WIDTH);
            int height = mNativeMediaDecoder
                    .getInt(MediaFormat.KEY_HEIGHT);
            int frameRate = mNativeMediaDecoder
                    .getInt(MediaFormat.KEY_FRAME_RATE);
            long durationUs = mNativeMediaDecoder.getLong(MediaFormat.KEY_DURATION);
            int audioChannel = mNativeMediaDecoder.getInt("audio_channel");
            // Replaces the one-channel default with the channel count reported by the source.
            mEncodeFormat.channels = audioChannel;
            LogU.d(" setup width " + width + " height " + height + " frameRate " + frameRate +
                    " duration " + durationUs);

            mInputFileDurationUs = durationUs;
            mSourceFrameRate = frameRate;

            int encodeFrameRate = frameRate;
            if (mFrameRateMode == FRAME_RATE_30FPS) {
                encodeFrameRate = 30;
            }
            // In 30 fps mode the encoder runs at 30 while mSourceFrameRate keeps the real rate for
            // the pts ratio in onNewFrame.
            mEncodeFormat.frameRate = encodeFrameRate;
            boolean sourceAudioPCM = mNativeMediaDecoder.isPcmAudio();
            // Passthrough is turned on only when the source audio is not PCM.
            mEncodeFormat.audioPassthrough = !sourceAudioPCM;

            if (mTrimEnable) {
                mNativeMediaDecoder.setTrim(mStartTimeUs, mEndTimeUs);
            } else {
                // Without trimming the whole input length is the output length used for progress.
                mOutputFileDuratuionUs = mInputFileDurationUs;
            }

            mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);
            mNativeMediaDecoder
                    .setOnNativeDecoderListener(new NativeMediaDecoder.INativeDecoderListener() {
                        @Override
                        public void onNewAudioFrame(byte[] data, int size,
                                                    long pts, int flags) {
                            appendAudioFrame(data, size, pts);
                        }
                    });
        }

        private void startDecoder(Surface surface) {
            LogU.d("startDecoder");
            mNativeMediaDecoder.setSurface(surface);
        }

        private void decodeVideoFrame() {
            // Cancellation takes effect at the next MSG_NEXT and is reported as a failure.
            if (mCancelled) {
                stop(false);
                return;
            }

            if (mNativeMediaDecoder.decodeNextFrame()) {
                LogU.d("readNext  Frame success ");
            } else {
                LogU.d("readNext Frame failed  ");
                // A false return ends the run and is reported as success, as the normal end of
                // decoding.
                stop(true);
            }
        }

        private void appendAudioFrame(byte[] datas, int size, long pts) {
            LogU.d("appendAudioFrame " + pts);
            // Audio is always tagged with 48000 Hz, whatever rate the source has.
            mVideoEncoder.encodeAudio(datas, size, DEFAULT_AUDIO_SAMPLERATE, pts);
        }

        /**
         * On failure the partial output file is deleted before the listener hears false. The
         * decoder and renderer are released right after stopRecord is requested, and quitting the
         * looper ends the decode thread, which makes isConvertering return false.
         */
        private void stop(final boolean sucess) {
            mVideoEncoder.stopRecord(new VideoEncoder.RecordCompleteListener() {
                @Override
                public void onComplete(String output) {
                    LogU.d("onComplete RecordCompleteListener " + output);
                    if (!sucess) {
                        File file = new File(mOutputFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (mListener != null) {
                            mListener.onComplete(false);
                        }
                    } else if (mListener != null) {
                        mListener.onComplete(true);
                    }
                }
            });
            mNativeMediaDecoder.release();
            mRenderer.release();

            Looper.myLooper().quit();
        }
    }

    public boolean isConvertering() {
        // False before start's thread has created the handler and again once stop has quit its
        // looper.
        return (mDecodeHandler != null && mDecodeHandler.getLooper().getThread().isAlive());
    }

    public void setVideoFrameRateMode(int mode) {
        mFrameRateMode = mode;
    }

    public interface VideoConverterListener {

        void onComplete(boolean success);

        void onProgressUpdate(float progress);

    }

    /**
     * Maps a frame time onto the speed-adjusted timeline: time before the first speed point is
     * unchanged, and each later span is divided by the speed of the point that opens it. oldPts is
     * divided by 1000 to compare with point times, and the result is multiplied back by 1000.
     */
    private long getCurrentFramePts(long oldPts) {
        long newPts = 0;
        long startTime = 0;
        long endTime = oldPts / 1000;
        TimePoint prePoint = null;
        TimePoint currentPoint = TimePointUtil
                .getCurrentPoint(endTime, mSpeedPoints);

        if (currentPoint == null) {
            prePoint = TimePointUtil.getPrePoint(endTime, mSpeedPoints);
        } else {
            prePoint = currentPoint;
        }

        if (prePoint != null) {
            // Side effect read by onNewFrame right after this call returns.
            mBlendEnable = prePoint.blend;
        }

        // A zero time returns unchanged, so the first frame keeps pts 0 and is always accepted.
        if (endTime == 0) {
            return oldPts;
        }
        LogU.d("startTime " + startTime + " oldPts " + endTime);
        TimePoint firstPosition = TimePointUtil.getCurrentPoint(0, mSpeedPoints);
        if (firstPosition == null) {
            firstPosition = TimePointUtil.getNextPoint(0, mSpeedPoints);
        }
        if (firstPosition == null) {
            return oldPts;
        }

        TimePoint secondPoint = TimePointUtil.getNextPoint(firstPosition.timeus,
                mSpeedPoints);
        TimePoint lastPosition = TimePointUtil.getPrePoint(endTime,
                mSpeedPoints);
        LogU.d("firstPosition " + firstPosition);
        LogU.d("secondPoint " + secondPoint);
        LogU.d("lastPosition " + lastPosition);
        // With no speed point before endTime there is nothing to scale, so the time is returned
        // unchanged.
        if (lastPosition == null || mSpeedPoints.size() == 0) {
            return oldPts;
        }
        // Frames at or before the first speed point keep their time.
        if (firstPosition.timeus >= endTime) {
            LogU.d(" first point left");
            newPts = endTime;

        } else if (mSpeedPoints.size() == 1 || endTime < secondPoint.timeus) {
            LogU.d("first point right");
            // Example: first point at 1000 with speed 2 and endTime 3000 gives 2000/2 + 1000 =
            // 2000.
            newPts = (long) ((endTime - firstPosition.timeus) / firstPosition.speed) + firstPosition.timeus;
        } else {
            LogU.d(" first and some other point right ");
            long leftTime = firstPosition.timeus;
            TimePoint left = firstPosition;
            // Sums scaled spans from the first point up to lastPosition; the break expects points
            // in ascending timeus order. Example: points at 1000 (speed 2) and 3000 (speed 0.5),
            // endTime 4000: leftTime becomes 1000 + 2000/2 = 2000, then 1000/0.5 + 2000 gives
            // 4000.
            for (TimePoint right : mSpeedPoints) {
                if (right.timeus < firstPosition.timeus) {
                    continue;
                }
                if (right.timeus > lastPosition.timeus) {
                    break;
                }
                leftTime += (long) ((right.timeus - left.timeus) / left.speed);
                left = right;
            }
            newPts = (long) ((endTime - lastPosition.timeus) / lastPosition.speed) + leftTime;
        }

        return newPts * 1000;

    }
}
