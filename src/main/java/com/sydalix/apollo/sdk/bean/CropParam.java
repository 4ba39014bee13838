/*
 * Holds the state of one crop: a mask rectangle, an offset, a scale and an aspect-ratio type taken
 * from the RATIO_ constants. The mask RectF is owned and updated in place. The offset PointF from
 * the two-argument constructor or setOffsetPoint is kept by reference, so later changes to the
 * caller's point show up here. Copying through set or the copy constructor copies the mask, offset
 * and scale, but not the ratio.
 */
package com.sydalix.apollo.sdk.bean;

import android.graphics.PointF;
import android.graphics.RectF;

public class CropParam {
	public final static int RATIO_FREE = 0;
	public final static int RATIO_1x1 = 1;
	public final static int RATIO_16x9 = 2;
	public final static int RATIO_4x3 = 3;

	//the mask area rect of the current crop
	private RectF maskArea = new RectF();

	//the offset of the current crop
	private PointF offsetPoint = new PointF(0, 0);

	//the scale of the current crop
	private float scale = 1.0f;
	//the crop aspect ratio type
	private int ratio = RATIO_FREE;

	public CropParam() {

	}

	public CropParam(PointF offset, float scale) {
		offsetPoint = offset;
		this.scale = scale;
	}

	public CropParam(CropParam param) {
		this.set(param);
	}

	/**
	 * Writes the values into this object's existing RectF and PointF rather than sharing the
	 * source's objects; ratio keeps its current value.
	 */
	public void set(CropParam param) {
		this.maskArea.set(param.getMaskArea());
		this.offsetPoint.set(param.getOffsetPoint());
		this.scale = param.getScale();
	}

	/**
	 * Returns the internal RectF itself, so a caller that edits it changes this crop.
	 */
	public RectF getMaskArea() {
		return maskArea;
	}

	public void setMaskArea(RectF area) {
		this.maskArea.set(area);
	}

	public PointF getOffsetPoint() {
		return offsetPoint;
	}

	public void setOffsetPoint(PointF offset) {
		this.offsetPoint = offset;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratioType) {
		this.ratio = ratioType;
	}

	/**
	 * The default all-zero rect is empty, so a fresh param reports false until a mask with
	 * positive width and height is set.
	 */
	public boolean isCropped() {
		return !maskArea.isEmpty();
	}

	public String toString() {
		return "crop_mask_rect= " + maskArea + " offset_point= " + offsetPoint + " scale= " + scale + " ratio= " + ratio;
	}
}
