/*
 * Callbacks a GL renderer fires for surface creation, resize, each eye's draw and teardown.
 */
package com.sydalix.qoocam.model.gvr;

public interface IRenderListener {
    void onSurfaceCreate(int surfaceTextureId);

    void onSurfaceChange(int width, int height);

    void onDrawEye(int eye, float[] mHeadView, float[] mEyeView, float[] mPerspective, float[] mCamera);

    void onRenderDestroy();
}
