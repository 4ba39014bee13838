/*
 * Binds the activity_template layout under its RelativeLayout root. bind looks up seven required
 * views in turn and wraps two of them, bottom_action_bar and template_notice_view, in their own
 * bindings. It builds the instance only when every lookup succeeds. inflate creates the tree from
 * the layout resource and hands the root to bind, so both entry points share the same checks and
 * the same NullPointerException naming the first absent ID.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityTemplateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding for the included bottom bar, so its controls are reached through this field's
   * own members.
   */
  @NonNull
  public final ActivityBottomBarBinding bottomActionBar;

  @NonNull
  public final FrameLayout frameNoTemplate;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final SwipeRefreshLayout swipeFresh;

  @NonNull
  public final LinearLayout templateActivityTitle;

  /**
   * Nested binding for the included notice view, built from that view by
   * LayoutNoticeViewBinding.bind.
   */
  @NonNull
  public final LayoutNoticeViewBinding templateNoticeView;

  @NonNull
  public final TextView viewTitle;

  private ActivityTemplateBinding(@NonNull RelativeLayout rootView,
      @NonNull ActivityBottomBarBinding bottomActionBar,
      @NonNull FrameLayout frameNoTemplate,
      @NonNull RecyclerView recyclerview,
      @NonNull SwipeRefreshLayout swipeFresh,
      @NonNull LinearLayout templateActivityTitle,
      @NonNull LayoutNoticeViewBinding templateNoticeView,
      @NonNull TextView viewTitle) {
    this.rootView = rootView;
    this.bottomActionBar = bottomActionBar;
    this.frameNoTemplate = frameNoTemplate;
    this.recyclerview = recyclerview;
    this.swipeFresh = swipeFresh;
    this.templateActivityTitle = templateActivityTitle;
    this.templateNoticeView = templateNoticeView;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Left unattached so that inflate returns this layout's root, not the parent. attachToParent
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottom_action_bar;
      // Included layouts are found first as a plain View, because the typed binding is created
      // from that view on the next step.
      View bottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }
      // Built right after the null check, so an exception from ActivityBottomBarBinding.bind
      // surfaces before any later lookup runs.
      ActivityBottomBarBinding binding_bottomActionBar = ActivityBottomBarBinding.bind(bottomActionBar);

      id = R.id.frame_no_template;
      FrameLayout frameNoTemplate = ViewBindings.findChildViewById(rootView, id);
      if (frameNoTemplate == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.swipe_fresh;
      SwipeRefreshLayout swipeFresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeFresh == null) {
        break missingId;
      }

      id = R.id.template_activity_title;
      LinearLayout templateActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (templateActivityTitle == null) {
        break missingId;
      }

      id = R.id.template_notice_view;
      View templateNoticeView = ViewBindings.findChildViewById(rootView, id);
      if (templateNoticeView == null) {
        break missingId;
      }
      // Same pattern as the bottom bar: the notice view's binding is built before view_title is
      // checked.
      LayoutNoticeViewBinding binding_templateNoticeView = LayoutNoticeViewBinding.bind(templateNoticeView);

      id = R.id.view_title;
      TextView viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // The nested bindings, not their raw views, are stored. A root other than a RelativeLayout
      // makes the cast throw ClassCastException.
      return new ActivityTemplateBinding((RelativeLayout) rootView, binding_bottomActionBar,
          frameNoTemplate, recyclerview, swipeFresh, templateActivityTitle, binding_templateNoticeView,
          viewTitle);
    }
    // id names the first failed lookup. For example, it names frame_no_template when the bottom
    // bar is present but that frame is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
