/*
 * Gives typed references to the views of the activity_live_deployment layout, so callers do not
 * have to look each one up by id. Both inflate overloads build the view tree and pass its root to
 * bind. Bind looks up fifteen required children, casts the root to RelativeLayout and passes
 * everything to the private constructor. An instance therefore exists only when every lookup
 * succeeded. If any child is absent, bind throws instead of returning a partly filled object.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.FixedListView;

public final class ActivityLiveDeploymentBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field is assigned once, in the constructor, from a lookup that bind has already
   * checked for null, so callers can use it without a null check.
   */
  @NonNull
  public final TextView binding;

  @NonNull
  public final Button btnKwaiUnbind;

  @NonNull
  public final ImageView btnOpenRight;

  @NonNull
  public final Button btnUnbind;

  @NonNull
  public final ConstraintLayout clKwaiBind;

  @NonNull
  public final ImageView dindingPlatform;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivKwaiRightArrow;

  @NonNull
  public final EditText liveDescription;

  @NonNull
  public final Button liveDone;

  @NonNull
  public final FixedListView liveParameterSetting;

  @NonNull
  public final TabLayout livePlatformTab;

  @NonNull
  public final Button setTitleBack;

  @NonNull
  public final TextView tvKwaiBinding;

  @NonNull
  public final RelativeLayout viewGoBinding;

  private ActivityLiveDeploymentBinding(@NonNull RelativeLayout rootView, @NonNull TextView binding,
      @NonNull Button btnKwaiUnbind, @NonNull ImageView btnOpenRight, @NonNull Button btnUnbind,
      @NonNull ConstraintLayout clKwaiBind, @NonNull ImageView dindingPlatform,
      @NonNull ImageView ivCover, @NonNull ImageView ivKwaiRightArrow,
      @NonNull EditText liveDescription, @NonNull Button liveDone,
      @NonNull FixedListView liveParameterSetting, @NonNull TabLayout livePlatformTab,
      @NonNull Button setTitleBack, @NonNull TextView tvKwaiBinding,
      @NonNull RelativeLayout viewGoBinding) {
    this.rootView = rootView;
    this.binding = binding;
    this.btnKwaiUnbind = btnKwaiUnbind;
    this.btnOpenRight = btnOpenRight;
    this.btnUnbind = btnUnbind;
    this.clKwaiBind = clKwaiBind;
    this.dindingPlatform = dindingPlatform;
    this.ivCover = ivCover;
    this.ivKwaiRightArrow = ivKwaiRightArrow;
    this.liveDescription = liveDescription;
    this.liveDone = liveDone;
    this.liveParameterSetting = liveParameterSetting;
    this.livePlatformTab = livePlatformTab;
    this.setTitleBack = setTitleBack;
    this.tvKwaiBinding = tvKwaiBinding;
    this.viewGoBinding = viewGoBinding;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The covariant override narrows View to RelativeLayout, so callers get the layout type
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityLiveDeploymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // layout_ attributes on the root are not applied until the caller attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLiveDeploymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout parameters for the
    // root. Attachment is left to the addView below, so the root returned here is the inflated
    // layout, not the parent.
    View root = inflater.inflate(R.layout.activity_live_deployment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout that contains every required id; otherwise this throws
   * ClassCastException or the missing-view NullPointerException.
   */
  @NonNull
  public static ActivityLiveDeploymentBinding bind(@NonNull View rootView) {
    // The first missing child leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.binding;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when nothing matches. The cast to TextView happens at this
      // assignment.
      TextView binding = ViewBindings.findChildViewById(rootView, id);
      if (binding == null) {
        break missingId;
      }

      id = R.id.btn_kwai_unbind;
      Button btnKwaiUnbind = ViewBindings.findChildViewById(rootView, id);
      if (btnKwaiUnbind == null) {
        break missingId;
      }

      id = R.id.btn_open_right;
      ImageView btnOpenRight = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenRight == null) {
        break missingId;
      }

      // For example, if btn_unbind is absent, the three lookups above succeed, id still holds
      // R.id.btn_unbind at the break, and the message names that resource.
      id = R.id.btn_unbind;
      Button btnUnbind = ViewBindings.findChildViewById(rootView, id);
      if (btnUnbind == null) {
        break missingId;
      }

      id = R.id.cl_kwai_bind;
      ConstraintLayout clKwaiBind = ViewBindings.findChildViewById(rootView, id);
      if (clKwaiBind == null) {
        break missingId;
      }

      id = R.id.dinding_platform;
      ImageView dindingPlatform = ViewBindings.findChildViewById(rootView, id);
      if (dindingPlatform == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_kwai_right_arrow;
      ImageView ivKwaiRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivKwaiRightArrow == null) {
        break missingId;
      }

      id = R.id.live_description;
      EditText liveDescription = ViewBindings.findChildViewById(rootView, id);
      if (liveDescription == null) {
        break missingId;
      }

      id = R.id.live_done;
      Button liveDone = ViewBindings.findChildViewById(rootView, id);
      if (liveDone == null) {
        break missingId;
      }

      id = R.id.live_parameter_setting;
      FixedListView liveParameterSetting = ViewBindings.findChildViewById(rootView, id);
      if (liveParameterSetting == null) {
        break missingId;
      }

      id = R.id.live_platform_tab;
      TabLayout livePlatformTab = ViewBindings.findChildViewById(rootView, id);
      if (livePlatformTab == null) {
        break missingId;
      }

      id = R.id.set_title_back;
      Button setTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (setTitleBack == null) {
        break missingId;
      }

      id = R.id.tv_kwai_binding;
      TextView tvKwaiBinding = ViewBindings.findChildViewById(rootView, id);
      if (tvKwaiBinding == null) {
        break missingId;
      }

      id = R.id.view_go_binding;
      RelativeLayout viewGoBinding = ViewBindings.findChildViewById(rootView, id);
      if (viewGoBinding == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed.
      return new ActivityLiveDeploymentBinding((RelativeLayout) rootView, binding, btnKwaiUnbind,
          btnOpenRight, btnUnbind, clKwaiBind, dindingPlatform, ivCover, ivKwaiRightArrow,
          liveDescription, liveDone, liveParameterSetting, livePlatformTab, setTitleBack,
          tvKwaiBinding, viewGoBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a bad layout fail at binding time rather than at the first use of a
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
