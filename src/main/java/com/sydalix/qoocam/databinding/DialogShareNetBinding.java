/*
 * Binds the network share dialog layout: a LinearLayout root with a share Button and a cancel
 * ImageView. inflate produces the view tree and calls bind, which resolves both children by ID and
 * returns a binding only when both exist.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogShareNetBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button mGoShareBtn;

  public final ImageView mGoShareCancel;

  private DialogShareNetBinding(LinearLayout rootView, Button mGoShareBtn,
      ImageView mGoShareCancel) {
    this.rootView = rootView;
    this.mGoShareBtn = mGoShareBtn;
    this.mGoShareCancel = mGoShareCancel;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogShareNetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogShareNetBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false, so the inflated root rather than the parent is passed to bind.
    // Passing attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.dialog_share_net, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogShareNetBinding bind(View rootView) {
    int id;
    // These lookups use the camel-case constants R.id.mGoShareBtn and R.id.mGoShareCancel, so
    // renaming either id in the layout changes the constant this code refers to.
    missingId: {
      id = R.id.mGoShareBtn;
      Button mGoShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (mGoShareBtn == null) {
        break missingId;
      }

      id = R.id.mGoShareCancel;
      ImageView mGoShareCancel = ViewBindings.findChildViewById(rootView, id);
      if (mGoShareCancel == null) {
        break missingId;
      }

      return new DialogShareNetBinding((LinearLayout) rootView, mGoShareBtn, mGoShareCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
