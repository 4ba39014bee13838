/*
 * Leaves the outgoing frame untouched and holds frame alpha at 1 during the in phase and at
 * finish, but only when the render is a PanoRender.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;

public class AnimationNone extends Animation {
    public AnimationNone(ITransformRender render) {
        super(render);
        setDuration(1000_000);
        type = ANIMATION_TYPE.NONE;
    }

    @Override
    public void onAnimationOut(float progress) {
        // Do Nothing.
    }

    @Override
    public void onAnimationIn(float progress) {
        // Resetting on every call keeps any lower alpha set earlier on this render from carrying
        // into the in phase.
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setFrameAlpha(1);
        }
    }

    @Override
    public void onAnimationFinish() {
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setFrameAlpha(1);
        }
    }

}
