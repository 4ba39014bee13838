/*
 * Gives typed references to the views of the activity_load_template layout, replacing per-id
 * lookups. Inflation goes through one of two inflate overloads, which pass the new root to bind.
 * Bind checks twenty-two required children one by one, in a fixed order, then calls the private
 * constructor with the root cast to RelativeLayout. Since that constructor is reached only from
 * bind, every public field of a returned instance refers to a view inside the tree given by
 * getRoot. If any child is missing, bind stops at the first one and throws with that id's resource
 * name.
 */
package com.sydalix.qoocam.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.BorderProcess;
import com.sydalix.qoocam.ui.view.customview.BubbleView;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.customview.VideoImageView;
import com.sydalix.qoocam.ui.view.customview.VideoSeekBar;

public final class ActivityLoadTemplateBinding implements ViewBinding {
  /**
   * The root stays private; callers reach it through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All public fields are final, set once by the constructor, and non-null, because bind checks
   * each lookup before construction.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final VerticalImageTextView btnFilter;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnReset;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final LinearLayout dragPointTip;

  @NonNull
  public final VideoSeekBar editSeekbar;

  @NonNull
  public final FrameLayout filerFragment;

  @NonNull
  public final VerticalImageTextView imgAspectRatio;

  @NonNull
  public final VerticalImageTextView imgGesture;

  @NonNull
  public final VerticalImageTextView imgMusic;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final RelativeLayout layoutMainView;

  @NonNull
  public final LinearLayout linearSeekbar;

  @NonNull
  public final BorderProcess processBorder;

  @NonNull
  public final GLSurfaceView surfaceView;

  @NonNull
  public final BubbleView templateBubbleView;

  @NonNull
  public final VideoImageView templateVideoImage;

  @NonNull
  public final TextView textCurrentTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final LinearLayout videoActionBar;

  /**
   * Plain field assignment with no validation. It is private so that only bind, which has already
   * checked every view, can call it.
   */
  private ActivityLoadTemplateBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnBack, @NonNull Button btnDone, @NonNull VerticalImageTextView btnFilter,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnReset, @NonNull ImageButton btnSave,
      @NonNull LinearLayout dragPointTip, @NonNull VideoSeekBar editSeekbar,
      @NonNull FrameLayout filerFragment, @NonNull VerticalImageTextView imgAspectRatio,
      @NonNull VerticalImageTextView imgGesture, @NonNull VerticalImageTextView imgMusic,
      @NonNull RelativeLayout layoutHeader, @NonNull RelativeLayout layoutMainView,
      @NonNull LinearLayout linearSeekbar, @NonNull BorderProcess processBorder,
      @NonNull GLSurfaceView surfaceView, @NonNull BubbleView templateBubbleView,
      @NonNull VideoImageView templateVideoImage, @NonNull TextView textCurrentTime,
      @NonNull TextView tvDuration, @NonNull LinearLayout videoActionBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnFilter = btnFilter;
    this.btnPlay = btnPlay;
    this.btnReset = btnReset;
    this.btnSave = btnSave;
    this.dragPointTip = dragPointTip;
    this.editSeekbar = editSeekbar;
    this.filerFragment = filerFragment;
    this.imgAspectRatio = imgAspectRatio;
    this.imgGesture = imgGesture;
    this.imgMusic = imgMusic;
    this.layoutHeader = layoutHeader;
    this.layoutMainView = layoutMainView;
    this.linearSeekbar = linearSeekbar;
    this.processBorder = processBorder;
    this.surfaceView = surfaceView;
    this.templateBubbleView = templateBubbleView;
    this.templateVideoImage = templateVideoImage;
    this.textCurrentTime = textCurrentTime;
    this.tvDuration = tvDuration;
    this.videoActionBar = videoActionBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same object bind received, typed as RelativeLayout through the covariant
    // override so no cast is needed.
    return rootView;
  }

  @NonNull
  public static ActivityLoadTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment. The returned root then has no parent, and its
    // layout_ attributes wait for whatever container the caller adds it to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build layout parameters for the root. Attaching is
    // done by addView below, so the returned root is the layout itself and not the parent, as it
    // would be if attachToRoot were true.
    View root = inflater.inflate(R.layout.activity_load_template, parent, false);
    // attachToParent set to true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches from the inflated root, so the result is the same whether or not the root was
    // attached.
    return bind(root);
  }

  /**
   * The root passed in must be a RelativeLayout holding all twenty-two ids. A different root type
   * fails with ClassCastException at the constructor call; a missing id fails with
   * NullPointerException.
   */
  @NonNull
  public static ActivityLoadTemplateBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_back;
      // findChildViewById looks through the children of rootView and their descendants, returning
      // the first match or null. The inferred cast to ImageButton happens at this assignment, so a
      // view of another class under this id throws ClassCastException here.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // id is overwritten before every lookup, so when a break happens it holds exactly the id
      // that was not found; views later in the order are never looked up.
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      VerticalImageTextView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      ImageButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.drag_point_tip;
      LinearLayout dragPointTip = ViewBindings.findChildViewById(rootView, id);
      if (dragPointTip == null) {
        break missingId;
      }

      id = R.id.edit_seekbar;
      VideoSeekBar editSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (editSeekbar == null) {
        break missingId;
      }

      id = R.id.filer_fragment;
      FrameLayout filerFragment = ViewBindings.findChildViewById(rootView, id);
      if (filerFragment == null) {
        break missingId;
      }

      id = R.id.img_aspect_ratio;
      VerticalImageTextView imgAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (imgAspectRatio == null) {
        break missingId;
      }

      id = R.id.img_gesture;
      VerticalImageTextView imgGesture = ViewBindings.findChildViewById(rootView, id);
      if (imgGesture == null) {
        break missingId;
      }

      id = R.id.img_music;
      VerticalImageTextView imgMusic = ViewBindings.findChildViewById(rootView, id);
      if (imgMusic == null) {
        break missingId;
      }

      // R.id.layout_header is also looked up by the 2D template binding. Each search is confined
      // to its own rootView, so the shared id does not cross between the two layouts.
      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_main_view;
      RelativeLayout layoutMainView = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainView == null) {
        break missingId;
      }

      id = R.id.linear_seekbar;
      LinearLayout linearSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (linearSeekbar == null) {
        break missingId;
      }

      id = R.id.process_border;
      BorderProcess processBorder = ViewBindings.findChildViewById(rootView, id);
      if (processBorder == null) {
        break missingId;
      }

      // For example, if surfaceView is absent, the sixteen lookups above succeed, id equals
      // R.id.surfaceView at the break, and the message names that resource.
      id = R.id.surfaceView;
      GLSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.template_bubble_view;
      BubbleView templateBubbleView = ViewBindings.findChildViewById(rootView, id);
      if (templateBubbleView == null) {
        break missingId;
      }

      id = R.id.template_video_image;
      VideoImageView templateVideoImage = ViewBindings.findChildViewById(rootView, id);
      if (templateVideoImage == null) {
        break missingId;
      }

      id = R.id.text_current_time;
      TextView textCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.video_action_bar;
      LinearLayout videoActionBar = ViewBindings.findChildViewById(rootView, id);
      if (videoActionBar == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded.
      return new ActivityLoadTemplateBinding((RelativeLayout) rootView, btnBack, btnDone,
          btnFilter, btnPlay, btnReset, btnSave, dragPointTip, editSeekbar, filerFragment,
          imgAspectRatio, imgGesture, imgMusic, layoutHeader, layoutMainView, linearSeekbar,
          processBorder, surfaceView, templateBubbleView, templateVideoImage, textCurrentTime,
          tvDuration, videoActionBar);
    }
    // The string local reuses the label's name; Java keeps labels and variables in separate
    // namespaces, so the two do not clash.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than returning a binding with missing views, surfaces a layout mismatch
    // at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
