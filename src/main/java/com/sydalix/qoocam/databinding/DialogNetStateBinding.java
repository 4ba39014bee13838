/*
 * Wraps the dialog_net_state layout, exposing its root LinearLayout and four child views as final
 * fields. Either inflate overload hands the new tree to bind. bind checks each child in a fixed
 * order and returns a complete binding or throws, naming the first absent view.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogNetStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView lineCenter;

  @NonNull
  public final ImageView mCallDialogIv;

  @NonNull
  public final TextView mCallDialogTitle;

  @NonNull
  public final TextView styleButtonOk;

  private DialogNetStateBinding(@NonNull LinearLayout rootView, @NonNull ImageView lineCenter,
      @NonNull ImageView mCallDialogIv, @NonNull TextView mCallDialogTitle,
      @NonNull TextView styleButtonOk) {
    this.rootView = rootView;
    this.lineCenter = lineCenter;
    this.mCallDialogIv = mCallDialogIv;
    this.mCallDialogTitle = mCallDialogTitle;
    this.styleButtonOk = styleButtonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetStateBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false yields a detached root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; the addView below does it only when asked and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_net_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetStateBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the missing one.
    int id;
    // The order line_center, mCallDialogIv, mCallDialogTitle, style_button_ok decides which ID is
    // reported when several are absent, because the first null result breaks out.
    missingId: {
      id = R.id.line_center;
      ImageView lineCenter = ViewBindings.findChildViewById(rootView, id);
      if (lineCenter == null) {
        break missingId;
      }

      id = R.id.mCallDialogIv;
      ImageView mCallDialogIv = ViewBindings.findChildViewById(rootView, id);
      if (mCallDialogIv == null) {
        break missingId;
      }

      id = R.id.mCallDialogTitle;
      TextView mCallDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (mCallDialogTitle == null) {
        break missingId;
      }

      id = R.id.style_button_ok;
      TextView styleButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (styleButtonOk == null) {
        break missingId;
      }

      // The root must actually be a LinearLayout, or the cast throws ClassCastException.
      return new DialogNetStateBinding((LinearLayout) rootView, lineCenter, mCallDialogIv,
          mCallDialogTitle, styleButtonOk);
    }
    // After a break, id still equals the ID that was being looked up at that moment, so its
    // resource name identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
