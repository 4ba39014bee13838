/*
 * Binds the style_dialog layout: a LinearLayout root holding two image views, four text views and
 * the tow_dialog_button LinearLayout. inflate creates the tree from the layout and always passes
 * the new root to bind, which can also take a root built elsewhere. bind looks up the seven
 * children in a fixed order, stops at the first one not found and throws with its resource name,
 * so a returned binding never has a null field. StyleDialogBinding uses the same ids and fields;
 * only the layout resource differs.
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

public final class StyleDialogBinding implements ViewBinding {
  /**
   * Kept private so that callers reach the root only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dividingLine;

  @NonNull
  public final ImageView lineCenter;

  @NonNull
  public final TextView styleButtonCancel;

  @NonNull
  public final TextView styleButtonOk;

  @NonNull
  public final TextView styleDialogContent;

  @NonNull
  public final TextView styleDialogTitle;

  @NonNull
  public final LinearLayout towDialogButton;

  private StyleDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView dividingLine,
      @NonNull ImageView lineCenter, @NonNull TextView styleButtonCancel,
      @NonNull TextView styleButtonOk, @NonNull TextView styleDialogContent,
      @NonNull TextView styleDialogTitle, @NonNull LinearLayout towDialogButton) {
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
  public static StyleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated without parent layout params and left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StyleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when a parent is given, so the returned view is the layout's
    // root; when attachToParent is true the root is added explicitly, which fails on a null
    // parent.
    View root = inflater.inflate(R.layout.style_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleDialogBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    // The labeled block lets every failed check share one error path; id is set before each lookup
    // so that path can report which view was absent.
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

      id = R.id.tow_dialog_button;
      LinearLayout towDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (towDialogButton == null) {
        break missingId;
      }

      // Only reached after all seven lookups return non-null; the cast requires the inflated root
      // to be a LinearLayout.
      return new StyleDialogBinding((LinearLayout) rootView, dividingLine, lineCenter,
          styleButtonCancel, styleButtonOk, styleDialogContent, styleDialogTitle, towDialogButton);
    }
    // Looks up the textual name of the missing id so the exception message identifies the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
