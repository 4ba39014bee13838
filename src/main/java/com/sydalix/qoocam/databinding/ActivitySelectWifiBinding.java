/*
 * Binds the activity_select_wifi layout to typed fields. inflate builds the view tree and hands
 * its root to bind, which looks up seven required views by ID and wraps the included header in its
 * own HeaderBinding. Only after every lookup succeeds does bind call the private constructor. Both
 * entry points end in bind, so every field of a returned instance is non-null.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivitySelectWifiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnConnectEgo;

  @NonNull
  public final TextView btnConnectGuide;

  @NonNull
  public final Button btnSearchCamera;

  /**
   * Holds a nested binding rather than a plain View, so the included header's children are reached
   * through this field's own members.
   */
  @NonNull
  public final HeaderBinding layoutHeader;

  @NonNull
  public final ListView listStaWifi;

  @NonNull
  public final ListView listWifi;

  @NonNull
  public final TextView staTitle;

  private ActivitySelectWifiBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConnectEgo, @NonNull TextView btnConnectGuide,
      @NonNull Button btnSearchCamera, @NonNull HeaderBinding layoutHeader,
      @NonNull ListView listStaWifi, @NonNull ListView listWifi, @NonNull TextView staTitle) {
    this.rootView = rootView;
    this.btnConnectEgo = btnConnectEgo;
    this.btnConnectGuide = btnConnectGuide;
    this.btnSearchCamera = btnSearchCamera;
    this.layoutHeader = layoutHeader;
    this.listStaWifi = listStaWifi;
    this.listWifi = listWifi;
    this.staTitle = staTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays off here so that inflate returns the new layout root and not the parent, which
    // is what bind needs. A non-null parent still supplies layout params. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_select_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectWifiBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_connect_ego;
      TextView btnConnectEgo = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectEgo == null) {
        break missingId;
      }

      id = R.id.btn_connect_guide;
      TextView btnConnectGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectGuide == null) {
        break missingId;
      }

      id = R.id.btn_search_camera;
      Button btnSearchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchCamera == null) {
        break missingId;
      }

      id = R.id.layout_header;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // Runs before the list and title lookups, so any exception from HeaderBinding.bind surfaces
      // before those views are checked.
      HeaderBinding binding_layoutHeader = HeaderBinding.bind(layoutHeader);

      id = R.id.list_sta_wifi;
      ListView listStaWifi = ViewBindings.findChildViewById(rootView, id);
      if (listStaWifi == null) {
        break missingId;
      }

      id = R.id.list_wifi;
      ListView listWifi = ViewBindings.findChildViewById(rootView, id);
      if (listWifi == null) {
        break missingId;
      }

      id = R.id.sta_title;
      TextView staTitle = ViewBindings.findChildViewById(rootView, id);
      if (staTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new ActivitySelectWifiBinding((LinearLayout) rootView, btnConnectEgo, btnConnectGuide,
          btnSearchCamera, binding_layoutHeader, listStaWifi, listWifi, staTitle);
    }
    // Reached only through a break, so id still holds the first ID whose lookup returned null. For
    // example, if only list_wifi is absent, the message names list_wifi.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
