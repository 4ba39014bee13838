/*
 * Renders one bitmap through an ITransformRender into an off-screen EGL surface and reads the
 * result back as a new Bitmap. The constructor makes the source and output a square whose side is
 * the bitmap's longer edge. It also registers a listener that uploads the bitmap as a GL texture
 * when the renderer reports its input surface. tansformBitmap then builds a fresh EGL context,
 * drives the renderer through its surface and draw callbacks, and reads the framebuffer with
 * glReadPixels. Afterwards it tears down the renderer, texture, surface and context, so each call
 * rebuilds them.
 */
package com.sydalix.meidacore.converter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.view.Surface;

import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.OffScreenSurface;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.util.GLUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 功能描述：用于在OpenGL下从texture转换到Frame Buffer中，并读出为Bitmap
 */

public class PictureConverterThread {
    private final String TAG = "PictureConverterThread";

    private int mSourceWidth = 640;             //原始输入图片宽
    private int mSourceHeight = 320;             //原始输入图片高
    private int mOutputWidth;            //导出图片宽
    private int mOutputHeight;            //导出图片高

    private EglCore mEglCore;

    private OffScreenSurface mOffScreenSurface;
    private ITransformRender mIShapeRender = null;
    private CallBack mCallBack;

    private Bitmap mInputBitmap;

    //渲染用的矩阵
    private float[] mTransform = new float[]{
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f
    };
    private ByteBuffer mCaptureBuffer = null;
    private int mTextureId = 0;

    public interface CallBack {
        void onComplete(Bitmap bitmap);
    }

    //构造函数
    public PictureConverterThread(Bitmap inputBitmap, ITransformRender renderer) {
        this(inputBitmap, renderer, null);
    }

    public PictureConverterThread(Bitmap inputBitmap, ITransformRender renderer, CallBack callback) {
        this.mInputBitmap = inputBitmap;
        this.mCallBack = callback;
        // Takes the longer edge, so an 800x600 bitmap gives 800 and an 800x800 output unless
        // setOutputSize changes it later.
        int size = inputBitmap.getWidth() > inputBitmap.getHeight() ? inputBitmap.getWidth() : inputBitmap.getHeight();
        mSourceHeight = size;
        mSourceWidth = size;
        mOutputWidth = size;
        mOutputHeight = size;
        mIShapeRender = renderer;
        mIShapeRender.setInputListener(new ITransformRender.InputListener() {

            @Override
            public void onRenderPrepared() {

            }

            @Override
            public void onInputSurfaceCreated(Surface surface) {
                // Uploads the input bitmap as a GL_TEXTURE_2D texture and hands its id to the
                // renderer as the draw source; mTextureId is set here and reset to 0 after each
                // transform.
                mTextureId = GLUtil.loadTexture(null, mInputBitmap);
                mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            }

            @Override
            public void onNewFrame(long pts) {

            }
        });
    }

    /**
     * Overrides the square default from the constructor and takes effect on the next
     * tansformBitmap call, which sizes the capture buffer, surface, viewport and readback from
     * these values.
     */
    public void setOutputSize(int width, int height) {
        this.mOutputWidth = width;
        this.mOutputHeight = height;
    }

    /**
     * Runs the whole render-and-read cycle synchronously and returns the captured bitmap; with
     * wait set it adds three redraws spaced 200 ms apart, about 600 ms extra, before the read.
     */
    public Bitmap tansformBitmap(boolean wait) {
        initCaptureBuffer(mOutputWidth, mOutputHeight);

        mEglCore = new EglCore();
        // The EGL surface matches the output size, as do viewport and readback.
        mOffScreenSurface = new OffScreenSurface(mEglCore, mOutputWidth, mOutputHeight);
        // The context must be current before any GLES20 call below, including the renderer's setup
        // and the readback.
        mOffScreenSurface.makeCurrent();
        mIShapeRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // Renderer order: created, sized to the output, told a frame is ready, then drawn with the
        // identity transform.
        mIShapeRender.onSurfaceCreated();
        mIShapeRender.onSurfaceChanged(mOutputWidth, mOutputHeight);
        mIShapeRender.onFrameAvailable();
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        mIShapeRender.onDrawFrame(mTransform, 0);
        if (wait) {
            for (int i = 0; i < 3; i++) {
                try {
                    // An interrupt is only logged; the loop continues and still draws.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //call tick
                mIShapeRender.onFrameAvailable();
                mIShapeRender.onDrawFrame(mTransform, 0);
            }
        }
        mOffScreenSurface.swapBuffers();

        Bitmap result = readPixelsToBitmap(0, 0, mOutputWidth, mOutputHeight);

        // Everything built for this call is released after the read, so the next call creates it
        // again.
        mIShapeRender.release();
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        mTextureId = 0;
        mOffScreenSurface.releaseEglSurface();
        mEglCore.release();

        return result;

    }

    private void initCaptureBuffer(int width, int height) {
        // Four bytes per RGBA pixel, e.g. 640x640 needs 1,638,400 bytes; glReadPixels writes into
        // this direct buffer.
        mCaptureBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mCaptureBuffer.order(ByteOrder.nativeOrder());
        mCaptureBuffer.position(0);
    }

    private Bitmap readPixelsToBitmap(int x, int y, int width, int height) {
        // GL rows come bottom-up, so the bitmap copied from this buffer is upside down until the
        // flip below.
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, mCaptureBuffer);
        // Rewinds so copyPixelsFromBuffer starts at the first byte.
        mCaptureBuffer.position(0);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(mCaptureBuffer);

        //翻转bitmap
        Matrix matrix = new Matrix();
        // Mirrors vertically about the centre, e.g. around y = 320 for height 640.
        matrix.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
        Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        // The intermediate bitmap is recycled; only the flipped copy is returned.
        bmp.recycle();
        return resultBmp;

    }
}
