/*
 * Holds refocus settings: a focus point, a blur strength that starts at 50, a content flag, and
 * whether a point has been set. setPoint copies the given Point and marks the object as refocused.
 * That is why set calls it first and then overwrites hasRefocused with the source's value.
 */
package com.sydalix.apollo.sdk.bean;

import android.graphics.Point;

public class RefocusParam {
	// the focus point of the refocus
	private Point point = new Point();
	// the blur strength of the refocus
	private float strength = 50f;
	private boolean ifHasContent = false;
	
	private boolean hasRefocused = false;

	public RefocusParam() {
		hasRefocused = false;
	}

	public RefocusParam(RefocusParam param) {
		set(param);
	}

	public void set(RefocusParam param) {
		// Copies the point, strength, refocused state and content flag.
		this.setPoint(param.getPoint());
		// Must come after setPoint, which has just forced the flag to true; without it, copying a
		// param that was never refocused would report true.
		this.hasRefocused = param.isHasRefocused();
		this.strength = param.getStrength();
		this.ifHasContent = param.getIfHasContent();
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		// Any point counts as a refocus, including the default (0,0).
		hasRefocused = true;
		this.point = new Point(point);
	}

	public void setIfHasContent(boolean ifHasContent)
	{
		this.ifHasContent = ifHasContent;
	}

	public boolean getIfHasContent()
	{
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
		return "point= " + point + " strength= " + strength
				+ " hasRefocused= " + hasRefocused;
	}
}
