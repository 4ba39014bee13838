/*
 * Binds the usb_connect_ui layout: a RelativeLayout root that must contain one ImageView,
 * usb_icon. Both inflate overloads end in bind, which looks the icon up under the root and builds
 * the binding only if it is there; otherwise it throws with the missing id's name.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class UsbConnectUiBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView usbIcon;

  private UsbConnectUiBinding(@NonNull RelativeLayout rootView, @NonNull ImageView usbIcon) {
    this.rootView = rootView;
    this.usbIcon = usbIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsbConnectUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsbConnectUiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching
    // happens separately below, so attachToParent true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.usb_connect_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsbConnectUiBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.usb_icon;
      ImageView usbIcon = ViewBindings.findChildViewById(rootView, id);
      if (usbIcon == null) {
        break missingId;
      }

      return new UsbConnectUiBinding((RelativeLayout) rootView, usbIcon);
    }
    // Reached only after the lookup failed, so id still holds R.id.usb_icon and the message
    // carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
