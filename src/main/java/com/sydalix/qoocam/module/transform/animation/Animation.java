/*
 * Base class for the transform animations. Each subclass sets its type and duration in its
 * constructor, then turns a progress value into calls on the render passed in. A driver calls
 * onAnimationIn or onAnimationOut once per step and onAnimationFinish at the end. The state and
 * in-flag are only stored here, for that driver to read.
 */
package com.sydalix.qoocam.module.transform.animation;

import com.sydalix.apollo.sdk.transform.ITransformRender;

public abstract class Animation {
    /**
     * Set by each subclass constructor through setDuration and kept exactly as given, with no unit
     * conversion.
     */
    protected long duration;
    private String name;
    protected ANIMATION_TYPE type;
    boolean isAnimationIn = false;
    /**
     * Starts at IDLE, and only setState changes it.
     */
    private STATE mState = STATE.IDLE;
    ITransformRender mRender;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ANIMATION_TYPE getType() {
        return type;
    }

    public Animation(ITransformRender render) {
        mRender = render;
    }

    public abstract void onAnimationIn(float progress);

    public abstract void onAnimationOut(float progress);

    public abstract void onAnimationFinish();

    public enum STATE {
        IDLE, ANIMATING, FINSH
    }

    public enum ANIMATION_TYPE {
        NONE, SHAKE, DISSOLVE, ZOOM, NEWSPAPER, XTRANSLATE
    }

    public STATE getState() {
        return mState;
    }

    public void setState(STATE mState) {
        this.mState = mState;
    }

    public boolean isAnimationIn() {
        return isAnimationIn;
    }

    public void setAnimationIn(boolean isAnimationIn) {
        this.isAnimationIn = isAnimationIn;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(" name ").append(getName()).append(" type ").append(getType()).append(" duration ").append(getDuration());
        return sb.toString();
    }
}
