/*
 * Draws one externally supplied texture through a RectShape over the whole viewport, ignoring
 * posture, config, frames and listeners; getRenderConfig and getSurfaceTexture return null.
 * onSurfaceCreated must come before onSurfaceChanged and release, because both use the shape
 * without a null check.
 */
package com.sydalix.meidacore.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Size;

import com.sydalix.meidacore.gles.RectShape;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

public class HalfRectRender implements ITransformRender {
    RectShape mRectShape = null;
    /**
     * Stays -1 until setTexture is called, and the texture type passed there is ignored.
     */
    int mTextureId = -1;
    /**
     * Stays 1920x1920 until the first onSurfaceChanged reports the real size.
     */
    Size viewport = new Size(1920, 1920);

    @Override
    public void onSurfaceCreated() {
        mRectShape = new RectShape();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mRectShape.onSurfaceChange(width, height);
        // The crop values are reapplied after every size change, once the shape has taken the new
        // size.
        mRectShape.setCropGeomeytry(0.25f, 1f, 0.75f, 0f);
        viewport = new Size(width, height);
    }

    @Override
    public void setPoints(List<TimePoint> points) {

    }

    @Override
    public void setPosture(Posture posture) {

    }

    @Override
    public void onFrameAvailable() {

    }

    @Override
    public void updateSurfaceTexture() {

    }

    @Override
    public void onDrawFrame(float[] matrix, long timestamp) {
        // Clears to white with zero alpha, and skips the draw if onSurfaceCreated has not yet
        // built the shape.
        GLES20.glClearColor(1f, 1f, 1f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, viewport.getWidth(), viewport.getHeight());
        if (mRectShape != null) {
            mRectShape.draw(mTextureId);
        }
    }

    @Override
    public void setRenderConfig(RenderConfig config) {

    }

    @Override
    public RenderConfig getRenderConfig() {
        return null;
    }


    @Override
    public void release() {
        mRectShape.release();
    }

    @Override
    public void setFrameBlend(float progress, boolean blend) {

    }


    @Override
    public void setSurfaceMatrix(float[] matrix) {

    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    public void updateTextureImages() {

    }

    @Override
    public void setTexture(int textureType, int textureId) {
        mTextureId = textureId;
    }

    @Override
    public void setInputListener(InputListener listener) {

    }
}
