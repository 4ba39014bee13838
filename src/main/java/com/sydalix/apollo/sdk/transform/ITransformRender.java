/*
 * Declares the renderer contract that PictureConverter drives: the renderer supplies an input
 * Surface through InputListener, draws frames with a 4x4 matrix and a timestamp, and is told its
 * size, posture, blending, points and texture sources.
 */
package com.sydalix.apollo.sdk.transform;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;

import java.util.List;

public interface ITransformRender {

    /**
     * Callbacks from the renderer to its owner; PictureConverter draws its bitmap on
     * onInputSurfaceCreated and requests a GL render on onNewFrame.
     */
    interface InputListener {
        void onInputSurfaceCreated(android.view.Surface surface);
        void onRenderPrepared();
        void onNewFrame(long timestamps);
    }

    void setSurfaceMatrix(float[] matrix);
    SurfaceTexture getSurfaceTexture();
    void setInputListener(InputListener listener);
    void onSurfaceCreated();
    void onSurfaceChanged(int width, int height);
    void onDrawFrame(float[] coords, long timestamps);

    void setPosture(com.sydalix.apollo.sdk.transform.Posture posture);
    void setFrameBlend(float blend, boolean add);
    void setPoints(List<TimePoint> points);

    void setWatermarkTexture();
    void setInputEqui(boolean isEqui);
    void setTexture(int texture, int target);

    void updateSurfaceTexture();
    void onFrameAvailable();
    void release();
}
