/*
 * Binds the warning_style_dialog layout: a LinearLayout root holding two ImageViews, the TextViews
 * style_dialog_title and style_dialog_content, the Buttons style_button_cancel and
 * style_button_ok, and the LinearLayout tow_dialog_button. inflate produces the view tree and
 * hands it to bind, which resolves all seven children by id, in the order the fields are declared,
 * before it builds anything. A single missing child aborts the whole bind with an exception naming
 * it, so callers get either every field non-null or no binding at all.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class WarningStyleDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dividingLine;

  @NonNull
  public final ImageView lineCenter;

  @NonNull
  public final Button styleButtonCancel;

  @NonNull
  public final Button styleButtonOk;

  @NonNull
  public final TextView styleDialogContent;

  @NonNull
  public final TextView styleDialogTitle;

  @NonNull
  public final LinearLayout towDialogButton;

  private WarningStyleDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dividingLine, @NonNull ImageView lineCenter,
      @NonNull Button styleButtonCancel, @NonNull Button styleButtonOk,
      @NonNull TextView styleDialogContent, @NonNull TextView styleDialogTitle,
      @NonNull LinearLayout towDialogButton) {
    this.rootView = rootView;
    this.dividingLine = dividingLine;
    this.lineCenter = lineCenter;
    this.styleButtonCancel = styleButtonCancel;
    this.styleButtonOk = styleButtonOk;
    this.styleDialogContent = styleDialogContent;
    this.styleDialogTitle = styleDialogTitle;
    this.towDialogButton = towDialogButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningStyleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningStyleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView below does the attaching, which is why
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.warning_style_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningStyleDialogBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The lookups run in a fixed order and id is set just before each one, so the reported id
      // belongs to the first absent child; later children are not checked.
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

      id = R.id.style_button_cancel;
      Button styleButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (styleButtonCancel == null) {
        break missingId;
      }

      id = R.id.style_button_ok;
      Button styleButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (styleButtonOk == null) {
        break missingId;
      }

      id = R.id.style_dialog_content;
      TextView styleDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (styleDialogContent == null) {
        break missingId;
      }

      id = R.id.style_dialog_title;
      TextView styleDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (styleDialogTitle == null) {
        break missingId;
      }

      // If every earlier view is present but tow_dialog_button is not, id ends as
      // R.id.tow_dialog_button and that name appears in the message.
      id = R.id.tow_dialog_button;
      LinearLayout towDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (towDialogButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all children resolve; a root of another type
      // throws ClassCastException here.
      return new WarningStyleDialogBinding((LinearLayout) rootView, dividingLine, lineCenter,
          styleButtonCancel, styleButtonOk, styleDialogContent, styleDialogTitle, towDialogButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
