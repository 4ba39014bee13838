/*
 * Gives typed access to a popup layout whose root LinearLayout holds a RecyclerView and a title
 * TextView. The inflate overloads create the tree, optionally add it to a parent and pass it to
 * bind, which looks up both children in order and builds the holder. If either child is missing,
 * bind throws a NullPointerException naming the first missing id, so a holder is never built with
 * a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutPopupMultipleSeekbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvSeekBar;

  @NonNull
  public final TextView tvTitle;

  private LayoutPopupMultipleSeekbarBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvSeekBar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvSeekBar = rvSeekBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupMultipleSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupMultipleSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params here; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_popup_multiple_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupMultipleSeekbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The RecyclerView is checked first, so when both children are missing only rv_seek_bar
      // appears in the message.
      id = R.id.rv_seek_bar;
      RecyclerView rvSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rvSeekBar == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutPopupMultipleSeekbarBinding((LinearLayout) rootView, rvSeekBar, tvTitle);
    }
    // Converts the id of the missing child into its resource name so the message shows a readable
    // id instead of an int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
