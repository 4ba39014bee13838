/*
 * Binds the activity_crop_and_change_avatar layout, which holds a title bar view that gets its own
 * binding and a UCropView from the uCrop library. bind finds the title bar's view and wraps it
 * with LayoutActivityLightTitleBinding.bind, then finds the crop view; inflate produces the tree
 * and ends in bind. The object is constructed only when both views are present.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.yalantis.ucrop.view.UCropView;

public final class ActivityCropAndChangeAvatarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding returned by LayoutActivityLightTitleBinding.bind, not the raw view.
   */
  @NonNull
  public final LayoutActivityLightTitleBinding titleBar;

  @NonNull
  public final UCropView ucrop;

  private ActivityCropAndChangeAvatarBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutActivityLightTitleBinding titleBar, @NonNull UCropView ucrop) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.ucrop = ucrop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropAndChangeAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropAndChangeAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps root as the layout root that bind expects; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_crop_and_change_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropAndChangeAvatarBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The null check above means this nested bind never receives null; it runs before ucrop is
      // checked, so if ucrop is missing the nested binding is already built and then dropped when
      // the exception is thrown.
      LayoutActivityLightTitleBinding binding_titleBar = LayoutActivityLightTitleBinding.bind(titleBar);

      id = R.id.ucrop;
      UCropView ucrop = ViewBindings.findChildViewById(rootView, id);
      if (ucrop == null) {
        break missingId;
      }

      return new ActivityCropAndChangeAvatarBinding((ConstraintLayout) rootView, binding_titleBar,
          ucrop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
