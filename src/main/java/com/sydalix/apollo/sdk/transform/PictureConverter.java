/*
 * Renders one still image through an ITransformRender on a GLRenderer and reads the result back as
 * a Bitmap and a saved file. The image, either loaded from a path or copied from a Bitmap, is
 * drawn with a Canvas into the renderer's input Surface once both exist; the renderer's onNewFrame
 * then sets frameAvailable and requests a render. A capture call made before any frame is parked
 * as PENDING and retried from onUpdate. Otherwise it allocates a read buffer and sets
 * BUFFER_READY, and the next onDrawFrame reads the crop region and hands it to a worker thread
 * that builds, reports, saves and recycles the bitmap. start must run first, because capture and
 * onNewFrame use the glRenderer it creates.
 */
package com.sydalix.apollo.sdk.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.sydalix.apollo.sdk.exception.InvalidArgumentException;
import com.sydalix.apollo.sdk.gles.GLRenderer;
import com.sydalix.apollo.sdk.gles.GLSurface;
import com.sydalix.apollo.sdk.util.FileUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PictureConverter {
    private final String TAG = "PictureConverter";
    private String mInFilePath = null;
    private String mOutFilePath = null;
    private ITransformRender mIShapeRender = null;

    private GLRenderer glRenderer = null;

    /**
     * Default output size in pixels; setOutPutSize replaces it.
     */
    private int width = 2160;
    private int height = 2160;

    /**
     * IDLE means no capture is wanted, PENDING means a capture came before any frame, and
     * BUFFER_READY means the next onDrawFrame reads pixels into mCaptureBuffer.
     */
    private enum CAPTURE_STATE {
        IDLE,
        PENDING,
        BUFFER_READY
    }

    private ByteBuffer mCaptureBuffer = null;
    private IConverterListener mIConverterListener = null;
    /**
     * Identity matrix passed as the coords argument on every renderer draw.
     */
    private float[] mTransform = new float[] {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    private Surface mSurface=null;
    private Bitmap mPhotoBitmap = null;

    private boolean frameAvailable=false;


    /**
     * Region read back from the output; setOutPutSize resets it to the full frame and the ratio
     * capture replaces it.
     */
    private Rect mCropRect=new Rect(0,0,width,height);
    /**
     * Volatile because capture writes it while the renderer callbacks onUpdate and onDrawFrame
     * read it.
     */
    private volatile CAPTURE_STATE mCaptureState=CAPTURE_STATE.IDLE;
    /**
     * Ratio rect kept for a parked capture; null makes the retry a full-frame capture.
     */
    private RectF mPendingRatioRect=null;

    public interface IConverterListener {
        void onComplete(String outFile);

        void onCompleteBitmap(Bitmap bitmap);

        void onError(String outFile, String error);
    }

    /**
     * drawBitmapToSurface returns early while either the bitmap or the input surface is null, so
     * the image callback or onInputSurfaceCreated, whichever comes last, performs the draw.
     */
    public PictureConverter(String filePath, ITransformRender render) {
        if (filePath == null || render == null) {
            throw new InvalidArgumentException("arguments can not be null");
        }
        mInFilePath = filePath;
        FileUtil.loadLocalImage(mInFilePath, new FileUtil.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(String path,Bitmap bitmap) {
                mPhotoBitmap=bitmap;
                if (mPhotoBitmap == null) {
                    Log.e(TAG, "The load image is null");
                } else {
                    Log.d(TAG,"mPhotoBitmap width  "+mPhotoBitmap.getWidth()+" height "+mPhotoBitmap.getHeight());
                }
                drawBitmapToSurface();


            }
        });
        mIShapeRender = render;
        setRenderListener();
    }

    public PictureConverter(Bitmap bitmap,ITransformRender render) {

        // Draws from a copy, so recycling it later leaves the caller's bitmap untouched.
        mPhotoBitmap= bitmap.copy(Bitmap.Config.ARGB_8888, false);

        mIShapeRender = render;

        setRenderListener();


    }

    private void setRenderListener(){

        if(mIShapeRender==null) {
            Log.e(TAG,"render is null!!");
            return;
        }
        mIShapeRender.setInputListener(new ITransformRender.InputListener() {
            @Override
            public void onInputSurfaceCreated(Surface surface) {
                       // If the bitmap is not ready yet, this draw does nothing and the image
                       // callback draws later.
                       mSurface=surface;
                        drawBitmapToSurface();
                }

                    @Override
                    public void onRenderPrepared() {


                    }

                    @Override
                    public void onNewFrame(long l) {
                        Log.d(TAG,"onNewFrame");
                        // Set before requesting a render, so that a PENDING capture retried in
                        // onUpdate passes the frameAvailable check.
                        frameAvailable=true;

                        glRenderer.requestRender();
                    }
                });
    }

    /**
     * createRender sizes the GL surface from these fields, so call this before start for the
     * surface to match.
     */
    public void setOutPutSize(int outWith, int outHeight) {
        Log.d(TAG,"setOutPutSize outWith "+outWith+" outHeight= "+outHeight);
        width = outWith;
        height = outHeight;
        if (mIShapeRender != null) {
            mIShapeRender.onSurfaceChanged(width, height);
        }
        mCropRect=new Rect(0,0,width,height);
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
     * The RGBA buffer needs 4 bytes per pixel, so the default 2160×2160 output takes 18,662,400
     * bytes.
     */
    public void capture(String outFilePath) {
        Log.d(TAG,"capture "+outFilePath+" thread name= "+glRenderer.getName());

        mOutFilePath=outFilePath;

        // No frame has been drawn yet, so the request is parked and onUpdate retries it.
        if(!frameAvailable) {
            mPendingRatioRect=null;
            mCaptureState=CAPTURE_STATE.PENDING;
            return;
        }


        mCaptureBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) mCaptureBuffer).position(0);

        mCaptureState=CAPTURE_STATE.BUFFER_READY;

        glRenderer.requestRender();
    }


    /**
     * ratioRect holds fractions of the output size: with 2160×2160 and (0.25, 0.25, 0.75, 0.75),
     * the target is 1080×1080, the crop is (540, 540, 1620, 1620) and the buffer is 1080*1080*4 =
     * 4,665,600 bytes.
     */
    public void capture(String outFilePath,RectF ratioRect) {

        mOutFilePath=outFilePath;

        if(!frameAvailable) {
            mPendingRatioRect=ratioRect;
            mCaptureState=CAPTURE_STATE.PENDING;
            return;
        }


        float ratioWidth=ratioRect.width();
        float ratioHeight=ratioRect.height();

        Size mTargetViewportSize=new Size((int)(width*ratioRect.width()),(int) (height*ratioRect.height()));


        // Right and bottom are built from left and top plus the truncated target size, so the crop
        // is exactly the target size and matches the buffer.
        mCropRect=new Rect((int)(width*ratioRect.left),(int)(height*ratioRect.top),(int)(width*ratioRect.left)+mTargetViewportSize.getWidth(),
                (int)(height*ratioRect.top)+mTargetViewportSize.getHeight());

        Log.d(TAG,"cropRect normalized = "+ratioRect+" width= "+width+" height= "+height);
        Log.d(TAG," mCropRect "+mCropRect+" mTargetViewportSize "+mTargetViewportSize+" ratioWidth= "+ratioWidth+" ratioHeight= "+ratioHeight);

        mCaptureBuffer = ByteBuffer.allocateDirect(mCropRect.width()*mCropRect.height() * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        ((Buffer) mCaptureBuffer).position(0);

        mCaptureState=CAPTURE_STATE.BUFFER_READY;

        glRenderer.requestRender();
    }


    public void setConverterListener(IConverterListener iConverterListener) {
        mIConverterListener = iConverterListener;
    }

    /**
     * Bridges the GLRenderer callbacks to the transform renderer and carries out pending captures.
     */
    private class InnerRender extends GLRenderer {
        public InnerRender() {
        }

        @Override
        public void onSurfaceCreated(EGLContext eglContext) {
            Log.d(TAG,"onSurfaceCreated ");
            if (mIShapeRender != null) {
                mIShapeRender.onSurfaceCreated();
                mIShapeRender.onSurfaceChanged(width, height);
            }

        }

        @Override
        public void onUpdate() {
            Log.d(TAG,"onUpdate");
            // If a frame has arrived by now, capture moves the state to BUFFER_READY so the
            // following draw reads pixels; otherwise it stays PENDING.
            if(mCaptureState==CAPTURE_STATE.PENDING) {
                if (mPendingRatioRect != null) {
                    capture(mOutFilePath, mPendingRatioRect);
                } else {
                    capture(mOutFilePath);
                }
            }
        }

        @Override
        public void onDrawFrame(GLSurface glSurface) {
            Log.d(TAG,"onDrawFrame width= "+width+" height "+height);
              // The viewport covers the whole output; GL's origin is bottom-left, so the read of
              // the top-based crop rect is flipped: y = height - bottom.
              GLES20.glViewport(0,0,width,height);

                if (mIShapeRender != null) {
                    mIShapeRender.onDrawFrame(mTransform, 0);
                    //capture when frame update
                    if (mCaptureState==CAPTURE_STATE.BUFFER_READY) {
                        // For a crop with bottom 700 in a 2160-high output, the read starts at y =
                        // 1460.
                        GLES20.glReadPixels(mCropRect.left, height-mCropRect.bottom, mCropRect.width(), mCropRect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
                        saveImage();
                        // Reset straight after the read, so later frames do not read or save
                        // again.
                        mCaptureState=CAPTURE_STATE.IDLE;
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
     * Also called by start, so each start builds a new renderer and GL surface sized from the
     * current width and height.
     */
    private void createRender() {

        glRenderer = new InnerRender();
        // The surface uses the output width and height given by setOutPutSize.
        GLSurface glSurface = new GLSurface(width, height);
        glRenderer.addSurface(glSurface);
        glRenderer.startRender();


    }

    /**
     * Runs off the render thread. onCompleteBitmap fires before the save, and onComplete fires
     * after the save attempt, whether or not onError was called.
     */
    private void saveImage() {


        new Thread(new Runnable() {
            @Override
            public void run() {
         // Uses the crop size, which has to match the byte count that the read wrote into
         // mCaptureBuffer.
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
                Log.d(TAG,"saveImage");
                if (mIConverterListener != null) {
                            mIConverterListener.onComplete(mOutFilePath);
                        }





                // The bitmap is recycled after every listener call returns, so a listener that
                // keeps the bitmap from onCompleteBitmap must copy it.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
        }).start();


    }

    /**
     * Copies the RGBA bytes into an ARGB_8888 bitmap; the buffer has to hold width*height*4 bytes,
     * and its position is reset so the copy starts at the first pixel.
     */
    private Bitmap generateBitmap(ByteBuffer buffer, int width, int height, boolean reverse) {
        ((Buffer) buffer).position(0);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        if (reverse) {
            // GL rows start at the bottom, so flip vertically
            Matrix matrix = new Matrix();
            matrix.postScale(1f, -1f, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        }
        return bmp;
    }

    /**
     * Scales the whole image to fill the surface's canvas. The bitmap is then recycled and nulled,
     * so the image is drawn only once and later calls return at the null check.
     */
    private void drawBitmapToSurface() {
        Log.d(TAG,"drawBitmapToSurface ");
        if (mPhotoBitmap == null) return;

        if(mSurface==null) {
            return;
        }




            Log.d(TAG,"drawBitmapToSurface begin "+glRenderer.getName());
            Rect src = new Rect(0, 0, mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight());

        try {

            Canvas canvas = mSurface.lockCanvas(null);
            Rect dst = new Rect(0,0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(mPhotoBitmap, src, dst, null);
            mSurface.unlockCanvasAndPost(canvas);

            mPhotoBitmap.recycle();
            mPhotoBitmap=null;

                System.gc();
            } catch (Exception e) {
                // On any failure the input surface is released.
                mSurface.release();
                System.gc();

                e.printStackTrace();
            }
    }

    }
