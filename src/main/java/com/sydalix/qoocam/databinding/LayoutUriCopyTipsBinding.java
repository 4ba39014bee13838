/*
 * Binds the layout_uri_copy_tips layout, a ConstraintLayout root with two ImageViews and a
 * TextView. inflate creates the tree and optionally attaches it, then calls bind. bind looks up
 * iv_copy, iv_divide_line and tv_uri in order and stops at the first that is absent. It throws
 * NullPointerException with that id's resource name rather than returning a partly filled binding.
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

public final class LayoutUriCopyTipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final ImageView ivDivideLine;

  @NonNull
  public final TextView tvUri;

  private LayoutUriCopyTipsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCopy,
      @NonNull ImageView ivDivideLine, @NonNull TextView tvUri) {
    this.rootView = rootView;
    this.ivCopy = ivCopy;
    this.ivDivideLine = ivDivideLine;
    this.tvUri = tvUri;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUriCopyTipsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUriCopyTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_uri_copy_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUriCopyTipsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Both ImageView lookups run before the TextView one, so if iv_copy and tv_uri are both
      // missing, only iv_copy is named in the error.
      id = R.id.iv_copy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_divide_line;
      ImageView ivDivideLine = ViewBindings.findChildViewById(rootView, id);
      if (ivDivideLine == null) {
        break missingId;
      }

      id = R.id.tv_uri;
      TextView tvUri = ViewBindings.findChildViewById(rootView, id);
      if (tvUri == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views; the ConstraintLayout cast is the last
      // check that can fail.
      return new LayoutUriCopyTipsBinding((ConstraintLayout) rootView, ivCopy, ivDivideLine, tvUri);
    }
    // Runs only after a break; id then holds the lookup that returned null, and its resource name
    // is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
