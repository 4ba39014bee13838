/*
 * Binds the fragment_crop_mask layout, whose root is a RelativeLayout holding four Buttons and a
 * LinearLayout. inflate builds the tree and passes its root to bind. bind finds each view by id in
 * the order the fields are declared and stops at the first one that is absent, throwing with that
 * id's resource name instead of returning a partial holder.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentCropMaskBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnAspect11;

    @NonNull
    public final Button btnAspect169;

    @NonNull
    public final Button btnAspect43;

    @NonNull
    public final Button btnFree;

    @NonNull
    public final LinearLayout linearAspect;

    private FragmentCropMaskBinding(@NonNull RelativeLayout rootView,
            @NonNull Button btnAspect11,
            @NonNull Button btnAspect169,
            @NonNull Button btnAspect43,
            @NonNull Button btnFree,
            @NonNull LinearLayout linearAspect) {
        this.rootView = rootView;
        this.btnAspect11 = btnAspect11;
        this.btnAspect169 = btnAspect169;
        this.btnAspect43 = btnAspect43;
        this.btnFree = btnFree;
        this.linearAspect = linearAspect;
    }

    /**
     * getRoot returns the RelativeLayout type rather than plain View, so callers need no cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCropMaskBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent; the result stays detached until the caller adds
        // its root somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCropMaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_crop_mask, parent, false);
        if (attachToParent) {
            // Runs only when the caller asked to attach, and parent must be non-null then.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCropMaskBinding bind(@NonNull View rootView) {
        int id;
        // Each break leaves id holding the id of the lookup that failed. If btn_aspect_4_3 were
        // absent, btn_free and linear_aspect would not be looked up and the message would name
        // btn_aspect_4_3.
        missingId: {
            id = R.id.btn_aspect_1_1;
            Button btnAspect11 = ViewBindings.findChildViewById(rootView, id);
            if (btnAspect11 == null) {
                break missingId;
            }

            id = R.id.btn_aspect_16_9;
            Button btnAspect169 = ViewBindings.findChildViewById(rootView, id);
            if (btnAspect169 == null) {
                break missingId;
            }

            id = R.id.btn_aspect_4_3;
            Button btnAspect43 = ViewBindings.findChildViewById(rootView, id);
            if (btnAspect43 == null) {
                break missingId;
            }

            id = R.id.btn_free;
            Button btnFree = ViewBindings.findChildViewById(rootView, id);
            if (btnFree == null) {
                break missingId;
            }

            id = R.id.linear_aspect;
            LinearLayout linearAspect = ViewBindings.findChildViewById(rootView, id);
            if (linearAspect == null) {
                break missingId;
            }

            return new FragmentCropMaskBinding((RelativeLayout) rootView, btnAspect11, btnAspect169,
                    btnAspect43, btnFree, linearAspect);
        }
        // Converting the id to its resource name makes the message readable. The exception type is
        // NullPointerException even though the cause is a missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
