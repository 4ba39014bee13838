/*
 * Gives typed references to the views of the activity_load_2d_template layout. The inflate
 * overloads build the tree and pass its root to bind. Bind resolves fifteen required children in a
 * fixed order and hands them, with the root cast to RelativeLayout, to the private constructor.
 * Because the constructor is reached only through bind, every public field of an instance points
 * at a view that was found inside the tree returned by getRoot. A missing child ends binding with
 * an exception that names the first id not found.
 */
package com.sydalix.qoocam.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.customview.Video2DSeekBar;

public final class ActivityLoad2dTemplateBinding implements ViewBinding {
  /**
   * Private root; getRoot is its only accessor.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields are final and set once by the constructor. They hold the same view objects
   * bind found, so changes made through them show up in the inflated tree.
   */
  @NonNull
  public final ImageButton btn2dBack;

  @NonNull
  public final VerticalImageTextView btn2dFilter;

  @NonNull
  public final ImageButton btn2dPlay;

  @NonNull
  public final ImageButton btn2dReset;

  @NonNull
  public final ImageButton btn2dSave;

  @NonNull
  public final LinearLayout control2dBar;

  @NonNull
  public final FrameLayout filer2dFragment;

  @NonNull
  public final VerticalImageTextView img2dAspectRatio;

  @NonNull
  public final RelativeLayout layout2dMainView;

  @NonNull
  public final RelativeLayout layoutHeader;

  @NonNull
  public final BorderProcess process2dBorder;

  @NonNull
  public final LinearLayout video2dActionBar;

  @NonNull
  public final TextView video2dPlayProgress;

  @NonNull
  public final Video2DSeekBar video2dSeekBar;

  @NonNull
  public final GLSurfaceView video2dSurfaceView;

  /**
   * Does no checks of its own; bind, its only caller, guarantees every argument is non-null.
   */
  private ActivityLoad2dTemplateBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btn2dBack, @NonNull VerticalImageTextView btn2dFilter,
      @NonNull ImageButton btn2dPlay, @NonNull ImageButton btn2dReset,
      @NonNull ImageButton btn2dSave, @NonNull LinearLayout control2dBar,
      @NonNull FrameLayout filer2dFragment, @NonNull VerticalImageTextView img2dAspectRatio,
      @NonNull RelativeLayout layout2dMainView, @NonNull RelativeLayout layoutHeader,
      @NonNull BorderProcess process2dBorder, @NonNull LinearLayout video2dActionBar,
      @NonNull TextView video2dPlayProgress, @NonNull Video2DSeekBar video2dSeekBar,
      @NonNull GLSurfaceView video2dSurfaceView) {
    this.rootView = rootView;
    this.btn2dBack = btn2dBack;
    this.btn2dFilter = btn2dFilter;
    this.btn2dPlay = btn2dPlay;
    this.btn2dReset = btn2dReset;
    this.btn2dSave = btn2dSave;
    this.control2dBar = control2dBar;
    this.filer2dFragment = filer2dFragment;
    this.img2dAspectRatio = img2dAspectRatio;
    this.layout2dMainView = layout2dMainView;
    this.layoutHeader = layoutHeader;
    this.process2dBorder = process2dBorder;
    this.video2dActionBar = video2dActionBar;
    this.video2dPlayProgress = video2dPlayProgress;
    this.video2dSeekBar = video2dSeekBar;
    this.video2dSurfaceView = video2dSurfaceView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout given to bind, typed narrowly through the covariant override.
    return rootView;
  }

  @NonNull
  public static ActivityLoad2dTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller decides where the returned root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoad2dTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent only supplies layout
    // parameters, and the explicit addView below does the attaching, so inflate keeps returning
    // the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_load_2d_template, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups start from the inflated root, so attaching to a parent first does not change
    // which views are found.
    return bind(root);
  }

  /**
   * Requires a RelativeLayout root containing all fifteen ids; a wrong root type fails at the
   * constructor call with ClassCastException.
   */
  @NonNull
  public static ActivityLoad2dTemplateBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_2d_back;
      // The generic lookup returns whatever type the receiving variable declares. A view of
      // another class under this id fails with ClassCastException at this assignment rather than
      // returning null.
      ImageButton btn2dBack = ViewBindings.findChildViewById(rootView, id);
      if (btn2dBack == null) {
        break missingId;
      }

      // Each step overwrites id before the lookup, so a break always leaves id naming the view
      // that was just not found.
      id = R.id.btn_2d_filter;
      VerticalImageTextView btn2dFilter = ViewBindings.findChildViewById(rootView, id);
      if (btn2dFilter == null) {
        break missingId;
      }

      id = R.id.btn_2d_play;
      ImageButton btn2dPlay = ViewBindings.findChildViewById(rootView, id);
      if (btn2dPlay == null) {
        break missingId;
      }

      id = R.id.btn_2d_reset;
      ImageButton btn2dReset = ViewBindings.findChildViewById(rootView, id);
      if (btn2dReset == null) {
        break missingId;
      }

      id = R.id.btn_2d_save;
      ImageButton btn2dSave = ViewBindings.findChildViewById(rootView, id);
      if (btn2dSave == null) {
        break missingId;
      }

      id = R.id.control_2d_bar;
      LinearLayout control2dBar = ViewBindings.findChildViewById(rootView, id);
      if (control2dBar == null) {
        break missingId;
      }

      id = R.id.filer_2d_fragment;
      FrameLayout filer2dFragment = ViewBindings.findChildViewById(rootView, id);
      if (filer2dFragment == null) {
        break missingId;
      }

      id = R.id.img_2d_aspect_ratio;
      VerticalImageTextView img2dAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (img2dAspectRatio == null) {
        break missingId;
      }

      id = R.id.layout_2d_main_view;
      RelativeLayout layout2dMainView = ViewBindings.findChildViewById(rootView, id);
      if (layout2dMainView == null) {
        break missingId;
      }

      // For example, if layout_header is absent, the nine lookups above it succeed, id holds
      // R.id.layout_header at the break, and the exception names that id.
      id = R.id.layout_header;
      RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.process_2d_border;
      BorderProcess process2dBorder = ViewBindings.findChildViewById(rootView, id);
      if (process2dBorder == null) {
        break missingId;
      }

      id = R.id.video_2d_action_bar;
      LinearLayout video2dActionBar = ViewBindings.findChildViewById(rootView, id);
      if (video2dActionBar == null) {
        break missingId;
      }

      id = R.id.video_2d_play_progress;
      TextView video2dPlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (video2dPlayProgress == null) {
        break missingId;
      }

      id = R.id.video_2d_seek_bar;
      Video2DSeekBar video2dSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (video2dSeekBar == null) {
        break missingId;
      }

      id = R.id.video_2d_surfaceView;
      GLSurfaceView video2dSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (video2dSurfaceView == null) {
        break missingId;
      }

      // Only reachable after the last lookup succeeds, so no argument here is null.
      return new ActivityLoad2dTemplateBinding((RelativeLayout) rootView, btn2dBack, btn2dFilter,
          btn2dPlay, btn2dReset, btn2dSave, control2dBar, filer2dFragment, img2dAspectRatio,
          layout2dMainView, layoutHeader, process2dBorder, video2dActionBar, video2dPlayProgress,
          video2dSeekBar, video2dSurfaceView);
    }
    // getResourceName turns the numeric id into its package:type/name form, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is raised rather than a partial binding returned, so a layout missing
    // a view fails immediately.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
