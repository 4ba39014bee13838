/*
 * Wraps the dark title-bar layout in an object that holds typed references to its back button,
 * right-hand text button and title text. Either inflate overload builds the layout and passes its
 * root to bind. bind finds the three child views by id, in a fixed order, and stores them in final
 * fields. If any of them is absent, bind throws instead of returning a partly filled holder.
 * Callers then use the public fields for the controls and getRoot for the view to show.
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

public final class LayoutActivityDarkTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button titleBack;

  @NonNull
  public final TextView tvBtnRight;

  @NonNull
  public final TextView tvTitle;

  private LayoutActivityDarkTitleBinding(@NonNull ConstraintLayout rootView,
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
  public static LayoutActivityDarkTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActivityDarkTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the ConstraintLayout itself rather than the
    // parent, which bind needs as its root; the parent, if any, still supplies the LayoutParams.
    View root = inflater.inflate(R.layout.layout_activity_dark_title, parent, false);
    // Passing true with a null parent makes the addView call below throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActivityDarkTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labelled block leaves at the first null lookup, so only the first missing id is
    // reported; if tv_btn_right and tv_title were both absent, id would still hold tv_btn_right.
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

      // The cast throws ClassCastException if the view handed to bind is not a ConstraintLayout.
      return new LayoutActivityDarkTitleBinding((ConstraintLayout) rootView, titleBack, tvBtnRight,
          tvTitle);
    }
    // getResourceName turns the id into a name of the form package:id/entry, for example ending in
    // id/title_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
