/*
 * Wraps the unicorn_usb_connect layout, whose root is a ScrollView, and exposes only that root. No
 * child views are bound, so bind just checks for null and casts, while inflate builds the tree and
 * hands it to bind.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydalix.qoocam.R;

public final class UnicornUsbConnectBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  private UnicornUsbConnectBinding(@NonNull ScrollView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UnicornUsbConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnicornUsbConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.unicorn_usb_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnicornUsbConnectBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root passed in is not a ScrollView; no child ids are
    // checked.
    return new UnicornUsbConnectBinding((ScrollView) rootView);
  }
}
