/*
 * Transcodes a list of input media into one output file. Frames are decoded on a dedicated looper
 * thread, drawn through an ITransformRender and fed to a VideoEncoder. start builds the encoder
 * and wires the renderer and encoder callbacks, then launches the thread whose DecodeHandler sets
 * up a CombineVideoDecoder and starts recording. Decoding is paced by the encoder: each
 * onFrameProcessed sends MSG_NEXT, which decodes one more frame. Cancellation or the end of all
 * inputs ends in stop, which finishes the file, reports the result to the listener and quits the
 * looper.
 */
package com.sydalix.qoocam.module.transform;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.encoder.VideoEncoder;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.GLUtil;
import com.sydalix.qoocam.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers construct it with a renderer and output path, set the input list and listener, then call
 * start; progress and the final result arrive through VideoConverterListener.
 */
public class MediaTranscoder {
    private EncodeFormat mEncodeFormat = null;
    private DecodeHandler mDecodeHandler = null;
    private CombineVideoDecoder mVideoTrackDecoder = null;
    private List<InputMedia> mInputMediaList = new ArrayList<InputMedia>();
    private String mOutputFile = "/sdcard/xeme/Test/output_transcoder_test.mp4";
    private VideoConverterListener mListener;
    private ITransformRender mRenderer;
    private VideoEncoder mVideoEncoder;
    /**
     * Written by cancel on the caller's thread and read by decodeVideoFrame on the decode thread,
     * hence volatile.
     */
    private volatile boolean mCancelled = false;
    private final int mAudioBitrate = 128000;
    private final int mAudioChannels = 1;
    private final int DEFAULT_AUDIO_SAMPLERATE = 48000;

    /**
     * Raised by onEOF when the next input needs a fresh decoder surface; the encoder's
     * frame-processed callback consumes it and clears it.
     */
    private volatile boolean mNeedUpdateSurfaceTexture = false;
    /**
     * Read in onInputSurfaceCreated, so it must be set before the renderer reports its input
     * surface for the logo texture to be loaded.
     */
    private boolean mPlaneLogoEnable = false;

    public MediaTranscoder(ITransformRender renderer, String OutputPath) {
        mRenderer = renderer;
        mOutputFile = OutputPath;
    }

    /**
     * Stored by reference and read by setup on the decode thread, so the list should be filled in
     * before start.
     */
    public void setInputMediaList(List<InputMedia> inputMediaList) {
        mInputMediaList = inputMediaList;
    }

    /**
     * Runs on the looper thread created in start; all decoder work goes through its queue, so
     * messages are handled one at a time in send order.
     */
    private class DecodeHandler extends Handler {
        public static final int MSG_SETUP = 0;
        public static final int MSG_START = 1;
        public static final int MSG_NEXT = 2;
        public static final int MSG_UPDATE_DECODER_SURFACE = 3;
        public static final int MSG_SETDECODER2 = 4;

