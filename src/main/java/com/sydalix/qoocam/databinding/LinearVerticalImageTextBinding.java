/*
 * Binds the linear_vertical_image_text layout, exposing its ImageView, its TextView and its root
 * LinearLayout. Unlike the other fields, layoutContent is not looked up. bind takes it from the
 * root itself, so layoutContent and getRoot return the same object.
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

public final class LinearVerticalImageTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView text;

  private LinearVerticalImageTextBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout layoutContent, @NonNull TextView text) {
    this.rootView = rootView;
    this.image = image;
    this.layoutContent = layoutContent;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearVerticalImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearVerticalImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the root; the parent is used only for layout params
    // unless attachment is requested.
    View root = inflater.inflate(R.layout.linear_vertical_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearVerticalImageTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root is the layoutContent view, so it is cast instead of searched for:
      // findChildViewById looks only among the root's children and would not match the root's own
      // ID. id is not updated here because this step cannot fail by a missing view.
      LinearLayout layoutContent = (LinearLayout) rootView;

      id = R.id.text;
      // If text is missing, id holds R.id.text at the break, since the layoutContent step left it
      // unchanged.
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The same root object is passed twice, once as the root and once as layoutContent.
      return new LinearVerticalImageTextBinding((LinearLayout) rootView, image, layoutContent,
          text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
