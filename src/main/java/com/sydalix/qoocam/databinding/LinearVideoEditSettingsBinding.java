/*
 * Binds the video edit settings bar: a LinearLayout holding a play ImageButton and twelve
 * VerticalImageTextView buttons for trim, speed, filter, music and other edit actions. inflate
 * builds the layout and hands it to bind. bind resolves all thirteen children by ID in the
 * alphabetical order of the fields and builds the binding only if every one is found. A missing
 * view stops the lookups at that point and raises a NullPointerException naming its resource, so
 * removing any of these IDs from the layout makes bind throw.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;

public final class LinearVideoEditSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VerticalImageTextView btnBeauty;

  @NonNull
  public final VerticalImageTextView btnConvergenceControl;

  @NonNull
  public final VerticalImageTextView btnDeleteVideo;

  /**
   * Typed as ImageButton, unlike the other twelve buttons, so the view found at btn_edit_play must
   * be an ImageButton or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnEditPlay;

  @NonNull
  public final VerticalImageTextView btnFilter;

  @NonNull
  public final VerticalImageTextView btnKeypoint;

  @NonNull
  public final VerticalImageTextView btnMusic;

  @NonNull
  public final VerticalImageTextView btnProjection;

  @NonNull
  public final VerticalImageTextView btnResolutionRatio;

  @NonNull
  public final VerticalImageTextView btnSmartrack;

  @NonNull
  public final VerticalImageTextView btnSpecialEffect;

  @NonNull
  public final VerticalImageTextView btnSpeed;

  @NonNull
  public final VerticalImageTextView btnTrim;

  /**
   * Private so that instances come only from bind, which guarantees every argument is non-null;
   * the arguments follow the same order as the fields.
   */
  private LinearVideoEditSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull VerticalImageTextView btnBeauty,
      @NonNull VerticalImageTextView btnConvergenceControl,
      @NonNull VerticalImageTextView btnDeleteVideo, @NonNull ImageButton btnEditPlay,
      @NonNull VerticalImageTextView btnFilter, @NonNull VerticalImageTextView btnKeypoint,
      @NonNull VerticalImageTextView btnMusic, @NonNull VerticalImageTextView btnProjection,
      @NonNull VerticalImageTextView btnResolutionRatio,
      @NonNull VerticalImageTextView btnSmartrack,
      @NonNull VerticalImageTextView btnSpecialEffect, @NonNull VerticalImageTextView btnSpeed,
      @NonNull VerticalImageTextView btnTrim) {
    this.rootView = rootView;
    this.btnBeauty = btnBeauty;
    this.btnConvergenceControl = btnConvergenceControl;
    this.btnDeleteVideo = btnDeleteVideo;
    this.btnEditPlay = btnEditPlay;
    this.btnFilter = btnFilter;
    this.btnKeypoint = btnKeypoint;
    this.btnMusic = btnMusic;
    this.btnProjection = btnProjection;
    this.btnResolutionRatio = btnResolutionRatio;
    this.btnSmartrack = btnSmartrack;
    this.btnSpecialEffect = btnSpecialEffect;
    this.btnSpeed = btnSpeed;
    this.btnTrim = btnTrim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinearVideoEditSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the returned root must be added to a container by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearVideoEditSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root for bind; manual
    // attachment follows, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.linear_video_edit_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearVideoEditSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Thirteen lookups share the single id variable. Each overwrites it before searching, so after
    // any break it names exactly the view that failed. Example: if every view up to btn_music is
    // found but btn_projection is not, the exception names btn_projection and the later lookups
    // never run.
    missingId: {
      id = R.id.btn_beauty;
      VerticalImageTextView btnBeauty = ViewBindings.findChildViewById(rootView, id);
      if (btnBeauty == null) {
        break missingId;
      }

      id = R.id.btn_convergence_control;
      VerticalImageTextView btnConvergenceControl = ViewBindings.findChildViewById(rootView, id);
      if (btnConvergenceControl == null) {
        break missingId;
      }

      id = R.id.btn_delete_video;
      VerticalImageTextView btnDeleteVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteVideo == null) {
        break missingId;
      }

      // findChildViewById infers its return type from the assignment, so a view of another type at
      // this ID throws ClassCastException here rather than returning null.
      id = R.id.btn_edit_play;
      ImageButton btnEditPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPlay == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      VerticalImageTextView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_keypoint;
      VerticalImageTextView btnKeypoint = ViewBindings.findChildViewById(rootView, id);
      if (btnKeypoint == null) {
        break missingId;
      }

      id = R.id.btn_music;
      VerticalImageTextView btnMusic = ViewBindings.findChildViewById(rootView, id);
      if (btnMusic == null) {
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

      id = R.id.btn_smartrack;
      VerticalImageTextView btnSmartrack = ViewBindings.findChildViewById(rootView, id);
      if (btnSmartrack == null) {
        break missingId;
      }

      id = R.id.btn_special_effect;
      VerticalImageTextView btnSpecialEffect = ViewBindings.findChildViewById(rootView, id);
      if (btnSpecialEffect == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      VerticalImageTextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btn_trim;
      VerticalImageTextView btnTrim = ViewBindings.findChildViewById(rootView, id);
      if (btnTrim == null) {
        break missingId;
      }

      // All thirteen views are known to be non-null at this point; the cast requires the layout
      // root to be a LinearLayout.
      return new LinearVideoEditSettingsBinding((LinearLayout) rootView, btnBeauty,
          btnConvergenceControl, btnDeleteVideo, btnEditPlay, btnFilter, btnKeypoint, btnMusic,
          btnProjection, btnResolutionRatio, btnSmartrack, btnSpecialEffect, btnSpeed, btnTrim);
    }
    // Reports only the first missing view; others that are also missing are not checked once the
    // lookups stop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
