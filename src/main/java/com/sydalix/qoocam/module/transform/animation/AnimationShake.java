/*
 * Passes progress straight to the PanoRender shake setting with the flag true, for in-steps and
 * out-steps alike, so both directions move the same way. Finish passes 1 with the flag false,
 * which ends the shake. Renders that are not a PanoRender are ignored.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;

/**
 * @function Shake
 */
public class AnimationShake extends Animation {

    public AnimationShake(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.SHAKE;
        setDuration(100000);
    }

    @Override
    public void onAnimationIn(float progress) {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            ((com.sydalix.qoocam.module.transform.PanoRender) mRender).setShakeFrame(progress, true);
        }
    }

    @Override
    public void onAnimationOut(float progress) {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            ((com.sydalix.qoocam.module.transform.PanoRender) mRender).setShakeFrame(progress, true);
        }
    }

    @Override
    public void onAnimationFinish() {
        if (mRender instanceof com.sydalix.qoocam.module.transform.PanoRender) {
            ((com.sydalix.qoocam.module.transform.PanoRender) mRender).setShakeFrame(1F, false);
        }
    }
}
