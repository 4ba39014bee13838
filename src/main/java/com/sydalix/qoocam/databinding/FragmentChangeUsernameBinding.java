/*
 * Binds the fragment_change_username layout: an AppCompatEditText, an AppCompatImageView, a
 * LinearLayout, a plain View and a TextView, all resolved under a ConstraintLayout root. inflate
 * builds the tree and forwards its root to bind. bind looks up each id in turn and builds the
 * holder only when all five are found; otherwise it throws with the name of the first missing id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * Fields are public and final, set once by the private constructor, which only bind calls.
 */
public final class FragmentChangeUsernameBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatEditText etUserName;

    @NonNull
    public final AppCompatImageView ivClearUsername;

    @NonNull
    public final LinearLayout layoutUsername;

    @NonNull
    public final View line1;

    @NonNull
    public final TextView txUsernameLength;

    private FragmentChangeUsernameBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatEditText etUserName,
            @NonNull AppCompatImageView ivClearUsername,
            @NonNull LinearLayout layoutUsername, @NonNull View line1,
            @NonNull TextView txUsernameLength) {
        this.rootView = rootView;
        this.etUserName = etUserName;
        this.ivClearUsername = ivClearUsername;
        this.layoutUsername = layoutUsername;
        this.line1 = line1;
        this.txUsernameLength = txUsernameLength;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChangeUsernameBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller must add getRoot() to a view
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangeUsernameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent only to build the root's layout parameters. With false it
        // returns the layout root, which bind needs, instead of parent.
        View root = inflater.inflate(R.layout.fragment_change_username, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangeUsernameBinding bind(@NonNull View rootView) {
        int id;
        // On any null lookup, control jumps past the return to the code that reports id. Reaching
        // the return means all five views were found.
        missingId: {
            id = R.id.et_user_name;
            AppCompatEditText etUserName = ViewBindings.findChildViewById(rootView, id);
            if (etUserName == null) {
                break missingId;
            }

            id = R.id.iv_clear_username;
            AppCompatImageView ivClearUsername = ViewBindings.findChildViewById(rootView, id);
            if (ivClearUsername == null) {
                break missingId;
            }

            id = R.id.layout_username;
            LinearLayout layoutUsername = ViewBindings.findChildViewById(rootView, id);
            if (layoutUsername == null) {
                break missingId;
            }

            id = R.id.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.tx_username_length;
            TextView txUsernameLength = ViewBindings.findChildViewById(rootView, id);
            if (txUsernameLength == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a ConstraintLayout; any other root type fails
            // here with ClassCastException.
            return new FragmentChangeUsernameBinding((ConstraintLayout) rootView, etUserName,
                    ivClearUsername, layoutUsername, line1, txUsernameLength);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
