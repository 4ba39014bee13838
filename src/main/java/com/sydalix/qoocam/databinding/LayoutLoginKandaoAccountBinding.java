/*
 * Maps the views of its layout, under a ConstraintLayout root, to three typed fields: an
 * ImageView, a CircleImageView and a TextView. Either inflate overload creates the tree and passes
 * the root to bind, which looks up btn_clickIcon, iv_icon and tv_user_name in that order. The
 * first missing one stops the lookups and raises an exception naming it, so a returned binding
 * always has all three fields set.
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

public final class LayoutLoginKandaoAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClickIcon;

  /**
   * Typed as CircleImageView; the assignment in bind casts whatever view carries iv_icon to that
   * class.
   */
  @NonNull
  public final CircleImageView ivIcon;

  @NonNull
  public final TextView tvUserName;

  private LayoutLoginKandaoAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClickIcon, @NonNull CircleImageView ivIcon,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.btnClickIcon = btnClickIcon;
    this.ivIcon = ivIcon;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginKandaoAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since addView is called on it.
   */
  @NonNull
  public static LayoutLoginKandaoAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_login_kandao_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginKandaoAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Example: if btn_clickIcon and iv_icon resolve but tv_user_name does not, id is
    // R.id.tv_user_name at the break, and the message names that entry.
    missingId: {
      id = R.id.btn_clickIcon;
      ImageView btnClickIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnClickIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CircleImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      return new LayoutLoginKandaoAccountBinding((ConstraintLayout) rootView, btnClickIcon, ivIcon,
          tvUserName);
    }
    // Resolves the numeric id to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
