/*
 * Binds the default_toast_layout view: an icon ImageView and a message TextView inside a
 * LinearLayout root. bind checks the icon first and then the message, and throws naming the first
 * absent ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DefaultToastLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * findChildViewById is generic, so a widget under this ID that is not an ImageView fails with
     * ClassCastException at the assignment rather than with a missing-ID error.
     */
    @NonNull
    public final ImageView defaultView;

    @NonNull
    public final TextView toastMessage;

    private DefaultToastLayoutBinding(@NonNull LinearLayout rootView,
                                      @NonNull ImageView defaultView, @NonNull TextView toastMessage) {
        this.rootView = rootView;
        this.defaultView = defaultView;
        this.toastMessage = toastMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes are not converted to LayoutParams, so
        // its sizing falls to whatever container later holds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DefaultToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent makes the addView below throw
        // NullPointerException.
        View root = inflater.inflate(R.layout.default_toast_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DefaultToastLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.defaultView;
            ImageView defaultView = ViewBindings.findChildViewById(rootView, id);
            if (defaultView == null) {
                break missingId;
            }

            id = R.id.toastMessage;
            TextView toastMessage = ViewBindings.findChildViewById(rootView, id);
            if (toastMessage == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout.
            return new DefaultToastLayoutBinding((LinearLayout) rootView, defaultView, toastMessage);
        }
        // Only reached by break, so id names the lookup that returned null, in the package:id/name
        // form getResourceName produces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
