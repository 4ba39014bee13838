/*
 * Draws the most recent Bitmap delivered by the media player callback onto the plane shape each
 * frame.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.gles.BitmapShape;
import com.sydalix.meidacore.util.GLUtil;

import javax.microedition.khronos.opengles.GL10;

public class BitmapRender extends AbstractPlaneShapeRender<BitmapShape> implements IMediaPlayer.IOnBitmapSourceChangedListener {
    private Bitmap mBitmap;

    public BitmapRender() {
        super(new BitmapShape());
    }

    @Override
    protected void onDraw(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLUtil.checkGLError(" glClear");
        //绘制图片
        mShape.drawFrame(mBitmap);
    }

    @Override
    protected void onDrawSourceBitmap() {
        // fitXY is forced on only while drawing the capture, so the bitmap fills the content-sized
        // framebuffer, and is then restored for on-screen drawing.
        boolean fitXY = mShape.isFitXY();
        mShape.setFitXY(true);
        mShape.drawFrame(mBitmap);
        mShape.setFitXY(fitXY);
    }

    @Override
    public void onBitmapSourceChanged(Bitmap bitmap, int type, int what) {
        // Only the reference is kept; type and what are ignored, and the bitmap is drawn on the
        // next frame.
        mBitmap = bitmap;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Recycles the last delivered bitmap, so the caller must not use it after destroy.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
