/*
 * Holds typed references to the parameter layout: a LinearLayout root, seventeen Buttons, one
 * ImageView and one FrameLayout. inflate produces the view tree and delegates to bind. bind looks
 * up the nineteen children one after another and builds the object only when every one is found.
 * The first missing ID stops the search and is reported in a NullPointerException. The fields are
 * final and set once in the private constructor, so a holder keeps the view objects found at bind
 * time.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ParameterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnColorTemperature;

  @NonNull
  public final Button btnDngJpg;

  @NonNull
  public final Button btnDngMode;

  @NonNull
  public final Button btnExposureMode;

  @NonNull
  public final Button btnExposureValue;

  @NonNull
  public final Button btnFileFormat;

  @NonNull
  public final Button btnFocusType;

  @NonNull
  public final Button btnHyperTimelapseTime;

  @NonNull
  public final Button btnIso;

  @NonNull
  public final Button btnResolution;

  @NonNull
  public final Button btnShutter;

  @NonNull
  public final Button btnTimelapseTime;

  @NonNull
  public final Button btnTimerDng8;

  @NonNull
  public final Button btnTimerPhoto;

  @NonNull
  public final Button btnTone;

  @NonNull
  public final Button btnVideoTimelapseTime;

  @NonNull
  public final Button btnWhiteBalance;

  /**
   * The only ImageView among the children; like the rest it is required, so a layout variant
   * without it cannot be bound.
   */
  @NonNull
  public final ImageView imgAngleLine;

  /**
   * A FrameLayout rather than a button; bind only checks that it exists, and nothing here places
   * content inside it.
   */
  @NonNull
  public final FrameLayout parameterChildFragment;

  /**
   * The argument order must match the call at the end of bind. With seventeen Button parameters,
   * swapping two of them would still compile and would cross the fields.
   */
  private ParameterBinding(@NonNull LinearLayout rootView, @NonNull Button btnColorTemperature,
      @NonNull Button btnDngJpg, @NonNull Button btnDngMode, @NonNull Button btnExposureMode,
      @NonNull Button btnExposureValue, @NonNull Button btnFileFormat,
      @NonNull Button btnFocusType, @NonNull Button btnHyperTimelapseTime, @NonNull Button btnIso,
      @NonNull Button btnResolution, @NonNull Button btnShutter, @NonNull Button btnTimelapseTime,
      @NonNull Button btnTimerDng8, @NonNull Button btnTimerPhoto, @NonNull Button btnTone,
      @NonNull Button btnVideoTimelapseTime, @NonNull Button btnWhiteBalance,
      @NonNull ImageView imgAngleLine, @NonNull FrameLayout parameterChildFragment) {
    this.rootView = rootView;
    this.btnColorTemperature = btnColorTemperature;
    this.btnDngJpg = btnDngJpg;
    this.btnDngMode = btnDngMode;
    this.btnExposureMode = btnExposureMode;
    this.btnExposureValue = btnExposureValue;
    this.btnFileFormat = btnFileFormat;
    this.btnFocusType = btnFocusType;
    this.btnHyperTimelapseTime = btnHyperTimelapseTime;
    this.btnIso = btnIso;
    this.btnResolution = btnResolution;
    this.btnShutter = btnShutter;
    this.btnTimelapseTime = btnTimelapseTime;
    this.btnTimerDng8 = btnTimerDng8;
    this.btnTimerPhoto = btnTimerPhoto;
    this.btnTone = btnTone;
    this.btnVideoTimelapseTime = btnVideoTimelapseTime;
    this.btnWhiteBalance = btnWhiteBalance;
    this.imgAngleLine = imgAngleLine;
    this.parameterChildFragment = parameterChildFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that was passed to bind: the view to add to a container or set
    // as content.
    return rootView;
  }

  @NonNull
  public static ParameterBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach, so the returned root has no parent and
    // its XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so that bind always receives the inflated root itself. With attach true,
    // the inflater would return parent instead, and the lookups would run on the wrong tree.
    View root = inflater.inflate(R.layout.parameter, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which makes a non-null parent a precondition.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParameterBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order from btn_color_temperature to parameter_child_fragment, and
    // id holds the ID of the current step, so a break reports that exact view. For example, a
    // layout missing both btn_iso and btn_tone reports btn_iso, the ninth lookup, and never
    // reaches btn_tone.
    missingId: {
      id = R.id.btn_color_temperature;
      Button btnColorTemperature = ViewBindings.findChildViewById(rootView, id);
      if (btnColorTemperature == null) {
        break missingId;
      }

      id = R.id.btn_dng_jpg;
      Button btnDngJpg = ViewBindings.findChildViewById(rootView, id);
      if (btnDngJpg == null) {
        break missingId;
      }

      id = R.id.btn_dng_mode;
      Button btnDngMode = ViewBindings.findChildViewById(rootView, id);
      if (btnDngMode == null) {
        break missingId;
      }

      id = R.id.btn_exposure_mode;
      Button btnExposureMode = ViewBindings.findChildViewById(rootView, id);
      if (btnExposureMode == null) {
        break missingId;
      }

      id = R.id.btn_exposure_value;
      Button btnExposureValue = ViewBindings.findChildViewById(rootView, id);
      if (btnExposureValue == null) {
        break missingId;
      }

      id = R.id.btn_file_format;
      Button btnFileFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnFileFormat == null) {
        break missingId;
      }

      id = R.id.btn_focus_type;
      Button btnFocusType = ViewBindings.findChildViewById(rootView, id);
      if (btnFocusType == null) {
        break missingId;
      }

      id = R.id.btn_hyper_timelapse_time;
      Button btnHyperTimelapseTime = ViewBindings.findChildViewById(rootView, id);
      if (btnHyperTimelapseTime == null) {
        break missingId;
      }

      id = R.id.btn_iso;
      Button btnIso = ViewBindings.findChildViewById(rootView, id);
      if (btnIso == null) {
        break missingId;
      }

      id = R.id.btn_resolution;
      Button btnResolution = ViewBindings.findChildViewById(rootView, id);
      if (btnResolution == null) {
        break missingId;
      }

      id = R.id.btn_shutter;
      Button btnShutter = ViewBindings.findChildViewById(rootView, id);
      if (btnShutter == null) {
        break missingId;
      }

      id = R.id.btn_timelapse_time;
      Button btnTimelapseTime = ViewBindings.findChildViewById(rootView, id);
      if (btnTimelapseTime == null) {
        break missingId;
      }

      id = R.id.btn_timer_dng8;
      Button btnTimerDng8 = ViewBindings.findChildViewById(rootView, id);
      if (btnTimerDng8 == null) {
        break missingId;
      }

      id = R.id.btn_timer_photo;
      Button btnTimerPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTimerPhoto == null) {
        break missingId;
      }

      id = R.id.btn_tone;
      Button btnTone = ViewBindings.findChildViewById(rootView, id);
      if (btnTone == null) {
        break missingId;
      }

      id = R.id.btn_video_timelapse_time;
      Button btnVideoTimelapseTime = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoTimelapseTime == null) {
        break missingId;
      }

      id = R.id.btn_white_balance;
      Button btnWhiteBalance = ViewBindings.findChildViewById(rootView, id);
      if (btnWhiteBalance == null) {
        break missingId;
      }

      id = R.id.img_angle_line;
      ImageView imgAngleLine = ViewBindings.findChildViewById(rootView, id);
      if (imgAngleLine == null) {
        break missingId;
      }

      id = R.id.parameter_child_fragment;
      FrameLayout parameterChildFragment = ViewBindings.findChildViewById(rootView, id);
      if (parameterChildFragment == null) {
        break missingId;
      }

      // All nineteen lookups succeeded; the cast requires the layout root to be a LinearLayout, or
      // it throws ClassCastException.
      return new ParameterBinding((LinearLayout) rootView, btnColorTemperature, btnDngJpg,
          btnDngMode, btnExposureMode, btnExposureValue, btnFileFormat, btnFocusType,
          btnHyperTimelapseTime, btnIso, btnResolution, btnShutter, btnTimelapseTime, btnTimerDng8,
          btnTimerPhoto, btnTone, btnVideoTimelapseTime, btnWhiteBalance, imgAngleLine,
          parameterChildFragment);
    }
    // Resources.getResourceName gives the full resource name of the failing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
