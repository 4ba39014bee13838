/*
 * Binds the fragment_set_new_pwd layout, holding its fourteen required views: three PwdEditText
 * fields, their three ImageViews, two containers and six TextViews. inflate creates the tree and
 * hands it to bind. bind resolves each id in turn and either reaches the constructor with every
 * view or throws on the first id it cannot find. References are final, so a caller that reinflates
 * the layout must bind again to get new ones.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.PwdEditText;

public final class FragmentSetNewPwdBinding implements ViewBinding {
  /**
   * Returned by getRoot and cast from the view given to bind, so it must be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PwdEditText etOldPwd;

  @NonNull
  public final PwdEditText etPwd;

  @NonNull
  public final PwdEditText etPwdConfirm;

  @NonNull
  public final ImageView ivShowOldPwd;

  @NonNull
  public final ImageView ivShowPwd;

  @NonNull
  public final ImageView ivShowPwdConfirm;

  @NonNull
  public final LinearLayout layoutAccountPwd;

  @NonNull
  public final ConstraintLayout layoutOldPwd;

  @NonNull
  public final TextView tvBtnNext;

  @NonNull
  public final TextView tvErr0;

  @NonNull
  public final TextView tvErr1;

  @NonNull
  public final TextView tvErr2;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleTips;

  /**
   * Private so that only bind, which has already rejected every null, can create an instance.
   */
  private FragmentSetNewPwdBinding(@NonNull ConstraintLayout rootView,
      @NonNull PwdEditText etOldPwd, @NonNull PwdEditText etPwd, @NonNull PwdEditText etPwdConfirm,
      @NonNull ImageView ivShowOldPwd, @NonNull ImageView ivShowPwd,
      @NonNull ImageView ivShowPwdConfirm, @NonNull LinearLayout layoutAccountPwd,
      @NonNull ConstraintLayout layoutOldPwd, @NonNull TextView tvBtnNext,
      @NonNull TextView tvErr0, @NonNull TextView tvErr1, @NonNull TextView tvErr2,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleTips) {
    this.rootView = rootView;
    this.etOldPwd = etOldPwd;
    this.etPwd = etPwd;
    this.etPwdConfirm = etPwdConfirm;
    this.ivShowOldPwd = ivShowOldPwd;
    this.ivShowPwd = ivShowPwd;
    this.ivShowPwdConfirm = ivShowPwdConfirm;
    this.layoutAccountPwd = layoutAccountPwd;
    this.layoutOldPwd = layoutOldPwd;
    this.tvBtnNext = tvBtnNext;
    this.tvErr0 = tvErr0;
    this.tvErr1 = tvErr1;
    this.tvErr2 = tvErr2;
    this.tvTitle = tvTitle;
    this.tvTitleTips = tvTitleTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetNewPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root receives no generated layout params, so its layout_ attributes
    // stay unused until it is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetNewPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can generate layout params, with attachToRoot false.
    // Attaching happens in the addView below, and a null parent with attachToParent true would
    // fail there.
    View root = inflater.inflate(R.layout.fragment_set_new_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetNewPwdBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // break missingId skips the remaining lookups and the return, landing on the throw below with
    // id set to the id that failed.
    missingId: {
      // id is reassigned before every lookup. If a lookup were moved without its assignment, a
      // failure would report the previous view's name.
      id = R.id.et_old_pwd;
      // The generic result is cast to PwdEditText at this assignment, so a different view class
      // under et_old_pwd throws ClassCastException here instead of breaking.
      PwdEditText etOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (etOldPwd == null) {
        break missingId;
      }

      id = R.id.et_pwd;
      PwdEditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.et_pwd_confirm;
      PwdEditText etPwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (etPwdConfirm == null) {
        break missingId;
      }

      id = R.id.iv_show_old_pwd;
      ImageView ivShowOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (ivShowOldPwd == null) {
        break missingId;
      }

      id = R.id.iv_show_pwd;
      ImageView ivShowPwd = ViewBindings.findChildViewById(rootView, id);
      if (ivShowPwd == null) {
        break missingId;
      }

      id = R.id.iv_show_pwd_confirm;
      ImageView ivShowPwdConfirm = ViewBindings.findChildViewById(rootView, id);
      if (ivShowPwdConfirm == null) {
        break missingId;
      }

      id = R.id.layout_account_pwd;
      LinearLayout layoutAccountPwd = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccountPwd == null) {
        break missingId;
      }

      id = R.id.layout_old_pwd;
      ConstraintLayout layoutOldPwd = ViewBindings.findChildViewById(rootView, id);
      if (layoutOldPwd == null) {
        break missingId;
      }

      id = R.id.tv_btn_next;
      TextView tvBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnNext == null) {
        break missingId;
      }

      // tv_err_0, tv_err_1 and tv_err_2 are three separate required ids. A layout that has
      // tv_err_0 but lacks tv_err_1 still fails at the next lookup.
      id = R.id.tv_err_0;
      TextView tvErr0 = ViewBindings.findChildViewById(rootView, id);
      if (tvErr0 == null) {
        break missingId;
      }

      id = R.id.tv_err_1;
      TextView tvErr1 = ViewBindings.findChildViewById(rootView, id);
      if (tvErr1 == null) {
        break missingId;
      }

      id = R.id.tv_err_2;
      TextView tvErr2 = ViewBindings.findChildViewById(rootView, id);
      if (tvErr2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_tips;
      TextView tvTitleTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTips == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned views. The root cast happens here, after
      // the child checks.
      return new FragmentSetNewPwdBinding((ConstraintLayout) rootView, etOldPwd, etPwd,
          etPwdConfirm, ivShowOldPwd, ivShowPwd, ivShowPwdConfirm, layoutAccountPwd, layoutOldPwd,
          tvBtnNext, tvErr0, tvErr1, tvErr2, tvTitle, tvTitleTips);
    }
    // Example: if every id through layout_account_pwd is found but layout_old_pwd is not, id
    // equals R.id.layout_old_pwd, and the message carries its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
