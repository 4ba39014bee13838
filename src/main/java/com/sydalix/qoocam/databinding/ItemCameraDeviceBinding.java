/*
 * Gives typed access to the item_camera_device layout: a LinearLayout root holding two ImageViews,
 * one for the icon and one for the photo. Either inflate overload ends in bind, which looks up
 * both images by id and builds the binding only when both exist.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ItemCameraDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deviceCameraIcon;

  @NonNull
  public final ImageView deviceCameraPhoto;

  private ItemCameraDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deviceCameraIcon, @NonNull ImageView deviceCameraPhoto) {
    this.rootView = rootView;
    this.deviceCameraIcon = deviceCameraIcon;
    this.deviceCameraPhoto = deviceCameraPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the layout's root as the returned view,
    // so bind receives the LinearLayout itself.
    View root = inflater.inflate(R.layout.item_camera_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraDeviceBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The icon is checked before the photo, so when both are absent the message names
      // device_camera_icon.
      id = R.id.device_camera_icon;
      ImageView deviceCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceCameraIcon == null) {
        break missingId;
      }

      id = R.id.device_camera_photo;
      ImageView deviceCameraPhoto = ViewBindings.findChildViewById(rootView, id);
      if (deviceCameraPhoto == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed.
      return new ItemCameraDeviceBinding((LinearLayout) rootView, deviceCameraIcon,
          deviceCameraPhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
