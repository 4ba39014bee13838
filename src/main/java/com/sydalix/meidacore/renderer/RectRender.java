/*
 * Minimal renderer that clears the screen and draws one texture on a flat rectangle; most
 * interface callbacks do nothing. onSurfaceCreated must run before onSurfaceChanged or release,
 * which use the shape without a null check.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

public class RectRender implements ITransformRender {

    RectShape mRectShape = null;
    /**
     * Stays -1 until setTexture is called, so frames drawn before that pass -1 to the shape.
     */
    int mTextureId = -1;

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    public void updateTextureImages() {

    }

    @Override
    public void updateSurfaceTexture() {

    }

    @Override
    public void onFrameAvailable() {

    }

    @Override
    public void onSurfaceCreated() {
        mRectShape = new RectShape();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

        mRectShape.onSurfaceChange(width, height);
        // The video resolution is set to the surface size, so the texture is fitted to the full
        // view.
        mRectShape.setVideoResolution(width, height);

    }

    @Override
    public void setPosture(Posture posture) {

    }

    @Override
    public void setSurfaceMatrix(float[] matrix) {

    }

    @Override
    public void setFrameBlend(float blend, boolean enable) {

    }

    @Override
    public void setPoints(List<TimePoint> points) {

    }

    @Override
    public void setInputListener(InputListener listener) {

    }

    @Override
    public void onDrawFrame(float[] surfaceMatrix, long timestamp) {
        // Clears to white with zero alpha before each draw.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mRectShape != null) {
            mRectShape.draw(mTextureId);
        }
    }

    @Override
    public void release() {
        mRectShape.release();
    }

    @Override
    public void setTexture(int textureIdx, int textureId) {
        mTextureId = textureId;
    }

    @Override
    public void setRenderConfig(RenderConfig config) {

    }

    @Override
    public RenderConfig getRenderConfig() {
        return null;
    }


}
