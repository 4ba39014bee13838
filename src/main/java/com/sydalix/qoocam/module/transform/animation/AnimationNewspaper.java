/*
 * Spins and scales the view by building a new Posture from progress on each step. In-steps grow
 * the value named scale with progress and out-steps shrink it. Finish leaves scale at 1 and the
 * last argument at 360.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.Posture;

public class AnimationNewspaper extends Animation {

    public AnimationNewspaper(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.NEWSPAPER;
        setDuration(500000);

    }

    @Override
    public void onAnimationIn(float progress) {
        // Progress 0.5 gives a scale of 0.5 and a last argument of 180. abs keeps a negative
        // progress from producing a negative scale.
        float scale = Math.abs(progress);
        Posture posture = new Posture(0.0f, 0.0f, scale, 0.0f, 0.0f, progress
                * 360);
        mRender.setPosture(posture);
    }

    @Override
    public void onAnimationOut(float progress) {
        float scale = Math.abs(1 - progress);
        Posture posture = new Posture(0.0f, 0.0f, scale, 0.0f, 0.0f, progress
                * 360);
        mRender.setPosture(posture);
    }

    @Override
    public void onAnimationFinish() {
        Posture posture = new Posture(0.0f, 0.0f, 1.0F, 0.0f, 0.0f, 360.0f);
        mRender.setPosture(posture);
    }
}
