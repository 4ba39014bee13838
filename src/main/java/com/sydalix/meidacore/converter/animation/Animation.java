/*
 * Base for transition effects that turn a progress value into changes on a render. Each subclass
 * sets its type and duration in its constructor and keeps the render it was built with. Callers
 * drive the in, out and finish callbacks. This class only stores the name, the in/out flag and the
 * state, and never advances them itself.
 */
package com.sydalix.meidacore.converter.animation;

import com.sydalix.meidacore.transform.ITransformRender;

public abstract class Animation {
    /**
     * A constant without a matching case makes AnimationFactory.createAnimation return null.
     */
    public enum ANIMATION_TYPE {
        NONE,
        SHAKE,
        DISSOLVE,
        ZOOM,
        NEWSPAPER,
        XTRANSLATE
    }   // new add ANIMATION_TYPE need add to case sentence in "AnimationFactory"


    public enum STATE {
        IDLE, ANIMATING, FINSH
    }

    protected ANIMATION_TYPE type;
    private String name;
    /**
     * Set by each subclass constructor; no unit is fixed in this class.
     */
    protected long duration;
    boolean isAnimationIn = false;
    /**
     * Starts as IDLE and changes only through setState.
     */
    private STATE mState = STATE.IDLE;
    ITransformRender mRender;

    public Animation(ITransformRender render) {
        mRender = render;
    }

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

    public abstract void onAnimationOut(float progress);

    public abstract void onAnimationIn(float progress);

    public abstract void onAnimationFinish();

    public STATE getState() {
        return mState;
    }

    public void setState(STATE state) {
        mState = state;
    }

    public boolean isAnimationIn() {
        return isAnimationIn;
    }

    public void setAnimationIn(boolean animationIn) {
        isAnimationIn = animationIn;
    }

    @Override
    public String toString() {
        return " name " + getName() + " type " + getType() + " duration " + getDuration();
    }
}
