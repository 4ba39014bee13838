/*
 * Binds the layout_third_party_account_item layout, whose root is a LinearLayout with three
 * TextViews. inflate creates the tree, optionally adds it to the given parent, and passes the root
 * to bind. bind checks tv_account_name, tv_binding_status and tv_platform_name in that order and
 * builds the binding only if all three are present. The first absent id is reported by name in a
 * NullPointerException.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class LayoutThirdPartyAccountItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAccountName;

  @NonNull
  public final TextView tvBindingStatus;

  @NonNull
  public final TextView tvPlatformName;

  private LayoutThirdPartyAccountItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAccountName, @NonNull TextView tvBindingStatus,
      @NonNull TextView tvPlatformName) {
    this.rootView = rootView;
    this.tvAccountName = tvAccountName;
    this.tvBindingStatus = tvBindingStatus;
    this.tvPlatformName = tvPlatformName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutThirdPartyAccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutThirdPartyAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is split from inflating, so the view gets the parent's layout parameters either
    // way but is only added when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_third_party_account_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutThirdPartyAccountItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id for the error below.
    int id;
    missingId: {
      // For example, if only tv_binding_status is absent, the first lookup succeeds, the second
      // breaks out, and the error names tv_binding_status without ever searching for
      // tv_platform_name.
      id = R.id.tv_account_name;
      TextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tv_binding_status;
      TextView tvBindingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBindingStatus == null) {
        break missingId;
      }

      id = R.id.tv_platform_name;
      TextView tvPlatformName = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatformName == null) {
        break missingId;
      }

      // Casting the root is the last step, so a root of the wrong type is only detected after all
      // three children have been found.
      return new LayoutThirdPartyAccountItemBinding((LinearLayout) rootView, tvAccountName,
          tvBindingStatus, tvPlatformName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
