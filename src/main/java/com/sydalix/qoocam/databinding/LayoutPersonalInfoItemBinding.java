/*
 * Gives typed access to a personal-info row: a root ConstraintLayout holding an arrow ImageView, a
 * CircleImageView head icon and two TextViews. The inflate overloads create the tree from the
 * layout resource, optionally add it to a parent, then hand it to bind. bind looks up the four
 * children one after another and either returns a holder with all of them or throws naming the
 * first one missing. All fields are final, so a holder keeps pointing at the views of the tree it
 * was bound to.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CircleImageView;

public final class LayoutPersonalInfoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final CircleImageView ivHeadIcon;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvInfo;

  private LayoutPersonalInfoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivArrow, @NonNull CircleImageView ivHeadIcon, @NonNull TextView tvDesc,
      @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.ivHeadIcon = ivHeadIcon;
    this.tvDesc = tvDesc;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPersonalInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPersonalInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater give the root layout params for that
    // parent without adding it; adding is left to the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_personal_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPersonalInfoItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Each id is set before its lookup, so at any break it already names the child that was not
      // found; with iv_arrow and tv_info both absent, only iv_arrow is reported.
      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_head_icon;
      // The lookup's generic result takes the declared type, so a view with this id but another
      // class throws ClassCastException here instead of returning null.
      CircleImageView ivHeadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadIcon == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      return new LayoutPersonalInfoItemBinding((ConstraintLayout) rootView, ivArrow, ivHeadIcon,
          tvDesc, tvInfo);
    }
    // getResourceName turns the int id into its full "package:type/name" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