        /**
         * Becomes true on the first out-animation progress, so an in-animation is only driven
         * after a clip has begun its out-animation; nothing in this class resets it.
         */
        private boolean mAnimationInEnable = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SETUP:
                setup();
                break;
            case MSG_START:
                startDecoder((Surface) msg.obj);
                break;
            case MSG_NEXT:
                decodeVideoFrame();
                break;
            case MSG_UPDATE_DECODER_SURFACE:
                // Rebinds the combined decoder to a new Surface built from the renderer's current
                // SurfaceTexture; sent from onFrameProcessed after onEOF asked for a surface
                // update.
                Surface surface = new Surface(mRenderer.getSurfaceTexture());
                mVideoTrackDecoder.setup(surface);
                mVideoTrackDecoder.start();
                break;
            case MSG_SETDECODER2:
                // Sets up the second decoder on the surface from onRenderPrepared, then passes its
                // resolution to a PanoRender so the second video is drawn at its own size.
                VideoTrackDecoder decoder = mVideoTrackDecoder.setupDecoder2((Surface) msg.obj);
                if (decoder != null) {
                    Size size = decoder.getResolution();
                    LogU.d(" SETUP_DECODER2 setVideo2Resolution " + size);
                    if (size != null && mRenderer instanceof PanoRender) {
                        ((PanoRender)mRenderer).setVideo2Resolution(size.getWidth(),size.getHeight());

                    }
                }
                break;
            }
        }

        private void setup() {
            // MSG_START and MSG_SETDECODER2 use mVideoTrackDecoder, so they rely on this running
            // first; SETUP is the first message queued after the handler is created.
            mVideoTrackDecoder = new CombineVideoDecoder();
            mVideoTrackDecoder.setMediaList(mInputMediaList);
            mVideoTrackDecoder.setRender(mRenderer);
            mVideoTrackDecoder.setDecodeCallBack(new VideoTrackDecoder.IDecoderCallBack() {

                @Override
                public void onError(MediaCodec codec, Exception ex) {
                    LogU.d("onError " + ex);
                    // stop(false) is posted to the decode handler rather than called inline, so it
                    // runs on the looper thread and its Looper.myLooper().quit() finds that
                    // thread's looper.
                    mDecodeHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            stop(false);
                        }
                    });
                }

                @Override
                public void onEOF(boolean allEof, boolean needUpdateSurfaceTextrue) {
                    LogU.d("onEoF " + allEof + " needUpdateSurface " + needUpdateSurfaceTextrue);
                    // When every input has ended, the recording is finalized as a success.
                    if (allEof) {
                        stop(true);
                    } else if (needUpdateSurfaceTextrue) {
                        // Pushes an empty frame through the encoder so onFrameProcessed fires and
                        // picks up the flag set just before.
                        mNeedUpdateSurfaceTexture = true;
                        mVideoEncoder.frameAvailable(0, 0, false);
                    }
                }

                @Override
                public void onVideoResolutionChange(int width, int height) {
                    if (mRenderer instanceof PanoRender) {
                        ((PanoRender)mRenderer).setVideoResolution(width,height);
                    }
                }

                @Override
                public void onDecodeProgress(int decoderCount, float progress, float encodeProgress) {
                    // Only the encode progress is forwarded; decoderCount and the decode progress
                    // are ignored.
                    if (mListener != null) {
                        mListener.onProgressUpdate(encodeProgress);
                    }
                }

                @Override
                public void onAnimationPrepare(InputMedia input) {
                    LogU.d(" onAnimationPrepare " + input.getAnimationOut());
                    // For a dissolve out-animation on a PanoRender, a second render is added here;
                    // onAnimationFinished releases it again.
                    if (input.getAnimationOut()== Animation.ANIMATION_TYPE.DISSOLVE &&
                            mRenderer instanceof PanoRender) {
                        ((PanoRender)mRenderer).addRender2();
                    }
                }

                @Override
                public void onAnimationInProgress(float progress, Animation animation) {
                    if (mAnimationInEnable) {
                        animation.onAnimationIn(progress);
                    }
                }

                @Override
                public void onAnimationOutProgress(float progress, Animation animation) {
                    animation.onAnimationOut(progress);
                    mAnimationInEnable = true;
                }

                @Override
                public void onAnimationFinished(Animation animation) {
                    animation.onAnimationFinish();

                    // Matches onAnimationPrepare, which adds render2 only for dissolve; on a new
                    // thread outside the decode looper it releases render2, pushes a
                    // zero-timestamp frame to the encoder and then calls updateDecoders.
                    if (animation.getType() == Animation.ANIMATION_TYPE.DISSOLVE) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (mRenderer instanceof PanoRender) {
                                    ((PanoRender)mRenderer).releaseRender2();
                                    mVideoEncoder.frameAvailable(0, 0, false);
                                }
                                mVideoTrackDecoder.updateDecoders();
                            }
                        }).start();
                    }
                }
            });

            mVideoTrackDecoder.setImageFrameAvalibleListender(new CombineVideoDecoder.IImageFrameAvailableListener() {

                @Override
                public void onFrameAvailable(long frameTimeMs) {
                    // Scales the millisecond frame time by 1000, for example 40 becomes 40000, and
                    // uses it as both timestamps.
                    long pts = frameTimeMs * 1000;
                    mVideoEncoder.frameAvailable(pts, pts, true);
                }
            });

            // Recording starts only once the decoder and all its listeners are in place.
            mVideoEncoder.startRecording(mOutputFile, mEncodeFormat, null);
        }

        private void startDecoder(Surface surface) {
            LogU.d("startDecoder");
            // Binds the decoder to the renderer's input surface carried by MSG_START; the first
            // frame is requested by the MSG_NEXT queued right after it.
            mVideoTrackDecoder.setup(surface);
            mVideoTrackDecoder.start();
        }

        private void decodeVideoFrame() {
            LogU.d("decodeVideoFrame ");
            // Cancellation is checked here, between frames, so cancel takes effect on the next
            // MSG_NEXT and finishes through stop(false).
            if (mCancelled) {
                stop(false);
                return;
            }

            mVideoTrackDecoder.decodeFrame();
        }

        private void appendAudioFrame(byte[] audioFrame, int size, long ptsUs) {
            LogU.d("appendAudioFrame " + ptsUs);
            mVideoEncoder.encodeAudio(audioFrame, size, DEFAULT_AUDIO_SAMPLERATE, ptsUs);
        }

        /**
         * complete picks the outcome: true keeps the file and reports success, false deletes the
         * output file and reports failure. The looper is quit right after stopRecord is requested,
         * which drops any still-queued messages such as MSG_NEXT.
         */
        private void stop(final boolean complete) {
            mVideoEncoder.stopRecord(new VideoEncoder.RecordCompleteListener() {

                @Override
                public void onComplete(String file) {
                    LogU.d("onComplete RecordCompleteListener " + file);
                    if (!complete) {
                        File f = new File(mOutputFile);
                        if (f.exists()) {
                            f.delete();
                        }
                        // cancel
                        if (mListener != null) {
                            mListener.onComplete(false);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onComplete(true);
                        }
                    }
                    // The renderer is released in both outcomes, and only after the encoder has
                    // reported completion.
                    mRenderer.release();
                }
            });

            Looper.myLooper().quit();
        }
    }

    /**
     * Throws if no renderer was given; the passed format is changed in place so that hasAudio is
     * false.
     */
    public void start(EncodeFormat encodeFormat) {
        LogU.d("start ");
        if (mRenderer == null) {
            throw new RuntimeException("Renderer not set.");
        }
        mCancelled = false;
        mEncodeFormat = encodeFormat;
        mEncodeFormat.hasAudio = false;
        // init
        mVideoEncoder = new VideoEncoder();
        mVideoEncoder.setRender(mRenderer);
        mRenderer.setInputListener(new ITransformRender.InputListener() {

            @Override
            public void onNewFrame(long timeNs) {
                LogU.d("onNewFrame " + timeNs + " mLastPtsNano " + mLastPtsNano);
                long outputPts = timeNs;
                // A jump of more than one second (1000*1000000 ns) after a known previous frame
                // reuses the previous timestamp; for example, last 2,000,000,000 and new
                // 3,500,000,000 differ by 1,500,000,000, so 2,000,000,000 is sent. mLastPtsNano
                // still takes the raw time, and its initial -1 skips the check for the first
                // frame.
                if ((timeNs - mLastPtsNano > 1000*1000000) && mLastPtsNano >= 0l ) {
                    // 1s
                    outputPts = mLastPtsNano;
                }
                mVideoEncoder.frameAvailable(outputPts, outputPts, true);
                mLastPtsNano = timeNs;
            }

            @Override
            public void onInputSurfaceCreated(Surface surface) {
                LogU.d("onInputSurfaceCreated");
                if (mPlaneLogoEnable) {
                    int textureId = GLUtil.loadTexture(Util.getContext(),
                            R.drawable.bt_video_logo);
                    mVideoEncoder.setLogoTextureId(textureId);
                }
                // START and NEXT are queued in that order, so the decoder is set up on this
                // surface before the first frame is decoded.
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_START,
                        surface));
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
            }

            @Override
            public void onRenderPrepared() {
                // Gives the second decoder its own surface, built from the renderer's current
                // SurfaceTexture.
                Surface surface = new Surface(mRenderer.getSurfaceTexture());
                mDecodeHandler.sendMessage(mDecodeHandler.obtainMessage(DecodeHandler.MSG_SETDECODER2,
                        surface));
            }
        });

        mVideoEncoder.setOnFrameProcessedListener(new VideoEncoder.IonFrameProcessedListener() {

            @Override
            public void onFrameProcessed() {
                LogU.d("onFrameProcessed " + mNeedUpdateSurfaceTexture);
                // The surface update is queued before NEXT, so the decoder is rebound before it
                // decodes again; clearing the flag limits this to one update per request.
                if (mNeedUpdateSurfaceTexture) {
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_UPDATE_DECODER_SURFACE);
                    mNeedUpdateSurfaceTexture = false;
                    mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                } else {
                    // Guards against the handler not yet having been assigned by the decode
                    // thread.
                    if (mDecodeHandler != null) {
                        mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_NEXT);
                    }
                }

            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare must come before creating DecodeHandler, whose no-argument
                // constructor binds to this thread's looper; loop then blocks until stop quits it.
                Looper.prepare();
                mDecodeHandler = new DecodeHandler();
                mDecodeHandler.sendEmptyMessage(DecodeHandler.MSG_SETUP);
                Looper.loop();
            }
        }).start();
    }

    public boolean isWorking() {
        // False until start's thread has created the handler.
        DecodeHandler handler = mDecodeHandler;
        // The thread ends once stop quits its looper, so this turns false after the transcode
        // stops.
        return handler != null && handler.getLooper().getThread().isAlive();
    }

    public void cancel() {
        // Only sets the flag; work stops when the decode thread handles its next MSG_NEXT, and the
        // output file is then deleted.
        mCancelled = true;
    }

    public void release() {

    }

    public void setPlaneLogoVisible(boolean isVisible) {
        mPlaneLogoEnable = isVisible;
    }

    public interface VideoConverterListener {

        public void onProgressUpdate(float recordPercent);

        public void onComplete(boolean success);

    }

    /**
     * May stay null; every use of mListener checks it first.
     */
    public void setVideoConverterListener(VideoConverterListener listener) {
        mListener = listener;
    }

    /**
     * -1 means no frame has been seen yet; it is read and written only in onNewFrame.
     */
    long mLastPtsNano = -1;

}
