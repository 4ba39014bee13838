/*
 * Combines a RenderView and an OverlayView from the crop_render_view layout into one view, and
 * sets the overlay up as a crop frame over the rendered picture. Construction inflates the layout
 * into this FrameLayout, then looks both children up by id, so the layout must hold them with
 * those ids and types. Callers reach the two children through the getters.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;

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

    public CropRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // 第三个参数为true时，布局直接添加到当前容器中
        LayoutInflater.from(getContext()).inflate(R.layout.crop_render_view, this, true);
        mSurfaceView = (RenderView) findViewById(R.id.Panorama_surfaceView);
        setOverlayerView();
    }

    /**
     * Overlay setup: freestyle crop on, dimmed colour, no circular dim layer, a visible frame and
     * a 2x2 grid with colours and widths from resources, and a target aspect ratio of 1.
     * invalidate then redraws the overlay with these settings.
     */
    private void setOverlayerView(){
        mOverlayView = (OverlayView) findViewById(R.id.view_overlay);

        {
            boolean mFreestyleCropEnabled = true;
            mOverlayView.setFreestyleCropEnabled(mFreestyleCropEnabled);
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
            mOverlayView.setTargetAspectRatio(1);

            mOverlayView.invalidate();
        }
    }

    /**
     * The field is a RenderView returned as a GLSurfaceView, so RenderView must subclass it for
     * this to compile.
     */
    public GLSurfaceView getRenderView(){
        return this.mSurfaceView;
    }

    public OverlayView getOverlayView(){
        return this.mOverlayView;
    }
}
