// Stands in for the Google VR SDK (com.google.vr:sdk-base, not served): head pose; this plain view has no
// head tracking, so the pose stays the identity.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform {
    private final float[] headView = new float[16];

    public HeadTransform() {
        Matrix.setIdentityM(headView, 0);
    }

    public float[] getHeadView() {
        return headView;
    }
}
