/*
 * Gives typed access to the verification-code screen: one CodeEditText for entering the code and
 * four text views, all under a LinearLayout root. Both inflate methods build
 * R.layout.fragment_verification_code and pass its root to bind. bind is the only caller of the
 * private constructor. It either returns an object with all five views set or throws, so a caller
 * never receives a partly filled binding.
 */
package com.sydalix.qoocam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.view.customview.CodeEditText;

public final class FragmentVerificationCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CodeEditText etCode;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvExplainDetail;

  @NonNull
  public final TextView tvReSend;

  @NonNull
  public final TextView tvTitle;

  private FragmentVerificationCodeBinding(@NonNull LinearLayout rootView,
      @NonNull CodeEditText etCode, @NonNull TextView tvDesc, @NonNull TextView tvExplainDetail,
      @NonNull TextView tvReSend, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etCode = etCode;
    this.tvDesc = tvDesc;
    this.tvExplainDetail = tvExplainDetail;
    this.tvReSend = tvReSend;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerificationCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVerificationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. The add is done by hand just below and only on request, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_verification_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerificationCodeBinding bind(@NonNull View rootView) {
    int id;
    // Inside the labeled block, a failed lookup breaks straight to the error path with id still
    // holding the id that was not found. Each lookup searches beneath rootView, so an id on the
    // root itself never matches.
    missingId: {
      id = R.id.et_code;
      CodeEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_explain_detail;
      TextView tvExplainDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvExplainDetail == null) {
        break missingId;
      }

      id = R.id.tv_re_send;
      TextView tvReSend = ViewBindings.findChildViewById(rootView, id);
      if (tvReSend == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is anything other than a
      // LinearLayout.
      return new FragmentVerificationCodeBinding((LinearLayout) rootView, etCode, tvDesc,
          tvExplainDetail, tvReSend, tvTitle);
    }
    // getResourceName turns the numeric id into its readable "package:id/name" form. For example,
    // if et_code, tv_desc and tv_explain_detail are found but tv_re_send is absent, the message
    // ends in "id/tv_re_send" and tv_title is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
