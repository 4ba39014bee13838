/*
 * Connects the layout_item_bottom_logo view tree to three typed fields: an ImageView, a
 * BottomLogoImageView and a TextView, under a ConstraintLayout root. inflate builds the tree and,
 * if asked, adds it to parent itself before passing the root to bind. bind resolves
 * btn_delete_logo, iv_bottom_logo and tv_none in that order and throws on the first one the tree
 * lacks.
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
import com.sydalix.qoocam.ui.view.customview.BottomLogoImageView;

public final class LayoutItemBottomLogoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDeleteLogo;

  @NonNull
  public final BottomLogoImageView ivBottomLogo;

  @NonNull
  public final TextView tvNone;

  private LayoutItemBottomLogoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnDeleteLogo, @NonNull BottomLogoImageView ivBottomLogo,
      @NonNull TextView tvNone) {
    this.rootView = rootView;
    this.btnDeleteLogo = btnDeleteLogo;
    this.ivBottomLogo = ivBottomLogo;
    this.tvNone = tvNone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutItemBottomLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Calling this with attachToParent true and a null parent fails at parent.addView.
   */
  @NonNull
  public static LayoutItemBottomLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_item_bottom_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemBottomLogoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_delete_logo;
      ImageView btnDeleteLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteLogo == null) {
        break missingId;
      }

      id = R.id.iv_bottom_logo;
      // The assignment casts the found view to BottomLogoImageView, so a different widget class
      // under iv_bottom_logo fails here with ClassCastException.
      BottomLogoImageView ivBottomLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivBottomLogo == null) {
        break missingId;
      }

      id = R.id.tv_none;
      TextView tvNone = ViewBindings.findChildViewById(rootView, id);
      if (tvNone == null) {
        break missingId;
      }

      // Reached only when all three ids resolved; the root must be a ConstraintLayout for this
      // cast to succeed.
      return new LayoutItemBottomLogoBinding((ConstraintLayout) rootView, btnDeleteLogo, ivBottomLogo,
          tvNone);
    }
    // Turns the failing numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
