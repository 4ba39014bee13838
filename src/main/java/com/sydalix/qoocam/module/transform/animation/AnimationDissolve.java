/*
 * Fades the frame out: while animating out, frame alpha drops as progress rises, and finish puts
 * alpha back to 1 so the frame does not stay faded. In-steps do nothing. Alpha changes only when
 * the render is a PanoRender; any other render is left alone.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;

/**
 * @function dissolve
 */
public class AnimationDissolve extends Animation {

    public AnimationDissolve(ITransformRender render) {
        super(render);
        setDuration(1000000);
        type = ANIMATION_TYPE.DISSOLVE;
    }

    @Override
    public void onAnimationIn(float progress) {

    }

    @Override
    public void onAnimationOut(float progress) {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            com.sydalix.qoocam.module.transform.PanoRender renderer = (com.sydalix.qoocam.module.transform.PanoRender) mRender;
            // Alpha is the complement of progress, so progress 0.25 gives 0.75 and progress 1
            // gives 0.
            float mFrameAlpha = 1 - progress;
            renderer.setFrameAlpha(mFrameAlpha);
        }
    }

    @Override
    public void onAnimationFinish() {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            ((com.sydalix.qoocam.module.transform.PanoRender) mRender).setFrameAlpha(1F);
        }
    }

}
