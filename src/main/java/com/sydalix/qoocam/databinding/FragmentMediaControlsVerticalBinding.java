/*
 * Builds a typed view holder for a layout whose root is a FrameLayout, exposing five buttons, two
 * image views and a nested control-bar binding as final fields. Both inflate overloads end in
 * bind, which looks up each required child by id in a fixed order and constructs the holder only
 * when every lookup succeeds. If a lookup fails, bind throws a NullPointerException naming the
 * first missing id. The control bar is wrapped by VideoPlayControlBarBinding.bind inside this
 * bind, so that binding's own checks run as part of this one.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmentMediaControlsVerticalBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; it is the same object the caller passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnDownload;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnShare;

  /**
   * Holds a nested binding rather than a view, built from the child found under
   * layout_control_bar.
   */
  @NonNull
  public final VideoPlayControlBarBinding layoutControlBar;

  @NonNull
  public final ImageView viewFillerLeft;

  @NonNull
  public final ImageView viewFillerRight;

  private FragmentMediaControlsVerticalBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnDelete, @NonNull Button btnDownload, @NonNull Button btnEdit,
      @NonNull Button btnPlay, @NonNull Button btnShare,
      @NonNull VideoPlayControlBarBinding layoutControlBar, @NonNull ImageView viewFillerLeft,
      @NonNull ImageView viewFillerRight) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnDownload = btnDownload;
    this.btnEdit = btnEdit;
    this.btnPlay = btnPlay;
    this.btnShare = btnShare;
    this.layoutControlBar = layoutControlBar;
    this.viewFillerLeft = viewFillerLeft;
    this.viewFillerRight = viewFillerRight;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaControlsVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach. Without a parent the inflater cannot turn the
    // root's layout_ attributes into LayoutParams, so the caller must supply them when adding the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaControlsVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater, and attaching is done by the addView below. The
    // parent is still given so that the root gets LayoutParams from it. A true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_media_controls_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaControlsVerticalBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_delete;
      // ViewBindings.findChildViewById searches the root's children and their subtrees but not the
      // root itself, so an id set only on the FrameLayout would not be found.
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_share;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.layout_control_bar;
      // Looked up as a plain View because it is handed straight to the nested binding. That
      // binding may throw its own missing-view error before the filler views below are ever
      // checked.
      View layoutControlBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutControlBar == null) {
        break missingId;
      }
      VideoPlayControlBarBinding binding_layoutControlBar = VideoPlayControlBarBinding.bind(layoutControlBar);

      id = R.id.view_filler_left;
      ImageView viewFillerLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewFillerLeft == null) {
        break missingId;
      }

      id = R.id.view_filler_right;
      ImageView viewFillerRight = ViewBindings.findChildViewById(rootView, id);
      if (viewFillerRight == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast throws ClassCastException unless
      // rootView is a FrameLayout, so bind must be given this layout's root.
      return new FragmentMediaControlsVerticalBinding((FrameLayout) rootView, btnDelete, btnDownload,
          btnEdit, btnPlay, btnShare, binding_layoutControlBar, viewFillerLeft, viewFillerRight);
    }
    // id still holds the last id tried, which is the first one missing. For example, if btn_delete
    // and btn_edit are both absent, only btn_delete is reported because the checks stop at the
    // first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
