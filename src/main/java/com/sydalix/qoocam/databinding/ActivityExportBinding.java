/*
 * Binds the five required views of the activity_export layout, including a TabLayout and a
 * CropRenderView, into typed, non-null fields. inflate inflates the layout without letting the
 * inflater attach it, optionally adds it to the parent itself, and then calls bind. bind checks
 * each id in order and throws a NullPointerException naming the first one absent, so callers never
 * get a partial binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;

/**
 * Created only by bind; every field is final and fixed at construction.
 */
public final class ActivityExportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CropRenderView cropRenderView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Button titleTextBack;

  @NonNull
  public final TextView titleTextValue;

  @NonNull
  public final TextView tvRightText;

  private ActivityExportBinding(@NonNull LinearLayout rootView,
      @NonNull CropRenderView cropRenderView, @NonNull TabLayout tabLayout,
      @NonNull Button titleTextBack, @NonNull TextView titleTextValue,
      @NonNull TextView tvRightText) {
    this.rootView = rootView;
    this.cropRenderView = cropRenderView;
    this.tabLayout = tabLayout;
    this.titleTextBack = titleTextBack;
    this.titleTextValue = titleTextValue;
    this.tvRightText = tvRightText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root, which bind casts to
    // LinearLayout; parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_export, parent, false);
    // When true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout containing all five ids; a failed lookup stops the remaining
   * checks.
   */
  @NonNull
  public static ActivityExportBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block to the error below.
    int id;
    // id holds the id being searched, so after a break it names the missing view: if
    // crop_render_view is found but tab_layout is absent, the message names tab_layout.
    missingId: {
      id = R.id.crop_render_view;
      CropRenderView cropRenderView = ViewBindings.findChildViewById(rootView, id);
      if (cropRenderView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_text_back;
      Button titleTextBack = ViewBindings.findChildViewById(rootView, id);
      if (titleTextBack == null) {
        break missingId;
      }

      id = R.id.title_text_value;
      TextView titleTextValue = ViewBindings.findChildViewById(rootView, id);
      if (titleTextValue == null) {
        break missingId;
      }

      id = R.id.tv_right_text;
      TextView tvRightText = ViewBindings.findChildViewById(rootView, id);
      if (tvRightText == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new ActivityExportBinding((LinearLayout) rootView, cropRenderView, tabLayout,
          titleTextBack, titleTextValue, tvRightText);
    }
    // getResourceName makes the message show the id's resource name, and throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
