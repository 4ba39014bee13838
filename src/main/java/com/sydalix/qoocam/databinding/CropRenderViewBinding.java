/*
 * Binds the crop_render_view layout by inflating it straight into a caller-supplied parent, so the
 * binding's root is that parent rather than a fresh view. bind then finds the RenderView and
 * OverlayView among the parent's descendants and throws naming the first missing ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.OverlayView;

public final class CropRenderViewBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final RenderView PanoramaSurfaceView;

    @NonNull
    public final OverlayView viewOverlay;

    private CropRenderViewBinding(@NonNull View rootView, @NonNull RenderView PanoramaSurfaceView,
                                  @NonNull OverlayView viewOverlay) {
        this.rootView = rootView;
        this.PanoramaSurfaceView = PanoramaSurfaceView;
        this.viewOverlay = viewOverlay;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static CropRenderViewBinding inflate(@NonNull LayoutInflater inflater,
                                                @NonNull ViewGroup parent) {
        // parent is required because the inflated views have nowhere else to go; without it the
        // two-argument inflate would return a detached tree that bind(parent) could never search.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // With a non-null root, this inflate adds the content to parent at once; calling this
        // method twice on one parent adds a second copy.
        inflater.inflate(R.layout.crop_render_view, parent);

        // Binding parent rather than the inflate result keeps getRoot() pointing at the container
        // the caller owns.
        return bind(parent);
    }

    @NonNull
    public static CropRenderViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.Panorama_surfaceView;
            RenderView PanoramaSurfaceView = ViewBindings.findChildViewById(rootView, id);
            if (PanoramaSurfaceView == null) {
                break missingId;
            }

            id = R.id.view_overlay;
            OverlayView viewOverlay = ViewBindings.findChildViewById(rootView, id);
            if (viewOverlay == null) {
                break missingId;
            }

            // No cast is made, so any View is accepted as root, but a root that is not a ViewGroup
            // has no children to search and ends in the missing-ID exception.
            return new CropRenderViewBinding(rootView, PanoramaSurfaceView, viewOverlay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
