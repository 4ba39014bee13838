/*
 * Base renderer that owns a shape and drives each frame in a fixed order: the base Renderer's
 * onDrawFrame, then any pending source-bitmap capture, then the subclass's onDraw, then any
 * pending screenshot. Capture requests arrive from other threads through loadSourceBitmap and
 * screenshot, which only set volatile flags. Each request is consumed once on the next frame, on
 * the GL thread. Surface lifecycle events are forwarded to the shape: init after creation,
 * surfaceChanged with the new size, and release after destroy.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.gles.IShape;
import com.sydalix.meidacore.util.GLUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractShapeRender<T extends IShape> extends Renderer {
    protected volatile boolean isScreenshot = false;
    protected volatile boolean isLoadSourceBitmap = false;
    protected String screenshotPath = "";
    /**
     * Receives onComplete or onError for the screenshot request most recently registered; a later
     * request replaces it.
     */
    protected CaptureListener captureListener;
    protected final T mShape;
    protected OnLoadSourceBitmapListener mOnLoadSourceBitmapListener;

    public AbstractShapeRender(T shape) {
        mShape = shape;
    }
    /**
     * Lets subclasses insert work after the base Renderer's frame step, which onDrawFrame always
     * calls first.
     */
    protected void superOnDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
    }
    @Override
    public void onDrawFrame(GL10 gl) {
        superOnDrawFrame(gl);
        saveSourceBitmap();
        onDraw(gl);
        // Runs after onDraw, so the pixels read back are those of the frame just drawn into the
        // default framebuffer.
        saveImage(false);
    }

    protected abstract void onDraw(GL10 gl);

    /**
     * Empty by default, so subclasses that do not override it deliver a cleared black bitmap.
     */
    protected void onDrawSourceBitmap() {

    }

    /**
     * 获取原始Bitmap
     */
    public void loadSourceBitmap(OnLoadSourceBitmapListener listener) {
        this.mOnLoadSourceBitmapListener = listener;
        isLoadSourceBitmap = true;
    }

    /**
     * 保存原始数据
     */
    private void saveSourceBitmap() {
        // When the content width is not yet known, the method returns before clearing the flag, so
        // the request stays pending for a later frame.
        if (!isLoadSourceBitmap || mShape == null || mShape.getContentWidth() <= 0)
            return;
        // The flag is cleared before the work, so each loadSourceBitmap call yields at most one
        // bitmap.
        isLoadSourceBitmap = false;
        int[] sourceFrameBuffer = new int[1];
        int[] sourceFrameTexture = new int[1];
        // The temporary framebuffer matches the content size, not the surface size, so the bitmap
        // has the source's own resolution.
        GLUtil.genFrameBuffer(sourceFrameBuffer, sourceFrameTexture, mShape.getContentWidth(), mShape.getContentHeight(), GLES20.GL_RGBA, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, sourceFrameBuffer[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mShape.getContentWidth(), mShape.getContentHeight());
        onDrawSourceBitmap();
        // Waits for the draw to finish before glReadPixels reads the target.
        GLES20.glFinish();
        Rect rect = new Rect(0, 0, mShape.getContentWidth(), mShape.getContentHeight());
        // Four bytes per RGBA pixel: a 1920x1080 content needs 8,294,400 bytes.
        int size = rect.width() * rect.height() * 4;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);
        GLES20.glReadPixels(rect.left, rect.top, rect.width(), rect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        ((Buffer) buffer).position(0);
        Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        Matrix matrix = new Matrix();
        // glReadPixels returns rows starting from the bottom, so a vertical flip turns the image
        // upright.
        matrix.postScale(1f, -1f);
        Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        if (mOnLoadSourceBitmapListener != null) {
            // The listener is called on the GL thread with a new bitmap that this class does not
            // recycle.
            mOnLoadSourceBitmapListener.onLoadBitmap(sourceBitmap);
        }
        GLES20.glDeleteTextures(1, new int[]{sourceFrameTexture[0]}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{sourceFrameBuffer[0]}, 0);
        // Restores the surface viewport and the default framebuffer so the following onDraw
        // renders to screen as usual.
        GLES20.glViewport(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    protected void saveImage(boolean changeHeight) {
        if (!isScreenshot)
            return;
        // Cleared even when the path is empty, in which case the request is dropped with no
        // callback.
        isScreenshot = false;
        if (TextUtils.isEmpty(screenshotPath)) {
            return;
        }
        Rect rect;
        if (changeHeight) {
            // With changeHeight the whole surface is read, and the height is then rescaled to the
            // content aspect ratio below.
            rect = new Rect(0, 0, mShape.getSurfaceWidth(), mShape.getSurfaceHeight());
        } else {
            rect = getVideoRect();
        }
        int size = rect.width() * rect.height() * 4;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[size]);
        GLES20.glReadPixels(rect.left, rect.top, rect.width(), rect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        try {
            ((Buffer) buffer).position(0);
            Bitmap bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            Matrix matrix = new Matrix();
            if (changeHeight) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // frameScale is the height that gives width w the content's aspect ratio. Example:
                // a 1080x1920 surface with 1920x1080 content gives 1080 / 1.778 = 607.5, so sy =
                // 607.5 / 1920 ≈ 0.316, and the negative scale both flips and shrinks the image to
                // about 1080x608.
                float frameScale = w / ((float) mShape.getContentWidth() / mShape.getContentHeight());
                float sy = frameScale / h;
                matrix.setScale(1, -sy);
            } else {
                matrix.postScale(1f, -1f);
            }
            Bitmap flippedBitmap = null;
            try {
                flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (flippedBitmap != null && !flippedBitmap.isRecycled()){
                FileUtil.saveImage(flippedBitmap,screenshotPath);
                flippedBitmap.recycle();
            }
            if (captureListener != null) {
                captureListener.onComplete(screenshotPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (captureListener != null) {
                captureListener.onError(screenshotPath, e.getMessage());
            }
        }
    }

    protected Rect getVideoRect() {
        Rect rect = new Rect();
        // Entries 0 and 5 of the 4x4 matrix are the x and y scale factors, giving the fraction of
        // the surface the video covers.
        float[] matrix = mShape.getFinalMatrix();
        float sx = matrix[0];
        float sy = matrix[5];
        int surfaceWidth = mShape.getSurfaceWidth();
        int surfaceHeight = mShape.getSurfaceHeight();
        float width = sx * surfaceWidth;
        float height = sy * surfaceHeight;
        // The rect is centred, so its offset from the bottom equals its offset from the top within
        // rounding, which lets glReadPixels use it despite its bottom-left origin. Example:
        // surface height 1920 and sy 0.316 give height 607.5, top 656 and bottom 1263.
        rect.left = (int) ((surfaceWidth - width) / 2);
        rect.top = (int) ((surfaceHeight - height) / 2);
        rect.right = (int) (width + rect.left);
        rect.bottom = (int) (height + rect.top);
        return rect;
    }

    public void screenshot(String path, CaptureListener listener) {
        this.isScreenshot = true;
        this.screenshotPath = path;
        this.captureListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Called after the base setup so the shape creates its GL resources in the new context.
        mShape.init();
        if (mSurfaceListener != null) {
            mSurfaceListener.onInitialize();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        mShape.surfaceChanged(width, height);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The shape is released after the base renderer has been destroyed.
        mShape.release();
    }

    public interface OnLoadSourceBitmapListener {
        void onLoadBitmap(Bitmap bitmap);
    }
}
