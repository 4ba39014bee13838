/*
 * Runs bitmaps through an ITransformRender inside one reusable offscreen EGL context and reads
 * each rendered frame back as a bitmap. The constructor hooks the renderer's input events: it
 * keeps the input surface, sets flags, and passes the prepared event on to registered listeners.
 * Calls must come in order. setOutputSize allocates the read-back buffer, initEGLContext builds
 * the context and surface, tansformBitmap then runs once per frame on that same thread, and
 * release tears everything down. The output width and height are shared by the buffer, the surface
 * size, the viewport and the read-back, so they must be set before initEGLContext.
 */
package com.sydalix.apollo.sdk.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.sydalix.apollo.sdk.gles.EglCore;
import com.sydalix.apollo.sdk.gles.OffScreenSurface;
import com.sydalix.apollo.sdk.util.GLUtil;
import com.sydalix.apollo.sdk.view.KdSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * intput Bitmap output Bitmap
 */

public class PictureConverterFactory {

    public interface CallBack {
        void onComplete(Bitmap bitmap);
    }

    private final String TAG = "PictureConverterFactory";


    /**
     * Renderer that draws each frame; release sets it to null, so getIShapeRender returns null
     * afterwards.
     */
    private ITransformRender mIShapeRender = null;
    private EglCore mEglCore;
    private OffScreenSurface mOffScreenSurface;
    /**
     * Default source size, used only to size the offscreen surface when initEGLContext runs before
     * any bitmap has been transformed.
     */
    private int mSourceWidth = 800;
    private int mSourceHeight = 400;
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * Identity 4x4 matrix handed to onDrawFrame on every frame, so the renderer gets no extra
     * transform from here.
     */
    private float[] mTransform = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1};
    private ByteBuffer mCaptureBuffer = null;
    private Bitmap mInputBitmap = null;
    /**
     * Texture holding the current input bitmap; -1 means none is loaded yet.
     */
    int mTextureId = -1;
    // 通知
    private boolean mSurafaceCreatedSuccess = false;
    private boolean mRenderPreparedSuccess = false;
    private List<PreparedListener> mPreparedListenerLists = new ArrayList<>();
    private SurfaceCreatedListener mSurfaceCreatedListener = null;

    private KdSurface mSurface = null;
    /**
     * True once the renderer has reported onRenderPrepared; nothing here resets it.
     */
    public boolean ismRenderPreparedSuccess() {
        return mRenderPreparedSuccess;
    }

    public PictureConverterFactory(@NonNull ITransformRender render) {
        this(render, null);
    }

    public PictureConverterFactory(@NonNull ITransformRender render, CallBack callBack) {
        mSurafaceCreatedSuccess = false;
        mIShapeRender = render;

        // The input surface is cast to KdSurface, so the renderer must supply that type or the
        // cast throws.
        mIShapeRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                Log.d(TAG, "===test===   onInputSurfaceCreated ");
                mSurface = (KdSurface) surface;
                mSurafaceCreatedSuccess = true;

                if (mSurfaceCreatedListener != null) {
                    mSurfaceCreatedListener.onInputSurfaceCreated();
                }
            }

            @Override
            public void onNewFrame(long latestFrameTimeNs) {
                Log.d(TAG, "===test===   onNewFrame ");
            }

            @Override
            public void onRenderPrepared() {
                // Every listener added through setListener is told, in the order added; a listener
                // added twice is told twice.
                mRenderPreparedSuccess = true;
                Log.d(TAG, "===test===   onRenderPrepared ");
                if (mPreparedListenerLists.size() > 0) {
                    for (PreparedListener listener : mPreparedListenerLists) {
                        listener.onRenderPrepared();
                    }
                }
            }
        });
    }

    public void setOutputSize(int width, int height) {
        Log.d(TAG, "setOutputSize " + width + " height " + height);
        mOutputWidth = width;
        mOutputHeight = height;
        // The read-back buffer is reallocated at 4 bytes per pixel, e.g. 1920x960 gives 7,372,800
        // bytes; tansformBitmap reads into it, so this must run first.
        initCaptureBuffer(mOutputWidth, mOutputHeight);
    }

    /**
     * Creates the EGL context and makes its offscreen surface current on the calling thread, which
     * later tansformBitmap calls must also use for their GL calls.
     */
    public void initEGLContext() {
        // these kind of things have to run on the thread with
        // GL context.
        mEglCore = new EglCore();

        // Built large enough for both the source size field and the output size.
        mOffScreenSurface = new OffScreenSurface(mEglCore, Math.max(mSourceWidth, mOutputWidth),
                Math.max(mSourceHeight, mOutputHeight));
        mOffScreenSurface.makeCurrent();
        // Texture 0 stands in until tansformBitmap loads the first real bitmap.
        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, 0);

        mIShapeRender.onSurfaceCreated();
        // The renderer is sized to the output, not to the possibly larger surface.
        mIShapeRender.onSurfaceChanged(mOutputWidth, mOutputHeight);
    }

    public Bitmap tansformBitmap(Bitmap bitmap, long timeStampUS) {
        mInputBitmap = bitmap;
        mSourceWidth = mInputBitmap.getWidth();
        mSourceHeight = mInputBitmap.getHeight();

        // wait(50) is called while holding this object's monitor, pausing up to 50 ms for the
        // input surface.
        if (!mSurafaceCreatedSuccess) {
            // The wait happens once and the flag is not rechecked; drawing goes ahead whether or
            // not the surface has arrived.
            try {
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "===test===   mTextureId " + mTextureId + "   index " + timeStampUS);
        // Deleting the previous texture first keeps at most one input texture alive across calls.
        if (mTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        mTextureId = GLUtil.loadTexture(null, mInputBitmap);
        Log.d(TAG, "mTextureId " + mTextureId);

        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        if (mSurface != null) {
            // The timestamp is multiplied by 1000 before reaching the surface, e.g. 40000 becomes
            // 40000000.
            mSurface.setActualStartTimeUs(timeStampUS * 1000);
        }
        mIShapeRender.onFrameAvailable();


        // The viewport covers only the output area even when the surface is larger.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        mIShapeRender.onDrawFrame(mTransform, 0);

        mOffScreenSurface.swapBuffers();
        // The buffer is reused from the previous call, so its position is reset before reading
        // into it.
        mCaptureBuffer.position(0);
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
        // Reset again so copyPixelsFromBuffer starts at the first byte.
        mCaptureBuffer.position(0);
        Bitmap resultBitmap = Bitmap.createBitmap(
                mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
        resultBitmap.copyPixelsFromBuffer(mCaptureBuffer);
        Matrix matrix = new Matrix();
        // glReadPixels returns rows bottom-up, so the image is mirrored vertically about its
        // center; with height 960 the pivot is 480 and row 0 ends up as row 959.
        matrix.postScale(1f, -1f, resultBitmap.getWidth() / 2, resultBitmap.getHeight() / 2);
        Bitmap dstbmp = Bitmap.createBitmap(resultBitmap, 0, 0,
                resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, false);
        resultBitmap.recycle();


        // Any input config other than ARGB_8888 gets a redrawn copy in that config, and the
        // intermediate bitmap is recycled.
        if (!mInputBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            Bitmap newBitmap = convert(dstbmp, mInputBitmap.getConfig());
            dstbmp.recycle();
            dstbmp = newBitmap;
        }

        Log.d(TAG, "bitmap config " + dstbmp.getConfig());
        return dstbmp;
    }

    /**
     * Draws the bitmap at the origin onto a same-sized bitmap of the requested config, letting
     * Canvas convert the pixels.
     */
    private Bitmap convert(Bitmap inputBitmap, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return bitmap;
    }

    public void release() {
        Log.d(TAG, "release ");
        if (mIShapeRender != null) {
            mIShapeRender.release();
            mIShapeRender = null;
        }
        // The surface is released before the EGL core it was created from.
        if (mOffScreenSurface != null) {
            mOffScreenSurface.releaseEglSurface();
        }
        if (mEglCore != null) {
            mEglCore.release();
        }
    }

    public ITransformRender getIShapeRender() {
        return mIShapeRender;
    }

    private void initCaptureBuffer(int width, int height) {
        Log.d(TAG, "initCaptureBuffer ");
        mCaptureBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        mCaptureBuffer.position(0);
    }

    /**
     * Listeners only accumulate, and one added after the prepared event is not told about it
     * afterwards.
     */
    public void setListener(PreparedListener listener) {
        mPreparedListenerLists.add(listener);
    }

    public interface PreparedListener {
        void onRenderPrepared();
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener surfaceCreatedListener) {
        mSurfaceCreatedListener = surfaceCreatedListener;
    }

    public interface SurfaceCreatedListener {
        void onInputSurfaceCreated();
    }
}
