/*
 * Zoom transition eased through BezierUtil.getBezierProgress. Out shrinks the third Posture value
 * below 1, and in brings it down from 1.4 toward 1. Finish sets it to exactly 1.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.common.util.BezierUtil;
import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;

public class AnimationZoom extends Animation {
    public AnimationZoom(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.ZOOM;
        setDuration(500_000);
    }

    @Override
    public void onAnimationOut(float progress) {
        // An eased value of 1 gives 1 - 0.3 = 0.7, and 0 gives 1.
        float zoom = 1 - 0.3f * BezierUtil.getBezierProgress(progress);
        mRender.setPosture(new Posture(0, 0, zoom, 0, 0, 360));
    }

    @Override
    public void onAnimationIn(float progress) {
        // An eased value of 0 gives 1.4 and 1 gives 1.0, which is the value finish sets.
        float zoom = 1.4f - 0.4f * BezierUtil.getBezierProgress(progress);
        mRender.setPosture(new Posture(0, 0, zoom, 0, 0, 360));
    }

    @Override
    public void onAnimationFinish() {
        mRender.setPosture(new Posture(0, 0, 1, 0, 0, 360));
    }
}
