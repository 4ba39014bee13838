/*
 * Adapts a plane image effect renderer to ITransformRender, sending input through its first
 * special effect when one exists. onSurfaceCreated installs callbacks that forward the input
 * surface, readiness and frame timestamps to the InputListener, then creates the wrapped
 * renderer's surface. Creation and resizing share one lock; drawing and texture updates run
 * without it.
 */
package com.sydalix.meidacore.transform;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlaneImageTransformRenderer extends Renderer implements ITransformRender {
    private final PlaneEffectImageRender mPlaneEffectRender;
    private final SpecialEffectRenderer mSpecialEffectRenderer;
    private InputListener mInputListener = null;
    private final Object mInitMutex = new Object();

    public PlaneImageTransformRenderer(PlaneEffectImageRender renderer){
        mPlaneEffectRender = renderer;
        // Special effect at index 0; may be null, and every use below checks for that and falls
        // back to the plane renderer.
        mSpecialEffectRenderer = renderer.getSpecialEffect(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        onSurfaceCreated();
    }

    @Override
    public void onSurfaceCreated() {
        synchronized (mInitMutex){
            mPlaneEffectRender.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
                @Override
                public void onSurfaceCreated(Surface surface) {
                    // With a special effect, the owner gets that effect's own surface after init,
                    // not the surface the plane renderer created.
                    if(mSpecialEffectRenderer != null){
                        mSpecialEffectRenderer.init();
                        if(mInputListener != null)
                            mInputListener.onInputSurfaceCreated(mSpecialEffectRenderer.getSurface());
                    }else if(mInputListener != null){
                        mInputListener.onInputSurfaceCreated(surface);
                    }
                }

                @Override
                public void onInitialize() {
                    if(mInputListener != null)
                        mInputListener.onRenderPrepared();
                }
            });
            if(mSpecialEffectRenderer != null){
                mSpecialEffectRenderer.setOnVideoFrameAvailableListener(new PlaneRender.OnVideoFrameAvailableListener() {
                    @Override
                    public void onVideoFrameAvailable() {
                        if(mInputListener != null && mSpecialEffectRenderer.getSurfaceTexture() != null){
                            // SurfaceTexture timestamps are in nanoseconds; the value is passed on
                            // unchanged.
                            long time = mSpecialEffectRenderer.getSurfaceTexture().getTimestamp();
                            mInputListener.onNewFrame(time);
                        }
                    }
                });
            }

            // Called last so callbacks raised while creating the surface find the listeners
            // already installed.
            mPlaneEffectRender.onSurfaceCreated(null, null);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        synchronized (mInitMutex){
            mPlaneEffectRender.onSurfaceChanged(null, width, height);
            // The same size is given both as the output viewport and as the bitmap source size.
            mPlaneEffectRender.onBitmapSourceChanged(null, width, height);
        }
    }

    @Override
    public void onDrawFrame(float[] transform, long timestampUs) {
        // Draws from the wrapped renderer's state; neither argument is passed on.
        mPlaneEffectRender.onDrawFrame(null);
    }

    @Override
    public void setTexture(int texture, int index) {
        mPlaneEffectRender.setTexture(texture, index);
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
        // Callbacks read this field when they fire, so a later listener still gets events; null
        // silences them.
        mInputListener = inputListener;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // Picks the same source the listener setup prefers: the effect's texture when present,
        // else the plane renderer's.
        if(mSpecialEffectRenderer != null)
            return mSpecialEffectRenderer.getSurfaceTexture();
        else
            return mPlaneEffectRender.getSurfaceTexture();
    }

    @Override
    public void updateTextureImages() {
        // updateTexImage latches the newest frame and must run on the thread whose GL context owns
        // the texture; with no texture yet nothing happens.
        if(getSurfaceTexture() != null)
            getSurfaceTexture().updateTexImage();
    }

    @Override
    public void updateSurfaceTexture() {
        mPlaneEffectRender.updateSurfaceTexture();
    }


}
