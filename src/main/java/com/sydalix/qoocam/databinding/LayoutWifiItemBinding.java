/*
 * Binds one Wi-Fi row layout made of an icon, a name, a state label and a delete button, all held
 * in final fields. Instances come only from inflate or bind. bind looks up the four children in
 * declaration order, stops at the first one that is absent and throws a NullPointerException
 * carrying that view's resource name. As a result, an instance never holds a null field.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutWifiItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemWifiIcon;

  @NonNull
  public final TextView itemWifiName;

  @NonNull
  public final Button routingDelete;

  @NonNull
  public final TextView tvWifiState;

  private LayoutWifiItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemWifiIcon, @NonNull TextView itemWifiName,
      @NonNull Button routingDelete, @NonNull TextView tvWifiState) {
    this.rootView = rootView;
    this.itemWifiIcon = itemWifiIcon;
    this.itemWifiName = itemWifiName;
    this.routingDelete = routingDelete;
    this.tvWifiState = tvWifiState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWifiItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWifiItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation so that bind always receives the inflated root and
    // not the parent; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_wifi_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWifiItemBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return with id still set to the ID whose lookup returned null.
    // Example: icon and name are found but routing_delete is not, so the message names
    // routing_delete.
    missingId: {
      id = R.id.item_wifi_icon;
      ImageView itemWifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemWifiIcon == null) {
        break missingId;
      }

      id = R.id.item_wifi_name;
      TextView itemWifiName = ViewBindings.findChildViewById(rootView, id);
      if (itemWifiName == null) {
        break missingId;
      }

      id = R.id.routing_delete;
      Button routingDelete = ViewBindings.findChildViewById(rootView, id);
      if (routingDelete == null) {
        break missingId;
      }

      id = R.id.tv_wifi_state;
      TextView tvWifiState = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiState == null) {
        break missingId;
      }

      // ClassCastException results here if the layout root is not a RelativeLayout.
      return new LayoutWifiItemBinding((RelativeLayout) rootView, itemWifiIcon, itemWifiName,
          routingDelete, tvWifiState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
