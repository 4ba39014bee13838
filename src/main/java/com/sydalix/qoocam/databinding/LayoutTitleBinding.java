/*
 * Binds the layout_title layout, a ConstraintLayout root with two ImageButtons, a Button and a
 * TextView. The inflate overloads build the tree and delegate to bind. bind resolves
 * btn_export_2d, btn_share, title_back and tv_title in order and constructs the binding only when
 * all four exist; otherwise it throws with the first missing id's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnExport2d;

  @NonNull
  public final ImageButton btnShare;

  @NonNull
  public final Button titleBack;

  @NonNull
  public final TextView tvTitle;

  private LayoutTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnExport2d, @NonNull ImageButton btnShare, @NonNull Button titleBack,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnExport2d = btnExport2d;
    this.btnShare = btnShare;
    this.titleBack = titleBack;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root narrowed to ConstraintLayout, matching the cast done in bind, so callers
    // need no cast of their own.
    return rootView;
  }

  @NonNull
  public static LayoutTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is added to parent only when requested; passing true with a null parent
    // fails at the addView call.
    View root = inflater.inflate(R.layout.layout_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Each found child is held in a local until every lookup has passed, so a partial failure
      // creates no binding object at all.
      id = R.id.btn_export_2d;
      ImageButton btnExport2d = ViewBindings.findChildViewById(rootView, id);
      if (btnExport2d == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.title_back;
      Button titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Arguments are passed in the same order as the constructor parameters; swapping the two
      // ImageButtons would compile but bind each field to the other view.
      return new LayoutTitleBinding((ConstraintLayout) rootView, btnExport2d, btnShare, titleBack,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
