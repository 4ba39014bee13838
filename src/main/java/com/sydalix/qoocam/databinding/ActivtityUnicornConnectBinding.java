/*
 * Holds typed references to the header, tab strip and pager of the activtity_unicorn_connect
 * layout, so callers look them up only once. Either inflate overload builds the view tree and
 * passes its root to bind. bind resolves each required child in turn, then either builds the
 * holder or throws naming the first absent ID. The header child is wrapped in its own
 * HeaderBinding, so the header's sub-views are checked in the same pass.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;

public final class ActivtityUnicornConnectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HeaderBinding layoutHeader;

  @NonNull
  public final TabLayout unicornConnectTab;

  @NonNull
  public final ViewPager unicornGuideViewpager;

  private ActivtityUnicornConnectBinding(@NonNull RelativeLayout rootView,
      @NonNull HeaderBinding layoutHeader, @NonNull TabLayout unicornConnectTab,
      @NonNull ViewPager unicornGuideViewpager) {
    this.rootView = rootView;
    this.layoutHeader = layoutHeader;
    this.unicornConnectTab = unicornConnectTab;
    this.unicornGuideViewpager = unicornGuideViewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivtityUnicornConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; with no parent the root's layout_ attributes are not turned into
    // LayoutParams, and the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivtityUnicornConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so LayoutParams can be built, and attach is always false here, so the
    // addView below is the one place the root joins parent. If attachToParent is true, parent must
    // be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activtity_unicorn_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivtityUnicornConnectBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to one shared error path, with id still
    // holding the ID that failed.
    missingId: {
      View layoutHeader;
      id = R.id.layout_header;
      layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      // Binding the header here means a header missing its own children fails now, before the tab
      // and pager lookups run.
      HeaderBinding binding_layoutHeader = HeaderBinding.bind(layoutHeader);

      id = R.id.unicorn_connect_tab;
      TabLayout unicornConnectTab = ViewBindings.findChildViewById(rootView, id);
      if (unicornConnectTab == null) {
        break missingId;
      }

      id = R.id.unicorn_guide_viewpager;
      ViewPager unicornGuideViewpager = ViewBindings.findChildViewById(rootView, id);
      if (unicornGuideViewpager == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivtityUnicornConnectBinding((RelativeLayout) rootView, binding_layoutHeader,
          unicornConnectTab, unicornGuideViewpager);
    }
    // Reached only through break; getResourceName turns the int ID into its package:id/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
