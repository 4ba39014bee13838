/*
 * Inflates a layout holding a panorama RenderView and an OverlayView, then sets up the overlay as
 * a crop frame. The constructors all run init, which looks up both children and configures the
 * overlay: freestyle crop, a visible frame and a 2x2 grid, colors and stroke widths from
 * resources, and a target aspect ratio of 1. Callers reach the two children through the getters.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;

/**
 * View which contains a panorama surface view and a crop overlay view.
 */
public class CropRenderView extends FrameLayout {

    private RenderView mSurfaceView = null;
    private OverlayView mOverlayView = null;

    public CropRenderView(Context context) {
        super(context);
        init(null, 0);
    }

    public CropRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CropRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Attaching to this FrameLayout makes the inflated children direct descendants, so
        // findViewById below can find them.
        mInflater.inflate(R.layout.crop_render_view, this, true);

        mSurfaceView = findViewById(R.id.Panorama_surfaceView);

        setOverlayerView();
    }

    private void setOverlayerView() {
        mOverlayView = findViewById(R.id.view_overlay);
        mOverlayView.setFreestyleCropEnabled(true);
        mOverlayView.setDimmedColor(getResources().getColor(R.color.ucrop_color_default_dimmed));
        mOverlayView.setCircleDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setCropFrameColor(getResources().getColor(R.color.ucrop_color_default_crop_frame));
        mOverlayView.setCropFrameStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width));
        mOverlayView.setShowCropGrid(true);
        mOverlayView.setCropGridRowCount(2);
        mOverlayView.setCropGridColumnCount(2);
        mOverlayView.setCropGridColor(getResources().getColor(R.color.white));
        mOverlayView.setCropGridStrokeWidth(getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width));
        // An aspect ratio of 1 asks the overlay for a square crop.
        mOverlayView.setTargetAspectRatio(1f);
        // Redraws the overlay so the new settings take effect.
        mOverlayView.invalidate();
    }

    public RenderView getRenderView() {
        return mSurfaceView;
    }

    public OverlayView getOverlayView() {
        return mOverlayView;
    }
}
