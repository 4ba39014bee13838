/*
 * Binds the activity_crop_bottom_logo layout: a CropCircleImageView from the app's custom view
 * package plus two sub-layouts, a notice view and a dark title bar, each wrapped in its own
 * binding class. inflate builds the tree and passes it to bind. bind looks up the three ids in
 * order, binds each sub-layout as soon as its view is found, and constructs the object only after
 * all three are present.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CropCircleImageView;

public final class ActivityCropBottomLogoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CropCircleImageView cropLogoView;

  /**
   * This field and titleBar hold nested bindings that bind creates from the views found under
   * crop_notice and title_bar.
   */
  @NonNull
  public final LayoutNoticeViewBinding cropNotice;

  @NonNull
  public final LayoutActivityDarkTitleBinding titleBar;

  private ActivityCropBottomLogoBinding(@NonNull ConstraintLayout rootView,
      @NonNull CropCircleImageView cropLogoView, @NonNull LayoutNoticeViewBinding cropNotice,
      @NonNull LayoutActivityDarkTitleBinding titleBar) {
    this.rootView = rootView;
    this.cropLogoView = cropLogoView;
    this.cropNotice = cropNotice;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBottomLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBottomLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate pattern: false keeps root as the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_crop_bottom_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBottomLogoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.crop_logo_view;
      CropCircleImageView cropLogoView = ViewBindings.findChildViewById(rootView, id);
      if (cropLogoView == null) {
        break missingId;
      }

      id = R.id.crop_notice;
      // Typed as plain View because it is only handed to LayoutNoticeViewBinding.bind.
      View cropNotice = ViewBindings.findChildViewById(rootView, id);
      if (cropNotice == null) {
        break missingId;
      }
      LayoutNoticeViewBinding binding_cropNotice = LayoutNoticeViewBinding.bind(cropNotice);

      id = R.id.title_bar;
      // Example: a root that has crop_logo_view and crop_notice but no title_bar still runs
      // LayoutNoticeViewBinding.bind, then throws naming title_bar.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      LayoutActivityDarkTitleBinding binding_titleBar = LayoutActivityDarkTitleBinding.bind(titleBar);

      return new ActivityCropBottomLogoBinding((ConstraintLayout) rootView, cropLogoView,
          binding_cropNotice, binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
