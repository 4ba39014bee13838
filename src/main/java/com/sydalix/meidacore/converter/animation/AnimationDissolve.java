/*
 * Fades the outgoing frame: frame alpha falls from 1 to 0 as out progress rises, the in phase
 * changes nothing, and finish restores full alpha. Each effect applies only when the render is a
 * PanoRender.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;

public class AnimationDissolve extends Animation {
    public AnimationDissolve(ITransformRender render) {
        super(render);
        setDuration(1000_000);
        type = ANIMATION_TYPE.DISSOLVE;
    }

    @Override
    public void onAnimationOut(float progress) {
        // Progress 0.25 gives alpha 0.75, and progress 1 leaves the frame fully transparent.
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setFrameAlpha((1 - progress));
        }
    }

    @Override
    public void onAnimationIn(float progress) {
        // Do nothing.
    }

    @Override
    public void onAnimationFinish() {
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setFrameAlpha(1);
        }
    }
}
