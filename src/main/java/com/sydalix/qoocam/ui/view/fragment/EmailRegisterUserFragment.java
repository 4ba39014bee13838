/*
 * Email registration screen that passes its actions to the host context when that context
 * implements AccountCallback. The privacy-agreement checkbox reads and writes the
 * "s_key_agree_privacy" preference, so its state persists between visits. The register button is
 * enabled only while the text field holds a valid email. Button taps become numeric events: 2 for
 * account login, 4 with the entered email under the key "phone", and 13 for the WeChat button. No
 * presenter is created.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.qoocam.databinding.FragmenEmailRegisterUserBinding;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

import java.util.HashMap;
import java.util.Map;

public class EmailRegisterUserFragment extends BaseFragment<FragmenEmailRegisterUserBinding, FragmentCallback, FragmentPresenter> {
    private AccountCallback mCallback;
    @Override
    protected FragmenEmailRegisterUserBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmenEmailRegisterUserBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        // If the context does not implement AccountCallback, mCallback stays null, and onEvent
        // then drops every event.
        if (mBinding.getRoot().getContext() instanceof AccountCallback) {
            mCallback = (AccountCallback) mBinding.getRoot().getContext();
        }

        // Reads the same preference key that the checkbox click listener writes, so a previous
        // agreement is shown already ticked.
        boolean isAgreeProtocol = SharedPreferencesUtils.getBoolean(mBinding.getRoot().getContext(), "s_key_agree_privacy", false);
        mBinding.ivCheckBox.setSelected(isAgreeProtocol);
        if (mCallback != null) {
            mBinding.tvPrivacy.setText(mCallback.getPrivacySpannableStr());
        }
        // INVISIBLE rather than GONE, so the tips line keeps its space in the layout.
        mBinding.tvTips.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a fresh creation, with no saved state, the email field is cleared. On restoration,
        // the restored text is left in place.
        if (savedInstanceState == null) {
            mBinding.etEmail.setText("");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mBinding.ivCheckBox.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            SharedPreferencesUtils.putBoolean(mBinding.getRoot().getContext(), "s_key_agree_privacy", v.isSelected());
        });
        mBinding.etEmail.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button is enabled only while the whole current
                // text passes AppUtil.isEmail.
                mBinding.tvBtnRegisterLogin.setEnabled(AppUtil.isEmail(s.toString()));
            }
        });
        mBinding.tvAccountLogin.setOnClickListener(v -> onEvent(2,null));
        mBinding.tvBtnRegisterLogin.setOnClickListener(v -> {
            if (mBinding.etEmail.getText() != null) {
                Map<String, String> params = new HashMap<>();
                // The entered email is sent under the key "phone", which is the same key the
                // GetSmsCodeFragment uses for its event 4.
                params.put("phone", mBinding.etEmail.getText().toString());
                onEvent(4, params);
            }

        });
        mBinding.btnWechat.setOnClickListener(v -> onEvent(13,null));
    }

    /**
     * Uses the map overload only when params is non-null; otherwise it calls the single-argument
     * onEvent. Nothing happens without a callback.
     */
    private void onEvent(int type, Map<String, String> params) {
        if (mCallback != null) {
            if (params != null) {
                mCallback.onEvent(type, params);
            } else {
                mCallback.onEvent(type);
            }
        }
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }
}
