/*
 * Holds the name text and selection image of the camera_setting_item row, rooted in a
 * LinearLayout. inflate creates the row, optionally adds it to parent, and passes it to bind. bind
 * looks up the two children in order and throws on the first one absent.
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

public final class CameraSettingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingItemName;

  @NonNull
  public final ImageView settingItemSelect;

  private CameraSettingItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView settingItemName, @NonNull ImageView settingItemSelect) {
    this.rootView = rootView;
    this.settingItemName = settingItemName;
    this.settingItemSelect = settingItemSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater even when not attaching, so the root's layout attributes
    // are resolved against it.
    View root = inflater.inflate(R.layout.camera_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraSettingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run name first, then the select image, so when both are absent the error names
      // setting_item_name.
      id = R.id.setting_item_name;
      TextView settingItemName = ViewBindings.findChildViewById(rootView, id);
      if (settingItemName == null) {
        break missingId;
      }

      id = R.id.setting_item_select;
      // findChildViewById is generic, so a non-ImageView under this ID fails with
      // ClassCastException at this assignment rather than with the missing-ID error.
      ImageView settingItemSelect = ViewBindings.findChildViewById(rootView, id);
      if (settingItemSelect == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; another root type throws
      // ClassCastException.
      return new CameraSettingItemBinding((LinearLayout) rootView, settingItemName,
          settingItemSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
