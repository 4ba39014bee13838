/*
 * Owns an external (OES) texture with a SurfaceTexture and a KdSurface over it, all created in
 * onSurfaceCreated and handed to the TextureSurfaceListener. The SurfaceTexture's frame callback
 * runs on the producer's thread: it sets a flag, notifies the hooks and asks the GLSurfaceView to
 * render. onDrawFrame then runs on the GL thread: it clears the flag, latches the frame with its
 * transform and timestamp, and calls updateTexImageCompleted and onNewFrame. destroy releases the
 * surface, the SurfaceTexture and the texture, and must run on the GL thread.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.view.KdSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the GL renderers. On surface creation it makes an external (OES) texture with a
 * SurfaceTexture and a KdSurface over it that decoders and players draw into; each new frame is
 * latched on the next onDrawFrame, which then calls updateTexImageCompleted and onNewFrame for
 * the subclass to draw. It also runs without a GLSurfaceView, on a thread with a current EGL
 * context (GL10 and EGLConfig may be null then).
 */
public abstract class Renderer implements GLSurfaceView.Renderer {
    private static final String TAG = "Renderer";
    /**
     * Fallback used when GL reports no positive GL_MAX_TEXTURE_SIZE, and before onSurfaceCreated
     * has read it.
     */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 4096;

    protected final float[] mSurfaceTextureMatrix = new float[16];
    /**
     * Volatile because it is written on the GL thread and may be read from other threads.
     */
    protected volatile long mSurfaceTextureTimeStamp = 0;
    protected TextureSurfaceListener mSurfaceListener;
    protected QooCamStitcher mQooCamStitcher;

    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mTextureSurface;
    private GLSurfaceView mSurfaceView;
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener;
    private IFrameRenderListener mFrameRenderListener;
    /**
     * Set on the producer's thread by the frame callback and cleared on the GL thread in
     * onDrawFrame.
     */
    private volatile boolean mFrameAvailable = false;
    private int mMaxTextureSize = 0;
    private int mVideoWidth;
    private int mVideoHeight;

    public Renderer() {
        Matrix.setIdentityM(mSurfaceTextureMatrix, 0);
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void setTextureSurfaceListener(TextureSurfaceListener listener) {
        mSurfaceListener = listener;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        mOnFrameAvailableListener = listener;
    }

    public void setFrameRenderListener(IFrameRenderListener listener) {
        mFrameRenderListener = listener;
    }

    public void setQooCamStitcherPtr(QooCamStitcher qooCamStitcher) {
        mQooCamStitcher = qooCamStitcher;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] max = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0);
        // Needs a current GL context, so this method runs on the GL thread.
        mMaxTextureSize = max[0] > 0 ? max[0] : DEFAULT_MAX_TEXTURE_SIZE;
        mTextureId = genOESTexture();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // The flag is set before the hooks and requestRender run, so the draw they trigger finds
        // it set.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mFrameAvailable = true;
                Renderer.this.onFrameAvailable();
                if (mOnFrameAvailableListener != null) {
                    mOnFrameAvailableListener.onFrameAvailable(surfaceTexture);
                }
                if (mSurfaceView != null) {
                    mSurfaceView.requestRender();
                }
            }
        });
        // Producers draw into this Surface, and each queued frame fires the listener above.
        mTextureSurface = new KdSurface(mSurfaceTexture);
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceCreated(mTextureSurface);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Latches a frame that arrived since the last call, then lets the subclass draw it.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (mFrameAvailable && mSurfaceTexture != null) {
            // Cleared before latching, so a frame queued during updateTexImage sets the flag again
            // and is taken on the next pass. Several frames queued between passes are latched as
            // one, since updateTexImage takes the newest image.
            mFrameAvailable = false;
            updateSurfaceTexture();
            updateTexImageCompleted();
            onNewFrame();
        }
    }

    /**
     * Takes the newest image of the SurfaceTexture into the texture, with its transform and
     * timestamp (nanoseconds).
     */
    public void updateSurfaceTexture() {
        if (mSurfaceTexture == null) {
            return;
        }
        mSurfaceTexture.updateTexImage();
        // Shaders must multiply texture coordinates by this matrix, which can flip or crop from
        // frame to frame.
        mSurfaceTexture.getTransformMatrix(mSurfaceTextureMatrix);
        // In nanoseconds, from the producer; it stays 0 until the first latch.
        mSurfaceTextureTimeStamp = mSurfaceTexture.getTimestamp();
    }

    /**
     * A frame was queued to the SurfaceTexture; called on the producer's thread.
     */
    protected void onFrameAvailable() {
    }

    /**
     * The texture holds a new frame; called on the GL thread.
     */
    protected void onNewFrame() {
    }

    /**
     * updateTexImage has run for the new frame.
     */
    protected void updateTexImageCompleted() {
        if (mFrameRenderListener != null) {
            mFrameRenderListener.onUpdateTexImageCompleted();
        }
    }

    /**
     * Only stores the size. getContentWidth and getContentHeight return it, and both are 0 until
     * this is first called.
     */
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public int getContentWidth() {
        return mVideoWidth;
    }

    public int getContentHeight() {
        return mVideoHeight;
    }

    /**
     * External textures accept only linear or nearest filtering and clamp-to-edge wrapping, hence
     * these settings. A current context is required.
     */
    protected int genOESTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public int getTextureId() {
        return mTextureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public Surface getTextureSurface() {
        return mTextureSurface;
    }

    public long getSurfaceTextureTimeStame() {
        return mSurfaceTextureTimeStamp;
    }

    /**
     * GL_MAX_TEXTURE_SIZE of the context, read on surface creation.
     */
    public int getMaxTextureWidth() {
        // Same fallback as in onSurfaceCreated, for calls made before it ran.
        return mMaxTextureSize > 0 ? mMaxTextureSize : DEFAULT_MAX_TEXTURE_SIZE;
    }

    /**
     * Logs a call made before the native part was created.
     */
    protected void checkInitialized(long nativePtr) {
        // Only logs; the call goes on with the zero pointer.
        if (nativePtr == 0) {
            Log.e(TAG, getClass().getSimpleName() + " used before initialization");
        }
    }

    public void destroy() {
        // Objects are released in reverse order of creation. The frame listener is removed first,
        // so no callback arrives for a released SurfaceTexture. The texture is deleted last, on
        // the GL thread.
        if (mTextureSurface != null) {
            mTextureSurface.release();
            mTextureSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureId >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = -1;
        }
    }

    public interface TextureSurfaceListener {
        /**
         * The surface decoders and players draw into.
         */
        void onSurfaceCreated(Surface surface);

        /**
         * The renderer is ready on the GL thread.
         */
        void onInitialize();
    }

    public interface CaptureListener {
        void onComplete(String path);

        void onError(String path, String message);
    }

    /**
     * updateTexImageCompleted calls onUpdateTexImageCompleted after each latch.
     */
    public interface IFrameRenderListener {
        void onFrameRenderFinish();

        void onUpdateTexImageCompleted();
    }
}
