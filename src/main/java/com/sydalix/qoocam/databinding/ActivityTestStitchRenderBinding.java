/*
 * Binds the activity_test_stitch_render layout, exposing a button, a RenderView and a surface view
 * alongside the ConstraintLayout root. Callers reach bind either directly with an existing root or
 * through inflate; bind looks the three ids up in order and throws a NullPointerException naming
 * the first missing one, so a returned instance has every field set.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;

public final class ActivityTestStitchRenderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDo;

  @NonNull
  public final RenderView renderView;

  @NonNull
  public final SurfaceView surfaceviewTest;

  private ActivityTestStitchRenderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDo, @NonNull RenderView renderView,
      @NonNull SurfaceView surfaceviewTest) {
    this.rootView = rootView;
    this.btnDo = btnDo;
    this.renderView = renderView;
    this.surfaceviewTest = surfaceviewTest;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestStitchRenderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestStitchRenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only inflation uses the parent; attaching is a separate addView, which needs parent non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_test_stitch_render, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestStitchRenderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_do;
      Button btnDo = ViewBindings.findChildViewById(rootView, id);
      if (btnDo == null) {
        break missingId;
      }

      id = R.id.render_view;
      // The found view is assigned straight to RenderView, so a different view type under
      // render_view fails with ClassCastException.
      RenderView renderView = ViewBindings.findChildViewById(rootView, id);
      if (renderView == null) {
        break missingId;
      }

      id = R.id.surfaceview_test;
      SurfaceView surfaceviewTest = ViewBindings.findChildViewById(rootView, id);
      if (surfaceviewTest == null) {
        break missingId;
      }

      return new ActivityTestStitchRenderBinding((ConstraintLayout) rootView, btnDo, renderView,
          surfaceviewTest);
    }
    // Reached only by a break, with id naming the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
