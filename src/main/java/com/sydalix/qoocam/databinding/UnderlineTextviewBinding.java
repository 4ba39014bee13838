/*
 * Binds the underline_textview layout: a LinearLayout root with the line_text_title text view and
 * the plain underline view. inflate creates the tree and always ends in bind. bind finds both
 * children, line_text_title first, and throws naming the first one missing.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class UnderlineTextviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lineTextTitle;

  @NonNull
  public final View underline;

  private UnderlineTextviewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView lineTextTitle, @NonNull View underline) {
    this.rootView = rootView;
    this.lineTextTitle = lineTextTitle;
    this.underline = underline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnderlineTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnderlineTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives this layout's root; when attachToParent is true
    // the root is added afterward, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.underline_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnderlineTextviewBinding bind(@NonNull View rootView) {
    // When a child view is missing, id holds the id that was not found.
    int id;
    // id is updated before each lookup so the shared error path below reports whichever view broke
    // out of the block.
    missingId: {
      id = R.id.line_text_title;
      TextView lineTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (lineTextTitle == null) {
        break missingId;
      }

      id = R.id.underline;
      View underline = ViewBindings.findChildViewById(rootView, id);
      if (underline == null) {
        break missingId;
      }

      // Casting requires the root to be a LinearLayout, otherwise ClassCastException is thrown
      // here.
      return new UnderlineTextviewBinding((LinearLayout) rootView, lineTextTitle, underline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
