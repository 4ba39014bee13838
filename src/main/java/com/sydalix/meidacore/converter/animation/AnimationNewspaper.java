/*
 * Spins and scales the frame: out shrinks the third Posture value from 1 to 0 and in grows it from
 * 0 to 1. In both phases the sixth value sweeps from 0 to 360.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;

public class AnimationNewspaper extends Animation {
    public AnimationNewspaper(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.NEWSPAPER;
        setDuration(500000);
    }

    @Override
    public void onAnimationOut(float progress) {
        // Progress 0.25 gives scale 0.75 and a sixth value of 90; abs keeps the scale non-negative
        // if progress passes 1.
        float scale = Math.abs(1- progress);
        mRender.setPosture(new Posture(0, 0, scale, 0, 0, progress * 360));
    }

    @Override
    public void onAnimationIn(float progress) {
        float scale = Math.abs(progress);
        mRender.setPosture(new Posture(0, 0, scale, 0, 0, progress * 360));
    }

    @Override
    public void onAnimationFinish() {
        // Matches what onAnimationIn reaches at progress 1, so the last frame does not jump.
        mRender.setPosture(new Posture(0, 0, 1, 0, 0, 360));
    }

}
