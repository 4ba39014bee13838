/*
 * Maps an animation type to a new instance of the matching subclass, each bound to the given
 * render.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.transform.ITransformRender;

public class AnimationFactory {
    public static Animation createAnimation(Animation.ANIMATION_TYPE type, ITransformRender render) {
        // Returning early avoids the NullPointerException that a switch on a null enum would
        // throw.
        if (type == null) {
            return null;
        }
        // Stays null for any constant without a case, so callers must check the result for null.
        Animation animation = null;
        switch (type) {
            case XTRANSLATE:
                animation = new AnimationXTranslate(render);
                break;
            case NEWSPAPER:
                animation = new AnimationNewspaper(render);
                break;
            case ZOOM:
                animation = new AnimationZoom(render);
                break;
            case DISSOLVE:
                animation = new AnimationDissolve(render);
                break;
            case SHAKE:
                animation = new AnimationShake(render);
                break;
            case NONE:
                animation = new AnimationNone(render);
                break;
        }
        return animation;
    }
}
