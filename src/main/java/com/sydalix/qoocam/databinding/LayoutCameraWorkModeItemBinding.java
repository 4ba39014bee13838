/*
 * Wraps the work-mode item layout, a LinearLayout holding a click icon, a mode name and a
 * selection icon, in a typed holder. The inflate overloads build the view tree and pass its root
 * to bind. bind resolves btn_clickIcon, then mode_item_name, then mode_select_icon. It returns the
 * holder only when all three exist and otherwise throws, naming the first id that was absent.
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

/**
 * The references are final and are set once in the private constructor, so a holder always points
 * at one set of views from one inflated tree.
 */
public final class LayoutCameraWorkModeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClickIcon;

  @NonNull
  public final TextView modeItemName;

  @NonNull
  public final ImageView modeSelectIcon;

  private LayoutCameraWorkModeItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnClickIcon, @NonNull TextView modeItemName,
      @NonNull ImageView modeSelectIcon) {
    this.rootView = rootView;
    this.btnClickIcon = btnClickIcon;
    this.modeItemName = modeItemName;
    this.modeSelectIcon = modeSelectIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCameraWorkModeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCameraWorkModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout root, not the parent, so bind
    // receives the view whose children it searches.
    View root = inflater.inflate(R.layout.layout_camera_work_mode_item, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCameraWorkModeItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // Lookups stop at the first null; for example, a missing mode_item_name leaves id at that
    // value, and mode_select_icon goes unchecked.
    missingId: {
      id = R.id.btn_clickIcon;
      ImageView btnClickIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnClickIcon == null) {
        break missingId;
      }

      id = R.id.mode_item_name;
      TextView modeItemName = ViewBindings.findChildViewById(rootView, id);
      if (modeItemName == null) {
        break missingId;
      }

      id = R.id.mode_select_icon;
      ImageView modeSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeSelectIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutCameraWorkModeItemBinding((LinearLayout) rootView, btnClickIcon,
          modeItemName, modeSelectIcon);
    }
    // getResourceName yields a name like package:id/mode_item_name for the exception message; it
    // can itself throw if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
