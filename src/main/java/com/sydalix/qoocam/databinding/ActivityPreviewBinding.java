/*
 * Holds typed references to the views of the activity_preview layout so callers do not have to
 * look each one up by ID. The two inflate methods build the view tree from that layout and hand
 * its root to bind. bind finds every required child by ID, wraps three included sub-layouts in
 * their own binding classes, and passes everything to the private constructor. Instances are
 * created only through bind, so every public field is set once and is non-null for the object's
 * life. If any required child is missing, bind throws instead of returning a partial binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;

/**
 * Implements ViewBinding so generic code can reach the layout root through getRoot. The other
 * views are public final fields whose names are the camel-case form of their layout IDs, for
 * example btn_album becomes btnAlbum.
 */
public final class ActivityPreviewBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and returned through getRoot, which narrows the
   * interface's View return type to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnAlbum;

  @NonNull
  public final ImageButton btnAntishake;

  @NonNull
  public final ImageView btnBattery;

  @NonNull
  public final ImageButton btnHome;

  @NonNull
  public final ImageButton btnLiveDeploy;

  @NonNull
  public final ImageButton btnProjectionMode;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final ImageButton btnRecording;

  @NonNull
  public final ImageButton btnRhinoSettings;

  @NonNull
  public final ImageButton btnSet;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ImageButton btnShootMode;

  @NonNull
  public final TextView electricityPercentage;

  @NonNull
  public final LinearLayout fpsReport;

  @NonNull
  public final FrameLayout fragmentP2pChat;

  @NonNull
  public final FrameLayout fragmentShoot;

  @NonNull
  public final FrameLayout fragmentSub;

  @NonNull
  public final TextView hdrPhotoCount;

  @NonNull
  public final ImageView imgSmartTrackState;

  @NonNull
  public final TextView inAudioFps;

  @NonNull
  public final TextView inVideoFps;

  @NonNull
  public final GridView indicateBox;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout layoutAlbum;

  @NonNull
  public final RelativeLayout layoutHeader;

  /**
   * Binding object for an included sub-layout rather than a raw view. bind wraps the view found
   * under layout_notice_view with LayoutNoticeViewBinding.bind, so the inner views are reached
   * through this object.
   */
  @NonNull
  public final LayoutNoticeViewBinding layoutNoticeView;

  @NonNull
  public final FrameLayout layoutShoot;

  @NonNull
  public final ConstraintLayout lineRecording;

  @NonNull
  public final LinearLayout linearRecord;

  @NonNull
  public final TextView messageUi;

  /**
   * Same arrangement as layoutNoticeView: the view under more_self_select is wrapped with
   * LayoutMoreSelfCountSelectBinding.
   */
  @NonNull
  public final LayoutMoreSelfCountSelectBinding moreSelfSelect;

  @NonNull
  public final TextView outAudioFps;

  @NonNull
  public final TextView outVideoFps;

  @NonNull
  public final TextView photoCountDown;

  @NonNull
  public final RenderView playView;

  @NonNull
  public final ImageView previewNodata;

  @NonNull
  public final RelativeLayout previewSetUi;

  @NonNull
  public final RadioButton rb180LivePro;

  @NonNull
  public final RadioButton rb360Live;

  @NonNull
  public final RadioButton rb360LivePro;

  @NonNull
  public final RadioButton rbVlogLive;

  @NonNull
  public final RadioGroup rgLiveModeSwitch;

  @NonNull
  public final RadioGroup rgLiveProModeSwitch;

  @NonNull
  public final TextView sdRemain;

  @NonNull
  public final FrameLayout shootAction;

  @NonNull
  public final ProgressBar shootWait;

  @NonNull
  public final TextView textRecordTime;

  /**
   * Wraps the included tree found under usb_live_connect_ui with UsbConnectUiBinding.
   */
  @NonNull
  public final UsbConnectUiBinding usbLiveConnectUi;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument.
   * The constructor itself checks nothing and only stores each reference.
   */
  private ActivityPreviewBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnAlbum,
      @NonNull ImageButton btnAntishake, @NonNull ImageView btnBattery,
      @NonNull ImageButton btnHome, @NonNull ImageButton btnLiveDeploy,
      @NonNull ImageButton btnProjectionMode, @NonNull ImageButton btnRecord,
      @NonNull ImageButton btnRecording, @NonNull ImageButton btnRhinoSettings,
      @NonNull ImageButton btnSet, @NonNull ImageButton btnSettings,
      @NonNull ImageButton btnShootMode, @NonNull TextView electricityPercentage,
      @NonNull LinearLayout fpsReport, @NonNull FrameLayout fragmentP2pChat,
      @NonNull FrameLayout fragmentShoot, @NonNull FrameLayout fragmentSub,
      @NonNull TextView hdrPhotoCount, @NonNull ImageView imgSmartTrackState,
      @NonNull TextView inAudioFps, @NonNull TextView inVideoFps, @NonNull GridView indicateBox,
      @NonNull ImageView ivBack, @NonNull FrameLayout layoutAlbum,
      @NonNull RelativeLayout layoutHeader, @NonNull LayoutNoticeViewBinding layoutNoticeView,
      @NonNull FrameLayout layoutShoot, @NonNull ConstraintLayout lineRecording,
      @NonNull LinearLayout linearRecord, @NonNull TextView messageUi,
      @NonNull LayoutMoreSelfCountSelectBinding moreSelfSelect, @NonNull TextView outAudioFps,
      @NonNull TextView outVideoFps, @NonNull TextView photoCountDown,
      @NonNull RenderView playView, @NonNull ImageView previewNodata,
      @NonNull RelativeLayout previewSetUi, @NonNull RadioButton rb180LivePro,
      @NonNull RadioButton rb360Live, @NonNull RadioButton rb360LivePro,
      @NonNull RadioButton rbVlogLive, @NonNull RadioGroup rgLiveModeSwitch,
      @NonNull RadioGroup rgLiveProModeSwitch, @NonNull TextView sdRemain,
      @NonNull FrameLayout shootAction, @NonNull ProgressBar shootWait,
      @NonNull TextView textRecordTime, @NonNull UsbConnectUiBinding usbLiveConnectUi) {
    this.rootView = rootView;
    this.btnAlbum = btnAlbum;
    this.btnAntishake = btnAntishake;
    this.btnBattery = btnBattery;
    this.btnHome = btnHome;
    this.btnLiveDeploy = btnLiveDeploy;
    this.btnProjectionMode = btnProjectionMode;
    this.btnRecord = btnRecord;
    this.btnRecording = btnRecording;
    this.btnRhinoSettings = btnRhinoSettings;
    this.btnSet = btnSet;
    this.btnSettings = btnSettings;
    this.btnShootMode = btnShootMode;
    this.electricityPercentage = electricityPercentage;
    this.fpsReport = fpsReport;
    this.fragmentP2pChat = fragmentP2pChat;
    this.fragmentShoot = fragmentShoot;
    this.fragmentSub = fragmentSub;
    this.hdrPhotoCount = hdrPhotoCount;
    this.imgSmartTrackState = imgSmartTrackState;
    this.inAudioFps = inAudioFps;
    this.inVideoFps = inVideoFps;
    this.indicateBox = indicateBox;
    this.ivBack = ivBack;
    this.layoutAlbum = layoutAlbum;
    this.layoutHeader = layoutHeader;
    this.layoutNoticeView = layoutNoticeView;
    this.layoutShoot = layoutShoot;
    this.lineRecording = lineRecording;
    this.linearRecord = linearRecord;
    this.messageUi = messageUi;
    this.moreSelfSelect = moreSelfSelect;
    this.outAudioFps = outAudioFps;
    this.outVideoFps = outVideoFps;
    this.photoCountDown = photoCountDown;
    this.playView = playView;
    this.previewNodata = previewNodata;
    this.previewSetUi = previewSetUi;
    this.rb180LivePro = rb180LivePro;
    this.rb360Live = rb360Live;
    this.rb360LivePro = rb360LivePro;
    this.rbVlogLive = rbVlogLive;
    this.rgLiveModeSwitch = rgLiveModeSwitch;
    this.rgLiveProModeSwitch = rgLiveProModeSwitch;
    this.sdRemain = sdRemain;
    this.shootAction = shootAction;
    this.shootWait = shootWait;
    this.textRecordTime = textRecordTime;
    this.usbLiveConnectUi = usbLiveConnectUi;
  }

  /**
   * Returns the same object bind received as rootView, after bind's cast to RelativeLayout
   * succeeded.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * For a root that will be attached later. With no parent, the inflater ignores the layout_
   * attributes of the root element, because there is no container to build layout parameters from.
   */
  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is wanted. Passing parent still lets
    // the inflater build layout parameters from it, and the explicit addView below then adds the
    // root exactly once.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, because addView is
    // called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if bind throws for a missing view, the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree matches activity_preview, whether freshly inflated or already on
   * screen. rootView itself must be a RelativeLayout, or the cast in the final return throws
   * ClassCastException.
   */
  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before the lookup, so when a lookup returns null the break
    // leaves id holding exactly the missing ID. Control then skips the return and reaches the
    // error path below. The lookups run in a fixed order, so if several views are missing only the
    // first in this order is reported. For example, if btn_home and sd_remain are both absent, the
    // message names btn_home.
    missingId: {
      id = R.id.btn_album;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // rather than throwing when nothing matches.
      ImageButton btnAlbum = ViewBindings.findChildViewById(rootView, id);
      if (btnAlbum == null) {
        break missingId;
      }

      id = R.id.btn_antishake;
      ImageButton btnAntishake = ViewBindings.findChildViewById(rootView, id);
      if (btnAntishake == null) {
        break missingId;
      }

      id = R.id.btn_battery;
      // The result is cast to the declared type at this assignment. If the layout puts a different
      // view class under btn_battery, this fails with ClassCastException here rather than
      // producing a null.
      ImageView btnBattery = ViewBindings.findChildViewById(rootView, id);
      if (btnBattery == null) {
        break missingId;
      }

      id = R.id.btn_home;
      ImageButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_live_deploy;
      ImageButton btnLiveDeploy = ViewBindings.findChildViewById(rootView, id);
      if (btnLiveDeploy == null) {
        break missingId;
      }

      id = R.id.btn_projection_mode;
      ImageButton btnProjectionMode = ViewBindings.findChildViewById(rootView, id);
      if (btnProjectionMode == null) {
        break missingId;
      }

      id = R.id.btn_record;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.btn_recording;
      ImageButton btnRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnRecording == null) {
        break missingId;
      }

      id = R.id.btn_rhino_settings;
      ImageButton btnRhinoSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnRhinoSettings == null) {
        break missingId;
      }

      id = R.id.btn_set;
      ImageButton btnSet = ViewBindings.findChildViewById(rootView, id);
      if (btnSet == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_shoot_mode;
      ImageButton btnShootMode = ViewBindings.findChildViewById(rootView, id);
      if (btnShootMode == null) {
        break missingId;
      }

      id = R.id.electricity_percentage;
      TextView electricityPercentage = ViewBindings.findChildViewById(rootView, id);
      if (electricityPercentage == null) {
        break missingId;
      }

      id = R.id.fps_report;
      LinearLayout fpsReport = ViewBindings.findChildViewById(rootView, id);
      if (fpsReport == null) {
        break missingId;
      }

      id = R.id.fragment_p2p_chat;
      FrameLayout fragmentP2pChat = ViewBindings.findChildViewById(rootView, id);
      if (fragmentP2pChat == null) {
        break missingId;
      }

      id = R.id.fragment_shoot;
      FrameLayout fragmentShoot = ViewBindings.findChildViewById(rootView, id);
      if (fragmentShoot == null) {
        break missingId;
      }

      id = R.id.fragment_sub;
      FrameLayout fragmentSub = ViewBindings.findChildViewById(rootView, id);
      if (fragmentSub == null) {
        break missingId;
      }

      id = R.id.hdr_photo_count;
      TextView hdrPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (hdrPhotoCount == null) {
        break missingId;
      }

      id = R.id.img_smart_track_state;
      ImageView imgSmartTrackState = ViewBindings.findChildViewById(rootView, id);
      if (imgSmartTrackState == null) {
        break missingId;
      }

      id = R.id.in_audio_fps;
      TextView inAudioFps = ViewBindings.findChildViewById(rootView, id);
      if (inAudioFps == null) {
        break missingId;
      }

      id = R.id.in_video_fps;
      TextView inVideoFps = ViewBindings.findChildViewById(rootView, id);
      if (inVideoFps == null) {
        break missingId;
      }

      id = R.id.indicate_box;
      GridView indicateBox = ViewBindings.findChildViewById(rootView, id);
      if (indicateBox == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_album;
      FrameLayout layoutAlbum = ViewBindings.findChildViewById(rootView, id);
      if (layoutAlbum == null) {
        break missingId;
      }

      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_notice_view;
      // Fetched as a plain View because it is the root of an included layout; the next line hands
      // it to that layout's own binding.
      View layoutNoticeView = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoticeView == null) {
        break missingId;
      }
      // LayoutNoticeViewBinding.bind runs its own required-view checks on the included tree. A
      // view missing inside it makes that call throw before any of the remaining lookups in this
      // method run.
      LayoutNoticeViewBinding binding_layoutNoticeView = LayoutNoticeViewBinding.bind(layoutNoticeView);

      id = R.id.layout_shoot;
      FrameLayout layoutShoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutShoot == null) {
        break missingId;
      }

      id = R.id.line_recording;
      ConstraintLayout lineRecording = ViewBindings.findChildViewById(rootView, id);
      if (lineRecording == null) {
        break missingId;
      }

      id = R.id.linear_record;
      LinearLayout linearRecord = ViewBindings.findChildViewById(rootView, id);
      if (linearRecord == null) {
        break missingId;
      }

      id = R.id.message_ui;
      TextView messageUi = ViewBindings.findChildViewById(rootView, id);
      if (messageUi == null) {
        break missingId;
      }

      id = R.id.more_self_select;
      View moreSelfSelect = ViewBindings.findChildViewById(rootView, id);
      if (moreSelfSelect == null) {
        break missingId;
      }
      // Same pattern as layout_notice_view: the included root is wrapped by its own binding class,
      // which can throw for views missing inside it.
      LayoutMoreSelfCountSelectBinding binding_moreSelfSelect = LayoutMoreSelfCountSelectBinding.bind(moreSelfSelect);

      id = R.id.out_audio_fps;
      TextView outAudioFps = ViewBindings.findChildViewById(rootView, id);
      if (outAudioFps == null) {
        break missingId;
      }

      id = R.id.out_video_fps;
      TextView outVideoFps = ViewBindings.findChildViewById(rootView, id);
      if (outVideoFps == null) {
        break missingId;
      }

      id = R.id.photo_count_down;
      TextView photoCountDown = ViewBindings.findChildViewById(rootView, id);
      if (photoCountDown == null) {
        break missingId;
      }

      // This ID is written in camel case in the layout, so the field name playView is the same as
      // the ID.
      id = R.id.playView;
      RenderView playView = ViewBindings.findChildViewById(rootView, id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.preview_nodata;
      ImageView previewNodata = ViewBindings.findChildViewById(rootView, id);
      if (previewNodata == null) {
        break missingId;
      }

      id = R.id.preview_set_ui;
      RelativeLayout previewSetUi = ViewBindings.findChildViewById(rootView, id);
      if (previewSetUi == null) {
        break missingId;
      }

      id = R.id.rb_180_live_pro;
      RadioButton rb180LivePro = ViewBindings.findChildViewById(rootView, id);
      if (rb180LivePro == null) {
        break missingId;
      }

      id = R.id.rb_360_live;
      RadioButton rb360Live = ViewBindings.findChildViewById(rootView, id);
      if (rb360Live == null) {
        break missingId;
      }

      id = R.id.rb_360_live_pro;
      RadioButton rb360LivePro = ViewBindings.findChildViewById(rootView, id);
      if (rb360LivePro == null) {
        break missingId;
      }

      id = R.id.rb_vlog_live;
      RadioButton rbVlogLive = ViewBindings.findChildViewById(rootView, id);
      if (rbVlogLive == null) {
        break missingId;
      }

      id = R.id.rg_live_mode_switch;
      RadioGroup rgLiveModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rgLiveModeSwitch == null) {
        break missingId;
      }

      id = R.id.rg_live_pro_mode_switch;
      RadioGroup rgLiveProModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rgLiveProModeSwitch == null) {
        break missingId;
      }

      id = R.id.sd_remain;
      TextView sdRemain = ViewBindings.findChildViewById(rootView, id);
      if (sdRemain == null) {
        break missingId;
      }

      id = R.id.shoot_action;
      FrameLayout shootAction = ViewBindings.findChildViewById(rootView, id);
      if (shootAction == null) {
        break missingId;
      }

      id = R.id.shoot_wait;
      ProgressBar shootWait = ViewBindings.findChildViewById(rootView, id);
      if (shootWait == null) {
        break missingId;
      }

      id = R.id.text_record_time;
      TextView textRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (textRecordTime == null) {
        break missingId;
      }

      id = R.id.usb_live_connect_ui;
      View usbLiveConnectUi = ViewBindings.findChildViewById(rootView, id);
      if (usbLiveConnectUi == null) {
        break missingId;
      }
      // Last lookup. Once this nested bind returns, every required view and sub-binding exists.
      UsbConnectUiBinding binding_usbLiveConnectUi = UsbConnectUiBinding.bind(usbLiveConnectUi);

      // Arguments must follow the constructor's parameter order exactly. Many neighbours share a
      // type, for example the run of ImageButtons, so a swap would still compile but assign the
      // wrong view to a field.
      return new ActivityPreviewBinding((RelativeLayout) rootView, btnAlbum, btnAntishake,
          btnBattery, btnHome, btnLiveDeploy, btnProjectionMode, btnRecord, btnRecording,
          btnRhinoSettings, btnSet, btnSettings, btnShootMode, electricityPercentage, fpsReport,
          fragmentP2pChat, fragmentShoot, fragmentSub, hdrPhotoCount, imgSmartTrackState, inAudioFps,
          inVideoFps, indicateBox, ivBack, layoutAlbum, layoutHeader, binding_layoutNoticeView,
          layoutShoot, lineRecording, linearRecord, messageUi, binding_moreSelfSelect, outAudioFps,
          outVideoFps, photoCountDown, playView, previewNodata, previewSetUi, rb180LivePro,
          rb360Live, rb360LivePro, rbVlogLive, rgLiveModeSwitch, rgLiveProModeSwitch, sdRemain,
          shootAction, shootWait, textRecordTime, binding_usbLiveConnectUi);
    }
    // Reached only through a break, with id still holding the ID whose lookup failed.
    // getResourceName turns it into a package:type/entry string, so a missing btn_album produces a
    // message ending in id/btn_album.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException, so any caller that wants to handle a
    // failed bind must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
