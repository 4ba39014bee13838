/*
 * Slides the view along the first Posture argument while animating in, keeping the third argument
 * at 1.3. Out-steps do nothing, and finish pins the first argument at 0.25.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;
import com.sydalix.apollo.sdk.transform.Posture;

/**
 * @function XTranslate
 */
public class AnimationXTranslate extends Animation {

    public AnimationXTranslate(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.XTRANSLATE;
        setDuration(1000000);
    }

    @Override
    public void onAnimationIn(float progress) {
        // Centring progress on zero makes the first argument run from -0.25 at progress 0 to 0.25
        // at progress 1, which matches the value finish sets.
        progress = progress - 0.5f;
        if (mRender != null) {
            mRender.setPosture(new Posture(0.5f * progress, 0.0f, 1.3f, 0.0f, 0.0f, 0.0f));
        }
    }

    @Override
    public void onAnimationOut(float progress) {

    }

    @Override
    public void onAnimationFinish() {
        if (mRender != null) {
            mRender.setPosture(new Posture(0.25f, 0.0f, 1.3f, 0.0f, 0.0f, 0.0f));
        }
    }
}
