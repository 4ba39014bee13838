/*
 * Binds the activity_lens_param layout to a single TextView field under a ConstraintLayout root.
 * Both inflate methods pass the inflated tree to bind. bind either finds sample_text and returns
 * the binding or throws with that id's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityLensParamBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView sampleText;

    /**
     * Receives a TextView already checked for null by bind, so sampleText is never null.
     */
    private ActivityLensParamBinding(@NonNull ConstraintLayout rootView, @NonNull TextView sampleText) {
        this.rootView = rootView;
        this.sampleText = sampleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLensParamBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent: no layout params and no attachment.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityLensParamBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                   @Nullable ViewGroup root, boolean attachToRoot) {
        // The inflater is never asked to attach. A non-null root only supplies layout params.
        View root_ = layoutInflater.inflate(R.layout.activity_lens_param, root, false);
        // A null root with attachToRoot set to true throws NullPointerException on addView.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityLensParamBinding bind(@NonNull View rootView) {
        // A missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.sample_text;
            TextView sampleText = ViewBindings.findChildViewById(rootView, id);
            if (sampleText == null) {
                break missingId;
            }

            // The cast assumes the layout's root element is a ConstraintLayout. Any other type
            // throws ClassCastException.
            return new ActivityLensParamBinding((ConstraintLayout) rootView, sampleText);
        }
        // Only sample_text can reach here, so its resource name is used in the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
