/*
 * Binds the panoramic share dialog layout: a FrameLayout root, a platforms GridView and a back
 * ImageView. inflate hands the inflated tree to bind. bind looks up both children in order and
 * constructs the binding through the private constructor only when neither is missing.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogSharePanoramicCallBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final GridView gvPlatforms;

  public final ImageView ivBack;

  private DialogSharePanoramicCallBinding(FrameLayout rootView, GridView gvPlatforms,
      ImageView ivBack) {
    this.rootView = rootView;
    this.gvPlatforms = gvPlatforms;
    this.ivBack = ivBack;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no layout params from a parent, and the caller attaches
   * the view later if needed.
   */
  public static DialogSharePanoramicCallBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogSharePanoramicCallBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_share_panoramic_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogSharePanoramicCallBinding bind(View rootView) {
    int id;
    // A missing gv_platforms skips the ivBack lookup entirely, and id carries gv_platforms into
    // the exception message.
    missingId: {
      id = R.id.gv_platforms;
      GridView gvPlatforms = ViewBindings.findChildViewById(rootView, id);
      if (gvPlatforms == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The FrameLayout cast is unchecked, so a different root type fails with ClassCastException.
      return new DialogSharePanoramicCallBinding((FrameLayout) rootView, gvPlatforms, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
