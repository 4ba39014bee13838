/*
 * Holds typed references to the seven named views of the fragment_change_gender layout: four plain
 * View lines and three AppCompatTextView labels. Callers create it through inflate, which builds
 * the tree and hands the root to bind. bind resolves every id under the root and only then calls
 * the private constructor, so a constructed instance never has a missing view. The root is cast to
 * ConstraintLayout, so a layout whose root is another type fails with ClassCastException.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentChangeGenderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View line0;

    @NonNull
    public final View line1;

    @NonNull
    public final View line2;

    @NonNull
    public final View line3;

    @NonNull
    public final AppCompatTextView tvFemale;

    @NonNull
    public final AppCompatTextView tvMan;

    @NonNull
    public final AppCompatTextView tvSecrecy;

    private FragmentChangeGenderBinding(@NonNull ConstraintLayout rootView, @NonNull View line0,
            @NonNull View line1, @NonNull View line2, @NonNull View line3,
            @NonNull AppCompatTextView tvFemale, @NonNull AppCompatTextView tvMan,
            @NonNull AppCompatTextView tvSecrecy) {
        this.rootView = rootView;
        this.line0 = line0;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.tvFemale = tvFemale;
        this.tvMan = tvMan;
        this.tvSecrecy = tvSecrecy;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentChangeGenderBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, LayoutInflater has no parent to build layout parameters from, so
        // layout_ attributes on the layout's root are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangeGenderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_change_gender, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangeGenderBinding bind(@NonNull View rootView) {
        // id is set before each lookup so that, when a lookup breaks out of the labeled block, it
        // still names the view that was missing.
        int id;
        // Lookups run in field order and the first null stops the block. For example, if tv_man is
        // absent, the message names tv_man and tv_secrecy is never looked up.
        missingId: {
            id = R.id.line0;
            View line0 = ViewBindings.findChildViewById(rootView, id);
            if (line0 == null) {
                break missingId;
            }

            id = R.id.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.line3;
            View line3 = ViewBindings.findChildViewById(rootView, id);
            if (line3 == null) {
                break missingId;
            }

            id = R.id.tv_female;
            AppCompatTextView tvFemale = ViewBindings.findChildViewById(rootView, id);
            if (tvFemale == null) {
                break missingId;
            }

            id = R.id.tv_man;
            AppCompatTextView tvMan = ViewBindings.findChildViewById(rootView, id);
            if (tvMan == null) {
                break missingId;
            }

            id = R.id.tv_secrecy;
            AppCompatTextView tvSecrecy = ViewBindings.findChildViewById(rootView, id);
            if (tvSecrecy == null) {
                break missingId;
            }

            return new FragmentChangeGenderBinding((ConstraintLayout) rootView, line0, line1, line2,
                    line3, tvFemale, tvMan, tvSecrecy);
        }
        // getResourceName turns the numeric id into its package:type/name form for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
