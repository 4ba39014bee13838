/*
 * Holds crop settings: a mask rectangle, an offset point, a scale factor and an aspect-ratio code.
 * A non-empty mask marks the image as cropped. Copying with set or the copy constructor fills the
 * existing mask and offset objects in place.
 */
package com.sydalix.meidacore.bean;

import android.graphics.PointF;
import android.graphics.RectF;

public class CropParam {

    public static final int RATIO_FREE = 0;
    public static final int RATIO_1x1 = 1;
    public static final int RATIO_16x9 = 2;
    public static final int RATIO_4x3 = 3;

    /**
     * The mask object is never replaced, only filled, so a reference from getMaskArea sees later
     * changes.
     */
    private RectF maskArea = new RectF();;
    private PointF offsetPoint = new PointF(0, 0);
    private float scale = 1;
    private int ratio = RATIO_FREE;

    public CropParam() {
    }

    /**
     * This constructor keeps the caller's PointF itself, so the caller's later edits show through.
     * The mask stays empty, so isCropped is false.
     */
    public CropParam(PointF _offsetPoint, float _scale) {
        offsetPoint = _offsetPoint;
        scale = _scale;
    }

    public CropParam(CropParam cropParam) {
        set(cropParam);
    }

    /**
     * The ratio is not copied, so this object keeps its own value.
     */
    public void set(CropParam cropParam) {
        maskArea.set(cropParam.getMaskArea());
        offsetPoint.set(cropParam.getOffsetPoint());
        scale = cropParam.getScale();
    }

    public RectF getMaskArea() {
        return maskArea;
    }

    public void setMaskArea(RectF maskArea) {
        this.maskArea.set(maskArea);
    }

    public PointF getOffsetPoint() {
        return offsetPoint;
    }

    public void setOffsetPoint(PointF offsetPoint) {
        // Unlike set, this swaps in the given object rather than copying into the current one.
        this.offsetPoint = offsetPoint;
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

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /**
     * RectF.isEmpty is true when left >= right or top >= bottom, so a zero-size or inverted mask
     * counts as uncropped.
     */
    public boolean isCropped() {
        return !maskArea.isEmpty();
    }

    public String toString() {
        return "crop_mask_rect= " + maskArea + " offset_point= " + offsetPoint
                + " scale= " + scale + " ratio= " + ratio;
    }
}
