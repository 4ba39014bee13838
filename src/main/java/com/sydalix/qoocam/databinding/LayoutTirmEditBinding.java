/*
 * Binds the layout_tirm_edit layout: a RelativeLayout root holding an ImageButton, two Buttons and
 * a TextView. Each inflate overload ends in bind, which resolves the four children by id in field
 * order and passes them to the private constructor. No binding is returned with a missing child;
 * instead the first absent id is reported. Callers reach the root through getRoot, which is typed
 * as RelativeLayout.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutTirmEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnTrimBack;

  @NonNull
  public final Button btnTrimEnd;

  @NonNull
  public final Button btnTrimStart;

  @NonNull
  public final TextView textTrimedTime;

  private LayoutTirmEditBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnTrimBack, @NonNull Button btnTrimEnd,
      @NonNull Button btnTrimStart, @NonNull TextView textTrimedTime) {
    this.rootView = rootView;
    this.btnTrimBack = btnTrimBack;
    this.btnTrimEnd = btnTrimEnd;
    this.btnTrimStart = btnTrimStart;
    this.textTrimedTime = textTrimedTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTirmEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTirmEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument is used only for layout parameters here; whether the view is added to it
    // depends solely on attachToParent.
    View root = inflater.inflate(R.layout.layout_tirm_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTirmEditBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in the order btn_trim_back, btn_trim_end, btn_trim_start, text_trimed_time,
      // and each assigns id first so the failure path can report it.
      id = R.id.btn_trim_back;
      ImageButton btnTrimBack = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimBack == null) {
        break missingId;
      }

      id = R.id.btn_trim_end;
      Button btnTrimEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimEnd == null) {
        break missingId;
      }

      id = R.id.btn_trim_start;
      Button btnTrimStart = ViewBindings.findChildViewById(rootView, id);
      if (btnTrimStart == null) {
        break missingId;
      }

      id = R.id.text_trimed_time;
      TextView textTrimedTime = ViewBindings.findChildViewById(rootView, id);
      if (textTrimedTime == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here instead of the
      // missing-view error.
      return new LayoutTirmEditBinding((RelativeLayout) rootView, btnTrimBack, btnTrimEnd,
          btnTrimStart, textTrimedTime);
    }
    // getResourceName returns the full package:type/entry form of the id, so the message
    // identifies the exact resource that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
