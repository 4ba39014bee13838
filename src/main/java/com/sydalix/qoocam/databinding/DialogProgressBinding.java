/*
 * Wraps the progress dialog layout, holding typed references to its root LinearLayout and five
 * child views so callers avoid repeated lookups. Both inflate overloads end in bind, which
 * resolves each child by ID in a fixed order and builds the instance through the private
 * constructor. bind can also be called on a view tree that was inflated elsewhere. Every field is
 * final, so the references stay tied to the one view tree that was bound.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogProgressBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView lineCenter;

  public final ProgressBar progressBar;

  public final TextView styleDialogTitle;

  public final TextView textCancel;

  public final TextView textMessage;

  private DialogProgressBinding(LinearLayout rootView, ImageView lineCenter,
      ProgressBar progressBar, TextView styleDialogTitle, TextView textCancel,
      TextView textMessage) {
    this.rootView = rootView;
    this.lineCenter = lineCenter;
    this.progressBar = progressBar;
    this.styleDialogTitle = styleDialogTitle;
    this.textCancel = textCancel;
    this.textMessage = textMessage;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and false, so the parent is never touched and the attach branch below is
   * skipped.
   */
  public static DialogProgressBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogProgressBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so the parent only
    // supplies layout params here and attaching is done explicitly afterwards. Passing
    // attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogProgressBinding bind(View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the ID that failed. For example, a missing progress_bar leaves id at
    // R.id.progress_bar, and the message names it.
    missingId: {
      id = R.id.line_center;
      ImageView lineCenter = ViewBindings.findChildViewById(rootView, id);
      if (lineCenter == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.style_dialog_title;
      TextView styleDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (styleDialogTitle == null) {
        break missingId;
      }

      id = R.id.text_cancel;
      TextView textCancel = ViewBindings.findChildViewById(rootView, id);
      if (textCancel == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      return new DialogProgressBinding((LinearLayout) rootView, lineCenter, progressBar,
          styleDialogTitle, textCancel, textMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
