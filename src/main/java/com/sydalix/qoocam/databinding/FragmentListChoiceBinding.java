/*
 * Binds the fragment_list_choice layout, a LinearLayout root holding one RecyclerView. inflate
 * builds the tree and hands the root to bind, which requires the gv_list_bar view to be present.
 * The RecyclerView's adapter and layout manager are not set here.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentListChoiceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView gvListBar;

    private FragmentListChoiceBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView gvListBar) {
        this.rootView = rootView;
        this.gvListBar = gvListBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentListChoiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentListChoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached so that bind receives the layout's own LinearLayout.
        // When attaching is requested, addView does it.
        View root = inflater.inflate(R.layout.fragment_list_choice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentListChoiceBinding bind(@NonNull View rootView) {
        int id;
        // A missing gv_list_bar breaks out to the throw, so the constructor is reached only with a
        // non-null RecyclerView.
        missingId: {
            id = R.id.gv_list_bar;
            RecyclerView gvListBar = ViewBindings.findChildViewById(rootView, id);
            if (gvListBar == null) {
                break missingId;
            }

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new FragmentListChoiceBinding((LinearLayout) rootView, gvListBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
