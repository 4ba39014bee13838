/*
 * Wraps a layout that exposes no child views, only its root ConstraintLayout. inflate creates the
 * tree and optionally adds it to a parent, then bind checks the root for null and wraps it.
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

public final class LayoutSettingBlankBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutSettingBlankBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingBlankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSettingBlankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only reads the parent for layout params; the add below needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_setting_blank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSettingBlankBinding bind(@NonNull View rootView) {
    // An explicit check because @NonNull is not enforced at run time, so a null root fails here
    // with the argument name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutSettingBlankBinding((ConstraintLayout) rootView);
  }
}
