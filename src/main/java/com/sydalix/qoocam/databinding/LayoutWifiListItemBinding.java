/*
 * Binds a Wi-Fi list entry whose root is a LinearLayout holding a connection icon, a Wi-Fi icon,
 * the SSID text and a camera status label. Both inflate overloads funnel into bind. bind resolves
 * the four children by ID, throws on the first one that is missing, and otherwise builds an
 * instance whose fields are all non-null.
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

public final class LayoutWifiListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgConnected;

  @NonNull
  public final ImageView imgWifi;

  @NonNull
  public final TextView textSsid;

  @NonNull
  public final TextView tvCameraStatus;

  private LayoutWifiListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgConnected, @NonNull ImageView imgWifi, @NonNull TextView textSsid,
      @NonNull TextView tvCameraStatus) {
    this.rootView = rootView;
    this.imgConnected = imgConnected;
    this.imgWifi = imgWifi;
    this.textSsid = textSsid;
    this.tvCameraStatus = tvCameraStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWifiListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment; the caller owns placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view equal to the layout root, which bind
    // needs; the parent gets the view afterwards only when attachment is requested.
    View root = inflater.inflate(R.layout.layout_wifi_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWifiListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order img_connected, img_wifi, text_ssid, tv_camera_status; id keeps the
    // last ID tried, which after a break is the missing one.
    missingId: {
      id = R.id.img_connected;
      ImageView imgConnected = ViewBindings.findChildViewById(rootView, id);
      if (imgConnected == null) {
        break missingId;
      }

      id = R.id.img_wifi;
      ImageView imgWifi = ViewBindings.findChildViewById(rootView, id);
      if (imgWifi == null) {
        break missingId;
      }

      id = R.id.text_ssid;
      TextView textSsid = ViewBindings.findChildViewById(rootView, id);
      if (textSsid == null) {
        break missingId;
      }

      id = R.id.tv_camera_status;
      TextView tvCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraStatus == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout, matching the return type of getRoot.
      return new LayoutWifiListItemBinding((LinearLayout) rootView, imgConnected, imgWifi, textSsid,
          tvCameraStatus);
    }
    // Builds the exception message from the resource name of the ID that failed, not from the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
