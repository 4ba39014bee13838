/*
 * Contract for a two-frame transition. An effect is initialised, told the surface size, optionally
 * given a direction, then asked to draw both frames at a progress value.
 */
package com.sydalix.qoocam.renderer.transition;

import com.sydalix.apollo.sdk.transform.ITransformRender;

public interface ITransitionEffect {
    public enum EFFECT_DIRECTION{IN,OUT,LEFT,RIGHT,TOP,BOTTOM}

    public void init();

    public boolean hasInited();

    public void onSurfaceChanged(int width, int height);

    public void setEffectDirection(EFFECT_DIRECTION direction);

    public void drawFrame(ITransformRender currentFrameIRender, ITransformRender nextFrameIRender, float progress);
}
