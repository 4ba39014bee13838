/*
 * Binds the dialog_bottom_head layout, giving typed access to its AppCompatTextView title and a
 * divider view under a ConstraintLayout root. Both children are required: bind checks title, then
 * view_divide, and throws naming the first one absent.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class DialogBottomHeadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Typed as a plain View, so the layout may use any widget for the divider without a change here.
   */
  @NonNull
  public final View viewDivide;

  private DialogBottomHeadBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView title, @NonNull View viewDivide) {
    this.rootView = rootView;
    this.title = title;
    this.viewDivide = viewDivide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below is the only attachment; a null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.dialog_bottom_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomHeadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      // A widget under title that is not an AppCompatTextView fails with ClassCastException at
      // this assignment.
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_divide;
      // A View target accepts any widget under view_divide, so this lookup fails only when the ID
      // is absent.
      View viewDivide = ViewBindings.findChildViewById(rootView, id);
      if (viewDivide == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new DialogBottomHeadBinding((ConstraintLayout) rootView, title, viewDivide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
