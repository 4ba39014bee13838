/*
 * Holds refocus settings: a focus point, a strength that starts at 50, and flags for whether a
 * point was set and whether there is content. Setting a point, directly or by copy, marks the
 * object as refocused.
 */
package com.sydalix.meidacore.bean;

import android.graphics.Point;

public class RefocusParam {

    private boolean hasRefocused = false;
    private Point point = new Point();
    private float strength = 50.0f;
    private boolean ifHasContent = false;

    public RefocusParam() {
        hasRefocused = false;
    }

    public RefocusParam(RefocusParam refocusParam) {
        set(refocusParam);
    }

    /**
     * Copies the point, strength, refocused state and content flag from the source.
     */
    public void set(RefocusParam refocusParam) {
        setPoint(refocusParam.getPoint());
        // This must follow setPoint, which forces hasRefocused to true. This line restores the
        // source's actual flag.
        hasRefocused = refocusParam.isHasRefocused();
        strength = refocusParam.getStrength();
        ifHasContent = refocusParam.getIfHasContent();
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        hasRefocused = true;
        // Copies the point, so later changes to the caller's Point do not affect this one.
        this.point = new Point(point);
    }

    public void setIfHasContent(boolean ifHasContent){
        this.ifHasContent = ifHasContent;
    }

    public boolean getIfHasContent(){
        return ifHasContent;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public boolean isHasRefocused() {
        return hasRefocused;
    }

    public String toString() {
        return "point= " + point + " strength= " + strength + " hasRefocused= "
                + hasRefocused;
    }
}
