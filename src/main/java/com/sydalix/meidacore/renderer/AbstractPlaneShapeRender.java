/*
 * Wraps a plane shape so that display-mode, ratio, parallel-eye and watermark settings set on the
 * renderer pass straight to the shape, and adds an optional stereo-stabilization pass. When the
 * surface is created, the framebuffer ids are reset and the texture surface is kept if it is a
 * KdSurface. On each size change, an offscreen framebuffer is sized to the surface. On each new
 * frame, if stabilization is enabled and a StereoStabRenderer is set, that renderer is initialized
 * if needed and fed the current texture, its matrix and a timestamp while the offscreen
 * framebuffer is bound. Its colour texture is exposed through getStereoStabFrameTextureId, and
 * destroy releases the stab renderer before the base teardown.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.sydalix.meidacore.gles.AbstractPlaneShape;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.view.KdSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractPlaneShapeRender<T extends AbstractPlaneShape> extends AbstractShapeRender<T> {

    /**
     * Set from outside through setStereoStabRenderer and may stay null, so every use of it is
     * null-checked.
     */
    private StereoStabRenderer mStereoStabRenderer;
    /**
     * -1 means no framebuffer yet; genStereoStabFBO relies on this to create the FBO when needed.
     */
    private int mStereoStabFrameBufferId = -1;
    /**
     * Colour attachment of the stabilization framebuffer, created and deleted together with it; -1
     * whenever the framebuffer id is -1.
     */
    private int mStereoStabFrameTextureId = -1;
    /**
     * Size the framebuffer was allocated with; genStereoStabFBO compares new surface sizes against
     * these to decide whether to reallocate.
     */
    private int mStereoStabFboWidth;
    private int mStereoStabFboHeight;
    /**
     * Volatile so that a change made from another thread is seen by the GL thread that reads it in
     * onSurfaceCreated and onNewFrame.
     */
    protected volatile boolean mEnableStereoStab = false;
    /**
     * Passed unchanged to StereoStabRenderer.render on every stabilized frame; its meaning is
     * defined by that renderer.
     */
    private int mStabMode;
    /**
     * Stays null unless the texture surface is a KdSurface; when set, its frame PTS replaces the
     * SurfaceTexture timestamp.
     */
    private KdSurface mKdSurface;


    public AbstractPlaneShapeRender(T shape) {
        super(shape);
    }

    public void showLeft() {
        mShape.showLeft();
    }

    public void showRight() {
        mShape.showRight();
    }

    public void showLeftAndRight() {
        mShape.showLeftAndRight();
    }

    public void showTopAndBottom() {
        mShape.showTopAndBottom();
    }

    public void showHalfSize() {
        mShape.showHalfSize();
    }

    public void showParallelEye() {
        mShape.showParallelEye();
    }

    public void reSetPercent() {
        mShape.reSetPercent();
    }

    public void setFitXY(boolean fitXY) {
        mShape.setFitXY(fitXY);
    }
    /**
     * 设置平行模式时左右屏幕的比例
     */
    public void setupParallelEyeRatio(int first, int second) {
        mShape.setupParallelEyeRatio(first, second);
    }

    /**
     * 设置宽/高比参数
     */
    public void setContentRatio(float ratio) {
        mShape.setContentRatio(ratio);
    }

    /**
     * 获取宽/高比参数
     */
    public float getContentRatio() {
        return mShape.getContentRatio();
    }

    public float getParallelEyeRatio() {
        return mShape.getParallelEyeRatio();
    }

    public void setParallelEyeRange(int range) {
        mShape.setParallelEyeRange(range);
    }

    public void setParallelEyeProgress(int progress) {
        mShape.setParallelEyeProgress(progress);
    }

    public void setParallelEyeLeftStart(float range) {
        mShape.setParallelEyeLeftStart(range);
    }

    public float getParallelEyeLeftStart() {
        return mShape.getParallelEyeLeftStart();
    }

    public void setShowWatermark(boolean isShowWatermark) {
        mShape.setShowWatermark(isShowWatermark);
    }

    public boolean isShowWatermark() {
        return mShape.isShowWatermark();
    }

    /**
     * 设置水印图片
     */
    public void setWatermark(Bitmap waterMarkBitmap) {
        this.mShape.setWatermark(waterMarkBitmap);
    }

    /**
     * 设置平行眼水印图片
     */
    public void setParallelEyeWatermark(Bitmap waterMarkBitmap) {
        mShape.setParallelEyeWatermark(waterMarkBitmap);
    }

    public int getContentWidth() {
        return mShape.getContentWidth();
    }

    public int getContentHeight() {
        return mShape.getContentHeight();
    }

    public void setStereoStabRenderer(StereoStabRenderer stabRenderer) {
        mStereoStabRenderer = stabRenderer;
    }

    public int getStereoStabFrameTextureId() {
        return mStereoStabFrameTextureId;
    }

    protected int getTextureType() {
        //由于立体稳定渲染用到了OES纹理，子类如果使用其他类型的纹理请重写该方法
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    // 立体增稳接口
    public void setEnableStereoStab(boolean enable) {
        mEnableStereoStab = enable;
    }

    public boolean isEnableStereoStab() {
        return mEnableStereoStab;
    }

    public void setStabMode(int mode) {
        mStabMode = mode;
    }

    public int getStabMode() {
        return mStabMode;
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // A new GL context invalidates any framebuffer created in the previous one.
        mStereoStabFrameBufferId = -1;
        mStereoStabFrameTextureId = -1;
        // The cast is guarded by instanceof, so other surface types leave mKdSurface as it was.
        if (getTextureSurface() instanceof KdSurface){
            mKdSurface = (KdSurface) getTextureSurface();
        }
        // Initialization is only attempted here when stabilization is already on; enabling it
        // later is covered by the lazy check in onNewFrame.
        if (mEnableStereoStab) {
            if (mStereoStabRenderer != null && !mStereoStabRenderer.isInitGL()) {
                mStereoStabRenderer.initGL();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The FBO is reallocated whenever the surface size changes.
        genStereoStabFBO(width, height);
    }

    @Override
    protected void superOnDrawFrame(GL10 gl) {
        super.superOnDrawFrame(gl);
    }

    @Override
    protected void onNewFrame() {
        super.onNewFrame();
        // Runs after the base frame work, so the stab renderer reads the texture and
        // mSurfaceTextureMatrix as updated for this frame.
        if (mEnableStereoStab) {
            if (mStereoStabRenderer != null){
                if (!mStereoStabRenderer.isInitGL()){
                    mStereoStabRenderer.initGL();
                }
                onStereoStabDraw();
            }
        }
    }

    private void onStereoStabDraw() {
        // Draws into the offscreen framebuffer, so the stabilized result lands in
        // mStereoStabFrameTextureId and not on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mStereoStabFrameBufferId);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        // SurfaceTexture timestamps are in nanoseconds, so dividing by 1000 gives microseconds,
        // e.g. 33,366,000 ns becomes 33,366 us.
        long framePTSUS = getSurfaceTexture().getTimestamp() / 1000;
        //KdSurface 当前帧的pts
        if (mKdSurface !=null){
            // The KdSurface value is divided by 1000 in the same way and overrides the
            // SurfaceTexture one.
            framePTSUS=mKdSurface.getFramePTS()/1000;
        }
        if (mStereoStabRenderer != null) {
            mStereoStabRenderer.render(mStabMode,framePTSUS, getTextureType(), getTextureId(), mSurfaceTextureMatrix);
        }
    }

    private void genStereoStabFBO(int width, int height) {
        // An existing framebuffer is freed only when the size differs: 1920x1080 followed by
        // 1080x1920 deletes and recreates it, while a repeat 1920x1080 keeps it. After
        // onSurfaceCreated the id is already -1, so ids from a lost context are not deleted.
        if (mStereoStabFrameBufferId >= 0 && (width != mStereoStabFboWidth || height != mStereoStabFboHeight)) {
            GLES20.glDeleteFramebuffers(1, new int[]{mStereoStabFrameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{mStereoStabFrameTextureId}, 0);
            mStereoStabFrameBufferId = -1;
            mStereoStabFrameTextureId = -1;
        }
        if (mStereoStabFrameBufferId < 0) {
            mStereoStabFboWidth = width;
            mStereoStabFboHeight = height;
            int[] frameBuffer = new int[1];
            int[] frameTexture = new int[1];
            GLUtil.genFrameBuffer(frameBuffer, frameTexture, width, height, GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
            mStereoStabFrameBufferId = frameBuffer[0];
            mStereoStabFrameTextureId = frameTexture[0];
            // Rebinds the default framebuffer so that later drawing in the frame goes to the
            // screen and not into the new target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void destroy() {
        // Released before super.destroy, while the base renderer and shape have not yet been torn
        // down.
        if (mStereoStabRenderer != null){
            mStereoStabRenderer.release();
        }
        super.destroy();
    }
}
