/*
 * Wraps the dialog_lodding layout, which has no child views bound by ID, so the binding holds only
 * its RelativeLayout root.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydalix.qoocam.R;

public final class DialogLoddingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private DialogLoddingBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoddingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_lodding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoddingBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so this explicit check gives a clear
    // error instead of passing null into the cast and the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups are needed; the only failure left is a ClassCastException if the root is
    // not a RelativeLayout.
    return new DialogLoddingBinding((RelativeLayout) rootView);
  }
}
