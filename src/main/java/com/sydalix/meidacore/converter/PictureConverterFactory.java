/*
 * Runs a transform render synchronously on the caller's thread against an offscreen EGL surface,
 * turning each input bitmap into a transformed output bitmap. The render's input listener records
 * the input surface and the prepared state and passes both on to registered listeners. The
 * expected order is setOutputSize, which allocates the read buffer, then initEGLContext, which
 * makes the context current on the calling thread, then tansformBitmap per frame on that same
 * thread, and finally release. Each transform uploads the bitmap as a texture, draws, reads the
 * output back as RGBA, flips it and, when the input is not ARGB_8888, converts it to the input's
 * config.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.OffScreenSurface;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.view.KdSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PictureConverterFactory {
    private final String TAG = "PictureConverterFactory";
    private EglCore mEglCore;
    private OffScreenSurface mOffScreenSurface;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mSourceWidth = 800;
    private int mSourceHeight = 400;
    private ITransformRender mIShapeRender = null;
    private float[] mTransform = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    private ByteBuffer mCaptureBuffer = null;

    private Bitmap mInputBitmap = null;

    /**
     * Texture holding the last uploaded input, or -1 when there is none; it is deleted before the
     * next upload, so one input texture exists at a time.
     */
    int mTextureId = -1;

    /**
     * Set when the render hands over its input surface; tansformBitmap needs that surface for
     * frame timestamps.
     */
    private boolean mSurafaceCreatedSuccess = false;

    private boolean mRenderPreparedSuccess = false;

    /**
     * Appended to by setListener and never pruned, so a listener added twice is notified twice.
     */
    private List<PreparedListener> mPreparedListenerLists = new ArrayList<>();

    private SurfaceCreatedListener mSurfaceCreatedListener = null;

    private KdSurface mSurface = null;

    public interface PreparedListener {
        void onRenderPrepared();
    }

    public interface SurfaceCreatedListener {
        void onInputSurfaceCreated();
    }

    public interface CallBack {
        void onComplete(Bitmap bitmap);
    }

    public PictureConverterFactory(ITransformRender render) {
        this(render, null);
    }

    /**
     * The input surface is cast to KdSurface, so the render must supply that type or a
     * ClassCastException follows.
     */
    public PictureConverterFactory(ITransformRender render, CallBack callBack) {
        mSurafaceCreatedSuccess = false;
        mIShapeRender = render;
        render.setInputListener(new ITransformRender.InputListener() {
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
            public void onRenderPrepared() {
                mRenderPreparedSuccess = true;
                Log.d(TAG, "===test===   onRenderPrepared ");
                if (mPreparedListenerLists.size() > 0) {
                    for (PreparedListener listener : mPreparedListenerLists) {
                        listener.onRenderPrepared();
                    }
                }
            }

            @Override
            public void onNewFrame(long timestamp) {
                Log.d(TAG, "===test===   onNewFrame ");

            }
        });

    }

    public boolean ismRenderPreparedSuccess() {
        return mRenderPreparedSuccess;
    }

    /**
     * For example, 1080x1920 allocates 1080*1920*4 = 8,294,400 bytes. It has to run before
     * initEGLContext, which passes this size to the render.
     */
    public void setOutputSize(int outWith, int outHeight) {
        Log.d(TAG, "setOutputSize " + outWith + " height " + outHeight);
        this.mOutputWidth = outWith;
        this.mOutputHeight = outHeight;
        initCaptureBuffer(mOutputWidth, mOutputHeight);
    }

    /**
     * Texture 0 is set as a placeholder until tansformBitmap uploads a real one.
     */
    public void initEGLContext() {
        mEglCore = new EglCore();
        // The offscreen surface uses the larger of the source size fields and the output size.
        // The source defaults are 800x400 until tansformBitmap updates them, which happens after this call.
        mOffScreenSurface = new OffScreenSurface(mEglCore, Math.max(mSourceWidth, mOutputWidth),
                Math.max(mSourceHeight, mOutputHeight));
        mOffScreenSurface.makeCurrent();
        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, 0);
        mIShapeRender.onSurfaceCreated();
        mIShapeRender.onSurfaceChanged(mOutputWidth, mOutputHeight);
    }


    /**
     * The wait happens once, for at most 50 ms, and the surface flag is not checked again
     * afterwards.
     */
    public Bitmap tansformBitmap(Bitmap input, long timeStampMs) {
        mInputBitmap = input;
        mSourceWidth = mInputBitmap.getWidth();
        mSourceHeight = mInputBitmap.getHeight();
        if (!mSurafaceCreatedSuccess) {
            try {
                // wait() needs this object's monitor, so it is taken here.
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "===test===   mTextureId " + mTextureId + "   index " + timeStampMs);

        if (mTextureId >= 0) {
            int textures[] = new int[1];
            textures[0] = mTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
            mTextureId = -1;
        }

        mTextureId = GLUtil.loadTexture(null, mInputBitmap);

        Log.d(TAG, "mTextureId " + mTextureId);

        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // The timestamp goes from milliseconds to microseconds, so 40 ms becomes 40,000 us.
        mSurface.setActualStartTimeUs(timeStampMs * 1000);
        mIShapeRender.onFrameAvailable();
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        mIShapeRender.onDrawFrame(mTransform, 0);
        mOffScreenSurface.swapBuffers();
        // read pixel
        mCaptureBuffer.position(0);
        // The read covers the full output from the origin, which fills the buffer sized by
        // setOutputSize exactly.
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
        mCaptureBuffer.position(0);

        // convert to bitmap
        Bitmap bitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(mCaptureBuffer);
        Matrix matrix = new Matrix();
        // The scale flips rows, because glReadPixels returns them bottom-up.
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        bitmap.recycle();
        bitmap = flipped;

        // The output takes the input's config, so an RGB_565 input gets an RGB_565 result.
        if (!mInputBitmap.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            Bitmap converted = convert(bitmap, mInputBitmap.getConfig());
            bitmap.recycle();
            bitmap = converted;
        }

        Log.d(TAG, "bitmap config " + bitmap.getConfig());
        return bitmap;
    }


    /**
     * The ARGB_8888 bitmap is redrawn onto a new bitmap of the target config, and the canvas does
     * the pixel format conversion.
     */
    private Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return convertedBitmap;
    }

    /**
     * The render is nulled here, so a later tansformBitmap fails on it; the EGL surface is
     * released before the core that owns it.
     */
    public void release() {
        Log.d(TAG, "release ");
        if (mIShapeRender != null) {
            mIShapeRender.release();
            mIShapeRender = null;
        }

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


    private void initCaptureBuffer(int w, int h) {
        Log.d(TAG, "initCaptureBuffer ");
        //分配内存
        mCaptureBuffer = ByteBuffer.allocateDirect(w * h * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        mCaptureBuffer.position(0);
    }

    /**
     * A listener added after onRenderPrepared has fired is not called back;
     * ismRenderPreparedSuccess reports whether that already happened.
     */
    public void setListener(PreparedListener listener) {
        mPreparedListenerLists.add(listener);
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener mSurfaceCreatedListener) {
        this.mSurfaceCreatedListener = mSurfaceCreatedListener;
    }
}
