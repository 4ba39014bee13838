/*
 * Binds the dialog_base_center_round layout under a ConstraintLayout root. It holds a title,
 * cancel and OK buttons with their LinearLayout container, two divider images, a center
 * FrameLayout and a ViewStub. inflate builds the tree and hands it to bind. bind looks up the
 * eight children in declaration order, stops at the first missing one and throws with its resource
 * name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogBaseCenterRoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCancel;

  @NonNull
  public final Button btOk;

  @NonNull
  public final ImageView dividingLine;

  @NonNull
  public final ImageView ivDivideLine;

  @NonNull
  public final FrameLayout layoutCenter;

  @NonNull
  public final LinearLayout towDialogButton;

  @NonNull
  public final TextView tvTitle;

  /**
   * Holds the stub as found at bind time; ViewStub.inflate removes the stub from its parent, so
   * after that this field no longer refers to a view in the tree, and callers should keep the view
   * that inflate returns.
   */
  @NonNull
  public final ViewStub viewStub;

  private DialogBaseCenterRoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCancel, @NonNull Button btOk, @NonNull ImageView dividingLine,
      @NonNull ImageView ivDivideLine, @NonNull FrameLayout layoutCenter,
      @NonNull LinearLayout towDialogButton, @NonNull TextView tvTitle,
      @NonNull ViewStub viewStub) {
    this.rootView = rootView;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.dividingLine = dividingLine;
    this.ivDivideLine = ivDivideLine;
    this.layoutCenter = layoutCenter;
    this.towDialogButton = towDialogButton;
    this.tvTitle = tvTitle;
    this.viewStub = viewStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseCenterRoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseCenterRoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attachToParent true with a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.dialog_base_center_round, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseCenterRoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which ID the error names when several are absent; with every child
      // present the block falls through to the constructor.
      id = R.id.bt_cancel;
      Button btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.bt_ok;
      Button btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      // dividing_line and iv_divide_line are separate IDs; both are required and both must be
      // ImageViews.
      id = R.id.dividing_line;
      ImageView dividingLine = ViewBindings.findChildViewById(rootView, id);
      if (dividingLine == null) {
        break missingId;
      }

      id = R.id.iv_divide_line;
      ImageView ivDivideLine = ViewBindings.findChildViewById(rootView, id);
      if (ivDivideLine == null) {
        break missingId;
      }

      id = R.id.layout_center;
      FrameLayout layoutCenter = ViewBindings.findChildViewById(rootView, id);
      if (layoutCenter == null) {
        break missingId;
      }

      id = R.id.tow_dialog_button;
      LinearLayout towDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (towDialogButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_stub;
      // bind must run while the stub is still in the tree, because after ViewStub.inflate the stub
      // itself can no longer be found.
      ViewStub viewStub = ViewBindings.findChildViewById(rootView, id);
      if (viewStub == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; another root type throws ClassCastException.
      return new DialogBaseCenterRoundBinding((ConstraintLayout) rootView, btCancel, btOk,
          dividingLine, ivDivideLine, layoutCenter, towDialogButton, tvTitle, viewStub);
    }
    // getResourceName turns the failed int ID into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
