/*
 * Binds the fragment_shoot_mode_copy layout. Its FrameLayout root must hold an ImageView under
 * point and a HorizontailIndicator under uiIndicator. inflate builds the tree and hands it to
 * bind. bind looks up the two ids in that order and throws with the first missing one's name
 * instead of returning a partial binding.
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
import com.sydalix.qoocam.ui.view.customview.HorizontailIndicator;

public final class FragmentShootModeCopyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView point;

  @NonNull
  public final HorizontailIndicator uiIndicator;

  private FragmentShootModeCopyBinding(@NonNull FrameLayout rootView, @NonNull ImageView point,
      @NonNull HorizontailIndicator uiIndicator) {
    this.rootView = rootView;
    this.point = point;
    this.uiIndicator = uiIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShootModeCopyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShootModeCopyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only contributes layout params. Attaching happens in the
    // addView below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_shoot_mode_copy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShootModeCopyBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.point;
      ImageView point = ViewBindings.findChildViewById(rootView, id);
      if (point == null) {
        break missingId;
      }

      id = R.id.uiIndicator;
      // The result is cast to HorizontailIndicator here, so a view of another class under
      // uiIndicator throws ClassCastException rather than breaking.
      HorizontailIndicator uiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (uiIndicator == null) {
        break missingId;
      }

      // The root cast to FrameLayout comes after both lookups, so a root of the wrong type fails
      // only once both children are found.
      return new FragmentShootModeCopyBinding((FrameLayout) rootView, point, uiIndicator);
    }
    // Example: if point exists but uiIndicator does not, id is R.id.uiIndicator, and its full
    // resource name goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
