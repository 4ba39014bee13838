/*
 * Connects the fragment_account_login layout to ten typed view fields under a ConstraintLayout
 * root, among them an AppCompatEditText, a PwdEditText and several TextViews. Both inflate
 * overloads inflate that layout and finish in bind, which searches the root's descendants for each
 * id in turn. The binding is built only after all ten lookups succeed. Either every field is set,
 * or the call throws and no instance exists.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.PwdEditText;

public final class FragmentAccountLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnWechat;

  @NonNull
  public final AppCompatEditText etAccount;

  /**
   * bind assigns the lookup result to a PwdEditText local, so a view with id et_pwd of another
   * class fails there with a ClassCastException rather than yielding null.
   */
  @NonNull
  public final PwdEditText etPwd;

  /**
   * Declared as plain View, the broadest type, so any widget with id iv_check_box satisfies bind.
   */
  @NonNull
  public final View ivCheckBox;

  @NonNull
  public final ImageView ivShowPwd;

  @NonNull
  public final TextView tvBtnLogin;

  @NonNull
  public final TextView tvForgetPwd;

  @NonNull
  public final TextView tvLoginByWechat;

  @NonNull
  public final TextView tvPhoneLogin;

  @NonNull
  public final TextView tvPrivacy;

  private FragmentAccountLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnWechat, @NonNull AppCompatEditText etAccount,
      @NonNull PwdEditText etPwd, @NonNull View ivCheckBox, @NonNull ImageView ivShowPwd,
      @NonNull TextView tvBtnLogin, @NonNull TextView tvForgetPwd,
      @NonNull TextView tvLoginByWechat, @NonNull TextView tvPhoneLogin,
      @NonNull TextView tvPrivacy) {
    this.rootView = rootView;
    this.btnWechat = btnWechat;
    this.etAccount = etAccount;
    this.etPwd = etPwd;
    this.ivCheckBox = ivCheckBox;
    this.ivShowPwd = ivShowPwd;
    this.tvBtnLogin = tvBtnLogin;
    this.tvForgetPwd = tvForgetPwd;
    this.tvLoginByWechat = tvLoginByWechat;
    this.tvPhoneLogin = tvPhoneLogin;
    this.tvPrivacy = tvPrivacy;
  }

  /**
   * Returns the same root object that was passed to bind, narrowed to ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root, which bind needs, while the
    // parent, if any, still shapes the root's layout parameters. Attaching is done by addView
    // below, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountLoginBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; the labeled block below exits with a break on the first null
    // result, leaving id set for the error message. Example: if et_account exists but et_pwd does
    // not, the exception names et_pwd, and iv_check_box through tv_privacy are never searched.
    int id;
    missingId: {
      id = R.id.btn_wechat;
      ImageView btnWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnWechat == null) {
        break missingId;
      }

      id = R.id.et_account;
      AppCompatEditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_pwd;
      PwdEditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.iv_check_box;
      View ivCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckBox == null) {
        break missingId;
      }

      id = R.id.iv_show_pwd;
      ImageView ivShowPwd = ViewBindings.findChildViewById(rootView, id);
      if (ivShowPwd == null) {
        break missingId;
      }

      id = R.id.tv_btn_login;
      TextView tvBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnLogin == null) {
        break missingId;
      }

      id = R.id.tv_forget_pwd;
      TextView tvForgetPwd = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPwd == null) {
        break missingId;
      }

      id = R.id.tv_login_by_wechat;
      TextView tvLoginByWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginByWechat == null) {
        break missingId;
      }

      id = R.id.tv_phone_login;
      TextView tvPhoneLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneLogin == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      return new FragmentAccountLoginBinding((ConstraintLayout) rootView, btnWechat, etAccount,
          etPwd, ivCheckBox, ivShowPwd, tvBtnLogin, tvForgetPwd, tvLoginByWechat, tvPhoneLogin,
          tvPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
