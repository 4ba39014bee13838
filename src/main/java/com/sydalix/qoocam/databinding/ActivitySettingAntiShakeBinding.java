/*
 * Binds the activity_setting_anti_shake layout. inflate creates the tree from that resource and
 * passes its root to bind. bind finds the included title layout and the RecyclerView, wraps the
 * title in a HeaderBinding, and returns both with the ConstraintLayout root. The same
 * HeaderBinding type backs the header in ActivitySelectWifiBinding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivitySettingAntiShakeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included title layout; title views are reached through its fields, not
   * through this class.
   */
  @NonNull
  public final HeaderBinding llTitle;

  @NonNull
  public final RecyclerView mRecyclerView;

  private ActivitySettingAntiShakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderBinding llTitle, @NonNull RecyclerView mRecyclerView) {
    this.rootView = rootView;
    this.llTitle = llTitle;
    this.mRecyclerView = mRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingAntiShakeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingAntiShakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting_anti_shake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingAntiShakeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // The found view is passed as the included layout's root, from which HeaderBinding.bind
      // resolves that layout's children before the RecyclerView lookup runs.
      HeaderBinding binding_llTitle = HeaderBinding.bind(llTitle);

      id = R.id.mRecyclerView;
      RecyclerView mRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mRecyclerView == null) {
        break missingId;
      }

      return new ActivitySettingAntiShakeBinding((ConstraintLayout) rootView, binding_llTitle,
          mRecyclerView);
    }
    // Names whichever of ll_title or mRecyclerView was being looked up when the break happened.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
