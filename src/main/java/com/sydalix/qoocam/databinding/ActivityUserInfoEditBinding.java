/*
 * Binds the activity_user_info_edit layout: a frame container, a plain view named line1 and an
 * included title bar inside a ConstraintLayout root. bind checks the three ids in order, wraps the
 * title bar's view in a LayoutActivityLightTitleBinding, and either returns the new instance or
 * throws a NullPointerException naming the first id not found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityUserInfoEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  /**
   * Kept as a plain View; bind reads nothing type-specific from it.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final LayoutActivityLightTitleBinding titleBar;

  private ActivityUserInfoEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContent, @NonNull View line1,
      @NonNull LayoutActivityLightTitleBinding titleBar) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.line1 = line1;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserInfoEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserInfoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_info_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserInfoEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break leaves id at the failed lookup, e.g. a missing line1 gives R.id.line1 and skips the
    // title bar search.
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The included bar is turned into its own binding only after its view was found non-null.
      LayoutActivityLightTitleBinding binding_titleBar = LayoutActivityLightTitleBinding.bind(titleBar);

      return new ActivityUserInfoEditBinding((ConstraintLayout) rootView, flContent, line1,
          binding_titleBar);
    }
    // The int id becomes its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
