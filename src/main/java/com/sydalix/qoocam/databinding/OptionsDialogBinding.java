/*
 * Exposes the options_dialog layout as typed fields: a LinearLayout root with three option
 * Buttons, a content TextView and a title TextView. The single-argument inflate calls the
 * three-argument one with no parent, which inflates and then calls bind. bind is the only place
 * the constructor runs, and it requires all five IDs to resolve before building the object.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class OptionsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonOption1;

  @NonNull
  public final Button buttonOption2;

  @NonNull
  public final Button buttonOption3;

  @NonNull
  public final TextView optionsDialogContent;

  @NonNull
  public final TextView optionsDialogTitle;

  private OptionsDialogBinding(@NonNull LinearLayout rootView, @NonNull Button buttonOption1,
      @NonNull Button buttonOption2, @NonNull Button buttonOption3,
      @NonNull TextView optionsDialogContent, @NonNull TextView optionsDialogTitle) {
    this.rootView = rootView;
    this.buttonOption1 = buttonOption1;
    this.buttonOption2 = buttonOption2;
    this.buttonOption3 = buttonOption3;
    this.optionsDialogContent = optionsDialogContent;
    this.optionsDialogTitle = optionsDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout attributes on the XML root have no container to interpret
    // them, so whoever adds the view later must supply its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.options_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the ID, searches for it and breaks out on null; the labelled block lets
    // all five checks share one error path at the end. If button_option2 is missing, id still
    // equals it when the block exits, and the lookups from button_option3 onward are skipped.
    missingId: {
      id = R.id.button_option1;
      Button buttonOption1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonOption1 == null) {
        break missingId;
      }

      id = R.id.button_option2;
      Button buttonOption2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonOption2 == null) {
        break missingId;
      }

      id = R.id.button_option3;
      Button buttonOption3 = ViewBindings.findChildViewById(rootView, id);
      if (buttonOption3 == null) {
        break missingId;
      }

      id = R.id.options_dialog_content;
      TextView optionsDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (optionsDialogContent == null) {
        break missingId;
      }

      id = R.id.options_dialog_title;
      TextView optionsDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionsDialogTitle == null) {
        break missingId;
      }

      return new OptionsDialogBinding((LinearLayout) rootView, buttonOption1, buttonOption2,
          buttonOption3, optionsDialogContent, optionsDialogTitle);
    }
    // Reaching here means one of the five lookups returned null; the exception message carries
    // that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
