/*
 * Wraps the light title-bar layout in a holder for its back button, right-hand text button and
 * title text, in the same shape as the dark variant but read from a different layout resource. The
 * inflate overloads build the view tree and hand its root to bind. bind resolves the three
 * children in the order title_back, tv_btn_right, tv_title. It either returns the filled holder or
 * throws, naming the first id it could not find.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutActivityLightTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button titleBack;

  @NonNull
  public final TextView tvBtnRight;

  @NonNull
  public final TextView tvTitle;

  private LayoutActivityLightTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button titleBack, @NonNull TextView tvBtnRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.titleBack = titleBack;
    this.tvBtnRight = tvBtnRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActivityLightTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActivityLightTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, so bind works on the
    // ConstraintLayout rather than on the caller's parent view.
    View root = inflater.inflate(R.layout.layout_activity_light_title, parent, false);
    // A true flag requires a non-null parent; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActivityLightTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out with id still set to the view that was missing, and no later
    // ids are checked.
    missingId: {
      id = R.id.title_back;
      Button titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_btn_right;
      TextView tvBtnRight = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root of the bound view is not a
      // ConstraintLayout.
      return new LayoutActivityLightTitleBinding((ConstraintLayout) rootView, titleBack, tvBtnRight,
          tvTitle);
    }
    // The resource name reads like package:id/tv_title, which is more useful in the exception
    // message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
