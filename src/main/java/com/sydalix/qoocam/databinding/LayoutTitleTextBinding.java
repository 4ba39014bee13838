/*
 * Binds the layout_title_text layout: a RelativeLayout root with one Button and two TextViews.
 * inflate builds the tree and passes its root to bind. bind finds title_text_back,
 * title_text_value and tv_right_text by id and fails with the first missing id's name if any is
 * absent.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutTitleTextBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button titleTextBack;

  @NonNull
  public final TextView titleTextValue;

  @NonNull
  public final TextView tvRightText;

  private LayoutTitleTextBinding(@NonNull RelativeLayout rootView, @NonNull Button titleTextBack,
      @NonNull TextView titleTextValue, @NonNull TextView tvRightText) {
    this.rootView = rootView;
    this.titleTextBack = titleTextBack;
    this.titleTextValue = titleTextValue;
    this.tvRightText = tvRightText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching, so the result is a detached
    // view that the caller must add itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTitleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_title_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleTextBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Because the search stops at the first failure, a layout missing both TextViews reports
      // only title_text_value.
      id = R.id.title_text_back;
      Button titleTextBack = ViewBindings.findChildViewById(rootView, id);
      if (titleTextBack == null) {
        break missingId;
      }

      id = R.id.title_text_value;
      TextView titleTextValue = ViewBindings.findChildViewById(rootView, id);
      if (titleTextValue == null) {
        break missingId;
      }

      id = R.id.tv_right_text;
      TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvRightText == null) {
        break missingId;
      }

      // All three children are non-null at this point, and the root must be a RelativeLayout for
      // the cast to succeed.
      return new LayoutTitleTextBinding((RelativeLayout) rootView, titleTextBack, titleTextValue,
          tvRightText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
