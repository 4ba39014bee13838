/*
 * Copies frames of the StitchRenderer's offscreen texture onto an output Surface from a dedicated
 * GL thread. init registers a listener that records the texture id and, on every video frame,
 * posts a draw to that thread. start builds the thread, an EglCore from the context given to init,
 * a window surface and a RectRender bound to the texture. stop posts teardown to the same thread.
 * The required order is init, then start once a texture id has arrived, then stop. The object's
 * monitor guards the fields shared between the listener's thread and the GL thread.
 */
package com.sydalix.qoocam.model.panoramiccall;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.gles.EglCore;
import com.sydalix.meidacore.gles.WindowSurface;
import com.sydalix.meidacore.renderer.RectRender;
import com.sydalix.meidacore.renderer.StitchRenderer;

import org.webrtc.EglBase;

public class PanoramicCallCore {

    /**
     * Context passed to EglCore on the GL thread; start refuses to run while it is still null.
     */
    private EGLContext mEGLContext;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Surface mSurface;
    private RectRender mRectRender;
    private EglCore mEglCore;
    private WindowSurface mOffScreenSurface;
    /**
     * Set true only as the last step of the setup task on the GL thread, so frames that arrive
     * while setup is running are dropped.
     */
    private boolean mWorking;
    /**
     * Stays -1 until the StitchRenderer reports its texture; start rejects any negative value.
     */
    private int mTextureId = -1;

    public void init(StitchRenderer stitchRenderer, EGLContext context) {
        mEGLContext = context;
        stitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {

            @Override
            public void onFBOTextureAvailable(int textureId) {
                mTextureId = textureId;
            }

            @Override
            public void onVideoFrameAvailable() {
                // The first check happens on the listener's thread; the posted task checks again
                // because stop may have released the renderer between the post and its run.
                synchronized (PanoramicCallCore.this) {
                    if (mWorking && mHandler != null && mRectRender != null && mOffScreenSurface != null) {
                        mHandler.post(() -> {
                            if (!mWorking || mRectRender == null || mOffScreenSurface == null) {
                                return;
                            }
                            // Draw and swap happen while holding WebRTC's EglBase lock, so they
                            // never overlap with other EGL work that takes the same lock.
                            synchronized (EglBase.lock){
                                mRectRender.onDrawFrame(null, 0);
                                // Stamps the output frame with the source SurfaceTexture's
                                // timestamp, so the consumer of the Surface sees the original
                                // frame time.
                                mOffScreenSurface.setPresentationTime(stitchRenderer.getSurfaceTexture().getTimestamp());
                                mOffScreenSurface.swapBuffers();
                            }
                        });
                    }
                }
            }
        });
    }

    public void start(Surface surface) {
        if (mEGLContext == null) {
            LogU.e("PanoramicCallCore not init correctly!!!");
            return;
        }
        if (mWorking) {
            LogU.e("PanoramicCallCore is working!!!");
            return;
        }
        if (mTextureId < 0) {
            LogU.e("TextureId is -1!!!");
            return;
        }
        // The millisecond suffix gives each start its own thread name.
        mHandlerThread = new HandlerThread("PanoramicCall" + System.currentTimeMillis());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mSurface = surface;
        mHandler.post(() -> {
            synchronized (PanoramicCallCore.this){
                // Setup runs on the handler thread, so the new context is current on the same
                // thread that later runs every draw and the teardown.
                mEglCore = new EglCore(mEGLContext, 1);
                mOffScreenSurface = new WindowSurface(mEglCore, mSurface, true);
                mOffScreenSurface.makeCurrent();
                mRectRender = new RectRender();
                mRectRender.setTexture(GLES20.GL_TEXTURE_2D, mTextureId);
                mRectRender.onSurfaceCreated();
                // The viewport is fixed at 3840x1920, a 2:1 frame, whatever size the output
                // Surface has.
                mRectRender.onSurfaceChanged(3840, 1920);
                mWorking = true;
            }
        });

    }

    public void start(SurfaceTexture surfaceTexture) {
        start(new Surface(surfaceTexture));
    }

    public void stop() {
        if (!mWorking) {
            LogU.e("PanoramicCall is stopped!!!");
            return;
        }
        // Release happens on the GL thread, where the context is current; the thread quits after
        // this task and the handler is cleared, so any later post must come after a new start.
        mHandler.post(() -> {
            synchronized (PanoramicCallCore.this) {
                mWorking = false;
                if (mRectRender != null) {
                    mRectRender.release();
                    mRectRender = null;
                }
                if (mOffScreenSurface != null) {
                    mOffScreenSurface.release();
                    mOffScreenSurface = null;
                }
                if (mEglCore != null) {
                    mEglCore.release();
                    mEglCore = null;
                }
                mHandlerThread.quit();
                mHandlerThread = null;
                mHandler = null;
            }
        });
    }

}
