// Stands in for the Google VR SDK (com.google.vr:sdk-base, not served): one eye's viewport, view
// matrix and perspective for a given field of view.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {
    private final Viewport viewport = new Viewport();
    private final float[] eyeView = new float[16];
    private final float fovY;

    public Eye(float fovYDegrees) {
        fovY = fovYDegrees;
        Matrix.setIdentityM(eyeView, 0);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    /**
     * Symmetric here; the SDK uses each eye's own, possibly asymmetric, field of view.
     */
    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        float aspect = viewport.height == 0 ? 1f : (float) viewport.width / viewport.height;
        Matrix.perspectiveM(perspective, 0, fovY, aspect, zNear, zFar);
        return perspective;
    }
}
