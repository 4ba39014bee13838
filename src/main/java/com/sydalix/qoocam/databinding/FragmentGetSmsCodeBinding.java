/*
 * Binds the fragment_get_sms_code layout: one EditText and four TextViews beneath a
 * ConstraintLayout root. Instances come only from bind, reached directly or through inflate. bind
 * looks up the five ids in declaration order and either returns a holder with every field set or
 * throws, naming the first id it could not find.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentGetSmsCodeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final TextView tvAdd86;

    @NonNull
    public final TextView tvBtnNext;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvTitle;

    private FragmentGetSmsCodeBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPhone,
            @NonNull TextView tvAdd86, @NonNull TextView tvBtnNext, @NonNull TextView tvDesc,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.etPhone = etPhone;
        this.tvAdd86 = tvAdd86;
        this.tvBtnNext = tvBtnNext;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGetSmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so nothing is attached and the root's layout_ attributes have
        // no parent to be resolved against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGetSmsCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_get_sms_code, parent, false);
        // If attachToParent is true and parent is null, this fails with NullPointerException from
        // addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGetSmsCodeBinding bind(@NonNull View rootView) {
        int id;
        // Ordering matters only for error reporting. With et_phone present but tv_add_86 and
        // tv_desc both missing, the message names tv_add_86 and tv_desc is never checked.
        missingId: {
            id = R.id.et_phone;
            EditText etPhone = ViewBindings.findChildViewById(rootView, id);
            if (etPhone == null) {
                break missingId;
            }

            id = R.id.tv_add_86;
            TextView tvAdd86 = ViewBindings.findChildViewById(rootView, id);
            if (tvAdd86 == null) {
                break missingId;
            }

            id = R.id.tv_btn_next;
            TextView tvBtnNext = ViewBindings.findChildViewById(rootView, id);
            if (tvBtnNext == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; calling bind on a view of
            // another class throws ClassCastException.
            return new FragmentGetSmsCodeBinding((ConstraintLayout) rootView, etPhone, tvAdd86, tvBtnNext, tvDesc, tvTitle);
        }
        // The message carries the resource name, not the raw number, of the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
