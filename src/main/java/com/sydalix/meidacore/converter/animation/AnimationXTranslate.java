/*
 * Slides the incoming frame by moving the first Posture value from -0.25 to 0.25 as progress goes
 * from 0 to 1, with the third value fixed at 1.3. The out phase does nothing.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.transform.ITransformRender;
import com.sydalix.meidacore.transform.Posture;

public class AnimationXTranslate extends Animation {
    public AnimationXTranslate(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.XTRANSLATE;
        setDuration(1000_000);
    }

    @Override
    public void onAnimationOut(float progress) {}

    @Override
    public void onAnimationIn(float progress) {
        // Progress 0 gives -0.5 × 0.5 = -0.25, progress 0.5 gives 0, and progress 1 gives 0.25.
        float offsetY = progress - 0.5f;
        if (mRender != null) {
            mRender.setPosture(new Posture(offsetY * 0.5f, 0, 1.3f, 0, 0, 0));
        }
    }

    @Override
    public void onAnimationFinish() {
        if (mRender != null) {
            // 0.25 equals the in-phase value at progress 1, so finishing causes no jump.
            mRender.setPosture(new Posture(0.25f, 0, 1.3f, 0, 0, 0));
        }
    }

}
