/*
 * Maps an animation type to a new instance of the matching subclass, built around the given
 * render. Each of the six type constants has its own case, so the default branch returns null only
 * for a value outside those cases.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;

public class AnimationFactory {

    public static Animation createAnimation(Animation.ANIMATION_TYPE type, ITransformRender render) {
        // Checked first because a switch on a null enum would throw a NullPointerException.
        if (type == null) {
            return null;
        }
        Animation mAnimation = null;
        switch (type) {
            case NONE:
                mAnimation = new AnimationNone(render);
                break;
            case SHAKE:
                mAnimation = new AnimationShake(render);
                break;
            case DISSOLVE:
                mAnimation = new AnimationDissolve(render);
                break;
            case XTRANSLATE:
                mAnimation = new AnimationXTranslate(render);
                break;
            case ZOOM:
                mAnimation = new AnimationZoom(render);
                break;
            case NEWSPAPER:
                mAnimation = new AnimationNewspaper(render);
                break;
            default:
                break;
        }

        return mAnimation;
    }
}
