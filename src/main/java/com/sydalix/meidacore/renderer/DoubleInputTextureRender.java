/*
 * Extends MonoRender with a second external OES texture fed by its own SurfaceTexture, and holds
 * back the parent's new-frame signal until both inputs have delivered. Input 1 marks itself
 * through onNewFrame, while input 2 marks itself through its frame-available listener, which also
 * calls MonoRender's onFrameAvailable directly. Each onDrawFrame latches pending textures through
 * updateTextureImages, then draws into the default framebuffer and reports that rendering has
 * finished.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.view.KdSurface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DoubleInputTextureRender extends MonoRender {
    private SurfaceTexture mSurfaceTexture2 = null;
    /**
     * Set by the second SurfaceTexture's listener and cleared once its image has been latched.
     */
    boolean mOESTexture2Available = false;
    boolean mUpdateSurfaceTextureSignal = false;
    /**
     * Per-input update flags: both must be true before MonoRender.onNewFrame is called, and both
     * reset afterwards.
     */
    boolean mTexture1Updated = false;
    boolean mTexture2Updated = false;
    long FRAME_DURATION = 33000000L;
    int texture2AvailableCounter = 0;
    int texture1AvailableCounter = 0;
    int texture2Counter = 0;

    public DoubleInputTextureRender(Context context, int sourceWidth,int sourceHeight) {
        super(context,sourceWidth,sourceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The second texture and its SurfaceTexture are created before the parent's setup, and a
        // SurfaceTexture left from an earlier surface is released first.
        mOESTexture2Id = genOESTexture();
        if (mSurfaceTexture2 != null) {
            mSurfaceTexture2.release();
        }
        mSurfaceTexture2 = new SurfaceTexture(mOESTexture2Id);
        // The buffer size is fixed at 4320x2160, independent of the source size given to the
        // constructor.
        mSurfaceTexture2.setDefaultBufferSize(4320,2160);
        mSurfaceTexture2.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                texture2AvailableCounter++;
                LogU.d("onNewFrame onFrameAvailable mSurfaceTexture2 " + texture2AvailableCounter);
                mOESTexture2Available = true;
                // Calls MonoRender's onFrameAvailable, bypassing this class's override, which only
                // counts and logs input 1.
                DoubleInputTextureRender.super.onFrameAvailable();
            }
        });
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onNewFrame() {
        // Input 1's new frame is only recorded here; the parent is told later in
        // updateTextureImages.
        mTexture1Updated = true;

    }

    @Override
    protected void onFrameAvailable(){
        texture1AvailableCounter++;
        LogU.d("onNewFrame onFrameAvailable mSurfaceTexture1 " + texture1AvailableCounter);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        updateTextureImages();
        // Draws straight into the default framebuffer 0, cleared to transparent black.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        updateViewPort();
        renderFrame();

        notifyRenderFinish();
    }



    public void updateTextureImages() {
        // Latching is done under this object's lock, and updateTexImage must run on the thread
        // that holds the GL context.
        synchronized (this){
            if (mOESTexture2Available && mSurfaceTexture2 != null) {
                mSurfaceTexture2.updateTexImage();
                texture2Counter++;
                mOESTexture2Available = false;
                mTexture2Updated = true;
                LogU.d("xyz test textures sync 2 counter: " + texture2Counter++ + " timestamp " + mSurfaceTexture2.getTimestamp());
            }
        }

        updateTexture1();

        // a new frame is only signalled once both input textures have been updated
        if (mTexture1Updated && mTexture2Updated){
            // For example, if input 1 arrives in frame n while input 2 has not, the flags are true
            // and false and nothing is signalled. When input 2 is latched in frame n+1, both are
            // true, onNewFrame fires once and both flags clear.
            super.onNewFrame();
            mTexture1Updated = false;
            mTexture2Updated = false;
        }

    }

    public Surface getSurface2() {
        // Returns null before onSurfaceCreated; otherwise each call wraps mSurfaceTexture2 in a
        // new KdSurface.
        return mSurfaceTexture2 == null ? null : new KdSurface(mSurfaceTexture2);
    }
}
