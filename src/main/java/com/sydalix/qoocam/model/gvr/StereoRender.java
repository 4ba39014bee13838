/*
 * A Google VR renderer that sets up GL state and clears the buffers each frame. For each eye it
 * then sets that eye's viewport and perspective and asks an IRenderListener to draw. The listener,
 * if set, also gets surface creation, resize and shutdown calls as GvrView issues them. With no
 * listener, the class only clears the screen.
 */
package com.sydalix.qoocam.model.gvr;

import android.opengl.GLES20;
import android.util.Log;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public class StereoRender implements GvrView.Renderer {
    private final String TAG = "StereoRender";
    private float[] projectMatrix;
    private final float zNear = 0.01f;
    private final float zFar = 100.0f;
    private int mVideoShapeTextureId = 0;
    private static final float DEFAULT_MONO_H_ANGLE = 128;
    private float mMonoHorizontalAngle = DEFAULT_MONO_H_ANGLE;
    private IRenderListener mIRenderListener = null;


    /**
     * Clears color and depth once per frame, then draws eye index 0 and, when a second eye is
     * supplied, eye index 1, each into its own viewport. The projection matrix is passed as both
     * the perspective and the camera argument.
     */
    @Override
    public void onDrawFrame(HeadTransform headTransform, Eye eye, Eye eye1) {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        projectMatrix = eye.getPerspective(zNear, zFar);
        GLES20.glViewport(eye.getViewport().x, eye.getViewport().y, eye.getViewport().width, eye.getViewport().height);
        if (mIRenderListener != null) {
            mIRenderListener.onDrawEye(0, headTransform.getHeadView(), eye.getEyeView(), projectMatrix, projectMatrix);
        }

        if (eye1 != null) {
            projectMatrix = eye1.getPerspective(zNear, zFar);
            GLES20.glViewport(eye1.getViewport().x, eye1.getViewport().y, eye1.getViewport().width, eye1.getViewport().height);
            if (mIRenderListener != null) {
                mIRenderListener.onDrawEye(1, headTransform.getHeadView(), eye1.getEyeView(), projectMatrix, projectMatrix);
            }
        }

        GLES20.glFlush();
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        GLES20.glFlush();
    }

    @Override
    public void onRendererShutdown() {
        Log.i(TAG, "onRendererShutdown");
        if (mIRenderListener != null) {
            mIRenderListener.onRenderDestroy();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "onSurfaceChanged width " + width + " height " + height);
        if (mIRenderListener != null) {
            mIRenderListener.onSurfaceChange(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        Log.i(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source color is added unscaled and the destination is scaled by one minus source alpha,
        // the usual blend for premultiplied-alpha colors.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        if (mIRenderListener != null) {
            mIRenderListener.onSurfaceCreate(mVideoShapeTextureId);
        }
    }

    public void setIRenderListener(IRenderListener iRenderListener) {
        mIRenderListener = iRenderListener;
    }


    /**
     * Scales the stored horizontal angle inversely: a scale of 2 gives 128 / 2 = 64. Values of 0.8
     * or less are ignored, which also keeps the divisor above zero.
     */
    public void setFovScale(float scale) {
        if (scale > 0.8f) {
            mMonoHorizontalAngle = DEFAULT_MONO_H_ANGLE / scale;
            Log.d(TAG, "scale " + " mMonoHorizontalAngle = " + mMonoHorizontalAngle);
        }
    }
}
