/*
 * Binds the fragment_shoot_mode layout, whose FrameLayout root must contain a StringScrollPicker
 * under picker_shoot_mode and an ImageView under point. inflate creates the tree and passes it to
 * bind. bind checks both ids in that order and builds the binding only when both are found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.StringScrollPicker;

public final class FragmentShootModeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StringScrollPicker pickerShootMode;

  @NonNull
  public final ImageView point;

  private FragmentShootModeBinding(@NonNull FrameLayout rootView,
      @NonNull StringScrollPicker pickerShootMode, @NonNull ImageView point) {
    this.rootView = rootView;
    this.pickerShootMode = pickerShootMode;
    this.point = point;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShootModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShootModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent only supplies layout params. The addView below attaches
    // it and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shoot_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShootModeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.picker_shoot_mode;
      // A view of another class under picker_shoot_mode throws ClassCastException at this
      // assignment; only absence breaks to the throw.
      StringScrollPicker pickerShootMode = ViewBindings.findChildViewById(rootView, id);
      if (pickerShootMode == null) {
        break missingId;
      }

      id = R.id.point;
      ImageView point = ViewBindings.findChildViewById(rootView, id);
      if (point == null) {
        break missingId;
      }

      // The root is cast to FrameLayout last, so a wrong root type fails only after both children
      // are found.
      return new FragmentShootModeBinding((FrameLayout) rootView, pickerShootMode, point);
    }
    // Example: if picker_shoot_mode is present and point is missing, id is R.id.point, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
