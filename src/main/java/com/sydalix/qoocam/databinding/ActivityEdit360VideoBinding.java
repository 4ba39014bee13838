/*
 * Binds the views of the activity_edit360_video layout into typed, non-null fields, so callers
 * reach them without repeated id lookups. Both inflate overloads inflate the layout and hand its
 * root to bind. bind looks up each required id in a fixed order and builds the object only when
 * every view is present. The first absent id stops the lookup and raises a NullPointerException
 * naming that id's resource. The header under line_head_kp is exposed as its own
 * LayoutEditHeaderBinding rather than as a raw view, and every reference is fixed once at
 * construction.
 */
package com.sydalix.qoocam.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;
import com.sydalix.qoocam.ui.view.customview.EditVideoSeekBar;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

/**
 * Instances come only from inflate or bind, since the constructor is private; every field is final
 * and set once, so a binding keeps pointing at the tree it was bound to.
 */
public final class ActivityEdit360VideoBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot; bind casts the bound view to RelativeLayout, so a root
   * of any other type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final VerticalImageTextView btnExportTemplate;

  @NonNull
  public final ImageButton btnMotionBlurSwitch;

  @NonNull
  public final CenterSeekBar centerSeekbarParallel;

  @NonNull
  public final EditVideoSeekBar editSeekbar;

  @NonNull
  public final RelativeLayout editVideo;

  @NonNull
  public final ImageView imageSmartTrackIcon;

  @NonNull
  public final VerticalImageTextView img2dParallel;

  @NonNull
  public final ImageView imgCenterPoint;

  @NonNull
  public final VerticalImageTextView imgGesture;

  @NonNull
  public final VerticalImageTextView imgVr;

  @NonNull
  public final ImageView imgeTheTarget;

  @NonNull
  public final VerticalImageTextView ivAntiShake;

  @NonNull
  public final RelativeLayout layoutMotionBlurSwitch;

  @NonNull
  public final RelativeLayout layoutSpecialEffect;

  /**
   * Holds the binding built from the view with id line_head_kp, not that view itself; reach the
   * header's children through this object.
   */
  @NonNull
  public final LayoutEditHeaderBinding lineHeadKp;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final RelativeLayout linearVideoEditSet;

  /**
   * This binding only stores the reference to the GLSurfaceView found under id surfaceView;
   * nothing here configures it.
   */
  @NonNull
  public final GLSurfaceView surfaceView;

  @NonNull
  public final TextView textKpCurrentTime;

  private ActivityEdit360VideoBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDone, @NonNull VerticalImageTextView btnExportTemplate,
      @NonNull ImageButton btnMotionBlurSwitch, @NonNull CenterSeekBar centerSeekbarParallel,
      @NonNull EditVideoSeekBar editSeekbar, @NonNull RelativeLayout editVideo,
      @NonNull ImageView imageSmartTrackIcon, @NonNull VerticalImageTextView img2dParallel,
      @NonNull ImageView imgCenterPoint, @NonNull VerticalImageTextView imgGesture,
      @NonNull VerticalImageTextView imgVr, @NonNull ImageView imgeTheTarget,
      @NonNull VerticalImageTextView ivAntiShake, @NonNull RelativeLayout layoutMotionBlurSwitch,
      @NonNull RelativeLayout layoutSpecialEffect, @NonNull LayoutEditHeaderBinding lineHeadKp,
      @NonNull LinearLayout linearBottom, @NonNull RelativeLayout linearVideoEditSet,
      @NonNull GLSurfaceView surfaceView, @NonNull TextView textKpCurrentTime) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.btnExportTemplate = btnExportTemplate;
    this.btnMotionBlurSwitch = btnMotionBlurSwitch;
    this.centerSeekbarParallel = centerSeekbarParallel;
    this.editSeekbar = editSeekbar;
    this.editVideo = editVideo;
    this.imageSmartTrackIcon = imageSmartTrackIcon;
    this.img2dParallel = img2dParallel;
    this.imgCenterPoint = imgCenterPoint;
    this.imgGesture = imgGesture;
    this.imgVr = imgVr;
    this.imgeTheTarget = imgeTheTarget;
    this.ivAntiShake = ivAntiShake;
    this.layoutMotionBlurSwitch = layoutMotionBlurSwitch;
    this.layoutSpecialEffect = layoutSpecialEffect;
    this.lineHeadKp = lineHeadKp;
    this.linearBottom = linearBottom;
    this.linearVideoEditSet = linearVideoEditSet;
    this.surfaceView = surfaceView;
    this.textKpCurrentTime = textKpCurrentTime;
  }

  /**
   * Returns the same view the binding was built from, typed as RelativeLayout so callers can use
   * it as content or add it to a parent without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityEdit360VideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because it is used directly in addView; a
   * null parent with true fails with NullPointerException.
   */
  @NonNull
  public static ActivityEdit360VideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: attaching inside inflate would make it return the parent
    // instead of the layout's root, and bind needs the layout's own root to find the ids and to
    // cast it; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_edit360_video, parent, false);
    // Attaching comes before binding, so if bind then throws for a missing view, the inflated view
    // has already been added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view; rootView must be a RelativeLayout that contains every
   * required id, otherwise this throws instead of returning.
   */
  @NonNull
  public static ActivityEdit360VideoBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block to the error below.
    int id;
    // id is set before each lookup, so after a break it names the first missing view in lookup
    // order: if btn_cancel is found but btn_done is absent, id equals R.id.btn_done when the block
    // is left and the error names btn_done.
    missingId: {
      // ViewBindings.findChildViewById searches beneath rootView, not rootView itself; a null
      // result means the id is absent from the bound tree.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_export_template;
      VerticalImageTextView btnExportTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnExportTemplate == null) {
        break missingId;
      }

      id = R.id.btn_motion_blur_switch;
      ImageButton btnMotionBlurSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnMotionBlurSwitch == null) {
        break missingId;
      }

      id = R.id.center_seekbar_parallel;
      CenterSeekBar centerSeekbarParallel = ViewBindings.findChildViewById(rootView, id);
      if (centerSeekbarParallel == null) {
        break missingId;
      }

      id = R.id.edit_seekbar;
      EditVideoSeekBar editSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (editSeekbar == null) {
        break missingId;
      }

      id = R.id.edit_video;
      RelativeLayout editVideo = ViewBindings.findChildViewById(rootView, id);
      if (editVideo == null) {
        break missingId;
      }

      id = R.id.image_smart_track_icon;
      ImageView imageSmartTrackIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageSmartTrackIcon == null) {
        break missingId;
      }

      id = R.id.img_2d_parallel;
      VerticalImageTextView img2dParallel = ViewBindings.findChildViewById(rootView, id);
      if (img2dParallel == null) {
        break missingId;
      }

      id = R.id.img_center_point;
      ImageView imgCenterPoint = ViewBindings.findChildViewById(rootView, id);
      if (imgCenterPoint == null) {
        break missingId;
      }

      id = R.id.img_gesture;
      VerticalImageTextView imgGesture = ViewBindings.findChildViewById(rootView, id);
      if (imgGesture == null) {
        break missingId;
      }

      id = R.id.img_vr;
      VerticalImageTextView imgVr = ViewBindings.findChildViewById(rootView, id);
      if (imgVr == null) {
        break missingId;
      }

      id = R.id.imge_the_target;
      ImageView imgeTheTarget = ViewBindings.findChildViewById(rootView, id);
      if (imgeTheTarget == null) {
        break missingId;
      }

      id = R.id.iv_anti_shake;
      VerticalImageTextView ivAntiShake = ViewBindings.findChildViewById(rootView, id);
      if (ivAntiShake == null) {
        break missingId;
      }

      id = R.id.layout_motion_blur_switch;
      RelativeLayout layoutMotionBlurSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutMotionBlurSwitch == null) {
        break missingId;
      }

      id = R.id.layout_special_effect;
      RelativeLayout layoutSpecialEffect = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpecialEffect == null) {
        break missingId;
      }

      id = R.id.line_head_kp;
      // Found as a plain View because only the nested binding built next needs its concrete type.
      View lineHeadKp = ViewBindings.findChildViewById(rootView, id);
      if (lineHeadKp == null) {
        break missingId;
      }
      // The nested bind runs right after its null check, so any exception it raises surfaces
      // before the later ids are looked up.
      LayoutEditHeaderBinding binding_lineHeadKp = LayoutEditHeaderBinding.bind(lineHeadKp);

      id = R.id.linear_bottom;
      LinearLayout linearBottom = ViewBindings.findChildViewById(rootView, id);
      if (linearBottom == null) {
        break missingId;
      }

      id = R.id.linear_video_edit_set;
      RelativeLayout linearVideoEditSet = ViewBindings.findChildViewById(rootView, id);
      if (linearVideoEditSet == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      GLSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.text_kp_current_time;
      TextView textKpCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (textKpCurrentTime == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast requires rootView to be a
      // RelativeLayout.
      return new ActivityEdit360VideoBinding((RelativeLayout) rootView, btnCancel, btnDone,
          btnExportTemplate, btnMotionBlurSwitch, centerSeekbarParallel, editSeekbar, editVideo,
          imageSmartTrackIcon, img2dParallel, imgCenterPoint, imgGesture, imgVr, imgeTheTarget,
          ivAntiShake, layoutMotionBlurSwitch, layoutSpecialEffect, binding_lineHeadKp, linearBottom,
          linearVideoEditSet, surfaceView, textKpCurrentTime);
    }
    // Turns the numeric id into its resource name so the message shows a layout id rather than an
    // integer; getResourceName throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers never receive a partly filled binding: either every view is bound or this exception
    // is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
