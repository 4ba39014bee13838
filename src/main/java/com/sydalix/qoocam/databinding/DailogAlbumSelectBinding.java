/*
 * Holds the four album-source TextViews of the dailog_album_select layout under a LinearLayout
 * root. inflate builds the tree and passes it to bind. bind resolves the camera, cloud, other and
 * phone entries in that order. It either returns the holder or throws naming the first ID it could
 * not find. All four are required, so removing an entry from the layout makes every bind call
 * fail.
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

public final class DailogAlbumSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCameraAlbum;

  @NonNull
  public final TextView btnKandaoCloudAlbum;

  @NonNull
  public final TextView btnOtherAlbum;

  @NonNull
  public final TextView btnPhoneAlbum;

  private DailogAlbumSelectBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCameraAlbum, @NonNull TextView btnKandaoCloudAlbum,
      @NonNull TextView btnOtherAlbum, @NonNull TextView btnPhoneAlbum) {
    this.rootView = rootView;
    this.btnCameraAlbum = btnCameraAlbum;
    this.btnKandaoCloudAlbum = btnKandaoCloudAlbum;
    this.btnOtherAlbum = btnOtherAlbum;
    this.btnPhoneAlbum = btnPhoneAlbum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DailogAlbumSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DailogAlbumSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached only by the addView below; attachToParent true with a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.dailog_album_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DailogAlbumSelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is reassigned before each lookup, so the failure path reports exactly the missing
      // entry. For example, if only btn_other_album is absent, the first two lookups succeed and
      // the message names btn_other_album.
      id = R.id.btn_camera_album;
      TextView btnCameraAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraAlbum == null) {
        break missingId;
      }

      id = R.id.btn_kandao_cloud_album;
      TextView btnKandaoCloudAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnKandaoCloudAlbum == null) {
        break missingId;
      }

      id = R.id.btn_other_album;
      TextView btnOtherAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnOtherAlbum == null) {
        break missingId;
      }

      id = R.id.btn_phone_album;
      TextView btnPhoneAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoneAlbum == null) {
        break missingId;
      }

      // The root cast assumes a LinearLayout root; another type throws ClassCastException.
      return new DailogAlbumSelectBinding((LinearLayout) rootView, btnCameraAlbum,
          btnKandaoCloudAlbum, btnOtherAlbum, btnPhoneAlbum);
    }
    // getResourceName throws Resources.NotFoundException instead if the ID is not in this view's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
