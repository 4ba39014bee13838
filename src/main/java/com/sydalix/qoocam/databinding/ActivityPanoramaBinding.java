/*
 * Binds the activity_panorama layout. inflate creates the tree, and bind looks up nine children by
 * ID, throwing a NullPointerException naming the first one it cannot find. Two of them,
 * line_head_kp and photo_edit_setting, are included layouts that are wrapped in their own binding
 * classes. A third, renderview_stub, is held as the ViewStub itself, and nothing here inflates it.
 * Custom controls such as the CenterSeekBar and the three VerticalImageTextView children are
 * resolved by ID in the same way as platform widgets.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class ActivityPanoramaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout actionPanoramaBar;

  @NonNull
  public final CenterSeekBar centerSeekbarParallel;

  @NonNull
  public final VerticalImageTextView img2dParallel;

  @NonNull
  public final VerticalImageTextView imgPhotoGesture;

  @NonNull
  public final VerticalImageTextView imgPhotoVr;

  /**
   * Nested binding for the included header layout, giving access to that layout's own views.
   */
  @NonNull
  public final LayoutEditHeaderBinding lineHeadKp;

  /**
   * Nested binding for the included settings layout, resolved by its own bind call.
   */
  @NonNull
  public final Layout360photoEditSettingsBinding photoEditSetting;

  /**
   * Refers to the stub itself; once a ViewStub is inflated it removes itself from the hierarchy,
   * and this field still points to the stub rather than to the view that replaced it.
   */
  @NonNull
  public final ViewStub renderviewStub;

  @NonNull
  public final FrameLayout secondaryMenu;

  private ActivityPanoramaBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout actionPanoramaBar, @NonNull CenterSeekBar centerSeekbarParallel,
      @NonNull VerticalImageTextView img2dParallel, @NonNull VerticalImageTextView imgPhotoGesture,
      @NonNull VerticalImageTextView imgPhotoVr, @NonNull LayoutEditHeaderBinding lineHeadKp,
      @NonNull Layout360photoEditSettingsBinding photoEditSetting,
      @NonNull ViewStub renderviewStub, @NonNull FrameLayout secondaryMenu) {
    this.rootView = rootView;
    this.actionPanoramaBar = actionPanoramaBar;
    this.centerSeekbarParallel = centerSeekbarParallel;
    this.img2dParallel = img2dParallel;
    this.imgPhotoGesture = imgPhotoGesture;
    this.imgPhotoVr = imgPhotoVr;
    this.lineHeadKp = lineHeadKp;
    this.photoEditSetting = photoEditSetting;
    this.renderviewStub = renderviewStub;
    this.secondaryMenu = secondaryMenu;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPanoramaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPanoramaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument returns the layout root; attaching is done by hand below, which requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_panorama, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPanoramaBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first failure breaks out of this block with id still
    // holding the missing ID.
    missingId: {
      id = R.id.action_panorama_bar;
      FrameLayout actionPanoramaBar = ViewBindings.findChildViewById(rootView, id);
      if (actionPanoramaBar == null) {
        break missingId;
      }

      id = R.id.center_seekbar_parallel;
      CenterSeekBar centerSeekbarParallel = ViewBindings.findChildViewById(rootView, id);
      if (centerSeekbarParallel == null) {
        break missingId;
      }

      id = R.id.img_2d_parallel;
      VerticalImageTextView img2dParallel = ViewBindings.findChildViewById(rootView, id);
      if (img2dParallel == null) {
        break missingId;
      }

      id = R.id.img_photo_gesture;
      VerticalImageTextView imgPhotoGesture = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoGesture == null) {
        break missingId;
      }

      id = R.id.img_photo_vr;
      VerticalImageTextView imgPhotoVr = ViewBindings.findChildViewById(rootView, id);
      if (imgPhotoVr == null) {
        break missingId;
      }

      id = R.id.line_head_kp;
      View lineHeadKp = ViewBindings.findChildViewById(rootView, id);
      if (lineHeadKp == null) {
        break missingId;
      }
      // Only the included root's presence is checked here; LayoutEditHeaderBinding.bind then
      // resolves that layout's children before the next lookup runs.
      LayoutEditHeaderBinding binding_lineHeadKp = LayoutEditHeaderBinding.bind(lineHeadKp);

      id = R.id.photo_edit_setting;
      View photoEditSetting = ViewBindings.findChildViewById(rootView, id);
      if (photoEditSetting == null) {
        break missingId;
      }
      // Same pattern for the settings include: it is found as a plain View and then bound into its
      // own binding class.
      Layout360photoEditSettingsBinding binding_photoEditSetting = Layout360photoEditSettingsBinding.bind(photoEditSetting);

      id = R.id.renderview_stub;
      // This lookup succeeds only while the stub is still in the hierarchy; binding a tree whose
      // stub was already inflated fails here with the missing-view error.
      ViewStub renderviewStub = ViewBindings.findChildViewById(rootView, id);
      if (renderviewStub == null) {
        break missingId;
      }

      id = R.id.secondary_menu;
      FrameLayout secondaryMenu = ViewBindings.findChildViewById(rootView, id);
      if (secondaryMenu == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type raises a
      // ClassCastException here.
      return new ActivityPanoramaBinding((RelativeLayout) rootView, actionPanoramaBar,
          centerSeekbarParallel, img2dParallel, imgPhotoGesture, imgPhotoVr, binding_lineHeadKp,
          binding_photoEditSetting, renderviewStub, secondaryMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
