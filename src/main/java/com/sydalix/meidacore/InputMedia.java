/*
 * Holds one input item for media conversion: its source URI, an effect name, a duration, a kind
 * string, an optional resolution, and the in and out transition types. Callers read and write
 * these through public fields and the accessors, and copy gives a second item with the same values
 * apart from the resolution.
 */
package com.sydalix.meidacore;

import android.util.Size;

import com.sydalix.meidacore.converter.animation.Animation;

public class InputMedia {
    /**
     * Kind of media, compared against TYPE_VIDEO and TYPE_PHOTO. The setter accepts any string,
     * and the field stays null until it is set.
     */
    private String type;

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";

    public String uri;
    public String effect;
    public long mDuration;
    private Size mResolution = null;

    /**
     * Both transition types start as NONE, so they are non-null unless a setter is given null.
     */
    private Animation.ANIMATION_TYPE animationIn = Animation.ANIMATION_TYPE.NONE;
    private Animation.ANIMATION_TYPE animationOut = Animation.ANIMATION_TYPE.NONE;

    public InputMedia(String uri) {
        this.uri = uri;
    }

    /**
     * The resolution is not copied, so the copy starts with null.
     */
    static public InputMedia copy(InputMedia origin) {
        // The copy refers to the same URI, effect and type strings and the same enum values as the
        // original.
        InputMedia media = new InputMedia(origin.uri);
        media.effect = origin.effect;
        media.type = origin.type;
        media.mDuration = origin.mDuration;
        media.setAnimationIn(origin.getAnimationIn());
        media.setAnimationOut(origin.getAnimationOut());
        return media;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Animation.ANIMATION_TYPE getAnimationIn() {
        return animationIn;
    }

    public void setAnimationIn(Animation.ANIMATION_TYPE animationIn) {
        this.animationIn = animationIn;
    }

    public Animation.ANIMATION_TYPE getAnimationOut() {
        return animationOut;
    }

    public void setAnimationOut(Animation.ANIMATION_TYPE animationOut) {
        this.animationOut = animationOut;
    }

    public Size getResolution() {
        return mResolution;
    }

    public void setResolution(Size res) {
        mResolution = res;
    }
}
