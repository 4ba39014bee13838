/*
 * Gives typed access to a popup layout with a root ConstraintLayout, a TabLayout and a
 * FixedViewPager. The inflate overloads build the view tree and optionally add it to a parent
 * before passing it to bind. bind finds the tab layout first and the pager second, returning a
 * holder with both, or throws naming whichever is found missing first.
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

import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.FixedViewPager;

public final class LayoutPopupSelectBottomLogoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FixedViewPager viewPagerBottomLogo;

  private LayoutPopupSelectBottomLogoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabLayout, @NonNull FixedViewPager viewPagerBottomLogo) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPagerBottomLogo = viewPagerBottomLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPopupSelectBottomLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPopupSelectBottomLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params to the inflater but the root is added only by the branch
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_popup_select_bottom_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPopupSelectBottomLogoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Setting id before the lookup lets the shared failure path below name exactly the view that
      // was not found.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager_bottom_logo;
      FixedViewPager viewPagerBottomLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerBottomLogo == null) {
        break missingId;
      }

      // Both views were found; the root is cast to ConstraintLayout, which throws
      // ClassCastException for any other root type.
      return new LayoutPopupSelectBottomLogoBinding((ConstraintLayout) rootView, tabLayout,
          viewPagerBottomLogo);
    }
    // The message carries the full resource name of the missing id, such as one ending in
    // id/tab_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
