/*
 * Wraps the single-row camera item layout, a RelativeLayout root with one name TextView, in a
 * typed holder. inflate creates the row and passes it to bind. bind either returns the holder with
 * itemCameraName set or throws, naming item_camera_name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutCameraItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemCameraName;

  private LayoutCameraItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemCameraName) {
    this.rootView = rootView;
    this.itemCameraName = itemCameraName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the RelativeLayout itself reaches bind. Rows inflated for a
    // list usually pass a parent with attachToParent false, so that LayoutParams are built while
    // the list still decides when to attach the row.
    View root = inflater.inflate(R.layout.layout_camera_item, parent, false);
    // Requesting attachment with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // With only one required view, any failure reports item_camera_name.
    missingId: {
      id = R.id.item_camera_name;
      TextView itemCameraName = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraName == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the bound root is not a RelativeLayout.
      return new LayoutCameraItemBinding((RelativeLayout) rootView, itemCameraName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
