/*
 * Binds the activity_camera_work_mode layout: bind finds one ListView, list_wireless_mode, under
 * the root and stores it with the root in final fields, and both inflate overloads end in bind. A
 * missing list makes bind throw a NullPointerException naming the id, so a returned binding always
 * has both fields set.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityCameraWorkModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listWirelessMode;

  private ActivityCameraWorkModeBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listWirelessMode) {
    this.rootView = rootView;
    this.listWirelessMode = listWirelessMode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraWorkModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, the only combination in which parent may be
    // null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraWorkModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_camera_work_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraWorkModeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.list_wireless_mode;
      // Example: a root without list_wireless_mode breaks here with id still set to it, and the
      // message ends in id/list_wireless_mode.
      ListView listWirelessMode = ViewBindings.findChildViewById(rootView, id);
      if (listWirelessMode == null) {
        break missingId;
      }

      return new ActivityCameraWorkModeBinding((LinearLayout) rootView, listWirelessMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
