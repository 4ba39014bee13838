/*
 * Wraps an Encoder pipeline that does the H.264 and AAC work. startRecording creates an Mp4Muxer
 * sized for the tracks the format expects. It hands that muxer to the Encoder, along with a
 * LogoRender wrapping the current render, and the Encoder then receives frames through
 * frameAvailable and PCM through encodeAudio. Mp4Muxer holds back its start until every expected
 * track is added, and finishes the file on the last stop. Passthrough audio skips the Encoder and
 * is written straight into the same muxer. setRender has to come before startRecording, because
 * the render is wrapped at that point.
 */
package com.sydalix.meidacore.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.encoder.pipeline.Encoder;
import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Encodes the frames a render draws (H.264 through the encoder pipeline) and the PCM audio given
 * to encodeAudio (AAC) into an MP4 file with MediaMuxer. Compressed audio can also be copied in
 * as it is (addAudioTrack / appendAudioSample). A logo texture, when set, is drawn in the lower
 * left corner of each encoded frame.
 */
public class VideoEncoder {
    /**
     * Created once per VideoEncoder; each startRecording gives it a new muxer and a new wrapped
     * render.
     */
    private final Encoder mEncoder = new Encoder();
    private ITransformRender mRender;
    private Mp4Muxer mMuxer;
    /**
     * -1 means no logo. Volatile so an id set from another thread is seen by
     * LogoRender.onDrawFrame, which reads it on every drawn frame.
     */
    private volatile int mLogoTextureId = -1;
    /**
     * Stays -1 until addAudioTrack succeeds; appendAudioSample writes nothing while it is
     * negative.
     */
    private int mPassthroughAudioTrack = -1;
    /**
     * Only counted and logged, never passed to the Encoder.
     */
    private int mAbandonedFrames = 0;

    public interface RecordCompleteListener {
        void onComplete(String uri);
    }

    public interface IonFrameProcessedListener {
        void onFrameProcessed();
    }

    public void setRender(ITransformRender render) {
        mRender = render;
    }

    public void setLogoTextureId(int textureId) {
        mLogoTextureId = textureId;
    }

    public void setOnFrameProcessedListener(IonFrameProcessedListener listener) {
        mEncoder.setOnFrameProcessedListener(listener);
    }

    /**
     * Starts the encoder thread, drawing through a GL context that shares context (may be null).
     * The file is written once every expected track (video, plus audio when the format has it)
     * has been added.
     */
    public void startRecording(String path, EncodeFormat format, EGLContext context) {
        // hasAudio or hasBackgoundAudio gives 2, so the muxer waits for both a video and an audio
        // format before starting. With neither flag it starts once video alone is added.
        int tracks = (format.hasAudio || format.hasBackgoundAudio) ? 2 : 1;
        try {
            mMuxer = new Mp4Muxer(path, tracks);
        } catch (IOException e) {
            // On failure nothing is started and mMuxer keeps its previous value. That value is
            // null on a first call, so the passthrough audio methods do nothing.
            LogU.e("can not create muxer for " + path + " " + e);
            return;
        }
        mEncoder.setMuxer(mMuxer);
        // mRender is read here, so a render set after this call never reaches the running encoder.
        mEncoder.setRender(new LogoRender(mRender));
        mEncoder.startRecording(path, format, context);
    }

    /**
     * Queues one frame of the render for encoding.
     *
     * @param sourcePtsUs time of the frame in the source
     * @param ptsUs       presentation time in the output, microseconds
     * @param clear       whether the output is cleared before the frame is drawn
     */
    public void frameAvailable(long sourcePtsUs, long ptsUs, boolean clear) {
        mEncoder.frameAvailable(sourcePtsUs, ptsUs, clear);
    }

    public void frameAvailable(long ptsUs) {
        // Output time equals source time, with no clearing.
        frameAvailable(ptsUs, ptsUs, false);
    }

    /**
     * The caller dropped a frame instead of sending it.
     */
    public void frameAbandon() {
        mAbandonedFrames++;
        LogU.d("frames abandoned " + mAbandonedFrames);
    }

    /**
     * 16-bit PCM to be encoded to AAC.
     */
    public void encodeAudio(byte[] data, int size, int sampleRate, long ptsUs) {
        mEncoder.encodeAudio(data, size, sampleRate, ptsUs);
    }

    /**
     * Adds an already compressed audio track, copied into the file by appendAudioSample.
     */
    public void addAudioTrack(MediaFormat format) {
        // Before startRecording, or after the muxer could not be created, this does nothing and
        // the passthrough track index stays -1.
        if (mMuxer != null) {
            mPassthroughAudioTrack = mMuxer.addTrack(format);
            // Adding the track counts toward the expected tracks. If that number is not yet
            // reached, start() does nothing, and the muxer starts on a later start() call.
            mMuxer.start();
        }
    }

    public void appendAudioSample(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (mMuxer != null && mPassthroughAudioTrack >= 0) {
            // Samples sent before the muxer has started are dropped by Mp4Muxer.writeSampleData.
            mMuxer.writeSampleData(mPassthroughAudioTrack, buffer, info);
        }
    }

    public void stopRecord(RecordCompleteListener listener) {
        // listener may be null, as stopRecording passes.
        mEncoder.stopRecord(listener);
    }

    public void stopRecording() {
        stopRecord(null);
    }

