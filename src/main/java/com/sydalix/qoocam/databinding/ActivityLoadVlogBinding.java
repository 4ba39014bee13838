/*
 * Wraps the activity_load_vlog layout so callers reach its six child views through typed final
 * fields. Either inflate overload builds the view tree and hands its root to bind. bind looks up
 * each required child by ID and passes them to the private constructor only when all are found. If
 * any ID is not found, bind throws a NullPointerException that names the first missing resource.
 * The object keeps no state beyond these references.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.BorderProcess;

public final class ActivityLoadVlogBinding implements ViewBinding {
  /**
   * Root of the inflated layout, reached through getRoot; bind casts the given root to
   * RelativeLayout, so a root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutMainView;

  @NonNull
  public final RelativeLayout loadVlogTitle;

  @NonNull
  public final Button vlogBackButton;

  @NonNull
  public final BorderProcess vlogProcessBorder;

  @NonNull
  public final Button vlogShare;

  @NonNull
  public final ImageView vlogThumbnail;

  private ActivityLoadVlogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutMainView, @NonNull RelativeLayout loadVlogTitle,
      @NonNull Button vlogBackButton, @NonNull BorderProcess vlogProcessBorder,
      @NonNull Button vlogShare, @NonNull ImageView vlogThumbnail) {
    this.rootView = rootView;
    this.layoutMainView = layoutMainView;
    this.loadVlogTitle = loadVlogTitle;
    this.vlogBackButton = vlogBackButton;
    this.vlogProcessBorder = vlogProcessBorder;
    this.vlogShare = vlogShare;
    this.vlogThumbnail = vlogThumbnail;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoadVlogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is inflated without layout parameters from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoadVlogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root itself, which bind needs; attaching
    // is done separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_load_vlog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoadVlogBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a failed lookup leaves the labelled
    // block the message names exactly that view.
    int id;
    missingId: {
      id = R.id.layout_main_view;
      RelativeLayout layoutMainView = ViewBindings.findChildViewById(rootView, id);
      if (layoutMainView == null) {
        break missingId;
      }

      id = R.id.load_vlog_title;
      RelativeLayout loadVlogTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadVlogTitle == null) {
        break missingId;
      }

      id = R.id.vlog_back_button;
      Button vlogBackButton = ViewBindings.findChildViewById(rootView, id);
      if (vlogBackButton == null) {
        break missingId;
      }

      id = R.id.vlog_process_border;
      BorderProcess vlogProcessBorder = ViewBindings.findChildViewById(rootView, id);
      if (vlogProcessBorder == null) {
        break missingId;
      }

      id = R.id.vlog_share;
      Button vlogShare = ViewBindings.findChildViewById(rootView, id);
      if (vlogShare == null) {
        break missingId;
      }

      id = R.id.vlog_thumbnail;
      ImageView vlogThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (vlogThumbnail == null) {
        break missingId;
      }

      return new ActivityLoadVlogBinding((RelativeLayout) rootView, layoutMainView, loadVlogTitle,
          vlogBackButton, vlogProcessBorder, vlogShare, vlogThumbnail);
    }
    // getResourceName turns the numeric ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
