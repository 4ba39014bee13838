/*
 * Gives typed access to the views of the activity_remote_control layout: an IP EditText, two
 * TextViews and a back Button. The inflate overloads inflate the layout without attaching it, add
 * it to the parent only on request, then pass the root to bind. bind looks up each required child
 * by id in a fixed order and builds an immutable holder, or throws if any child is absent. Callers
 * show getRoot, which is the layout's LinearLayout.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityRemoteControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText cameraIpEdit;

  @NonNull
  public final TextView connectState;

  @NonNull
  public final TextView remoteConnect;

  @NonNull
  public final Button remoteTitleBack;

  private ActivityRemoteControlBinding(@NonNull LinearLayout rootView,
      @NonNull EditText cameraIpEdit, @NonNull TextView connectState,
      @NonNull TextView remoteConnect, @NonNull Button remoteTitleBack) {
    this.rootView = rootView;
    this.cameraIpEdit = cameraIpEdit;
    this.connectState = connectState;
    this.remoteConnect = remoteConnect;
    this.remoteTitleBack = remoteTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false inflates the layout standalone, so the root gets no
    // layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps the returned view as the
    // layout root; if attachToParent is true, parent must be non-null or addView fails with a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_remote_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteControlBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block past the return, leaving id set to the
    // view that was not found, so only the first missing view is reported.
    missingId: {
      id = R.id.camera_ip_edit;
      EditText cameraIpEdit = ViewBindings.findChildViewById(rootView, id);
      if (cameraIpEdit == null) {
        break missingId;
      }

      id = R.id.connect_state;
      TextView connectState = ViewBindings.findChildViewById(rootView, id);
      if (connectState == null) {
        break missingId;
      }

      id = R.id.remote_connect;
      TextView remoteConnect = ViewBindings.findChildViewById(rootView, id);
      if (remoteConnect == null) {
        break missingId;
      }

      id = R.id.remote_title_back;
      Button remoteTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (remoteTitleBack == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityRemoteControlBinding((LinearLayout) rootView, cameraIpEdit,
          connectState, remoteConnect, remoteTitleBack);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
