/*
 * Adapts a plane video effect renderer to ITransformRender with no special-effect stage.
 * onSurfaceCreated installs a surface listener and a frame listener on the wrapped renderer, then
 * creates its surface; the listeners forward the input surface, readiness and each frame's
 * timestamp to the InputListener. Creation and size changes share one lock; drawing and texture
 * updates do not take it.
 */
package com.sydalix.meidacore.transform;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sydalix.meidacore.renderer.PlaneEffectVideoRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

public class PlaneVideoTransformRenderer implements ITransformRender {
    private final PlaneEffectVideoRender mPlaneEffectRender;
    private InputListener mInputListener = null;
    private final Object mInitMutex = new Object();

    public PlaneVideoTransformRenderer(PlaneEffectVideoRender renderer){
        mPlaneEffectRender = renderer;
    }

    @Override
    public void onSurfaceCreated() {
        synchronized (mInitMutex){
            mPlaneEffectRender.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
                @Override
                public void onSurfaceCreated(Surface surface) {
                    if(mInputListener != null){
                        // The surface created by the wrapped renderer is handed to the owner as
                        // the input to feed.
                        mInputListener.onInputSurfaceCreated(surface);
                    }
                }

                @Override
                public void onInitialize() {
                    if(mInputListener != null)
                        mInputListener.onRenderPrepared();
                }
            });

            mPlaneEffectRender.addOnVideoFrameAvailableListener(new PlaneRender.OnVideoFrameAvailableListener() {
                @Override
                public void onVideoFrameAvailable() {
                    if(mInputListener != null && mPlaneEffectRender.getSurfaceTexture() != null) {
                        // Timestamp of the latest frame in nanoseconds, forwarded as is; frames
                        // arriving while no SurfaceTexture exists are not reported.
                        long time = mPlaneEffectRender.getSurfaceTexture().getTimestamp();
                        mInputListener.onNewFrame(time);
                    }
                }
            });

            // Called last so callbacks raised while creating the surface find the listeners
            // installed.
            mPlaneEffectRender.onSurfaceCreated(null, null);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        synchronized (mInitMutex){
            mPlaneEffectRender.onSurfaceChanged(null, width, height);
            // The same width and height go to both the viewport and the video size.
            mPlaneEffectRender.onVideoSizeChanged(null, width, height);
        }
    }

    @Override
    public void onDrawFrame(float[] transform, long timestampUs) {
        // Draws from the wrapped renderer's state; the transform and timestamp are not passed on.
        mPlaneEffectRender.onDrawFrame(null);
    }

    @Override
    public void setTexture(int texture, int index) {

    }

    @Override
    public void setPoints(List<TimePoint> points) {

    }

    @Override
    public void release() {
        try{
            mPlaneEffectRender.destroy();
        }catch (Exception e){
            // Exceptions from destroy are printed and swallowed so release never throws.
            e.printStackTrace();
        }
    }

    @Override
    public void setSurfaceMatrix(float[] surfaceMatrix) {

    }

    @Override
    public void setPosture(Posture posture) {

    }

    @Override
    public void setFrameBlend(float blend, boolean initMain) {

    }

    @Override
    public void setRenderConfig(RenderConfig config) {

    }

    @Override
    public RenderConfig getRenderConfig() {
        return null;
    }

    @Override
    public void onFrameAvailable() {

    }

    @Override
    public void setInputListener(InputListener inputListener) {
        // Read by the callbacks when they fire, so setting it after onSurfaceCreated still takes
        // effect.
        mInputListener = inputListener;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return mPlaneEffectRender.getSurfaceTexture();
    }

    @Override
    public void updateTextureImages() {
        // updateTexImage latches the newest frame and must run on the thread whose GL context owns
        // the texture; without a texture nothing happens.
        if(getSurfaceTexture() != null)
            getSurfaceTexture().updateTexImage();

    }

    @Override
    public void updateSurfaceTexture() {
        mPlaneEffectRender.updateSurfaceTexture();

    }
}
