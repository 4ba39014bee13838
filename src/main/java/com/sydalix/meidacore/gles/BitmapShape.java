/*
 * Draws a Bitmap as a textured plane through AbstractPlaneShape. drawFrame uploads into one
 * GL_TEXTURE_2D texture, creating it on the first upload and updating it in place afterwards, then
 * draws with a fixed texture matrix that flips rows. A change of bitmap size also calls
 * contentSizeChanged and updateProjection. release deletes the texture and forgets the bitmap, so
 * the next drawFrame creates a new texture.
 */
package com.sydalix.meidacore.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sydalix.meidacore.util.GLUtil;

/**
 * Plane shape drawing a Bitmap; the bitmap is uploaded to a texture when it changes.
 */
public class BitmapShape extends AbstractPlaneShape {
    private int mTextureId = -1;
    private Bitmap mUploaded;
    private final float[] mTexMatrix = new float[16];

    public BitmapShape() {
        super(GLES20.GL_TEXTURE_2D);
        // Bitmap rows run top-down and GL texture rows bottom-up, so t becomes 1 - t.
        Matrix.setIdentityM(mTexMatrix, 0);
        mTexMatrix[5] = -1f;
        mTexMatrix[13] = 1f;
    }

    public void drawFrame(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The bitmap is compared by identity, so new pixels drawn into the same Bitmap object are
        // not uploaded again.
        if (bitmap != mUploaded) {
            if (mTextureId < 0) {
                mTextureId = GLUtil.loadTexture(null, bitmap);
            } else {
                GLUtil.updateTexture(mTextureId, bitmap);
            }
            mUploaded = bitmap;
            if (bitmap.getWidth() != getContentWidth() || bitmap.getHeight() != getContentHeight()) {
                contentSizeChanged(bitmap.getWidth(), bitmap.getHeight());
                updateProjection();
            }
        }
        drawTexture(mTextureId, mTexMatrix);
    }

    @Override
    public void release() {
        if (mTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
        mUploaded = null;
        super.release();
    }
}
