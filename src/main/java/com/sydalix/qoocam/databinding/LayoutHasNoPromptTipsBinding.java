/*
 * Wraps the layout_has_no_prompt_tips view tree, whose ConstraintLayout root holds a single
 * required AppCompatCheckBox exposed as boxNotAgain. inflate creates the tree and optionally
 * attaches it, then bind looks up box_not_again. bind either builds the binding or throws with
 * that resource's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutHasNoPromptTipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Never null on a returned binding, because bind throws before construction if box_not_again is
   * absent.
   */
  @NonNull
  public final AppCompatCheckBox boxNotAgain;

  private LayoutHasNoPromptTipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox boxNotAgain) {
    this.rootView = rootView;
    this.boxNotAgain = boxNotAgain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHasNoPromptTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHasNoPromptTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as this layout's root, which bind
    // then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.layout_has_no_prompt_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHasNoPromptTipsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.box_not_again;
      AppCompatCheckBox boxNotAgain = ViewBindings.findChildViewById(rootView, id);
      if (boxNotAgain == null) {
        break missingId;
      }

      return new LayoutHasNoPromptTipsBinding((ConstraintLayout) rootView, boxNotAgain);
    }
    // Reached only after a break; with a single lookup, id is always R.id.box_not_again here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
