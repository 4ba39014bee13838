/*
 * Delegates a short shake to PanoRender.setShakeFrame. Both phases pass the raw progress with the
 * flag true, and finish passes 1 with false. Renders that are not a PanoRender are ignored.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.transform.ITransformRender;

public class AnimationShake extends Animation {
    public AnimationShake(ITransformRender render) {
        super(render);
        type = ANIMATION_TYPE.SHAKE;
        // 150000 makes this the shortest duration of the effects.
        setDuration(150000);
    }

    @Override
    public void onAnimationOut(float progress) {
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setShakeFrame(progress, true);
        }
    }

    @Override
    public void onAnimationIn(float progress) {
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setShakeFrame(progress, true);
        }
    }

    @Override
    public void onAnimationFinish() {
        // The only call that passes false, ending the shake state.
        if (mRender instanceof PanoRender) {
            ((PanoRender) mRender).setShakeFrame(1, false);
        }
    }

}
