/*
 * Binds the fragmen_email_register_user layout, whose root is a ConstraintLayout, to nine typed
 * view fields: an ImageView, an EditText, a plain View and six TextViews. inflate builds the view
 * tree from that layout and passes its root to bind. bind can also be called on a root inflated
 * elsewhere. Lookups run in field order and stop at the first id that is not found, which becomes
 * a NullPointerException instead of a partly filled binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;

public final class FragmenEmailRegisterUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnWechat;

  @NonNull
  public final EditText etEmail;

  /**
   * Typed only as View, so callers get no widget-specific methods on it, and the layout may use
   * any view class for iv_check_box.
   */
  @NonNull
  public final View ivCheckBox;

  @NonNull
  public final TextView tvAccountLogin;

  @NonNull
  public final TextView tvBtnRegisterLogin;

  @NonNull
  public final TextView tvLoginByWechat;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind, with every argument already checked to be non-null; the fields it sets
   * are final and never reassigned.
   */
  private FragmenEmailRegisterUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnWechat, @NonNull EditText etEmail, @NonNull View ivCheckBox,
      @NonNull TextView tvAccountLogin, @NonNull TextView tvBtnRegisterLogin,
      @NonNull TextView tvLoginByWechat, @NonNull TextView tvPrivacy, @NonNull TextView tvTips,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnWechat = btnWechat;
    this.etEmail = etEmail;
    this.ivCheckBox = ivCheckBox;
    this.tvAccountLogin = tvAccountLogin;
    this.tvBtnRegisterLogin = tvBtnRegisterLogin;
    this.tvLoginByWechat = tvLoginByWechat;
    this.tvPrivacy = tvPrivacy;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is created detached and without layout
   * parameters taken from a parent.
   */
  @NonNull
  public static FragmenEmailRegisterUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmenEmailRegisterUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given the parent only for layout parameters; with attachToRoot false it
    // returns the layout root, which bind needs, rather than the parent. If attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.fragmen_email_register_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmenEmailRegisterUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_wechat;
      ImageView btnWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnWechat == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.iv_check_box;
      View ivCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckBox == null) {
        break missingId;
      }

      id = R.id.tv_account_login;
      TextView tvAccountLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountLogin == null) {
        break missingId;
      }

      id = R.id.tv_btn_register_login;
      TextView tvBtnRegisterLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRegisterLogin == null) {
        break missingId;
      }

      id = R.id.tv_login_by_wechat;
      TextView tvLoginByWechat = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginByWechat == null) {
        break missingId;
      }

      id = R.id.tv_privacy;
      TextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, matching the return type of
      // getRoot.
      return new FragmenEmailRegisterUserBinding((ConstraintLayout) rootView, btnWechat, etEmail,
          ivCheckBox, tvAccountLogin, tvBtnRegisterLogin, tvLoginByWechat, tvPrivacy, tvTips,
          tvTitle);
    }
    // Reached only by a break; getResourceName turns the numeric id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
