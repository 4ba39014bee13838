/*
 * Draws the source texture directly to the screen through mShape, with no offscreen passes, filter
 * or effects. Video size changes update the shape's content size and eye ratio at once. The
 * projection update is deferred: a flag set in onVideoSizeChanged is consumed on the next
 * completed texture update. Frame hooks are forwarded to one frame render listener and one
 * frame-available listener.
 */
package com.sydalix.meidacore.renderer;

import android.opengl.GLES20;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.gles.PlaneShape;
import com.sydalix.meidacore.util.GLUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 只负责将影像画到屏幕上
 *
 */
public class PlaneRender extends AbstractPlaneShapeRender<PlaneShape> implements IMediaPlayer.IOnVideoSizeChangedListener {

    private Renderer.IFrameRenderListener frameRenderListener;

    /**
     * Set by onVideoSizeChanged and read and cleared in updateTexImageCompleted, so the projection
     * is rebuilt once per size change.
     */
    private final AtomicBoolean isVideoSizeChanged = new AtomicBoolean(false);

    private int videoWidth;
    private int videoHeight;

    private OnVideoFrameAvailableListener videoFrameAvailableListener;

    public PlaneRender() {
        super(new PlaneShape());
    }

    @Override
    protected void onDraw(GL10 gl10) {
        // Clears to the opaque black set in onSurfaceCreated.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLUtil.checkGLError(" glClear");
        mShape.drawFrame(getTextureId(), mSurfaceTextureMatrix);
    }

    @Override
    protected void onDrawSourceBitmap() {
        //截屏时, 用原比例画
        boolean fitXY = mShape.isFitXY();
        // The previous fitXY value is restored after the draw, so the on-screen layout is not
        // affected by the screenshot.
        mShape.setFitXY(true);
        mShape.drawFrame(getTextureId(), mSurfaceTextureMatrix);
        mShape.setFitXY(fitXY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLUtil.checkGLError(" glClearColor");
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        mShape.contentSizeChanged(width, height);

        // The full video width is used here as the eye ratio input.
        mShape.setupParallelEyeRatio(width, height);

        // The flag is set on the first size (videoWidth still 0) or on any later change. 1920x1080
        // reported twice sets it once; a following 1280x720 sets it again.
        if (videoWidth > 0 && (videoWidth != width || videoHeight != height)) {
            isVideoSizeChanged.set(true);
        } else if (videoWidth == 0) {//初始化
            isVideoSizeChanged.set(true);
        }

        videoWidth = width;
        videoHeight = height;
    }

    @Override
    protected void updateTexImageCompleted() {
        // The superclass hook is not called here; the projection is updated only when a size
        // change is pending.
        if (isVideoSizeChanged.get()) {
            mShape.updateProjection();
            isVideoSizeChanged.set(false);
        }
        if (frameRenderListener != null) {
            frameRenderListener.onUpdateTexImageCompleted();
        }
    }

    @Override
    protected void onNewFrame() {
        super.onNewFrame();
        if (frameRenderListener != null) {
            frameRenderListener.onFrameRenderFinish();
        }
    }

    @Override
    protected void onFrameAvailable() {
        super.onFrameAvailable();

        if (videoFrameAvailableListener != null) {
            videoFrameAvailableListener.onVideoFrameAvailable();
        }
    }

    @Override
    public void setFrameRenderListener(Renderer.IFrameRenderListener frameRenderListener) {
        this.frameRenderListener = frameRenderListener;
    }

    public void setOnVideoFrameAvailableListener(OnVideoFrameAvailableListener l) {
        videoFrameAvailableListener = l;
    }

    /**
     * Called from onFrameAvailable after the superclass has handled the frame; only one listener
     * can be set.
     */
    public interface OnVideoFrameAvailableListener {
        public void onVideoFrameAvailable();
    }
}
