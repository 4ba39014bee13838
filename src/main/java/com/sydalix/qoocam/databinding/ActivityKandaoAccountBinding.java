/*
 * Binds the activity_kandao_account layout, under a ConstraintLayout root, to two typed fields: a
 * back button and a FrameLayout. Both inflate methods pass the inflated tree to bind. bind looks
 * up both children and throws, naming the first one missing. Callers decide what the FrameLayout
 * contains.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityKandaoAccountBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the root to ConstraintLayout, so another root element type
     * fails with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnBack;

    @NonNull
    public final FrameLayout flContent;

    private ActivityKandaoAccountBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnBack,
                                         @NonNull FrameLayout flContent) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.flContent = flContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityKandaoAccountBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent: the root gets no layout params and is not attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityKandaoAccountBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                       @Nullable ViewGroup root, boolean attachToRoot) {
        // Always inflates without attaching. A non-null root only supplies layout params.
        View root_ = layoutInflater.inflate(R.layout.activity_kandao_account, root, false);
        // Manual attach. A null root with attachToRoot set to true throws NullPointerException on
        // addView.
        if (attachToRoot) {
            root.addView(root_);
        }
        return bind(root_);
    }

    @NonNull
    public static ActivityKandaoAccountBinding bind(@NonNull View rootView) {
        // Each missing child view breaks out with its id for the error message.
        int id;
        missingId: {
            id = R.id.btn_back;
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            // Worked case: btn_back is found but fl_content is missing. id is R.id.fl_content when
            // the block is left, so the message ends in ":id/fl_content".
            id = R.id.fl_content;
            FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
            if (flContent == null) {
                break missingId;
            }

            return new ActivityKandaoAccountBinding((ConstraintLayout) rootView, btnBack, flContent);
        }
        // Converts the failing id to its "package:type/entry" name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
