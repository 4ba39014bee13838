/*
 * Draws stitched frames onto a GL surface through a viewport built from a crop rectangle, a user
 * zoom factor and a pan offset. updateCropRect turns a normalized crop into surface pixels and
 * sets the viewport from it. With animation on, a Timer thread calls calculateViewPort every 25 ms
 * and eases the crop center and size toward the surface center and a fitted size. onDrawFrame
 * applies the pending viewport and clears it. screenshot sets a flag so the next onDrawFrame
 * renders into an offscreen framebuffer, reads the pixels back and saves them on a worker thread.
 * onSurfaceChanged must run before updateCropRect or screenshot, because both read mSurfaceSize.
 */
package com.sydalix.qoocam.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import com.sydalix.apollo.sdk.gles.RectShape;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class MonoRender extends StitchRenderer {

    private final String TAG = "MonoRender";

    /**
     * Called at the end of onDrawFrame, and only for a draw that followed onNewFrame.
     */
    public interface IFrameRenderListener {
        void onFrameRenderFinish();
    }

    /**
     * Called on every onSurfaceChanged, after the first-time setup has run.
     */
    public interface ISurfaceChangeListener {
        void onSurfaceChange(int widht, int height);
    }

    private double mRatio = 1.0;
    /**
     * Null until the first onSurfaceChanged, or the first one after resizeSurface; updateCropRect
     * and screenshot dereference it.
     */
    private Size mSurfaceSize;
    /**
     * Pending viewport in GL coordinates (bottom-left origin). The next normal draw applies it and
     * then empties it, so glViewport runs only after it changes and GL keeps the last value
     * meanwhile.
     */
    private Rect mViewPortRect = new Rect();
    /**
     * When false, updateViewportRect does nothing, so only setViewPortRect changes the viewport.
     */
    private boolean mViewportChangeAuto = true;

    /**
     * mCropRect is in surface pixels with a top-left origin; mCropCenter holds the same center
     * with y flipped to GL's bottom-up axis.
     */
    private Rect mCropRect = new Rect();
    private Point mCropCenter = new Point();
    private Size mCropSize = new Size(0, 0);
    /**
     * Crop size scaled up to fill the surface while keeping the crop's aspect ratio; the animation
     * ends at this size.
     */
    private Size mTargetViewportSize = new Size(0, 0);

    private long mStartTime = 0;
    private double duration = 0;
    private Timer mViewportAnimateTask = null;
    private boolean mCropAnimationEnable = false;

    /**
     * User zoom and pan. They enlarge and shift the viewport around mCropCenter and are reset to 1
     * and 0 whenever the crop changes.
     */
    private float mViewportScale = 1;
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    private ISurfaceChangeListener mISurfaceChangeListener = null;
    /**
     * -1 means no offscreen buffer was created; deleteFrameBuffer checks for this before deleting.
     */
    private int mOutputFrameBufferId = -1;
    private int mOutputFrameTextureId = -1;
    private int mOutputRenderBufferId = -1;

    /**
     * Region of the offscreen buffer that is drawn and read back for a screenshot, scaled from
     * mFullImageViewPortRect into mOutputSize.
     */
    private Rect mOutputViewPort = new Rect();
    private Size mPictureResolution = null;

    private Rect mFullImageViewPortRect = new Rect();
    private Size mOutputSize = new Size(2160, 2160);
    /**
     * Set by screenshot and cleared by the draw that captures, so each request yields one capture.
     */
    private boolean mSaving = false;
    private ByteBuffer mByteBuffer = null;
    private String mScreenshotFilePath = null;
    private Renderer.CaptureListener mScreenshotListener = null;

    private boolean mIsFirst = true;

    private IFrameRenderListener mIFrameRenderListener = null;
    private boolean mNewFrame = false;

    private RectShape mRectLogo = null;
    private int mLogoTextureId = -1;

    public MonoRender(Context context, int width, int height) {
        super(context, width, height);
        mPictureResolution = new Size(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Caps the width at the GL texture limit and makes the height half of it.
        if (mPictureResolution.getWidth() > getMaxTextureWidth()) {
            mPictureResolution = new Size(getMaxTextureWidth(), getMaxTextureWidth() / 2);
        }
        // Done here because creating GL objects needs the context that now exists.
        genOutputFBO();

        setColorCorrectionEnable(GlobalSetting.getInstance().isAWBSwitch());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // Runs once per surface, or again after resizeSurface, so later size changes keep the
        // current crop and viewport.
        if (mIsFirst) {
            mIsFirst = false;
            mSurfaceSize = new Size(width, height);
            mViewPortRect = new Rect(0, 0, width, height);
            setRatio(mRatio);
            mCropRect.set(mViewPortRect);
            // Flips y, because GL viewports count from the bottom while Rect counts from the top.
            mCropCenter.set(mCropRect.centerX(), mSurfaceSize.getHeight() - mCropRect.centerY());
            mCropSize = new Size(mCropRect.width(), mCropRect.height());

            // The longer side becomes 2160. For example, a 1080x1920 surface gives 2160/1920*1080
            // = 1215, so the output size is 1215x2160.
            if (width > height) {
                mOutputSize = new Size(2160, (int) (2160f / width * height));
            } else {
                mOutputSize = new Size((int) (2160f / height * width), 2160);
            }
        }
        if (mISurfaceChangeListener != null) {
            mISurfaceChangeListener.onSurfaceChange(width, height);
        }
    }

    /**
     * Makes the next onSurfaceChanged redo the setup above for the new size.
     */
    public void resizeSurface() {
        mIsFirst = true;
    }

    @Override
    public void onNewFrame() {
        super.onNewFrame();
        mNewFrame = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mSaving) {
            // Saves the current viewport so it can be restored after the offscreen pass.
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            Log.d(TAG, "onDrawFrame saving viewport " + viewport[0] + " " + viewport[1] + " "
                    + viewport[2] + " " + viewport[3]);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBufferId);
            GLES20.glViewport(mOutputViewPort.left, mOutputViewPort.top, mOutputViewPort.width(),
                    mOutputViewPort.height());
            Log.d(TAG, "onDrawFrame saving mOutputViewPort " + mOutputViewPort);

            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            super.onDrawFrame(gl);

            // set watermark
            if (GlobalSetting.getInstance().isPlaneWatermarkSwitch()) {
                setLogoWatermark();
            }
            // Reads from the still-bound offscreen framebuffer. GL returns rows bottom-up, which
            // is why saveImage asks generateBitmap to flip.
            GLES20.glReadPixels(mOutputViewPort.left, mOutputViewPort.top,
                                mOutputViewPort.width(), mOutputViewPort.height(),
                                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
            // saveImage keeps references to the buffer and path and then returns at once; mSaving
            // is cleared so the next frame draws to the screen again.
            saveImage();
            mSaving = false;
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        } else {
            // Binds the default framebuffer, because a screenshot pass leaves the offscreen one
            // bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                    | GLES20.GL_DEPTH_BUFFER_BIT);
            // Applies the viewport only when one is pending, then clears it so it is not set again
            // each frame.
            if (!mViewPortRect.isEmpty()) {
                LogU.d("onDrawFrame viewport " + mViewPortRect);
                GLES20.glViewport(mViewPortRect.left, mViewPortRect.top, mViewPortRect.width(),
                        mViewPortRect.height());
                mViewPortRect.setEmpty();
            }
            super.onDrawFrame(gl);
        }

        if (mNewFrame && mIFrameRenderListener != null) {
            mIFrameRenderListener.onFrameRenderFinish();
            mNewFrame = false;
        }
    }

    @Override
    public void destroy() {
        // Frees GL objects before super.destroy, while the context still exists.
        deleteFrameBuffer();
        if (mLogoTextureId >= 0){
            GLES20.glDeleteTextures(1, new int[]{mLogoTextureId}, 0);
            mLogoTextureId = -1;
        }
        if (mRectLogo != null){
            mRectLogo.release();
            mRectLogo = null;
        }
        super.destroy();
    }

    /**
     * Creates the logo shape and texture lazily on first use and then reuses them. The logo sits
     * 34 px from the left of the output region and 34 px from the bottom, at one fifth of its
     * width and width/3.7 high. For example, width 2160 gives 432x116.
     */
    private void setLogoWatermark(){
        if (mRectLogo == null){
            mRectLogo = new RectShape();
        }
        if (mLogoTextureId < 0){
            mLogoTextureId = GLUtil.loadTexture(Util.getContext(), R.drawable.bt_video_logo);
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glViewport(mOutputViewPort.left+34, 34,
                mOutputViewPort.width()/5, (int)(mOutputViewPort.width()/5/3.7));
        mRectLogo.draw(mLogoTextureId);
    }


    public void setFrameRenderListener(IFrameRenderListener mIFrameRenderListener) {
        this.mIFrameRenderListener = mIFrameRenderListener;
    }

    /**
     * Applies the stored stabilization setting whenever a stitcher is attached.
     */
    @Override
    public void setQooCamStitcherPtr(QooCamStitcher stitcher) {
        super.setQooCamStitcherPtr(stitcher);
        if (stitcher != null){
            stitcher.setStablizationEnable(GlobalSetting.getInstance().isStablizationSwitch());
        }
    }

    /**
     * Resets the full-image region to the whole surface once the size is known.
     */
    public void setRatio(double ratio) {
        mRatio = 1;
        if (mSurfaceSize != null) {
            mFullImageViewPortRect = new Rect(0, 0, mSurfaceSize.getWidth(), mSurfaceSize.getHeight());
        }
    }

    public float getViewportScale() {
        return mViewportScale;
    }

    /**
     * Applies the zoom straight away through updateViewportRect; the current pan offset is kept.
     */
    public void setViewportScale(float scale) {
        LogU.d("setViewportScale " + mViewportScale + " Scale " + scale);
        mViewportScale = scale;
        updateViewportRect();
    }

    /**
     * Copies the rect, so later changes by the caller do not affect it. With auto change on, the
     * next updateViewportRect replaces it.
     */
    public void setViewPortRect(Rect rect) {
        LogU.d("setViewport " + rect);
        mViewPortRect = new Rect();
        mViewPortRect.set(rect);
    }

    public void setViewportChangeAutoEnable(boolean enable) {
        mViewportChangeAuto = enable;
    }

    /**
     * Offsets add up across calls and are then clamped to plus or minus half the crop center
     * coordinate times the zoom. For example, center x 540 at scale 2 gives 540/2*2 = 540.
     */
    public void setOffsetXY(int offsetX, int offsetY) {
        mOffsetX += offsetX;
        mOffsetY += offsetY;
        int offsetBoundX = (int) (mCropCenter.x / 2 * mViewportScale);
        int offsetBoundY = (int) (mCropCenter.y / 2 * mViewportScale);

        if (Math.abs(mOffsetX) > offsetBoundX)
            mOffsetX = mOffsetX > 0 ? offsetBoundX : -offsetBoundX;

        if (Math.abs(mOffsetY) > offsetBoundY)
            mOffsetY = mOffsetY > 0 ? offsetBoundY : -offsetBoundY;
        updateViewportRect();
    }

    public void resetViewPort(RectF normalizedRect) {
        mViewportScale = 1;
        mOffsetX = 0;
        mOffsetY = 0;
        updateCropRect(normalizedRect, false);
    }

    /**
     * Needs mSurfaceSize, so it only works after the first onSurfaceChanged. It also resets zoom
     * and pan.
     */
    @Override
    public void updateCropRect(RectF normalizedRect, boolean showAnim) {
        LogU.d("updateCropRect " + normalizedRect + " mSurfaceSize " + mSurfaceSize);

        mCropAnimationEnable = showAnim;
        mViewportScale = 1;
        mOffsetY = 0;
        mOffsetX = 0;

        // Normalized to pixels. For example, (0, 0.25, 1, 0.75) on 1080x1920 gives (0, 480, 1080,
        // 1440).
        mCropRect.set(new Rect((int) (normalizedRect.left * mSurfaceSize.getWidth()),
                (int) (normalizedRect.top * mSurfaceSize.getHeight()), (int) (normalizedRect.right
                        * mSurfaceSize.getWidth()),
                        (int) (normalizedRect.bottom * mSurfaceSize.getHeight())));

        mFullImageViewPortRect.set(new Rect(
                (int) (normalizedRect.left * mSurfaceSize.getWidth()),
                (int) (normalizedRect.top * mSurfaceSize.getHeight()),
                (int) (normalizedRect.right * mSurfaceSize.getWidth()),
                (int) (normalizedRect.bottom * mSurfaceSize.getHeight())));

        // Scales the crop by its larger share of the surface. In the example above, widthRate 1
        // beats heightRate 0.5, so the target is 1080 x 960/1 = 1080x960.
        float widthRate = mCropRect.width() * 1.0f / mSurfaceSize.getWidth();
        float heightRate = mCropRect.height() * 1.0f / mSurfaceSize.getHeight();
        if (widthRate > heightRate) {
            mTargetViewportSize = new Size(mSurfaceSize.getWidth(), (int) (mCropRect.height()
                    / widthRate));
        } else {
            mTargetViewportSize = new Size((int) (mCropRect.width() / heightRate),
                    mSurfaceSize.getHeight());
        }

        // Animation starts from the crop's own place and size. The duration is 0.3 s times surface
        // width over crop width, so a full-width crop takes 300 ms and a half-width crop takes 600
        // ms.
        if (mCropAnimationEnable) {
            mCropCenter.set(mCropRect.centerX(),
                    mSurfaceSize.getHeight() - mCropRect.centerY());
            mCropSize = new Size(mCropRect.width(), mCropRect.height());
            mStartTime = System.currentTimeMillis();
            duration = 0.3 * mSurfaceSize.getWidth() / mCropSize.getWidth() * 1000;
        } else {
            // These expressions reduce to the surface center, with y = height - height/2, so the
            // jump goes straight to the end state.
            mCropCenter.x = mCropRect.centerX()
                    + (mSurfaceSize.getWidth() / 2 - mCropRect.centerX());
            mCropCenter.y = mSurfaceSize.getHeight() - mCropRect.centerY()
                    + (mCropRect.centerY() - mSurfaceSize.getHeight() / 2);
            mCropSize = new Size(mTargetViewportSize.getWidth(), mTargetViewportSize.getHeight());
        }
        LogU.d("mCropCenter=  " + mCropCenter + " mCropSize= " + mCropSize);
        // Sets the viewport for the starting state before the timer takes over.
        updateViewportRect();
        if (mCropAnimationEnable) {
            startViewportAnimation();
        }
        super.updateCropRect(normalizedRect, showAnim);
    }

    /**
     * Runs on the Timer thread. It stops once the size has reached the target and the center is
     * within 10 px of the surface center, or when animation is off.
     */
    private void calculateViewPort() {
        if (((mCropSize.getWidth() >= mTargetViewportSize.getWidth()
                && mCropSize.getHeight() >= mTargetViewportSize.getHeight()) && Math
                .abs(mCropCenter.x - mSurfaceSize.getWidth() / 2) < 10
                                && Math.abs(mCropCenter.y - mSurfaceSize.getHeight() / 2) < 10)
                                || !mCropAnimationEnable) {
            Log.d(TAG, "reach bounds");
            stopViewportAnimation();
            return;
        }

        // Elapsed fraction of the duration, clamped to 1, so the last tick lands exactly on the
        // target. The tick after that meets the stop test.
        double p = (System.currentTimeMillis() - mStartTime) / duration;
        Log.d(TAG, " percent " + p);
        if (p > 1) {
            p = 1;
        }

        // Linear easing. For example, crop center x 270 on a 1080-wide surface at p = 0.5 gives
        // 270 + (540-270)*0.5 = 405.
        mCropCenter.x = mCropRect.centerX()
                + (int) ((mSurfaceSize.getWidth() / 2 - mCropRect.centerX()) * p);
        mCropCenter.y = mSurfaceSize.getHeight()
                - mCropRect.centerY()
                + (int) ((mCropRect.centerY() - mSurfaceSize.getHeight() / 2) * p);
        int width = mCropRect.width()
                + (int) ((mTargetViewportSize.getWidth() - mCropRect.width()) * p);
        int height = mCropRect.height()
                + (int) ((mTargetViewportSize.getHeight() - mCropRect.height()) * p);
        mCropSize = new Size(width, height);

        Log.d(TAG, "mCropCenter=  " + mCropCenter + " mCropSize= " + mCropSize);
        updateViewportRect();
    }

    /**
     * Builds a rect of crop size times zoom, centered on mCropCenter. The x offset is subtracted
     * and the y offset added because y runs bottom-up. For example, center (540, 960), size
     * 1080x960, scale 1 and no offset give (0, 480, 1080, 1440), read as x, y, x+width, y+height
     * by onDrawFrame.
     */
    private void updateViewportRect() {
        if (!mViewportChangeAuto)
            return;

        mViewPortRect = new Rect(mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale)
                - mOffsetX, mCropCenter.y
                        - (int) (mCropSize.getHeight() / 2 * mViewportScale) + mOffsetY,
                mCropCenter.x - (int) (mCropSize.getWidth() / 2 * mViewportScale)
                        + (int) (mCropSize.getWidth() * mViewportScale) - mOffsetX,
                mCropCenter.y - (int) (mCropSize.getHeight() / 2 * mViewportScale)
                        + (int) (mCropSize.getHeight() * mViewportScale) + mOffsetY);
    }

    /**
     * Cancels any running timer first so two animations never tick at once, then ticks every 25 ms
     * starting at once on the Timer's own thread.
     */
    private void startViewportAnimation() {
        if (mViewportAnimateTask != null)
            mViewportAnimateTask.cancel();

        mViewportAnimateTask = new Timer();
        TimerTask mAnimateTimerTask = new TimerTask() {
            @Override
            public void run() {
                MonoRender.this.calculateViewPort();
            }
        };
        mViewportAnimateTask.schedule(mAnimateTimerTask, 0, 25);

    }

    private void stopViewportAnimation() {
        if (mViewportAnimateTask != null)
            mViewportAnimateTask.cancel();
    }

    public void setOnSurfaceChangeLitener(ISurfaceChangeListener

    listener) {
        mISurfaceChangeListener = listener;
    }

    /**
     * Allocates a square color target of half the picture width on each side; for example, width
     * 4000 gives 2000x2000.
     */
    private void genOutputFBO() {
        int[] frameBuffer = new int[1];
        int[] renderBuffer = new int[1];
        int[] textures = new int[1];

        GLUtil.genFrameBuffer(frameBuffer, renderBuffer, textures, mPictureResolution.getWidth() / 2,
                mPictureResolution.getWidth() / 2, GLES20.GL_RGBA, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE);

        mOutputFrameBufferId = frameBuffer[0];
        mOutputFrameTextureId = textures[0];
        mOutputRenderBufferId = renderBuffer[0];

        Log.d(TAG, "mOutputFrameBufferId " + mOutputFrameBufferId + " mOutputFrameTextureId "
                + mOutputFrameTextureId + " mOutputRenderBufferId " + mOutputRenderBufferId);
        Log.d(TAG, "genOutputFBO pictureResolution " + mPictureResolution.getWidth() + "x"
                + mPictureResolution.getHeight());

        mOutputFrameBufferId = frameBuffer[0];
        mOutputFrameTextureId = textures[0];
        mOutputRenderBufferId = renderBuffer[0];
    }

    /**
     * Deletes only the handles that were created; ids of -1 are skipped.
     */
    private void deleteFrameBuffer() {
        if (mOutputFrameBufferId >= 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{mOutputFrameBufferId}, 0);
        }
        if (mOutputRenderBufferId >= 0) {
            GLES20.glDeleteRenderbuffers(1, new int[]{mOutputRenderBufferId}, 0);
        }
        if (mOutputFrameTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mOutputFrameTextureId}, 0);
        }
    }

    /**
     * Maps the current full-image region from surface pixels into mOutputSize. This happens before
     * updateCropRect, so it uses the crop in effect before this call. The crop is then set without
     * animation and zoom and pan are reset. The buffer holds 4 bytes per pixel, and the capture
     * runs on the next onDrawFrame. For example, a full 1080x1920 surface with a 1215x2160 output
     * gives a (0, 0, 1215, 2160) region and 1215*2160*4 bytes.
     */
    public void screenshot(String filePath, RectF rect, Renderer.CaptureListener listener) {
        Log.d(TAG, "screen shot " + filePath);
        mOutputViewPort = new Rect(
                (int) (mFullImageViewPortRect.left * 1.0f / mSurfaceSize.getWidth()
                        * mOutputSize.getWidth()),
                (int) (mFullImageViewPortRect.top * 1.0f / mSurfaceSize.getHeight()
                        * mOutputSize.getHeight()),
                (int) (mFullImageViewPortRect.right * 1.0f / mSurfaceSize.getWidth()
                        * mOutputSize.getWidth()),
                (int) (mFullImageViewPortRect.bottom * 1.0f / mSurfaceSize.getHeight()
                        * mOutputSize.getHeight()));
        updateCropRect(rect, false);
        mScreenshotFilePath = filePath;
        mByteBuffer = ByteBuffer.allocateDirect(mOutputViewPort.width() * mOutputViewPort.height()
                * 4);
        mByteBuffer.order(ByteOrder.nativeOrder());
        mByteBuffer.position(0);
        mSaving = true;
        mScreenshotListener = listener;
    }

    /**
     * Copies fields into locals so a later screenshot call cannot change what this thread writes.
     * onError fires when saving throws, onComplete only on success, and the bitmap is recycled
     * either way.
     */
    private void saveImage() {
        final ByteBuffer buffer = mByteBuffer;
        final int width = mOutputViewPort.width();
        final int height = mOutputViewPort.height();
        final String filePath = mScreenshotFilePath;
        final Renderer.CaptureListener listener = mScreenshotListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = generateBitmap(buffer, width, height, true);
                boolean saved = false;
                try {
                    FileUtil.saveImage(bitmap, filePath);
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(filePath, e.getMessage());
                    }
                }
                Log.d(TAG, "saveImage");
                if (saved && listener != null) {
                    listener.onComplete(filePath);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * Copies the raw RGBA bytes into an ARGB_8888 bitmap, then mirrors it vertically about its
     * center when flipY is set, turning GL's bottom-up rows into top-down image rows.
     */
    private Bitmap generateBitmap(ByteBuffer byteBuffer, int width, int height, boolean flipY) {
        byteBuffer.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        if (flipY) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
        }
        return bitmap;
    }
}
