/*
 * Gives typed, non-null access to the pop_down_arrow_notice layout: a LinearLayout root with next
 * and previous ImageButtons, an ImageView and a TextView. Instances come only from bind, reached
 * directly or through either inflate overload. bind throws rather than returning a holder with an
 * absent view.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class PopDownArrowNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnNextStep;

  @NonNull
  public final ImageButton btnPreStep;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final TextView textMsg;

  private PopDownArrowNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnNextStep, @NonNull ImageButton btnPreStep,
      @NonNull ImageView imgArrow, @NonNull TextView textMsg) {
    this.rootView = rootView;
    this.btnNextStep = btnNextStep;
    this.btnPreStep = btnPreStep;
    this.imgArrow = imgArrow;
    this.textMsg = textMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopDownArrowNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with a null parent and no attaching; the caller decides later where
    // the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopDownArrowNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches, so root is the layout's own top view, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.pop_down_arrow_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopDownArrowNoticeBinding bind(@NonNull View rootView) {
    int id;
    // Four lookups run in the order btn_next_step, btn_pre_step, img_arrow, text_msg. The first
    // null exits the block with id still set to that view's ID, skipping the rest.
    missingId: {
      id = R.id.btn_next_step;
      ImageButton btnNextStep = ViewBindings.findChildViewById(rootView, id);
      if (btnNextStep == null) {
        break missingId;
      }

      id = R.id.btn_pre_step;
      ImageButton btnPreStep = ViewBindings.findChildViewById(rootView, id);
      if (btnPreStep == null) {
        break missingId;
      }

      id = R.id.img_arrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      return new PopDownArrowNoticeBinding((LinearLayout) rootView, btnNextStep, btnPreStep,
          imgArrow, textMsg);
    }
    // The message joins a fixed prefix with the resource name, for example ending in text_msg when
    // only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
