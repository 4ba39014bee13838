/*
 * Binds relative_album_grid_header, a LinearLayout root with two TextViews, to an immutable
 * holder. inflate builds the tree and forwards its root to bind. bind requires album_grid_header
 * and then btn_group_select, and throws naming whichever it finds missing first.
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

public final class RelativeAlbumGridHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView albumGridHeader;

  /**
   * A TextView, not a Button; bind looks it up with that type.
   */
  @NonNull
  public final TextView btnGroupSelect;

  private RelativeAlbumGridHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView albumGridHeader, @NonNull TextView btnGroupSelect) {
    this.rootView = rootView;
    this.albumGridHeader = albumGridHeader;
    this.btnGroupSelect = btnGroupSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeAlbumGridHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeAlbumGridHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.relative_album_grid_header, parent, false);
    // addView places the root as the last child of parent; attachToParent true requires a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeAlbumGridHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.album_grid_header;
      TextView albumGridHeader = ViewBindings.findChildViewById(rootView, id);
      if (albumGridHeader == null) {
        break missingId;
      }

      id = R.id.btn_group_select;
      TextView btnGroupSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnGroupSelect == null) {
        break missingId;
      }

      // Only reached when both lookups succeed; the root is cast to LinearLayout, so another root
      // type throws ClassCastException.
      return new RelativeAlbumGridHeaderBinding((LinearLayout) rootView, albumGridHeader,
          btnGroupSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
