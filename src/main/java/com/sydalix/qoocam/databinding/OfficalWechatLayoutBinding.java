/*
 * Binds the offical_wechat_layout layout, a LinearLayout root with one Button and one ImageView,
 * to final fields. inflate creates the tree under an optional parent and delegates to bind. bind
 * resolves both children by ID and throws if either is absent, so a returned instance never holds
 * a null view.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class OfficalWechatLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button officalWechatBack;

  @NonNull
  public final ImageView qrOfficalWechat;

  private OfficalWechatLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button officalWechatBack, @NonNull ImageView qrOfficalWechat) {
    this.rootView = rootView;
    this.officalWechatBack = officalWechatBack;
    this.qrOfficalWechat = qrOfficalWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfficalWechatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfficalWechatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that adding to parent happens in one place, guarded by
    // attachToParent.
    View root = inflater.inflate(R.layout.offical_wechat_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfficalWechatLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.offical_wechat_back;
      Button officalWechatBack = ViewBindings.findChildViewById(rootView, id);
      if (officalWechatBack == null) {
        break missingId;
      }

      id = R.id.qr_offical_wechat;
      ImageView qrOfficalWechat = ViewBindings.findChildViewById(rootView, id);
      if (qrOfficalWechat == null) {
        break missingId;
      }

      return new OfficalWechatLayoutBinding((LinearLayout) rootView, officalWechatBack,
          qrOfficalWechat);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message; if
    // qr_offical_wechat is missing, the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
