/*
 * Gives typed access to the layout_switch_item layout: a LinearLayout root with an ImageView and a
 * TextView. The inflate methods build the view tree and pass its root to bind. bind looks up both
 * children by id and fails with the missing id's resource name if either is absent.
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

public final class LayoutSwitchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnCheckIcon;

  @NonNull
  public final TextView switchName;

  private LayoutSwitchItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnCheckIcon, @NonNull TextView switchName) {
    this.rootView = rootView;
    this.btnCheckIcon = btnCheckIcon;
    this.switchName = switchName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSwitchItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // own layout attributes are not applied until some caller adds it to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSwitchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_switch_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSwitchItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // Each lookup overwrites id before searching, so when the block is left early id still holds
      // the resource that was not found.
      id = R.id.btn_checkIcon;
      ImageView btnCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckIcon == null) {
        break missingId;
      }

      id = R.id.switch_name;
      TextView switchName = ViewBindings.findChildViewById(rootView, id);
      if (switchName == null) {
        break missingId;
      }

      // Only reached after both null checks pass, which is what lets every public field be
      // declared non-null.
      return new LayoutSwitchItemBinding((LinearLayout) rootView, btnCheckIcon, switchName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
