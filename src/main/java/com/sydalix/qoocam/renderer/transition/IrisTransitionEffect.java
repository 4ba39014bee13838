/*
 * Draws the current frame in full, then writes a circular mask into the stencil buffer and draws
 * the next frame only where the mask was set. The CircleShape created by init holds the mask
 * geometry, so init must run before onSurfaceChanged or drawFrame. onSurfaceChanged hands the
 * shape the width-to-height ratio. The direction setting is ignored.
 */
package com.sydalix.qoocam.renderer.transition;

import android.opengl.GLES20;

import com.sydalix.apollo.sdk.gles.CircleShape;
import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.qoocam.module.util.LogU;

/**
 * Reveals the next frame inside a circle whose scale grows from 0 at progress 0 to 1 at progress
 * 1.
 */
public class IrisTransitionEffect implements ITransitionEffect {
    CircleShape mCircleShape = null;

    private float resRatio = 1;

    @Override
    public void init() {
        mCircleShape = new CircleShape();
    }

    @Override
    public boolean hasInited() {
        return mCircleShape != null;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The 1f factor forces float division: 1920 by 1080 gives about 1.78, where integer
        // division would give 1.
        resRatio = 1f * width / height;
        mCircleShape.setResRatio(resRatio);
    }

    @Override
    public void setEffectDirection(EFFECT_DIRECTION direction) {

    }

    @Override
    public void drawFrame(ITransformRender currentFrameIRender, ITransformRender nextFrameIRender, float progress) {
        LogU.d(" drawFrame progress " + progress);
        float[] mTransformMatrix = new float[16];
        currentFrameIRender.getSurfaceTexture().getTransformMatrix(mTransformMatrix);
        // 绘制前一帧
        currentFrameIRender.onDrawFrame(mTransformMatrix, currentFrameIRender.getSurfaceTexture().getTimestamp());

        //开启模版测试
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        //清空模版缓存
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
        //配置模版测试总是通过，通过时将模版值替换为1
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 1);
        // Together with the GL_ALWAYS function, REPLACE on depth pass writes 1 into the stencil
        // wherever the circle covers a pixel.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
        // An all-ones write mask lets the circle's stencil writes land.
        GLES20.glStencilMask(0xFF);
        //绘制圆形遮罩，被绘制像素的模版值设为1
        mCircleShape.setScale(progress);
        mCircleShape.draw();

        //配置模版测试为只有模版值为1才通过测试
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        // KEEP on every outcome leaves the mask unchanged while the next frame is drawn through
        // it.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        //开启深度检测
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);

        float[] mTransformMatrixNext = new float[16];
        nextFrameIRender.getSurfaceTexture().getTransformMatrix(mTransformMatrixNext);
        nextFrameIRender.onDrawFrame(mTransformMatrixNext, currentFrameIRender.getSurfaceTexture().getTimestamp());

        // Turning the stencil test off stops the circle from clipping whatever is drawn
        // afterwards.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

    }
}
