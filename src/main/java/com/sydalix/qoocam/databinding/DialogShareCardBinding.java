/*
 * Binds the share-card dialog layout: a ConstraintLayout root with a share grid, a back image, a
 * preview image and a title text. inflate delegates to bind, which fetches the four children by
 * ID. It builds the instance only if all four exist; otherwise it throws an exception naming the
 * first missing resource.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogShareCardBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final GridView gvShare;

  public final ImageView ivBack;

  public final ImageView ivPreview;

  public final TextView tvTitle;

  private DialogShareCardBinding(ConstraintLayout rootView, GridView gvShare, ImageView ivBack,
      ImageView ivPreview, TextView tvTitle) {
    this.rootView = rootView;
    this.gvShare = gvShare;
    this.ivBack = ivBack;
    this.ivPreview = ivPreview;
    this.tvTitle = tvTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogShareCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogShareCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params during inflation; attaching happens
    // through addView, so bind receives the dialog root itself.
    View root = inflater.inflate(R.layout.dialog_share_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogShareCardBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.gv_share;
      GridView gvShare = ViewBindings.findChildViewById(rootView, id);
      if (gvShare == null) {
        break missingId;
      }

      // This ID is written in camel case, unlike the others in this layout, and the constant must
      // match the layout's id exactly as written.
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast is unchecked, so any other root type throws ClassCastException
      // here.
      return new DialogShareCardBinding((ConstraintLayout) rootView, gvShare, ivBack, ivPreview,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
