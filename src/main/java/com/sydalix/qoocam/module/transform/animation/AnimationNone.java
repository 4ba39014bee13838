/*
 * Shows the frame with no visible transition. Each in-step and the finish call force frame alpha
 * to 1, which clears any fade left by another animation, and out-steps do nothing. Alpha is set
 * only when the render is a PanoRender.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;

/**
 * @function None
 */
public class AnimationNone extends Animation {

    public AnimationNone(ITransformRender render) {
        super(render);
        setDuration(1000000);
        type = ANIMATION_TYPE.NONE;
    }

    @Override
    public void onAnimationIn(float progress) {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            com.sydalix.qoocam.module.transform.PanoRender renderer = (com.sydalix.qoocam.module.transform.PanoRender) mRender;
            renderer.setFrameAlpha(1F);
        }
    }

    @Override
    public void onAnimationOut(float progress) {

    }

    @Override
    public void onAnimationFinish() {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            ((com.sydalix.qoocam.module.transform.PanoRender) mRender).setFrameAlpha(1F);
        }
    }

}
