/*
 * Binds the views of the activity_edit_3d_image layout into typed, non-null fields. inflate
 * creates the view tree and passes its root to bind, which checks each required id in turn and
 * builds the binding only when all are found. Two ids, line_head_kp and photo_3d_edit_setting, are
 * wrapped in nested bindings, LayoutEditHeaderBinding and Linear3dphotoEditSettingsBinding, so
 * their children are reached through those objects. The first id not found ends the lookup with a
 * NullPointerException that names it.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

/**
 * Built only through inflate or bind; the references it holds never change after construction.
 */
public final class ActivityEdit3dImageBinding implements ViewBinding {
  /**
   * bind casts the bound view to RelativeLayout, so the layout's root must have that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnCompare;

  @NonNull
  public final ImageButton btnRefocusBack;

  @NonNull
  public final VerticalImageTextView btnTapTip;

  @NonNull
  public final CropRenderView cropRenderView;

  @NonNull
  public final VerticalImageTextView img3dPhotoVr;

  /**
   * A nested binding over the line_head_kp view, not the view itself.
   */
  @NonNull
  public final LayoutEditHeaderBinding lineHeadKp;

  @NonNull
  public final LinearLayout linearSetRefocus;

  /**
   * A nested binding over the photo_3d_edit_setting view; its own fields give access to that
   * section's children.
   */
  @NonNull
  public final Linear3dphotoEditSettingsBinding photo3dEditSetting;

  @NonNull
  public final SeekBar progressStrength;

  @NonNull
  public final LinearLayout relativeHeader;

  @NonNull
  public final TextView textStatusNotice;

  /**
   * Called by bind only after every lookup has produced a non-null view and both nested bindings
   * have been built.
   */
  private ActivityEdit3dImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnCompare, @NonNull ImageButton btnRefocusBack,
      @NonNull VerticalImageTextView btnTapTip, @NonNull CropRenderView cropRenderView,
      @NonNull VerticalImageTextView img3dPhotoVr, @NonNull LayoutEditHeaderBinding lineHeadKp,
      @NonNull LinearLayout linearSetRefocus,
      @NonNull Linear3dphotoEditSettingsBinding photo3dEditSetting,
      @NonNull SeekBar progressStrength, @NonNull LinearLayout relativeHeader,
      @NonNull TextView textStatusNotice) {
    this.rootView = rootView;
    this.btnCompare = btnCompare;
    this.btnRefocusBack = btnRefocusBack;
    this.btnTapTip = btnTapTip;
    this.cropRenderView = cropRenderView;
    this.img3dPhotoVr = img3dPhotoVr;
    this.lineHeadKp = lineHeadKp;
    this.linearSetRefocus = linearSetRefocus;
    this.photo3dEditSetting = photo3dEditSetting;
    this.progressStrength = progressStrength;
    this.relativeHeader = relativeHeader;
    this.textStatusNotice = textStatusNotice;
  }

  /**
   * Returns the exact view passed to bind, so it is the layout's root and not any parent it was
   * attached to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEdit3dImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params during inflation; when attachToParent is true it must be
   * non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityEdit3dImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is the layout's root, which bind casts;
    // attaching, when asked for, is done by the next step.
    View root = inflater.inflate(R.layout.activity_edit_3d_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout containing all eleven required ids; lookups stop at the
   * first one not found.
   */
  @NonNull
  public static ActivityEdit3dImageBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block to the error below.
    int id;
    // id records the id currently being searched, so after a break it identifies the missing view;
    // if btn_compare is found but btn_refocus_back is absent, the message names btn_refocus_back.
    missingId: {
      id = R.id.btn_compare;
      ImageButton btnCompare = ViewBindings.findChildViewById(rootView, id);
      if (btnCompare == null) {
        break missingId;
      }

      id = R.id.btn_refocus_back;
      ImageButton btnRefocusBack = ViewBindings.findChildViewById(rootView, id);
      if (btnRefocusBack == null) {
        break missingId;
      }

      id = R.id.btn_tap_tip;
      VerticalImageTextView btnTapTip = ViewBindings.findChildViewById(rootView, id);
      if (btnTapTip == null) {
        break missingId;
      }

      id = R.id.crop_render_view;
      CropRenderView cropRenderView = ViewBindings.findChildViewById(rootView, id);
      if (cropRenderView == null) {
        break missingId;
      }

      id = R.id.img_3d_photo_vr;
      VerticalImageTextView img3dPhotoVr = ViewBindings.findChildViewById(rootView, id);
      if (img3dPhotoVr == null) {
        break missingId;
      }

      // Fetched as a plain View; its type matters only to the nested binding built next.
      id = R.id.line_head_kp;
      View lineHeadKp = ViewBindings.findChildViewById(rootView, id);
      if (lineHeadKp == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, so if it throws, later ids are never
      // checked.
      LayoutEditHeaderBinding binding_lineHeadKp = LayoutEditHeaderBinding.bind(lineHeadKp);

      id = R.id.linear_set_refocus;
      LinearLayout linearSetRefocus = ViewBindings.findChildViewById(rootView, id);
      if (linearSetRefocus == null) {
        break missingId;
      }

      // Like line_head_kp, this view is wrapped rather than stored directly.
      id = R.id.photo_3d_edit_setting;
      View photo3dEditSetting = ViewBindings.findChildViewById(rootView, id);
      if (photo3dEditSetting == null) {
        break missingId;
      }
      Linear3dphotoEditSettingsBinding binding_photo3dEditSetting = Linear3dphotoEditSettingsBinding.bind(photo3dEditSetting);

      id = R.id.progress_strength;
      SeekBar progressStrength = ViewBindings.findChildViewById(rootView, id);
      if (progressStrength == null) {
        break missingId;
      }

      id = R.id.relative_header;
      LinearLayout relativeHeader = ViewBindings.findChildViewById(rootView, id);
      if (relativeHeader == null) {
        break missingId;
      }

      id = R.id.text_status_notice;
      TextView textStatusNotice = ViewBindings.findChildViewById(rootView, id);
      if (textStatusNotice == null) {
        break missingId;
      }

      // The cast is reached only after every view and both nested bindings exist; a root that is
      // not a RelativeLayout fails here with ClassCastException.
      return new ActivityEdit3dImageBinding((RelativeLayout) rootView, btnCompare,
          btnRefocusBack, btnTapTip, cropRenderView, img3dPhotoVr, binding_lineHeadKp,
          linearSetRefocus, binding_photo3dEditSetting, progressStrength, relativeHeader,
          textStatusNotice);
    }
    // getResourceName gives the id's resource name for the message, and throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
