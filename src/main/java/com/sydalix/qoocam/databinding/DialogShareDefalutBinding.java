/*
 * Binds the default share dialog layout: a RelativeLayout root, a share grid, a divider view and a
 * title text. bind looks up three children by ID and fills rlRoot from the root itself. As a
 * result the constructor receives the same RelativeLayout object twice, as rootView and as rlRoot.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogShareDefalutBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final GridView gvShare;

  /**
   * Typed as a plain View, so callers get only the base View methods unless they cast.
   */
  public final View line;

  public final RelativeLayout rlRoot;

  public final TextView shareTitleDefalut;

  private DialogShareDefalutBinding(RelativeLayout rootView, GridView gvShare, View line,
      RelativeLayout rlRoot, TextView shareTitleDefalut) {
    this.rootView = rootView;
    this.gvShare = gvShare;
    this.line = line;
    this.rlRoot = rlRoot;
    this.shareTitleDefalut = shareTitleDefalut;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static DialogShareDefalutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogShareDefalutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; attaching, when requested, is done by the
    // addView below.
    View root = inflater.inflate(R.layout.dialog_share_defalut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogShareDefalutBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.gv_share;
      GridView gvShare = ViewBindings.findChildViewById(rootView, id);
      if (gvShare == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      // The root view itself is the rl_root layout
      RelativeLayout rlRoot = (RelativeLayout) rootView;

      // id is reassigned before this lookup, so a missing title reports share_title_defalut rather
      // than line.
      id = R.id.share_title_defalut;
      TextView shareTitleDefalut = ViewBindings.findChildViewById(rootView, id);
      if (shareTitleDefalut == null) {
        break missingId;
      }

      return new DialogShareDefalutBinding((RelativeLayout) rootView, gvShare, line, rlRoot,
          shareTitleDefalut);
    }
    // On failure id holds the ID of whichever lookup returned null, for example R.id.line if the
    // divider is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
