/*
 * Wraps the bottom bar layout, whose RelativeLayout root is exposed both through getRoot and as
 * linDownloadDelete, together with eight buttons, a calibration frame, a camera list button and a
 * preview label. It can be inflated on its own or bound to an existing view, as
 * ActivityAlbumBinding does for its included bar. bind walks the ids in a fixed order and throws a
 * NullPointerException naming the first missing one; only the root itself is taken without a
 * lookup.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

/**
 * The binding class for activity_bottom_bar.xml
 */
public final class ActivityBottomBarBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final Button btnAlbum;

  public final Button btnAlbumSettings;

  public final Button btnCalibration;

  public final Button btnDelete;

  public final Button btnDownload;

  public final Button btnNoUse;

  public final Button btnSample;

  public final Button btnTutorial;

  public final FrameLayout flCalibration;

  public final ImageButton imgCameraList;

  /**
   * Always the same object as rootView, set from the root in bind.
   */
  public final RelativeLayout linDownloadDelete;

  public final TextView tvPreview;

  private ActivityBottomBarBinding(RelativeLayout rootView, Button btnAlbum,
      Button btnAlbumSettings, Button btnCalibration, Button btnDelete, Button btnDownload,
      Button btnNoUse, Button btnSample, Button btnTutorial, FrameLayout flCalibration,
      ImageButton imgCameraList, RelativeLayout linDownloadDelete, TextView tvPreview) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnAlbumSettings = btnAlbumSettings;
    this.btnCalibration = btnCalibration;
    this.btnDelete = btnDelete;
    this.btnDownload = btnDownload;
    this.btnNoUse = btnNoUse;
    this.btnSample = btnSample;
    this.btnTutorial = btnTutorial;
    this.flCalibration = flCalibration;
    this.imgCameraList = imgCameraList;
    this.linDownloadDelete = linDownloadDelete;
    this.tvPreview = tvPreview;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityBottomBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBottomBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params during inflation; the view is added to it only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, since it is cast twice below; a different root type throws
   * ClassCastException before any binding is returned.
   */
  public static ActivityBottomBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_album;
      Button btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btn_album_settings;
      Button btnAlbumSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbumSettings == null) {
        break missingId;
      }

      id = R.id.btn_calibration;
      Button btnCalibration = ViewBindings.findChildViewById(rootView, id);
      if (btnCalibration == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_no_use;
      Button btnNoUse = ViewBindings.findChildViewById(rootView, id);
      if (btnNoUse == null) {
        break missingId;
      }

      id = R.id.btn_sample;
      Button btnSample = ViewBindings.findChildViewById(rootView, id);
      if (btnSample == null) {
        break missingId;
      }

      id = R.id.btn_tutorial;
      Button btnTutorial = ViewBindings.findChildViewById(rootView, id);
      if (btnTutorial == null) {
        break missingId;
      }

      id = R.id.fl_calibration;
      FrameLayout flCalibration = ViewBindings.findChildViewById(rootView, id);
      if (flCalibration == null) {
        break missingId;
      }

      id = R.id.img_camera_list;
      ImageButton imgCameraList = ViewBindings.findChildViewById(rootView, id);
      if (imgCameraList == null) {
        break missingId;
      }

      // The root itself fills this field with no lookup; findChildViewById only searches below the
      // root, so it could not return the root.
      RelativeLayout linDownloadDelete = (RelativeLayout) rootView;

      // tv_preview is checked after the root cast, so a wrong root type fails before a missing
      // preview label is reported.
      id = R.id.tv_preview;
      TextView tvPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvPreview == null) {
        break missingId;
      }

      return new ActivityBottomBarBinding((RelativeLayout) rootView, btnAlbum, btnAlbumSettings,
          btnCalibration, btnDelete, btnDownload, btnNoUse, btnSample, btnTutorial, flCalibration,
          imgCameraList, linDownloadDelete, tvPreview);
    }
    // When ActivityAlbumBinding is the caller, this exception escapes its bind as well, naming the
    // bottom bar child rather than an album view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
