/*
 * Wraps the bubble layout, a RelativeLayout with a content text and a small triangle image, in an
 * object holding typed references to those two child views. The inflate overloads create the view
 * tree and pass its root to bind. bind checks bubble_content first and then small_triangle. It
 * returns the holder only when both are found, and otherwise throws with the name of the first
 * missing id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutBubbleViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bubbleContent;

  @NonNull
  public final ImageView smallTriangle;

  private LayoutBubbleViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView bubbleContent, @NonNull ImageView smallTriangle) {
    this.rootView = rootView;
    this.bubbleContent = bubbleContent;
    this.smallTriangle = smallTriangle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBubbleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBubbleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the RelativeLayout root itself, which
    // bind needs; attaching, if asked, happens on the next line instead.
    View root = inflater.inflate(R.layout.layout_bubble_view, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBubbleViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // If bubble_content is missing, small_triangle is never looked up, and the error names
    // bubble_content.
    missingId: {
      id = R.id.bubble_content;
      TextView bubbleContent = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContent == null) {
        break missingId;
      }

      id = R.id.small_triangle;
      ImageView smallTriangle = ViewBindings.findChildViewById(rootView, id);
      if (smallTriangle == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with ClassCastException.
      return new LayoutBubbleViewBinding((RelativeLayout) rootView, bubbleContent, smallTriangle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
