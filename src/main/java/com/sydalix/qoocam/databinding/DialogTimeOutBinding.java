/*
 * Gives typed access to seven views of the dialog_time_out layout, three ImageViews, three
 * TextViews and a LinearLayout, plus its LinearLayout root. Callers get an instance from inflate,
 * which inflates the layout and then delegates to bind. They can also call bind on a root they
 * inflated themselves. bind resolves every id before constructing anything, so a returned binding
 * never holds a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogTimeOutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dividingLine;

  @NonNull
  public final ImageView lineCenter;

  @NonNull
  public final ImageView mCallDialogIv;

  @NonNull
  public final TextView mCallDialogTitle;

  /**
   * styleButtonCancel and styleButtonOk are plain TextViews in this layout, so only TextView
   * methods are available on them through this binding.
   */
  @NonNull
  public final TextView styleButtonCancel;

  @NonNull
  public final TextView styleButtonOk;

  @NonNull
  public final LinearLayout towDialogButton;

  private DialogTimeOutBinding(@NonNull LinearLayout rootView, @NonNull ImageView dividingLine,
      @NonNull ImageView lineCenter, @NonNull ImageView mCallDialogIv,
      @NonNull TextView mCallDialogTitle, @NonNull TextView styleButtonCancel,
      @NonNull TextView styleButtonOk, @NonNull LinearLayout towDialogButton) {
    this.rootView = rootView;
    this.dividingLine = dividingLine;
    this.lineCenter = lineCenter;
    this.mCallDialogIv = mCallDialogIv;
    this.mCallDialogTitle = mCallDialogTitle;
    this.styleButtonCancel = styleButtonCancel;
    this.styleButtonOk = styleButtonOk;
    this.towDialogButton = towDialogButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Single-argument form with no parent, so the root is not attached and gets no LayoutParams from
   * a container.
   */
  @NonNull
  public static DialogTimeOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_time_out, parent, false);
    // Attaching happens after inflation rather than through the inflater so that bind always
    // receives the inflated root itself; passing true to LayoutInflater would return the parent
    // instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeOutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id pointing at the first missing
    // view. For instance, if mCallDialogIv is absent, the lookups stop there and mCallDialogTitle
    // is never searched.
    missingId: {
      id = R.id.dividing_line;
      ImageView dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.line_center;
      ImageView lineCenter = ViewBindings.findChildViewById(rootView, id);
      if (lineCenter == null) {
        break missingId;
      }

      id = R.id.mCallDialogIv;
      ImageView mCallDialogIv = ViewBindings.findChildViewById(rootView, id);
      if (mCallDialogIv == null) {
        break missingId;
      }

      id = R.id.mCallDialogTitle;
      TextView mCallDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (mCallDialogTitle == null) {
        break missingId;
      }

      id = R.id.style_button_cancel;
      TextView styleButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (styleButtonCancel == null) {
        break missingId;
      }

      id = R.id.style_button_ok;
      TextView styleButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (styleButtonOk == null) {
        break missingId;
      }

      id = R.id.tow_dialog_button;
      LinearLayout towDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (towDialogButton == null) {
        break missingId;
      }

      return new DialogTimeOutBinding((LinearLayout) rootView, dividingLine, lineCenter,
          mCallDialogIv, mCallDialogTitle, styleButtonCancel, styleButtonOk, towDialogButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