    /**
     * MediaMuxer that starts once the expected number of tracks is added; samples written before
     * that are dropped.
     */
    static class Mp4Muxer implements IMediaMuxer {
        private final MediaMuxer mMuxer;
        /**
         * Fixed at construction; start() waits until mAddedTracks reaches it.
         */
        private final int mTrackCount;
        /**
         * Counts up in addTrack and down in stop, so after the start it also counts the users that
         * have not yet stopped.
         */
        private int mAddedTracks = 0;
        private boolean mStarted = false;

        Mp4Muxer(String path, int trackCount) throws IOException {
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mTrackCount = trackCount;
        }

        @Override
        public synchronized boolean isStarted() {
            return mStarted;
        }

        @Override
        public synchronized boolean start() {
            // MediaMuxer takes no new tracks once started, hence the wait. With mTrackCount 2, the
            // first addTrack makes the count 1 and start returns false. The second makes it 2, and
            // start then starts the MediaMuxer.
            if (!mStarted && mAddedTracks >= mTrackCount) {
                mMuxer.start();
                mStarted = true;
            }
            return mStarted;
        }

        /**
         * Both the video and the audio pipeline stop the muxer; the file is finished when the
         * last one does.
         */
        @Override
        public synchronized void stop() {
            // With two tracks added, the first stop brings the count to 1 and does nothing. The
            // second brings it to 0, then stops and releases. A muxer that never started is only
            // released.
            mAddedTracks--;
            if (mAddedTracks <= 0) {
                if (mStarted) {
                    mMuxer.stop();
                    mStarted = false;
                }
                mMuxer.release();
            }
        }

        @Override
        public synchronized int addTrack(MediaFormat mediaFormat) {
            // Synchronized with start, stop and writeSampleData, so the counter and the started
            // flag stay consistent across every calling thread.
            mAddedTracks++;
            return mMuxer.addTrack(mediaFormat);
        }

        @Override
        public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            // Before the start, samples are dropped silently, even on a track that has already
            // been added.
            if (mStarted) {
                mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
            }
        }
    }

    /**
     * Draws the render, then the logo over it (a fifth of the width, 34 px from the left and
     * bottom edges).
     */
    private class LogoRender implements ITransformRender {
        private final ITransformRender mTarget;
        private RectShape mLogo;
        /**
         * Surface width from onSurfaceChanged; it is zero until then, and no logo is drawn while
         * it is zero.
         */
        private int mWidth;

        LogoRender(ITransformRender target) {
            mTarget = target;
        }

        @Override
        public void onDrawFrame(float[] transform, long timestampUs) {
            // The frame is drawn first so the blended logo lands on top of it.
            mTarget.onDrawFrame(transform, timestampUs);
            if (mLogoTextureId >= 0 && mWidth > 0) {
                if (mLogo == null) {
                    // Created on the first frame that shows a logo, on the drawing thread, where
                    // the GL context is current.
                    mLogo = new RectShape();
                }
                int[] viewport = new int[4];
                // The viewport is saved so it can be restored after the logo, leaving the target's
                // viewport unchanged for the next frame.
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                // For a width of 1920, the logo is 384 wide. The height is 384 / 3.22, truncated
                // to 119, because the width is divided by 5 as an int before the double division.
                GLES20.glViewport(34, 34, mWidth / 5, (int) (mWidth / 5 / 3.22));
                mLogo.draw(mLogoTextureId);
                // Blending is switched off after the logo, whatever its state was before the call.
                GLES20.glDisable(GLES20.GL_BLEND);
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            // The width is stored before forwarding, so the next drawn frame sizes the logo from
            // it.
            mWidth = width;
            mTarget.onSurfaceChanged(width, height);
        }

        @Override
        public void setInputListener(InputListener inputListener) {
            mTarget.setInputListener(inputListener);
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return mTarget.getSurfaceTexture();
        }

        @Override
        public void updateTextureImages() {
            mTarget.updateTextureImages();
        }

        @Override
        public void updateSurfaceTexture() {
            mTarget.updateSurfaceTexture();
        }

        @Override
        public void onSurfaceCreated() {
            mTarget.onSurfaceCreated();
        }

        @Override
        public void setTexture(int textureId, int textureIndex) {
            mTarget.setTexture(textureId, textureIndex);
        }

        @Override
        public void release() {
            // The logo quad is released before the target and recreated if a later frame needs it.
            if (mLogo != null) {
                mLogo.release();
                mLogo = null;
            }
            mTarget.release();
        }

        @Override
        public void onFrameAvailable() {
            mTarget.onFrameAvailable();
        }

        @Override
        public void setSurfaceMatrix(float[] surfaceMatrix) {
            mTarget.setSurfaceMatrix(surfaceMatrix);
        }

        @Override
        public void setPosture(Posture posture) {
            mTarget.setPosture(posture);
        }

        @Override
        public void setFrameBlend(float blend, boolean initMain) {
            mTarget.setFrameBlend(blend, initMain);
        }

        @Override
        public void setRenderConfig(RenderConfig config) {
            mTarget.setRenderConfig(config);
        }

        @Override
        public RenderConfig getRenderConfig() {
            return mTarget.getRenderConfig();
        }

        @Override
        public void setPoints(List<TimePoint> points) {
            mTarget.setPoints(points);
        }
    }
}
