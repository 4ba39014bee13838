/*
 * Draws decoded video for display in two passes per frame. An inner renderer draws its external
 * texture through a NativeFilter into an offscreen framebuffer the size of the canvas, then draws
 * that framebuffer's texture to the screen inside the viewport, with alpha and posture transforms.
 * A second inner renderer can be added for a switch. It is set up on the GL thread during a later
 * draw, then drawn over the first with the complementary alpha, and releaseRender2 makes it
 * replace the first. onSurfaceCreated must run before onSurfaceChanged, and both before
 * onDrawFrame, which needs the canvas size and the framebuffer.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.util.GLUtil;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoRender implements ITransformRender {
    InnerRender mInnerRender = new InnerRender("render1");

    InputListener mInputListener = null;

    // render 2 for the switch effect
    InnerRender mRender2 = null;
    // Canvas size
    Size mCanvasSize;

    // Video size got from the decoder
    Size mVideoRes;

    /**
     * Crossfade weight: the main renderer draws with this alpha and render2 with 1 minus it; a
     * swap resets it to 1.
     */
    float mAlpha = 1.0f;

    // need update the SurfaceTexture
    boolean mNeedUpdateSurfaceTexture = false;
    // true: remove the {@link #mRender2}, false: not remove the {@link
    // #mRender2}
    boolean mReleaseRender2 = false;

    // the render viewport, Maybe not full screen canvas
    private Rect mRectViewport = new Rect();

    private int mOutputFrameBufferId = -1;
    private int mOutputFrameTextureId = -1;
    private int mOutputRenderBufferId = -1;

    private Context mContext = null;

    public PanoRender(Context context) {
        mContext = context;
    }

    @Override
    public void onSurfaceCreated() {
        LogU.d("onSurfaceCreated");
        // Buffers of a previous context are gone, so none is deleted in the new one.
        mOutputFrameBufferId = mOutputFrameTextureId = mOutputRenderBufferId = -1;
        mInnerRender.onSurfaceCreated(null, null);
        if (mInputListener != null) {
            mInputListener.onInputSurfaceCreated(mInnerRender.getTextureSurface());
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        LogU.d("onSurfaceChanged");
        mCanvasSize = new Size(width, height);
        // The viewport is reset to the full canvas on every size change, undoing any earlier
        // setViewport.
        mRectViewport = new Rect(0, 0, width, height);
        mInnerRender.onSurfaceChanged(null, width, height);
        // Sized to the canvas because the first pass of InnerRender.onDrawFrame renders into this
        // buffer with a full-canvas viewport. A second size change deletes the previous buffers.
        deleteFrameBuffer();
        genOutputFBO(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void setVideoResolution(int width, int height) {
        mInnerRender.setVideoResolution(width, height);

    }

    public void setVideo2Resolution(int width, int height) {
        LogU.d(" setVideo2Resolution width " + width + " height " + height);
        // Ignored when no render2 exists, so call it after addRender2.
        if (mRender2 != null) {
            mRender2.setVideoResolution(width, height);
        }
    }

    public void setViewport(Rect rect) {
        mRectViewport.set(rect);
    }

    @Override
    public void updateTextureImages() {

    }

    @Override
    public void onFrameAvailable() {
        LogU.d("onFrameAvailable");
        // Runs the main renderer's onNewFrame, which passes the current video size to its
        // RectShape.
        mInnerRender.onNewFrame();
    }

    @Override
    public void setFrameBlend(float frame, boolean blend) {

    }

    @Override
    public void onDrawFrame(float[] surfaceMatrix, long timeNanoSeconds) {
        // Swap step of releaseRender2. It waits while render2 exists but is not yet set up; once
        // it is, the main renderer is destroyed and render2 takes its place. With no render2, the
        // request only resets alpha.
        if (mReleaseRender2 && (mRender2 == null || mRender2.isInited())) {
            if (mRender2 != null) {
                mInnerRender.destroy();
                mInnerRender = mRender2;
                mRender2 = null;
            }
            mAlpha = 1.0f;
            mReleaseRender2 = false;
        }

        // Clears the whole screen buffer first; InnerRender.onDrawFrame then binds its own
        // framebuffer for the first pass and returns to this one for the second.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, mCanvasSize.getWidth(), mCanvasSize.getHeight());
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Set on every frame, so it replaces the alpha given to setShakeFrame before the main
        // renderer draws.
        mInnerRender.setAlpha(mAlpha);
        mInnerRender.onDrawFrame(null);

        if (mRender2 != null) {
            LogU.d(" onDrawFrame has inited " + mRender2.isInited());
            // The first draw after addRender2 only creates render2's GL objects at canvas size and
            // tells the listener; render2 draws from the next frame on.
            if (!mRender2.isInited()) {
                mRender2.onSurfaceCreated(null, null);
                mRender2.onSurfaceChanged(null, mCanvasSize.getWidth(), mCanvasSize.getHeight());
                mInputListener.onRenderPrepared();
            } else {
                // render2 is blended on top of the main image; for mAlpha 0.25 the main renderer
                // draws at alpha 0.25 and render2 at 0.75.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                mRender2.setAlpha(1.0f - mAlpha);
                mRender2.onDrawFrame(null);
            }
        }
    }

    @Override
    public void release() {
        // Frees both renderers' GL and native objects and the output framebuffer, so it runs on
        // the thread that holds the GL context.
        if (mInnerRender != null) {
            mInnerRender.destroy();
            mInnerRender = null;
        }
        if (mRender2 != null) {
            mRender2.destroy();
            mRender2 = null;
        }
        deleteFrameBuffer();
    }

    @Override
    public void setPoints(List<TimePoint> p) {

    }

    @Override
    public void setPosture(Posture p) {
        // Posture reaches only the main renderer; render2 keeps its own RectShape state until it
        // is swapped in.
        if (mInnerRender != null) {
            mInnerRender.setPosture(p);
        }
    }

    @Override
    public void setSurfaceMatrix(float[] matrix) {
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // While a switch is in progress, render2's SurfaceTexture is returned, so a producer set
        // up from this value feeds render2.
        if (mRender2 != null) {
            return mRender2.getSurfaceTexture();
        }
        return mInnerRender.getSurfaceTexture();
    }

    @Override
    public void updateSurfaceTexture() {
        mNeedUpdateSurfaceTexture = true;
    }

    @Override
    public void setRenderConfig(RenderConfig renderConfig) {
        mRenderConfig = renderConfig;
    }

    @Override
    public void setTexture(int type, int id) {
    }

    @Override
    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    private RenderConfig mRenderConfig = new RenderConfig();

    public void setFrameAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setShakeFrame(float alpha, boolean clear) {
        mInnerRender.setShakeFrame(alpha, clear);
    }

    /**
     * One filter-and-display chain: a NativeFilter reads this renderer's texture in the first
     * pass, and a RectShape puts the filtered result on screen in the second.
     */
    class InnerRender extends Renderer {
        String name;
        boolean mShakeEnable = false;
        float mAlpha = 1.0f;
        RectShape mRectShape = null;
        /**
         * Set by onSurfaceChanged. PanoRender checks it to know render2's GL objects exist before
         * drawing or swapping it in.
         */
        boolean mInited = false;

        /**
         * Set on each available frame; notifyNewFrame clears it once both renderers have one.
         */
        boolean mHasNewFrame = false;

        public InnerRender(String name) {
            this.name = name;
        }

        NativeFilter mNativeFilter = null;

        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            super.onSurfaceCreated(unused, config);
            mRectShape = new RectShape();
            mNativeFilter = new NativeFilter(PanoRender.this.mContext);
            // The filter reads the texture as an external OES texture, the type in which
            // SurfaceTexture frames arrive.
            mNativeFilter.setTextureId(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId());
        }

        public void onSurfaceChanged(GL10 unused, int width, int height) {
            super.onSurfaceChanged(unused, width, height);
            mRectShape.onSurfaceChange(width, height);
            // Marked ready only after the RectShape knows the size, which onDrawFrame needs.
            mInited = true;
        }

        public void setVideoResolution(int width, int height) {
            mVideoRes = new Size(width, height);
        }

        @Override
        protected void onFrameAvailable() {
            super.onFrameAvailable();
            mHasNewFrame = true;
            // Lets PanoRender decide whether to report a frame now or wait for the other renderer.
            notifyNewFrame(this);
        }

        @Override
        protected void onNewFrame() {
            super.onNewFrame();
            if (mVideoRes != null) {
                mRectShape.setVideoResolution(mVideoRes.getWidth(), mVideoRes.getHeight());
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            super.onDrawFrame(gl);
            // render 2 times
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId); // first
                                                                                   // pass
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glViewport(0, 0, mCanvasSize.getWidth(), mCanvasSize.getHeight());
            // Reaches native code only when the id differs from the one the filter last received.
            mNativeFilter.setFilterType(mFilterType);

            float[] surfaceMatrix = new float[16];
            // Without a SurfaceTexture the filter keeps its previous matrix, which at first is the
            // mirrored one NativeFilter starts with.
            if (getSurfaceTexture() != null) {
                getSurfaceTexture().getTransformMatrix(surfaceMatrix);
                mNativeFilter.setTextureMatrix(surfaceMatrix);
            }

            mNativeFilter.onDrawFilter();
            // The second pass samples the first pass's output as a plain 2D texture.
            mRectShape.setTextureId(GLES20.GL_TEXTURE_2D, mOutputFrameTextureId);
            // The viewport is global GL state, so setting it before rebinding still applies to the
            // screen pass; the first pass used the full canvas.
            GLES20.glViewport(mRectViewport.left, mRectViewport.top, mRectViewport.width(),
                    mRectViewport.height());

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0); // second
            // Shake mode clears the screen to white at mAlpha instead of drawing the frame.
            // glClear ignores blending, so the white replaces what was on screen.
            if (mShakeEnable) {
                // clear
                GLES20.glClearColor(1, 1, 1, mAlpha);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            } else { // draw
                GLES20.glEnable(GLES20.GL_BLEND);
                // Standard alpha blending over what is already on screen: cleared black for the
                // main renderer, the main image for render2.
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                mRectShape.setAlpha(mAlpha);
                mRectShape.draw();
            }
        }

        public void setShakeFrame(float alpha, boolean clear) {
            LogU.d(" setShakeFrame alpha " + alpha + " clear " + clear);
            mAlpha = alpha;
            mShakeEnable = clear;
        }

        /**
         * Only roll, zOffset (used as scale) and xOffset are applied; calls made before
         * onSurfaceCreated are dropped.
         */
        public void setPosture(Posture posture) {
            if (mRectShape != null) {
                mRectShape.setRotateRollAngle(posture.roll);
                mRectShape.setScale(posture.zOffset);
                mRectShape.setTranslateX(posture.xOffset);
            }
        }

        public boolean isInited() {
            return mInited;
        }

        public boolean hasNewFrame() {
            return mHasNewFrame;
        }

        public void setNewFrame(boolean newFrame) {
            mHasNewFrame = newFrame;
        }

        public void setAlpha(float alpha) {
            mAlpha = alpha;
        }

        @Override
        public void destroy() {
            super.destroy();
            if (mNativeFilter != null) {
                mNativeFilter.release();
            }
            // Set to null even if it already was, so a repeated destroy skips the native release.
            mNativeFilter = null;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Only creates the object; its GL setup happens in the next onDrawFrame.
     */
    public void addRender2() {
        LogU.d(" addRender2 ");
        mRender2 = new InnerRender("render2");

    }

    public void releaseRender2() {
        LogU.d("releaseRender2 ");
        // Handled at the start of the next onDrawFrame.
        mReleaseRender2 = true;
    }

    /**
     * Also ends any switch, since releaseRender2 swaps render2 in when one exists.
     */
    public void resetRender() {
        setFrameAlpha(1f);
        setShakeFrame(1.0f, false);
        setPosture(new Posture(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f));
        releaseRender2();
    }

    /**
     * With an initialized render2, the listener hears only when both renderers have a pending
     * frame. The main one gets a frame (no call); render2 then gets one (both flags cleared, one
     * call). Otherwise every frame is reported. The time stamp always comes from the main
     * renderer.
     */
    public void notifyNewFrame(InnerRender who) {
        boolean changed = false;
        if (mRender2 != null && mRender2.isInited()) {
            if (mRender2.hasNewFrame() && mInnerRender.hasNewFrame()) {
                mInnerRender.setNewFrame(false);
                mRender2.setNewFrame(false);
                changed = true;
            }
        } else {
            changed = true;
        }
        if (mInputListener != null && changed) {
            mInputListener.onNewFrame(mInnerRender.getSurfaceTextureTimeStame());
        }

    }

    @Override
    public void setInputListener(InputListener listener) {
        mInputListener = listener;
    }

    private int mFilterType = NativeFilter.FILTER_NO;

    public void setFilterType(int type) {
        mFilterType = type;
    }

    public int getFilterType() {
        return mFilterType;
    }

    private void genOutputFBO(int w, int h) {
        /*
         * The frame buffer holds the rgb render output, which is drawn a
         * second time on the screen buffer.
         */
        int[] frameBuffers = new int[1];
        int[] renderBuffers = new int[1];
        int[] textures = new int[1];

        // GLUtil fills the one-element arrays with the framebuffer, render buffer and texture ids
        // for a w by h RGBA unsigned-byte target.
        GLUtil.genFrameBuffer(frameBuffers, renderBuffers, textures, w, h, GLES20.GL_RGBA,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);

        mOutputFrameBufferId = frameBuffers[0];
        mOutputFrameTextureId = textures[0];
        mOutputRenderBufferId = renderBuffers[0];
        LogU.d("mOutputFrameBufferId " + mOutputFrameBufferId
                + " mOutputFrameTextureId " + mOutputFrameTextureId + " mOutputRenderBufferId "
                + mOutputRenderBufferId);

        mOutputFrameBufferId = frameBuffers[0];
        mOutputFrameTextureId = textures[0];
        mOutputRenderBufferId = renderBuffers[0];

    }

    private void deleteFrameBuffer() {
        // -1 marks an id never created in this context. The ids keep their values after deletion;
        // only genOutputFBO or onSurfaceCreated replaces them.
        if (mOutputFrameBufferId >= 0) {
            int frameBuffers[] = new int[] {
                    mOutputFrameBufferId
            };
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
        }
        if (mOutputRenderBufferId >= 0) {
            int[] renderBuffers = new int[] {
                    mOutputRenderBufferId
            };
            GLES20.glDeleteRenderbuffers(1, renderBuffers, 0);
        }
        if (mOutputFrameTextureId >= 0) {
            int[] textureIds = new int[] {
                    mOutputFrameTextureId
            };
            GLES20.glDeleteTextures(1, textureIds, 0);
        }

    }

}
