/*
 * Binds the share-content dialog layout: a RelativeLayout root holding a share GridView and a back
 * Button. Inflation goes through bind, which requires both children and otherwise throws a
 * NullPointerException naming the absent ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogShareContentBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final GridView gvShare;

  public final Button titleShareBack;

  private DialogShareContentBinding(RelativeLayout rootView, GridView gvShare,
      Button titleShareBack) {
    this.rootView = rootView;
    this.gvShare = gvShare;
    this.titleShareBack = titleShareBack;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so callers must attach the returned root themselves.
   */
  public static DialogShareContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogShareContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching gives the root the parent's layout params;
    // the explicit addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.dialog_share_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogShareContentBinding bind(View rootView) {
    int id;
    // If gv_share is missing, title_share_back is never looked up, and the message names gv_share
    // because id is assigned before each lookup.
    missingId: {
      id = R.id.gv_share;
      GridView gvShare = ViewBindings.findChildViewById(rootView, id);
      if (gvShare == null) {
        break missingId;
      }

      id = R.id.title_share_back;
      Button titleShareBack = ViewBindings.findChildViewById(rootView, id);
      if (titleShareBack == null) {
        break missingId;
      }

      return new DialogShareContentBinding((RelativeLayout) rootView, gvShare, titleShareBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
