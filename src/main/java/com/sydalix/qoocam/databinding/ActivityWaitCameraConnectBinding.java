/*
 * Binds the activity_wait_camera_connect layout, holding two buttons and a title text view under a
 * RelativeLayout root. inflate produces the root view and passes it to bind, which looks up the
 * three ids in order and builds the instance only when all are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityWaitCameraConnectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnScanCamera;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView settingTitle;

  private ActivityWaitCameraConnectBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnScanCamera, @NonNull Button setTitleBack,
      @NonNull TextView settingTitle) {
    this.rootView = rootView;
    this.btnScanCamera = btnScanCamera;
    this.setTitleBack = setTitleBack;
    this.settingTitle = settingTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWaitCameraConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; the caller places getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaitCameraConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false makes inflate return the RelativeLayout root; attachToParent true then adds it
    // to parent, which must be non-null.
    View root = inflater.inflate(R.layout.activity_wait_camera_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaitCameraConnectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id is set before each lookup, so a break leaves the failing id, e.g. R.id.set_title_back if
    // the back button is missing.
    missingId: {
      id = R.id.btn_scan_camera;
      Button btnScanCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnScanCamera == null) {
        break missingId;
      }

      id = R.id.set_title_back;
      Button setTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (setTitleBack == null) {
        break missingId;
      }

      id = R.id.setting_title;
      TextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      return new ActivityWaitCameraConnectBinding((RelativeLayout) rootView, btnScanCamera,
          setTitleBack, settingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only for a missing view; the message carries the full resource name from
    // getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
