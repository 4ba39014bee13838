/*
 * Gives typed access to the notice layout: a LinearLayout root holding a delete ImageButton, a
 * RelativeLayout, a Button and a TextView. Callers get an instance through inflate, which creates
 * the tree, or through bind when the tree already exists. The constructor is private, so every
 * instance has passed bind's four lookups.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class NoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeleteNotice;

  @NonNull
  public final RelativeLayout layoutNotice;

  @NonNull
  public final Button txLink;

  @NonNull
  public final TextView txNotice;

  private NoticeBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDeleteNotice,
      @NonNull RelativeLayout layoutNotice, @NonNull Button txLink, @NonNull TextView txNotice) {
    this.rootView = rootView;
    this.btnDeleteNotice = btnDeleteNotice;
    this.layoutNotice = layoutNotice;
    this.txLink = txLink;
    this.txNotice = txNotice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticeBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order and stop at the first null, so only one missing ID is
    // reported even when several are absent.
    missingId: {
      id = R.id.btn_delete_notice;
      ImageButton btnDeleteNotice = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteNotice == null) {
        break missingId;
      }

      id = R.id.layout_notice;
      RelativeLayout layoutNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotice == null) {
        break missingId;
      }

      id = R.id.tx_link;
      Button txLink = ViewBindings.findChildViewById(rootView, id);
      if (txLink == null) {
        break missingId;
      }

      id = R.id.tx_notice;
      TextView txNotice = ViewBindings.findChildViewById(rootView, id);
      if (txNotice == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; with any other root type
      // it throws ClassCastException rather than the NullPointerException below.
      return new NoticeBinding((LinearLayout) rootView, btnDeleteNotice, layoutNotice, txLink,
          txNotice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
