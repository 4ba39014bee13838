/*
 * Gives typed access to a layout whose root is itself a CropRenderView, so there are no children
 * to look up. inflate builds the tree and optionally adds it to a parent; bind checks for null,
 * casts the root and stores that same object both as the root and as cropRenderView.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;

public final class LayoutRenderviewBinding implements ViewBinding {
  @NonNull
  private final CropRenderView rootView;

  @NonNull
  public final CropRenderView cropRenderView;

  private LayoutRenderviewBinding(@NonNull CropRenderView rootView,
      @NonNull CropRenderView cropRenderView) {
    this.rootView = rootView;
    this.cropRenderView = cropRenderView;
  }

  @Override
  @NonNull
  public CropRenderView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRenderviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRenderviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_renderview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRenderviewBinding bind(@NonNull View rootView) {
    // The check runs despite @NonNull because annotations are not enforced at run time; a null
    // root fails here with the argument name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup: the root is the only view, so this cast throws ClassCastException if the
    // layout's root is another type.
    CropRenderView cropRenderView = (CropRenderView) rootView;

    return new LayoutRenderviewBinding((CropRenderView) rootView, cropRenderView);
  }
}
