/*
 * Binds the keypoint_add_dialog layout: a RelativeLayout root holding an add button, a speed
 * ListView and two nested RelativeLayouts. inflate creates the tree and bind resolves all four
 * children by id in a fixed order. A binding is returned only when all four are found, so callers
 * can rely on every public field being non-null.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class KeypointAddDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnAddKp;

  @NonNull
  public final ListView listSpeed;

  /**
   * A RelativeLayout found by id under the root, distinct from rootView itself.
   */
  @NonNull
  public final RelativeLayout relativeAddKp;

  @NonNull
  public final RelativeLayout relativeLongPress;

  private KeypointAddDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnAddKp,
      @NonNull ListView listSpeed, @NonNull RelativeLayout relativeAddKp,
      @NonNull RelativeLayout relativeLongPress) {
    this.rootView = rootView;
    this.btnAddKp = btnAddKp;
    this.listSpeed = listSpeed;
    this.relativeAddKp = relativeAddKp;
    this.relativeLongPress = relativeLongPress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeypointAddDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeypointAddDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the dialog's RelativeLayout root instead of the parent; attaching,
    // when requested, follows by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.keypoint_add_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeypointAddDialogBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The order is btn_add_kp, list_speed, relative_add_kp, relative_long_press; a layout
      // lacking both nested layouts reports relative_add_kp.
      id = R.id.btn_add_kp;
      Button btnAddKp = ViewBindings.findChildViewById(rootView, id);
      if (btnAddKp == null) {
        break missingId;
      }

      id = R.id.list_speed;
      ListView listSpeed = ViewBindings.findChildViewById(rootView, id);
      if (listSpeed == null) {
        break missingId;
      }

      id = R.id.relative_add_kp;
      RelativeLayout relativeAddKp = ViewBindings.findChildViewById(rootView, id);
      if (relativeAddKp == null) {
        break missingId;
      }

      id = R.id.relative_long_press;
      RelativeLayout relativeLongPress = ViewBindings.findChildViewById(rootView, id);
      if (relativeLongPress == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other type throws ClassCastException here.
      return new KeypointAddDialogBinding((RelativeLayout) rootView, btnAddKp, listSpeed,
          relativeAddKp, relativeLongPress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
