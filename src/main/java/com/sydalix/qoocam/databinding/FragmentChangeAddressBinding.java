/*
 * Wraps the root of the fragment_change_address layout in a typed holder. The inflate overloads
 * build the view tree and pass its root to bind, which checks it for null and casts it to
 * ConstraintLayout. The layout exposes no child views: flContent is the root itself, so both
 * fields always hold the same object.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.sydalix.qoocam.R;

public final class FragmentChangeAddressBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout flContent;

    private FragmentChangeAddressBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout flContent) {
        this.rootView = rootView;
        this.flContent = flContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChangeAddressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangeAddressBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the layout's own root, whatever parent is given.
        // Attaching is done separately, so bind never sees the parent.
        View root = inflater.inflate(R.layout.fragment_change_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangeAddressBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ConstraintLayout flContent = (ConstraintLayout) rootView;

        return new FragmentChangeAddressBinding((ConstraintLayout) rootView, flContent);
    }
}
