/*
 * Extends the effect renderer for video playback by reacting to player size changes and passing
 * frame events on to listeners. A size change resizes both the convergence shape and mShape and
 * updates the projection at once. Texture-update and new-frame hooks go to one frame render
 * listener. Frame-available events go to every registered video frame listener.
 */
package com.sydalix.meidacore.renderer;

import android.content.Context;

import com.sydalix.media.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlaneEffectVideoRender extends PlaneEffectRender implements IMediaPlayer.IOnVideoSizeChangedListener{

    private Renderer.IFrameRenderListener frameRenderListener;
    private final List<PlaneRender.OnVideoFrameAvailableListener> videoFrameAvailableListeners
            = new ArrayList<PlaneRender.OnVideoFrameAvailableListener>();

    public PlaneEffectVideoRender(Context context) {
        super(context);
    }

    @Override
    public void addSpecialEffect(SpecialEffectRenderer specialEffectRenderer){
        super.addSpecialEffect(specialEffectRenderer);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
        // Both shapes get the new content size before the projection is rebuilt; the update
        // happens right in this callback, not deferred to the next texture update.
        mConvergenceShape.contentSizeChanged(width, height);
        mShape.contentSizeChanged(width, height);
        mShape.updateProjection();
    }

    @Override
    protected void updateTexImageCompleted() {
        super.updateTexImageCompleted();
        if (frameRenderListener != null) {
            frameRenderListener.onUpdateTexImageCompleted();
        }
    }

    @Override
    protected void onNewFrame() {
        super.onNewFrame();
        // The listener is notified only after the superclass has handled the new frame.
        if (frameRenderListener != null) {
            frameRenderListener.onFrameRenderFinish();
        }
    }

    @Override
    protected void onFrameAvailable() {
        super.onFrameAvailable();
        // Each non-null listener is called in registration order, after the superclass hook.
        if (!videoFrameAvailableListeners.isEmpty()) {
            for (PlaneRender.OnVideoFrameAvailableListener listener : videoFrameAvailableListeners) {
                if (listener != null) {
                    listener.onVideoFrameAvailable();
                }
            }
        }
    }

    @Override
    public void setFrameRenderListener(Renderer.IFrameRenderListener frameRenderListener) {
        // Only one listener is held, so setting one replaces the previous one, and null turns
        // notifications off.
        this.frameRenderListener = frameRenderListener;
    }

    public void addOnVideoFrameAvailableListener(PlaneRender.OnVideoFrameAvailableListener listener){
        // The contains check stops duplicates, so a listener is called at most once per frame.
        if (!videoFrameAvailableListeners.contains(listener)) {
            videoFrameAvailableListeners.add(listener);
        }
    }

    public void removeOnVideoFrameAvailableListener(PlaneRender.OnVideoFrameAvailableListener listener){
        videoFrameAvailableListeners.remove(listener);
    }
}
