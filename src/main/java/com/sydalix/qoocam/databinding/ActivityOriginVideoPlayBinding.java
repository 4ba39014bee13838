/*
 * Binds the activity_origin_video_play layout and exposes ten views, among them a RenderView and
 * two included layouts. inflate builds the tree, and bind resolves each child by ID in a fixed
 * order. The included layouts layout_next and linear_header are found as plain Views and wrapped
 * in PlayControlNextBinding and LayoutTitleBinding, so callers reach their inner views through
 * those nested objects. If an ID is not found, the lookups stop and bind throws a
 * NullPointerException naming it, and no binding is returned. The instance keeps only final
 * references, each set once in the constructor.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;

public final class ActivityOriginVideoPlayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentOperation;

  @NonNull
  public final ImageView ivProjectionMode;

  @NonNull
  public final ImageView lastOriginFrame;

  @NonNull
  public final LinearLayout layoutControl;

  /**
   * Nested binding for the included layout_next layout, not the included root view itself.
   */
  @NonNull
  public final PlayControlNextBinding layoutNext;

  /**
   * Nested binding for the included linear_header layout; its inner views are reached through this
   * object.
   */
  @NonNull
  public final LayoutTitleBinding linearHeader;

  @NonNull
  public final LinearLayout llProjectionMode;

  /**
   * The RenderView comes from the meidacore module and is resolved by ID like any platform widget.
   */
  @NonNull
  public final RenderView playView;

  @NonNull
  public final ImageButton projectionMode;

  @NonNull
  public final TextView tvProjectionMode;

  private ActivityOriginVideoPlayBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentOperation, @NonNull ImageView ivProjectionMode,
      @NonNull ImageView lastOriginFrame, @NonNull LinearLayout layoutControl,
      @NonNull PlayControlNextBinding layoutNext, @NonNull LayoutTitleBinding linearHeader,
      @NonNull LinearLayout llProjectionMode, @NonNull RenderView playView,
      @NonNull ImageButton projectionMode, @NonNull TextView tvProjectionMode) {
    this.rootView = rootView;
    this.fragmentOperation = fragmentOperation;
    this.ivProjectionMode = ivProjectionMode;
    this.lastOriginFrame = lastOriginFrame;
    this.layoutControl = layoutControl;
    this.layoutNext = layoutNext;
    this.linearHeader = linearHeader;
    this.llProjectionMode = llProjectionMode;
    this.playView = playView;
    this.projectionMode = projectionMode;
    this.tvProjectionMode = tvProjectionMode;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOriginVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOriginVideoPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root because of false; when attachToParent is true the root
    // is added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_origin_video_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOriginVideoPlayBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the throw below, leaving id set to the ID
    // that was missing.
    missingId: {
      id = R.id.fragment_operation;
      FrameLayout fragmentOperation = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOperation == null) {
        break missingId;
      }

      id = R.id.iv_projection_mode;
      ImageView ivProjectionMode = ViewBindings.findChildViewById(rootView, id);
      if (ivProjectionMode == null) {
        break missingId;
      }

      id = R.id.last_origin_frame;
      ImageView lastOriginFrame = ViewBindings.findChildViewById(rootView, id);
      if (lastOriginFrame == null) {
        break missingId;
      }

      id = R.id.layout_control;
      LinearLayout layoutControl = ViewBindings.findChildViewById(rootView, id);
      if (layoutControl == null) {
        break missingId;
      }

      id = R.id.layout_next;
      View layoutNext = ViewBindings.findChildViewById(rootView, id);
      if (layoutNext == null) {
        break missingId;
      }
      // The nested bind runs between this layout's own lookups, so anything it throws surfaces
      // before the remaining IDs are checked.
      PlayControlNextBinding binding_layoutNext = PlayControlNextBinding.bind(layoutNext);

      id = R.id.linear_header;
      View linearHeader = ViewBindings.findChildViewById(rootView, id);
      if (linearHeader == null) {
        break missingId;
      }
      // Same step for the header include: its presence is checked first, then its children are
      // resolved by LayoutTitleBinding.bind.
      LayoutTitleBinding binding_linearHeader = LayoutTitleBinding.bind(linearHeader);

      id = R.id.ll_projection_mode;
      LinearLayout llProjectionMode = ViewBindings.findChildViewById(rootView, id);
      if (llProjectionMode == null) {
        break missingId;
      }

      id = R.id.playView;
      RenderView playView = ViewBindings.findChildViewById(rootView, id);
      if (playView == null) {
        break missingId;
      }

      id = R.id.projection_mode;
      ImageButton projectionMode = ViewBindings.findChildViewById(rootView, id);
      if (projectionMode == null) {
        break missingId;
      }

      id = R.id.tv_projection_mode;
      TextView tvProjectionMode = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectionMode == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the root to be a
      // RelativeLayout.
      return new ActivityOriginVideoPlayBinding((RelativeLayout) rootView, fragmentOperation,
          ivProjectionMode, lastOriginFrame, layoutControl, binding_layoutNext,
          binding_linearHeader, llProjectionMode, playView, projectionMode, tvProjectionMode);
    }
    // The full resource name of the failing ID is put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
