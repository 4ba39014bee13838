/*
 * Wraps the ConstraintLayout root of the bottom logo setting layout, exposing a RenderView and a
 * nested LayoutActivityDarkTitleBinding for the included title bar. bind finds the render view,
 * then the title bar view, and builds the nested binding from it before returning.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;

/**
 * The binding class for activity_bottom_logo_setting.xml
 */
public final class ActivityBottomLogoSettingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RenderView glSurfaceView;

  public final LayoutActivityDarkTitleBinding titleBar;

  private ActivityBottomLogoSettingBinding(ConstraintLayout rootView, RenderView glSurfaceView,
      LayoutActivityDarkTitleBinding titleBar) {
    this.rootView = rootView;
    this.glSurfaceView = glSurfaceView;
    this.titleBar = titleBar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityBottomLogoSettingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBottomLogoSettingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bottom_logo_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBottomLogoSettingBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.gl_surface_view;
      // A view with this id that is not a RenderView throws ClassCastException at this assignment.
      RenderView glSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (glSurfaceView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The nested bind performs its own lookups inside the title bar and may throw for an id
      // missing there, before this binding is built.
      LayoutActivityDarkTitleBinding binding_titleBar = LayoutActivityDarkTitleBinding.bind(titleBar);

      return new ActivityBottomLogoSettingBinding((ConstraintLayout) rootView, glSurfaceView,
          binding_titleBar);
    }
    // Only gl_surface_view or title_bar can be named here; ids missing inside the title bar are
    // reported by the nested bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
