/*
 * Wraps the dialog_call_state layout, exposing its root LinearLayout and three child views as
 * final fields. Both inflate overloads build the view tree and hand it to bind, which either
 * returns a binding with every field set or throws naming the first absent view.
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

public final class DialogCallStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView lineCenter;

  @NonNull
  public final TextView mCallDialogTitle;

  @NonNull
  public final TextView styleButtonOk;

  private DialogCallStateBinding(@NonNull LinearLayout rootView, @NonNull ImageView lineCenter,
      @NonNull TextView mCallDialogTitle, @NonNull TextView styleButtonOk) {
    this.rootView = rootView;
    this.lineCenter = lineCenter;
    this.mCallDialogTitle = mCallDialogTitle;
    this.styleButtonOk = styleButtonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCallStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with attach set to false gives the root parent-based layout
    // params without attaching it. The explicit addView below then attaches it only on request,
    // and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_call_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCallStateBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so the error can name the missing one.
    int id;
    // The checks run in the order line_center, mCallDialogTitle, style_button_ok. The first null
    // result jumps past the return to the error path.
    missingId: {
      id = R.id.line_center;
      ImageView lineCenter = ViewBindings.findChildViewById(rootView, id);
      if (lineCenter == null) {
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

      // Casting to LinearLayout fails with ClassCastException if bind is given a root of another
      // view type.
      return new DialogCallStateBinding((LinearLayout) rootView, lineCenter, mCallDialogTitle,
          styleButtonOk);
    }
    // id still holds the ID that was being looked up when the break happened, so the exception
    // names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
