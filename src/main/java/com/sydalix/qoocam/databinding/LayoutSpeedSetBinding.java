/*
 * Wraps the layout_speed_set layout, whose root is a LinearLayout holding an ImageButton and a
 * GridView, in an object with a typed field for each of them. Both inflate overloads end in bind.
 * bind looks up each child by id once and hands the results to the private constructor, so a
 * binding is only built when every child was found.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutSpeedSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnSpeedBack;

  @NonNull
  public final GridView speedSet;

  private LayoutSpeedSetBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnSpeedBack,
      @NonNull GridView speedSet) {
    this.rootView = rootView;
    this.btnSpeedBack = btnSpeedBack;
    this.speedSet = speedSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeedSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSpeedSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the parent only supplies layout parameters; the view is added separately
    // below, which means a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.layout_speed_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSpeedSetBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    // Ids are tried in field order and the first absent one stops the search, so if both are
    // missing the error names btn_speed_back, not speed_set.
    missingId: {
      id = R.id.btn_speed_back;
      ImageButton btnSpeedBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeedBack == null) {
        break missingId;
      }

      id = R.id.speed_set;
      GridView speedSet = ViewBindings.findChildViewById(rootView, id);
      if (speedSet == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the view passed in is not a LinearLayout, even if
      // both children were found.
      return new LayoutSpeedSetBinding((LinearLayout) rootView, btnSpeedBack, speedSet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
