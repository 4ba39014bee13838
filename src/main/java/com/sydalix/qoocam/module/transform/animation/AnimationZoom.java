/*
 * Zooms by easing progress through BezierUtil.getBezierProgress and mapping the eased value to the
 * third Posture argument, named scale here. In-steps move it down toward 1, out-steps shrink it
 * below 1, and finish resets it to 1.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.qoocam.module.util.BezierUtil;

public class AnimationZoom extends Animation {
    public AnimationZoom(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.ZOOM;
        setDuration(500000);
    }

    @Override
    public void onAnimationIn(float progress) {
        progress = BezierUtil.getBezierProgress(progress);
        // This equals 1.4 - 0.4 * eased: eased 0 gives 1.4, 0.5 gives 1.2, and 1 gives 1.0.
        float mScale = 1 - 0.4F * progress + 0.4F;
        Posture posture = new Posture(0.0f, 0.0f, mScale, 0.0f, 0.0f, 360.0f);
        mRender.setPosture(posture);
    }

    @Override
    public void onAnimationOut(float progress) {
        progress = BezierUtil.getBezierProgress(progress);
        // Eased 1 gives 0.7, so the view stays smaller than normal until finish resets it.
        float mScale = (1 - 0.3F * progress);
        Posture posture = new Posture(0.0f, 0.0f, mScale, 0.0f, 0.0f, 360.0f);
        mRender.setPosture(posture);
    }

    @Override
    public void onAnimationFinish() {
        Posture posture = new Posture(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 360.0f);
        mRender.setPosture(posture);
    }
}
