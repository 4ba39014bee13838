/*
 * Feeds a still image into the plane effect renderer. A Bitmap passed to setBitmap or
 * onBitmapSourceChanged is uploaded into the renderer's own 2D texture during the next draw, on
 * the GL thread; alternatively, setTexture supplies a texture that is used instead. The setters
 * only store the source and raise an atomic flag. superOnDrawFrame clears the flag, uploads if
 * needed and calls onNewFrame before the inherited drawing. When a special effect sits at index 0,
 * its surface and frame callbacks take the place of the renderer's own.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.util.GLUtil;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlaneEffectImageRender extends PlaneEffectRender implements
        IMediaPlayer.IOnBitmapSourceChangedListener {

    /**
     * Written by the setters and read then cleared in superOnDrawFrame; because it is atomic, a
     * set made on another thread is seen by the drawing thread.
     */
    private final AtomicBoolean isSourceChange = new AtomicBoolean(false);
    private Bitmap mBitmap;

    public PlaneEffectImageRender(Context context) {
        super(context);
    }

    @Override
    public void addSpecialEffect(SpecialEffectRenderer effect) {
        super.addSpecialEffect(effect);
    }

    @Override
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener l) {
        // Only the effect present at index 0 when this runs is wired up; with none, the listener
        // is not registered.
        final SpecialEffectRenderer effect = getSpecialEffect(0);
        if (effect != null) {
            effect.setOnVideoFrameAvailableListener(() -> {
                if (l != null) {
                    l.onFrameAvailable(effect.getSurfaceTexture());
                }
            });
        }
    }

    @Override
    public Surface getTextureSurface() {
        SpecialEffectRenderer effect = getSpecialEffect(0);
        if (effect != null) {
            return effect.getSurface();
        }
        return super.getTextureSurface();
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        // Only resizes the shapes; a null bitmap leaves the current image and flag unchanged.
        onBitmapSourceChanged(null, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        Matrix.setIdentityM(mSurfaceTextureMatrix, 0);
        // Flips texture t: element 5 at -1 and element 13 at 1 give t' = 1 - t, so t = 0 maps to
        // 1.
        mSurfaceTextureMatrix[5] = -1.0f;
        mSurfaceTextureMatrix[mSurfaceTextureMatrix.length - 3] = 1.0f;
    }

    @Override
    protected void superOnDrawFrame(GL10 gl) {
        if (isSourceChange.get()) {
            isSourceChange.set(false);
            if (mTextureId < 0 && mBitmap != null && !mBitmap.isRecycled()) {
                // Only the generated texture receives the image; a texture supplied to
                // setTexture is left untouched.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTextureId());
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            }
            // Runs even when nothing was uploaded, such as after setTexture or when the bitmap is
            // recycled.
            onNewFrame();
        }
        super.superOnDrawFrame(gl);
    }

    @Override
    public void onBitmapSourceChanged(Bitmap bitmap, int width, int height) {
        // Both shapes take the new content size before the projection is rebuilt from it.
        mConvergenceShape.contentSizeChanged(width, height);
        mShape.contentSizeChanged(width, height);
        mShape.updateProjection();
        if (bitmap != null) {
            mBitmap = bitmap;
            isSourceChange.set(true);
        }
    }

    private int mTextureType = -1;

    @Override
    protected int getTextureType() {
        // Defaults to GL_TEXTURE_2D because the generated texture is a 2D texture.
        return mTextureType < 0 ? GLES20.GL_TEXTURE_2D : mTextureType;
    }

    private int mTextureId = -1;

    @Override
    public int getTextureId() {
        return mTextureId < 0 ? super.getTextureId() : mTextureId;
    }

    /**
     * Creates a GL_TEXTURE_2D texture. Nearest minification without mipmaps and clamp-to-edge
     * wrapping keep it complete in GLES 2.0 even for bitmap sizes that are not powers of two.
     */
    @Override
    protected int genOESTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, IntBuffer.wrap(textures));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        GLUtil.checkGLError(" createTexture");
        return textures[0];
    }

    @Override
    public void destroy() {
        super.destroy();
        // Recycles only the bitmap held at this point, so a caller must not use it after destroy;
        // bitmaps replaced earlier are not recycled here.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        isSourceChange.set(true);
    }

    public void setTexture(int type, int id) {
        // A negative id returns to the generated texture; for example, setTexture(GL_TEXTURE_2D,
        // 5) makes getTextureId return 5 and skips bitmap uploads.
        mTextureId = id;
        mTextureType = type;
        // Triggers onNewFrame on the next draw. No bitmap is uploaded into the supplied texture.
        isSourceChange.set(true);
    }

}
