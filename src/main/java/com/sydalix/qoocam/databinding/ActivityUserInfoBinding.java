/*
 * Binds the activity_user_info layout: a RecyclerView, an included title bar and two text-view
 * buttons under a ConstraintLayout root. bind searches the ids in a fixed order, building the
 * nested LayoutActivityLightTitleBinding from the title bar's view as soon as it is found, then
 * goes on to the two text views. The first missing id ends the search and is reported by name in a
 * NullPointerException.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class ActivityUserInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvUserInfo;

  /**
   * A nested binding over the included title bar rather than its view.
   */
  @NonNull
  public final LayoutActivityLightTitleBinding titleBar;

  @NonNull
  public final TextView tvBtnDeleteUser;

  @NonNull
  public final TextView tvBtnLogout;

  private ActivityUserInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvUserInfo, @NonNull LayoutActivityLightTitleBinding titleBar,
      @NonNull TextView tvBtnDeleteUser, @NonNull TextView tvBtnLogout) {
    this.rootView = rootView;
    this.rvUserInfo = rvUserInfo;
    this.titleBar = titleBar;
    this.tvBtnDeleteUser = tvBtnDeleteUser;
    this.tvBtnLogout = tvBtnLogout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the layout root; attaching to a non-null parent is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break jumps past the constructor call with id still naming the failed lookup.
    missingId: {
      id = R.id.rv_user_info;
      RecyclerView rvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvUserInfo == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The nested bind runs between lookups, so it is done before tv_btn_delete_user is searched;
      // if tv_btn_logout is then missing, the title bar binding is dropped along with the thrown
      // exception.
      LayoutActivityLightTitleBinding binding_titleBar = LayoutActivityLightTitleBinding.bind(titleBar);

      id = R.id.tv_btn_delete_user;
      TextView tvBtnDeleteUser = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnDeleteUser == null) {
        break missingId;
      }

      id = R.id.tv_btn_logout;
      TextView tvBtnLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnLogout == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new ActivityUserInfoBinding((ConstraintLayout) rootView, rvUserInfo, binding_titleBar,
          tvBtnDeleteUser, tvBtnLogout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
