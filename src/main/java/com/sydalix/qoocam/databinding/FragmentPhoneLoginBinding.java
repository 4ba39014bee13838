/*
 * Provides typed access to a ConstraintLayout-rooted layout with an image view, an edit text, a
 * generic view and six text views, all held in final fields. The inflate overloads inflate the
 * layout detached, optionally add it to a parent by hand, and pass the root to bind. bind fetches
 * each child by id in a fixed sequence and either returns a holder with every field non-null or
 * throws a NullPointerException naming the first id it could not find. The holder keeps no other
 * state, and getRoot hands back the exact view given to bind.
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

public final class FragmentPhoneLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnWechat;

  @NonNull
  public final EditText etPhone;

  /**
   * Typed as plain View, so any view carrying this id satisfies the lookup, and callers need a
   * cast to use anything beyond View methods.
   */
  @NonNull
  public final View ivCheckBox;

  @NonNull
  public final TextView tvAccountLogin;

  @NonNull
  public final TextView tvBtnGetCode;

  @NonNull
  public final TextView tvLoginByWechat;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  private FragmentPhoneLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnWechat, @NonNull EditText etPhone, @NonNull View ivCheckBox,
      @NonNull TextView tvAccountLogin, @NonNull TextView tvBtnGetCode,
      @NonNull TextView tvLoginByWechat, @NonNull TextView tvPrivacy, @NonNull TextView tvTips,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnWechat = btnWechat;
    this.etPhone = etPhone;
    this.ivCheckBox = ivCheckBox;
    this.tvAccountLogin = tvAccountLogin;
    this.tvBtnGetCode = tvBtnGetCode;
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

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and leaves the view detached, so the root's layout_ attributes
    // are not applied until the caller sets LayoutParams when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the addView call below attaches instead. A true
    // attachToParent therefore needs a non-null parent, which also supplies the root's
    // LayoutParams.
    View root = inflater.inflate(R.layout.fragment_phone_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Checks run top to bottom, and the first null ends the block. This order decides which id
      // the error names when several views are absent.
      id = R.id.btn_wechat;
      ImageView btnWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnWechat == null) {
        break missingId;
      }

      id = R.id.et_phone;
      // The declared type is chosen by the assignment, and findChildViewById's result is cast to
      // it. A view with this id that is not an EditText therefore fails with ClassCastException
      // rather than the missing-view error.
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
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

      id = R.id.tv_btn_get_code;
      TextView tvBtnGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnGetCode == null) {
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

      // Reached only after all nine lookups return non-null; the ConstraintLayout cast fails with
      // ClassCastException if bind was handed some other root.
      return new FragmentPhoneLoginBinding((ConstraintLayout) rootView, btnWechat, etPhone,
          ivCheckBox, tvAccountLogin, tvBtnGetCode, tvLoginByWechat, tvPrivacy, tvTips, tvTitle);
    }
    // For example, if tv_privacy and tv_title are both missing, the break at tv_privacy leaves id
    // set to it, and that is the single name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
