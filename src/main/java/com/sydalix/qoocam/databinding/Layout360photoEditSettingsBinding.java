/*
 * Binds the layout_360photo_edit_settings layout: a LinearLayout root holding seven
 * VerticalImageTextView buttons, from btnBeauty to btnSpecialEffect. inflate loads the layout and
 * bind looks up all seven by id in a fixed sequence, so a binding exists only when every button is
 * present. A missing button stops the lookup at that point and throws NullPointerException
 * carrying the resource name of its id.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

/**
 * Holds final references to one inflated tree; each inflate call gives a new binding over new
 * views.
 */
public final class Layout360photoEditSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VerticalImageTextView btnBeauty;

  @NonNull
  public final VerticalImageTextView btnConvergenceControl;

  @NonNull
  public final VerticalImageTextView btnFilter;

  @NonNull
  public final VerticalImageTextView btnPhotoToVideo;

  @NonNull
  public final VerticalImageTextView btnProjection;

  @NonNull
  public final VerticalImageTextView btnResolutionRatio;

  @NonNull
  public final VerticalImageTextView btnSpecialEffect;

  private Layout360photoEditSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull VerticalImageTextView btnBeauty,
      @NonNull VerticalImageTextView btnConvergenceControl,
      @NonNull VerticalImageTextView btnFilter,
      @NonNull VerticalImageTextView btnPhotoToVideo,
      @NonNull VerticalImageTextView btnProjection,
      @NonNull VerticalImageTextView btnResolutionRatio,
      @NonNull VerticalImageTextView btnSpecialEffect) {
    this.rootView = rootView;
    this.btnBeauty = btnBeauty;
    this.btnConvergenceControl = btnConvergenceControl;
    this.btnFilter = btnFilter;
    this.btnPhotoToVideo = btnPhotoToVideo;
    this.btnProjection = btnProjection;
    this.btnResolutionRatio = btnResolutionRatio;
    this.btnSpecialEffect = btnSpecialEffect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Layout360photoEditSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent overload never attaches, so the caller must place getRoot() into a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Layout360photoEditSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the LinearLayout root; attaching, when asked, is
    // done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_360photo_edit_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Layout360photoEditSettingsBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups follow field order: beauty, convergence control, filter, photo to video,
      // projection, resolution ratio, special effect. If filter and projection are both missing,
      // the message names btn_filter, the earlier one.
      id = R.id.btn_beauty;
      // findChildViewById returns a generic type, so a view with this id that is not a
      // VerticalImageTextView throws ClassCastException at this assignment rather than breaking
      // out.
      VerticalImageTextView btnBeauty = ViewBindings.findChildViewById(rootView, id);
      if (btnBeauty == null) {
        break missingId;
      }

      id = R.id.btn_convergence_control;
      VerticalImageTextView btnConvergenceControl = ViewBindings.findChildViewById(rootView, id);
      if (btnConvergenceControl == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      VerticalImageTextView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_photo_to_video;
      VerticalImageTextView btnPhotoToVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnPhotoToVideo == null) {
        break missingId;
      }

      id = R.id.btn_projection;
      VerticalImageTextView btnProjection = ViewBindings.findChildViewById(rootView, id);
      if (btnProjection == null) {
        break missingId;
      }

      id = R.id.btn_resolution_ratio;
      VerticalImageTextView btnResolutionRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnResolutionRatio == null) {
        break missingId;
      }

      id = R.id.btn_special_effect;
      VerticalImageTextView btnSpecialEffect = ViewBindings.findChildViewById(rootView, id);
      if (btnSpecialEffect == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new Layout360photoEditSettingsBinding((LinearLayout) rootView, btnBeauty,
          btnConvergenceControl, btnFilter, btnPhotoToVideo, btnProjection, btnResolutionRatio,
          btnSpecialEffect);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
