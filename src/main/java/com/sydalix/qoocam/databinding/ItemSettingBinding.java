/*
 * Binds the item_setting layout, a LinearLayout row with two ImageViews (btnClickIcon,
 * canUpdateFirewareIcon) and two TextViews (itemName, itemValue). inflate loads and optionally
 * attaches the row. bind then finds all four children by id in a fixed order and builds the
 * binding only when every one is present.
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

public final class ItemSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClickIcon;

  @NonNull
  public final ImageView canUpdateFirewareIcon;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemValue;

  private ItemSettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClickIcon,
      @NonNull ImageView canUpdateFirewareIcon, @NonNull TextView itemName,
      @NonNull TextView itemValue) {
    this.rootView = rootView;
    this.btnClickIcon = btnClickIcon;
    this.canUpdateFirewareIcon = canUpdateFirewareIcon;
    this.itemName = itemName;
    this.itemValue = itemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the row's own root; when asked, the row is attached by
    // addView just below instead.
    View root = inflater.inflate(R.layout.item_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run btn_clickIcon, can_update_fireware_icon, item_name, item_value. If, say, both
      // item_name and item_value are absent, only item_name is reported, because the block is left
      // at the first null.
      id = R.id.btn_clickIcon;
      ImageView btnClickIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnClickIcon == null) {
        break missingId;
      }

      id = R.id.can_update_fireware_icon;
      ImageView canUpdateFirewareIcon = ViewBindings.findChildViewById(rootView, id);
      if (canUpdateFirewareIcon == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_value;
      TextView itemValue = ViewBindings.findChildViewById(rootView, id);
      if (itemValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException at this cast.
      return new ItemSettingBinding((LinearLayout) rootView, btnClickIcon, canUpdateFirewareIcon,
          itemName, itemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
