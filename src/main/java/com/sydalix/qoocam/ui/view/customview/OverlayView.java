/*
 * Keeps uCrop's crop frame inside an optional bounds rectangle. Every path that can change the
 * frame ends in clampToBounds: setting an area, setting bounds, or a drag move or release.
 * clampToBounds first shrinks the frame to fit and then shifts it inside the bounds. It then
 * refreshes the corner and centre data that the parent draws from.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * uCrop's crop overlay (dimmed layer, frame and grid) that can also be given the area of the
 * image on screen (setBounds), which the crop frame never leaves, and a crop area to show
 * (setMaskGridArea).
 */
public class OverlayView extends com.yalantis.ucrop.view.OverlayView {

    private final RectF mBounds = new RectF();
    /**
     * Mirrors the last row count given, so clampToBounds can hand it back to the parent.
     */
    private int mGridRowCount = 2;

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCropGridRowCount(int cropGridRowCount) {
        mGridRowCount = cropGridRowCount;
        super.setCropGridRowCount(cropGridRowCount);
    }

    /**
     * Shows the given area as the crop frame, kept inside the bounds when they are set.
     */
    public void setMaskGridArea(RectF area) {
        if (area == null) {
            return;
        }
        // The area is copied into the parent's frame rect.
        getCropViewRect().set(area);
        clampToBounds();
    }

    /**
     * The area of the image in this view; the crop frame is moved and shrunk to stay inside it.
     */
    public void setBounds(RectF bounds) {
        mBounds.set(bounds);
        clampToBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent moves the frame first. Clamping afterwards undoes any part of the drag that
        // leaves the bounds.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            clampToBounds();
        }
        return handled;
    }

    private void clampToBounds() {
        RectF crop = getCropViewRect();
        // Empty bounds mean no limit. The frame is left as it is, but its corners and centre are
        // still refreshed.
        if (!mBounds.isEmpty()) {
            if (crop.width() > mBounds.width()) {
                crop.right = crop.left + mBounds.width();
            }
            if (crop.height() > mBounds.height()) {
                crop.bottom = crop.top + mBounds.height();
            }
            // Shrinking comes first, so one shift per side is enough. With bounds (0,0,100,80) and
            // frame (50,10,180,60), the width becomes 100 and right becomes 150. The second offset
            // then moves the frame by -50 to (0,10,100,60).
            crop.offset(Math.max(0, mBounds.left - crop.left), Math.max(0, mBounds.top - crop.top));
            crop.offset(Math.min(0, mBounds.right - crop.right), Math.min(0, mBounds.bottom - crop.bottom));
        }
        mCropGridCorners = com.yalantis.ucrop.util.RectUtils.getCornersFromRect(crop);
        mCropGridCenter = com.yalantis.ucrop.util.RectUtils.getCenterFromRect(crop);
        // drops the cached grid lines so they are drawn for the new frame
        super.setCropGridRowCount(mGridRowCount);
        invalidate();
    }
}
