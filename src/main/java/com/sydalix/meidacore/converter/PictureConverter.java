/*
 * Converts one still picture through a transform render and saves the result as an image file. The
 * source bitmap, loaded from a path or copied from a given bitmap, is drawn with a Canvas onto the
 * input Surface that the render hands back. An inner GL renderer thread then draws the render's
 * output into a GL surface of the output size. A capture call either arms a pixel read at once,
 * when a frame has already arrived, or marks itself pending so that onUpdate retries it. The next
 * draw reads the requested region back, and a worker thread flips it into a bitmap, reports it and
 * writes it to the output path.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.sydalix.common.util.FileUtil;
import com.sydalix.meidacore.gles.GLRenderer;
import com.sydalix.meidacore.gles.GLSurface;
import com.sydalix.meidacore.transform.ITransformRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PictureConverter {
    private final String TAG = "PictureConverter";

    private String mInFilePath = null;
    private String mOutFilePath = null;
    private ITransformRender mIShapeRender = null;
    private GLRenderer glRenderer = null;
    /**
     * Output size in pixels, used for the GL surface, the viewport and crop conversion.
     * createRender reads these when it builds the GL surface, so setOutPutSize has to come before
     * start() to change that surface's size.
     */
    private int width = 2160;
    private int height = 2160;

    /**
     * Direct RGBA buffer at 4 bytes per pixel, allocated by capture and filled on the GL thread,
     * then read by the saveImage worker thread.
     */
    private ByteBuffer mCaptureBuffer = null;
    private IConverterListener mIConverterListener = null;

    private float[] mTransform = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1
    };

    private Surface mSurface = null;

    private Bitmap mPhotoBitmap = null;

    /**
     * Becomes true only when the render reports a new frame; until then capture defers itself as
     * PENDING instead of reading an empty output.
     */
    private boolean frameAvailable = false;

    /**
     * Crop in output pixels with a top-left origin, as an Android Rect has. It covers the full
     * output by default and after setOutPutSize.
     */
    private Rect mCropRect = new Rect(0, 0, width, height);

    /**
     * Normalized crop kept while a RectF capture waits for the first frame; null means a
     * full-output capture.
     */
    private RectF mPendingCrop = null;


    /**
     * volatile because capture writes it on the caller's thread while the GL thread reads and
     * resets it.
     */
    private volatile CAPTURE_STATE mCaptureState = CAPTURE_STATE.IDLE;

    /**
     * IDLE means no capture is wanted, PENDING waits for the first frame, and BUFFER_READY makes
     * the next onDrawFrame read pixels.
     */
    private enum CAPTURE_STATE {
        IDLE, PENDING, BUFFER_READY,

    }

    public interface IConverterListener {
        public void onComplete(String filePath);

        public void onError(String inFilePath, String error);

        public void onCompleteBitmap(Bitmap bitmap);
    }

    /**
     * The image load callback and the render's surface callback both call drawBitmapToSurface,
     * which draws only once both the bitmap and the surface exist, so whichever arrives last
     * performs the draw.
     */
    public PictureConverter(String path, ITransformRender render) {
        if (path == null || render == null) {
            throw new RuntimeException("arguments can not be null");
        }
        mInFilePath = path;
        FileUtil.loadLocalImage(path, new FileUtil.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(String path, Bitmap bitmap) {
                mPhotoBitmap = bitmap;
                if (mPhotoBitmap == null) {
                    Log.e(TAG, "The load image is null");
                } else {
                    Log.d(TAG, "mPhotoBitmap width  " + mPhotoBitmap.getWidth() + " height " + mPhotoBitmap.getHeight());
                }
                drawBitmapToSurface();
            }
        });
        mIShapeRender = render;
        setRenderListener();
    }

    /**
     * The copy is immutable ARGB_8888, so the caller keeps its own bitmap; a null source throws
     * NullPointerException at copy.
     */
    public PictureConverter(Bitmap source, ITransformRender render) {
        mPhotoBitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        mIShapeRender = render;
        setRenderListener();
    }

    private void setRenderListener() {
        if (mIShapeRender == null) {
            Log.e(TAG, "render is null!!");
            return;
        }
        // onNewFrame calls glRenderer.requestRender, so start() must have run before the render
        // emits its first frame.
        mIShapeRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                mSurface = surface;
                drawBitmapToSurface();
            }

            @Override
            public void onRenderPrepared() {

            }

            @Override
            public void onNewFrame(long timestamp) {
                Log.d(TAG, "onNewFrame");
                frameAvailable = true;
                glRenderer.requestRender();
            }
        });
    }


    /**
     * The crop is reset to the full new size, which drops any crop set by an earlier capture.
     */
    public void setOutPutSize(int outWith, int outHeight) {
        Log.d(TAG, "setOutPutSize outWith " + outWith + " outHeight= " + outHeight);
        this.width = outWith;
        this.height = outHeight;
        if (mIShapeRender != null) {
            mIShapeRender.onSurfaceChanged(outWith, outHeight);
        }
        mCropRect = new Rect(0, 0, width, height);

    }

    public void start() {
        createRender();
    }

    public void stop() {
        if (glRenderer != null && glRenderer.isAlive()) {
            glRenderer.release();
        }
    }

    /**
     * Capture logs glRenderer's name, so start() must come first. Clearing mPendingCrop makes the
     * onUpdate retry take this full-output path. The buffer is sized for the whole output, for
     * example 2160x2160x4 = 18,662,400 bytes.
     */
    public void capture(String outFilePath) {
        Log.d(TAG, "capture " + outFilePath + " thread name= " + glRenderer.getName());
        this.mOutFilePath = outFilePath;
        if (!frameAvailable) {
            mPendingCrop = null;
            mCaptureState = CAPTURE_STATE.PENDING;
        } else {
            //分配内存
            mCaptureBuffer = ByteBuffer.allocateDirect(width * height * 4);
            mCaptureBuffer.order(ByteOrder.nativeOrder());
            mCaptureBuffer.position(0);
            mCaptureState = CAPTURE_STATE.BUFFER_READY;
            glRenderer.requestRender();
        }
    }

    /**
     * cropRect holds fractions of the output. With a 2160x2160 output and a crop of
     * 0.25,0.25,0.75,0.75, the size is 1080x1080, mCropRect is (540,540,1620,1620) and the buffer
     * takes 1080*1080*4 = 4,665,600 bytes. The int casts truncate any fractional pixel.
     */
    public void capture(String outFilePath, RectF cropRect) {
        this.mOutFilePath = outFilePath;
        if (!frameAvailable) {
            mPendingCrop = cropRect;
            mCaptureState = CAPTURE_STATE.PENDING;
        } else {
            float widthRatio = cropRect.width();
            float heightRatio = cropRect.height();
            android.util.Size mTargetViewportSize = new android.util.Size((int) (width * cropRect.width()), (int) (height * cropRect.height()));
            mCropRect = new Rect((int) (width * cropRect.left), (int) (height * cropRect.top), (int) (width * cropRect.left) + + mTargetViewportSize.getWidth(), (int) (height * cropRect.top) + mTargetViewportSize.getHeight());
            Log.d(TAG,"cropRect normalized = " + cropRect + " width= " +  width + " height= " +  height);
            Log.d(TAG, " mCropRect " + mCropRect  + " mTargetViewportSize "+ mTargetViewportSize + " ratioWidth= " + widthRatio + " ratioHeight= " + heightRatio);

            //分配内存
            mCaptureBuffer = ByteBuffer.allocateDirect(mCropRect.width() * mCropRect.height() * 4);
            mCaptureBuffer.order(ByteOrder.nativeOrder());
            mCaptureBuffer.position(0);
            mCaptureState = CAPTURE_STATE.BUFFER_READY;
            glRenderer.requestRender();
        }
    }

    public void setConverterListener(IConverterListener listener) {
        this.mIConverterListener = listener;
    }

    /**
     * The GL surface size is fixed here from the current width and height.
     */
    private void createRender() {
        glRenderer = new InnerRender();
        // The surface is created with the output width and height.
        GLSurface surface = new GLSurface(width, height);
        glRenderer.addSurface(surface);
        glRenderer.startRender();

    }

    /**
     * Renderer-thread callbacks. Surface creation sets up the render at the output size, onUpdate
     * retries pending captures, onDrawFrame draws and reads pixels, and surface destruction
     * releases the render.
     */
    private class InnerRender extends GLRenderer {

        public InnerRender() {
        }


        @Override
        public void onSurfaceCreated(EGLContext context) {
            Log.d(TAG, "onSurfaceCreated ");
            if (mIShapeRender != null) {
                mIShapeRender.onSurfaceCreated();
                mIShapeRender.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onUpdate() {
            Log.d(TAG, "onUpdate");
            // A retry calls capture again. If frameAvailable is still false, the state just stays
            // PENDING; otherwise capture moves it to BUFFER_READY and requests another draw.
            if (mCaptureState == CAPTURE_STATE.PENDING) {
                // A crop passed to the RectF overload while still pending is kept and applied
                // on the retry.
                if (mPendingCrop != null) {
                    capture(mOutFilePath, mPendingCrop);
                } else {
                    capture(mOutFilePath);
                }
            }
        }

        @Override
        public void onDrawFrame(GLSurface surface) {
            Log.d(TAG, "onDrawFrame width= " + width + " height " + height);
            // The viewport covers the whole output. GL counts rows from the bottom, so the read
            // of the crop starts at height minus the rect's bottom. For example, with height 2160
            // and a crop of bottom 1620, the origin row is 540.
            GLES20.glViewport(0, 0, width, height);
            if (mIShapeRender != null) {
                // The identity matrix leaves the render's output untransformed.
                mIShapeRender.onDrawFrame(mTransform, 0);
                if (mCaptureState == CAPTURE_STATE.BUFFER_READY) {
                    // This reads the crop region of the drawn output, so the buffer size
                    // width*height*4 set in capture() has to match mCropRect at this point. If the
                    // crop changes between capture and draw, the read will not fit the buffer.
                    GLES20.glReadPixels(mCropRect.left, height - mCropRect.bottom, mCropRect.width(), mCropRect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
                    saveImage();
                    // The state is reset right after the worker thread starts, so each capture
                    // yields one read and one save.
                    mCaptureState = CAPTURE_STATE.IDLE;
                }

            }
        }

        @Override
        public void onSurfaceDestroy() {
            if (mIShapeRender != null) {
                mIShapeRender.release();
            }
        }
    }


    /**
     * The worker reports the bitmap first, then saves it. onComplete is outside the try, so it
     * fires even after onError. The bitmap is recycled at the end, so a listener that keeps it
     * past onCompleteBitmap must copy it.
     */
    private void saveImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = generateBitmap(mCaptureBuffer, mCropRect.width(), mCropRect.height(), true);

                if (mIConverterListener != null) {
                    mIConverterListener.onCompleteBitmap(bitmap);
                }
                try {
                    FileUtil.saveImage(bitmap, mOutFilePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mIConverterListener != null) {
                        mIConverterListener.onError(mOutFilePath, e.getMessage());
                    }
                }
                Log.d(TAG, "saveImage");
                if (mIConverterListener != null) {
                    mIConverterListener.onComplete(mOutFilePath);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * The buffer is rewound because glReadPixels leaves its position unchanged or advanced.
     * Mirroring scales y by -1 about the center because GL returns rows bottom-up while a Bitmap
     * stores them top-down.
     */
    private Bitmap generateBitmap(ByteBuffer buffer, int w, int h, boolean mirror) {
        buffer.position(0);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        if (mirror) {
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    false);
        }
        return bitmap;
    }

    /**
     * The whole bitmap is scaled to the full canvas size. It is recycled and nulled after posting,
     * so a later callback finds it null and does not draw again. If the lock or draw fails, the
     * surface is released.
     */
    private void drawBitmapToSurface() {
        Log.d(TAG,"drawBitmapToSurface ");
        if (mPhotoBitmap == null || mSurface == null) {
            return;
        }
        Log.d(TAG,"drawBitmapToSurface begin " + glRenderer.getName());
        Rect src = new Rect(0, 0, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight());
        try {
            Canvas mCanvas = mSurface.lockCanvas(null);
            Rect dst = new Rect(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
            mCanvas.drawBitmap(mPhotoBitmap, src, dst, null);
            mSurface.unlockCanvasAndPost(mCanvas);
            mPhotoBitmap.recycle();
            mPhotoBitmap = null;
            System.gc();
        } catch (Exception e) {
            mSurface.release();
            System.gc();
            e.printStackTrace();
        }

    }

}
