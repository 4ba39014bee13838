/*
 * Binds the activity_image_preview layout to typed fields: a CardView, a PhotoView and a nested
 * LayoutTitleBinding, under a LinearLayout root. Both inflate methods pass the inflated tree to
 * bind. bind finds the two direct views, then binds the included title section through
 * LayoutTitleBinding. It throws with the first id it cannot find.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

import uk.co.senab.photoview.PhotoView;

public final class ActivityImagePreviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cdCalibration;

    @NonNull
    public final PhotoView ivPreview;

    /**
     * Holds a binding for the included title view rather than a View, so callers reach the title's
     * children through this object.
     */
    @NonNull
    public final LayoutTitleBinding layoutTitle;

    private ActivityImagePreviewBinding(@NonNull LinearLayout rootView, @NonNull CardView cdCalibration,
                                        @NonNull PhotoView ivPreview, @NonNull LayoutTitleBinding layoutTitle) {
        this.rootView = rootView;
        this.cdCalibration = cdCalibration;
        this.ivPreview = ivPreview;
        this.layoutTitle = layoutTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent view: no layout params and no attachment.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityImagePreviewBinding inflate(@NonNull LayoutInflater layoutInflater,
    @Nullable ViewGroup root, boolean attachToRoot) {
        View root_ = layoutInflater.inflate(R.layout.activity_image_preview, root, false);
        // Attaching is done by hand after inflating with false. A true flag with a null root
        // throws NullPointerException.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityImagePreviewBinding bind(@NonNull View rootView) {
        // Each missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.cd_calibration;
            CardView cdCalibration = ViewBindings.findChildViewById(rootView, id);
            if (cdCalibration == null) {
                break missingId;
            }

            id = R.id.iv_preview;
            PhotoView ivPreview = ViewBindings.findChildViewById(rootView, id);
            if (ivPreview == null) {
                break missingId;
            }

            id = R.id.layout_title;
            // Found as a plain View because typing the included layout's root is left to
            // LayoutTitleBinding.bind.
            View layoutTitle = ViewBindings.findChildViewById(rootView, id);
            if (layoutTitle == null) {
                break missingId;
            }
            // Runs only after the include was found. Any exception thrown by
            // LayoutTitleBinding.bind propagates out of this method unchanged.
            LayoutTitleBinding binding_layoutTitle = LayoutTitleBinding.bind(layoutTitle);

            return new ActivityImagePreviewBinding((LinearLayout) rootView, cdCalibration, ivPreview,
                    binding_layoutTitle);
        }
        // Turns the failing int id into its "package:type/entry" name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
