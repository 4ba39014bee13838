/*
 * Shows the account-and-password login form, keeps the privacy-agreement checkbox in shared
 * preferences, and turns each user action into an integer event code for the hosting
 * `AccountCallback`. `BaseFragment` drives the setup order: `initView` finds the callback and
 * fills the texts, then `setListener` wires the widgets. The login button is enabled only while
 * the account field has text and the password has at least 8 characters. Every action goes through
 * `onEvent`, so nothing is sent when the view's context is not an `AccountCallback`.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentAccountLoginBinding;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginFragment extends BaseFragment<FragmentAccountLoginBinding, FragmentCallback, FragmentPresenter> {

    /**
     * Set in `initView` only when the root view's context implements `AccountCallback`; it stays
     * null otherwise, and `onEvent` then drops every event.
     */
    private AccountCallback mCallback;

    private static final long TEN_MINUTES = 10 * 60 * 1000;

    @Override
    protected FragmentAccountLoginBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentAccountLoginBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        if (mBinding.getRoot().getContext() instanceof AccountCallback) {
            mCallback = (AccountCallback) mBinding.getRoot().getContext();
        }
        // The checkbox starts from the stored agreement flag, false when nothing is stored yet.
        // The click listener below writes the same key back.
        boolean agreePrivacy = SharedPreferencesUtils.getBoolean(mBinding.getRoot().getContext(), "s_key_agree_privacy", false);
        mBinding.ivCheckBox.setSelected(agreePrivacy);
        if (mCallback != null) {
            mBinding.tvPrivacy.setText(mCallback.getPrivacySpannableStr());
        }
        // The same country check in the `tvPhoneLogin` click listener decides between event 1 and
        // event 14, so this label and that event always match.
        if (AppUtil.isCountryCN(mBinding.tvPhoneLogin.getContext())) {
            mBinding.tvPhoneLogin.setText(R.string.login_by_verification_code);
        } else {
            mBinding.tvPhoneLogin.setText(R.string.login_by_register);
        }
        mBinding.etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after `setListener`, so clearing the fields with no saved state also fires both
        // text watchers and leaves the login button disabled.
        if (savedInstanceState == null) {
            mBinding.etAccount.setText("");
            mBinding.etPwd.setText("");
        }
    }

    @Override
    protected void setListener() {
        mBinding.ivCheckBox.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            SharedPreferencesUtils.putBoolean(mBinding.getRoot().getContext(), "s_key_agree_privacy", v.isSelected());
        });
        mBinding.etAccount.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers test both fields, so whichever field changes, the button reflects
                // the pair. For example, account "a" with a 7-character password is disabled, and
                // typing an 8th character enables it. An empty account keeps it disabled at any
                // password length.
                mBinding.tvBtnLogin.setEnabled(mBinding.etPwd.getText().length() >= 8 && mBinding.etAccount.getText().length() > 0);
            }
        });
        mBinding.etPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mBinding.tvBtnLogin.setEnabled(mBinding.etPwd.getText().length() >= 8 && mBinding.etAccount.getText().length() > 0);
            }
        });
        mBinding.ivShowPwd.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mBinding.etPwd.showPwd(v.isSelected());
        });
        mBinding.tvPhoneLogin.setOnClickListener(v -> {
            if (AppUtil.isCountryCN(mBinding.tvPhoneLogin.getContext())) {
                onEvent(1, null);
            } else {
                onEvent(14, null);
            }
        });
        mBinding.tvForgetPwd.setOnClickListener(v -> onEvent(3, null));
        mBinding.tvBtnLogin.setOnClickListener(v -> {
            // Only the login event carries data: a map with the raw account and password strings,
            // sent through the two-argument callback.
            if (mBinding.etAccount.getText() != null && mBinding.etPwd.getText() != null) {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("account", mBinding.etAccount.getText().toString());
                mParams.put("pwd", mBinding.etPwd.getText().toString());
                onEvent(9, mParams);
            }
        });
        mBinding.btnWechat.setOnClickListener(v -> onEvent(13, null));
        // The reveal-password icon is visible only while the password field has focus. The null
        // check covers a focus change arriving after `onDestroyView` has cleared the binding.
        mBinding.etPwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (mBinding != null) {
                mBinding.ivShowPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }

    /**
     * Picks the callback overload by whether a map is supplied, so a null map sends only the event
     * code.
     */
    private void onEvent(int event, Map<String, String> params) {
        if (mCallback != null) {
            if (params != null) {
                mCallback.onEvent(event, params);
            } else {
                mCallback.onEvent(event);
            }
        }
    }

}
