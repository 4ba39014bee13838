/*
 * Defines what a transform renderer offers its owner: GL lifecycle calls (surface created,
 * changed, draw, release), access to the input SurfaceTexture, and setters for matrix, posture,
 * blend, config and time points.
 */
package com.sydalix.meidacore.transform;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

public interface ITransformRender {

    /**
     * Callbacks from renderer to owner: the input surface to feed, each new frame's timestamp, and
     * readiness to draw.
     */
    interface InputListener {
        void onInputSurfaceCreated(Surface surface);
        void onNewFrame(long timestamp);
        void onRenderPrepared();
    }

    void setInputListener(InputListener inputListener);
    SurfaceTexture getSurfaceTexture();
    void updateTextureImages();
    void updateSurfaceTexture();

    void onSurfaceCreated();
    void onSurfaceChanged(int width, int  height);
    void onDrawFrame(float[] transform, long timestampUs);
    void setTexture(int textureId, int textureIndex);
    void release();

    void onFrameAvailable();
    void setSurfaceMatrix(float[] surfaceMatrix);
    void setPosture(Posture posture);
    void setFrameBlend(float blend, boolean initMain);
    void setRenderConfig(RenderConfig config);
    RenderConfig getRenderConfig();
    void setPoints(List<TimePoint> points);
}
