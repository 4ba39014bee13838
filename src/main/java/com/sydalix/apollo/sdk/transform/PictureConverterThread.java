/*
 * Converts a single bitmap through an ITransformRender in a one-shot offscreen EGL context that is
 * created and destroyed within tansformBitmap. The constructor keeps the bitmap and sets the
 * output size to the bitmap's size. It also hooks the renderer so that the bitmap is uploaded as a
 * texture and handed back when the renderer reports its input surface. tansformBitmap builds the
 * buffer, context and surface at the output size, draws, reads the pixels back and flips them
 * upright. It then releases the renderer, surface and context, all on the calling thread.
 */
package com.sydalix.apollo.sdk.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.sydalix.apollo.sdk.gles.EglCore;
import com.sydalix.apollo.sdk.gles.OffScreenSurface;
import com.sydalix.apollo.sdk.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * intput Bitmap output Bitmap
 */

public class PictureConverterThread {
    public interface CallBack {
        void onComplete(Bitmap bitmap);
    }

    private final String TAG = "PictureConverterThread";


    private ITransformRender mIShapeRender = null;
    private EglCore mEglCore;
    private OffScreenSurface mOffScreenSurface;
    private int mSourceWidth = 640;
    private int mSourceHeight = 320;
    private int mOutputWidth;
    private int mOutputHeight;
    private float[] mTransform = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
    private ByteBuffer mCaptureBuffer = null;
    private Bitmap mInputBitmap = null;
    private CallBack mCallBack = null;
    /**
     * Texture id passed to the renderer, starting at 0.
     */
    private int mTextureId = 0;

    public PictureConverterThread(@NonNull Bitmap bitmap, @NonNull ITransformRender render) {
        this(bitmap, render, null);
    }

    public PictureConverterThread(@NonNull Bitmap bitmap, @NonNull ITransformRender render, CallBack callBack) {
        mInputBitmap = bitmap;
        mCallBack = callBack;
        mSourceWidth = mInputBitmap.getWidth();
        mSourceHeight = mInputBitmap.getHeight();
        // Output defaults to the source size until setOutputSize changes it.
        mOutputWidth = mSourceWidth;
        mOutputHeight = mSourceHeight;
        mIShapeRender = render;

        mIShapeRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                // The bitmap becomes a texture only when the renderer reports its input surface;
                // until then the id stays 0.
                mTextureId = GLUtil.loadTexture(null, mInputBitmap);
                mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            }

            @Override
            public void onNewFrame(long latestFrameTimeNs) {
            }

            @Override
            public void onRenderPrepared() {

            }
        });
    }

    /**
     * Must be called before tansformBitmap, which sizes buffer, surface, viewport and read-back
     * from these values.
     */
    public void setOutputSize(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public Bitmap tansformBitmap(boolean subThread) {
        // Allocated fresh on every call at 4 bytes per pixel, e.g. 640x320 gives 819,200 bytes.
        initCaptureBuffer(mOutputWidth, mOutputHeight);
        // these kind of things have to run on the thread with
        // GL context.
        mEglCore = new EglCore();

        // The offscreen surface matches the output size, as do viewport and read-back.
        mOffScreenSurface = new OffScreenSurface(mEglCore, mOutputWidth, mOutputHeight);
        mOffScreenSurface.makeCurrent();

        // Passes whatever id is current, which is 0 unless the input-surface callback has already
        // run.
        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        mIShapeRender.onSurfaceCreated();
        mIShapeRender.onSurfaceChanged(mOutputWidth, mOutputHeight);

        mIShapeRender.onFrameAvailable();

        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

        mIShapeRender.onDrawFrame(mTransform, 0);

        // With subThread set, three more frames are drawn, each after a 200 ms sleep, adding at
        // least 600 ms; an interrupt is only printed and the loop goes on.
        if (subThread) {
            for (int i = 0; i < 3; i++) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mIShapeRender.onFrameAvailable();
                mIShapeRender.onDrawFrame(mTransform, 0);
            }
        }


        // The freshly allocated buffer is still at position 0, so it is read into directly.
        mOffScreenSurface.swapBuffers();
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
        mCaptureBuffer.position(0);
        Bitmap resultBitmap = Bitmap.createBitmap(
                mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
        resultBitmap.copyPixelsFromBuffer(mCaptureBuffer);
        Matrix matrix = new Matrix();
        // Flips the bottom-up GL rows upright about the image center.
        matrix.postScale(1f, -1f, resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 2);
        Bitmap dstbmp = Bitmap.createBitmap(resultBitmap, 0, 0,
                resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, false);
        resultBitmap.recycle();


        // run on the thread with gl
        mIShapeRender.release();
        // The surface is released first, then the EglCore itself.
        mOffScreenSurface.releaseEglSurface();
        mEglCore.release();
        // By now the renderer, surface and context are all released, and the intermediate bitmap
        // has been recycled; only the flipped copy is returned.
        return dstbmp;
    }

    private void initCaptureBuffer(int width, int height) {
        mCaptureBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        mCaptureBuffer.position(0);
    }
}
