// Stands in for the Google VR SDK's GvrView (com.google.vr:sdk-base, not served): a plain GLSurfaceView
// that calls the renderer with both eyes side by side in VR mode, or with one full-view eye otherwise.
// No head tracking, no Cardboard UI: the settings/alignment/transition switches only record their value.
package com.google.vr.sdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GvrView extends GLSurfaceView {

    public interface Renderer {
        void onDrawFrame(HeadTransform headTransform, Eye leftEye, Eye rightEye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private volatile boolean vrMode = true;
    private boolean transitionViewEnabled = true;
    private boolean alignmentMarkerEnabled = true;
    private boolean settingsButtonEnabled = true;
    private Runnable cardboardTriggerListener;
    private Renderer renderer;

    public GvrView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setRenderer(final Renderer renderer) {
        this.renderer = renderer;
        super.setRenderer(new GLSurfaceView.Renderer() {
            private final HeadTransform head = new HeadTransform();
            private final Eye left = new Eye(90f);
            private final Eye right = new Eye(90f);
            private final Viewport full = new Viewport();

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                full.setViewport(0, 0, width, height);
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (vrMode) {
                    left.getViewport().setViewport(0, 0, full.width / 2, full.height);
                    right.getViewport().setViewport(full.width / 2, 0, full.width / 2, full.height);
                    renderer.onDrawFrame(head, left, right);
                } else {
                    left.getViewport().setViewport(0, 0, full.width, full.height);
                    renderer.onDrawFrame(head, left, null);
                }
                renderer.onFinishFrame(full);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderer != null) queueEvent(renderer::onRendererShutdown);
        super.onDetachedFromWindow();
    }

    public void setVRModeEnabled(boolean enabled) {
        vrMode = enabled;
    }

    public boolean getVRMode() {
        return vrMode;
    }

    public void setTransitionViewEnabled(boolean enabled) {
        transitionViewEnabled = enabled;
    }

    public void setAlignmentMarkerEnabled(boolean enabled) {
        alignmentMarkerEnabled = enabled;
    }

    public void setSettingsButtonEnabled(boolean enabled) {
        settingsButtonEnabled = enabled;
    }

    /**
     * The listener is only stored and never run in this stub, unlike GvrView, which runs it when
     * the viewer's trigger is pressed.
     */
    public void setOnCardboardTriggerListener(Runnable listener) {
        cardboardTriggerListener = listener;
    }
}
