/*
 * Binds one guide pager page that shows a background image, a logo and two buttons under a
 * RelativeLayout root. Both inflate methods build guide_pager_photo and hand the root to bind.
 * bind resolves the four views in a fixed order and throws if any is absent, so every field of a
 * returned binding is set.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class GuidePagerPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnHome;

  @NonNull
  public final ImageView imageBackgound;

  @NonNull
  public final ImageView imgLogo;

  private GuidePagerPhotoBinding(@NonNull RelativeLayout rootView, @NonNull Button btnConnect,
      @NonNull Button btnHome, @NonNull ImageView imageBackgound, @NonNull ImageView imgLogo) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnHome = btnHome;
    this.imageBackgound = imageBackgound;
    this.imgLogo = imgLogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidePagerPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the page root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuidePagerPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attach stays false; addView below attaches only when
    // requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.guide_pager_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidePagerPhotoBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the error path with id naming the view not found; earlier views
    // found so far are discarded.
    missingId: {
      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_home;
      Button btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.image_backgound;
      ImageView imageBackgound = ViewBindings.findChildViewById(rootView, id);
      if (imageBackgound == null) {
        break missingId;
      }

      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new GuidePagerPhotoBinding((RelativeLayout) rootView, btnConnect, btnHome,
          imageBackgound, imgLogo);
    }
    // For example, with img_logo absent after the other three succeed, the message ends in
    // "id/img_logo".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
