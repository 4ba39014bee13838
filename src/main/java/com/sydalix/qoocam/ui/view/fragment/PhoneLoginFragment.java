/*
 * Phone-number login screen that persists the privacy-agreement check box and enables the get-code
 * button only while the text is an exact mobile number. It forwards each user action as an integer
 * event to the host context when that context implements AccountCallback. mCallback is set only in
 * initView, and onEvent drops every event while it is null.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.blankj.utilcode.util.RegexUtils;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.qoocam.databinding.FragmentPhoneLoginBinding;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginFragment extends BaseFragment<FragmentPhoneLoginBinding, FragmentCallback, FragmentPresenter> {
    /**
     * Host context cast to AccountCallback; it stays null when the context does not implement that
     * interface.
     */
    private AccountCallback mCallback;


    @Override
    protected FragmentPhoneLoginBinding getViewBinding(LayoutInflater layoutInflater, ViewGroup container) {
        return FragmentPhoneLoginBinding.inflate(layoutInflater, container, false);
    }

    @Override
    protected void initView() {
        if (mBinding.getRoot().getContext() instanceof AccountCallback) {
            mCallback = (AccountCallback) mBinding.getRoot().getContext();
        }
        // Restores the check box from the stored flag, which reads as false when it was never
        // saved.
        boolean isChecked = SharedPreferencesUtils.getBoolean(mBinding.getRoot().getContext()
                , "s_key_agree_privacy", false);
        mBinding.ivCheckBox.setSelected(isChecked);
        // Starts disabled because the watcher below only re-evaluates after the text changes.
        mBinding.tvBtnGetCode.setEnabled(false);

        if (mCallback != null){
            mBinding.tvPrivacy.setText(mCallback.getPrivacySpannableStr());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only a fresh start clears the phone field; after a state restore the field keeps its
        // restored text.
        if (savedInstanceState == null){
            mBinding.etPhone.setText("");
        }
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    protected void setListener() {
        mBinding.ivCheckBox.setOnClickListener(v -> {
            // Toggles and saves the flag in the same click, so the stored value matches the box
            // after each click.
            boolean isSelected = !v.isSelected();
            v.setSelected(isSelected);
            SharedPreferencesUtils.putBoolean(mBinding.getRoot().getContext(),
                    "s_key_agree_privacy", isSelected);
        });

        mBinding.etPhone.addTextChangedListener(new DefaultTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // RegexUtils.isMobileExact decides, so any edit that produces a non-matching
                // string disables the button again.
                mBinding.tvBtnGetCode.setEnabled(RegexUtils.isMobileExact(s));
            }
        });
        mBinding.tvAccountLogin.setOnClickListener(v -> onEvent(2, null));
        mBinding.tvBtnGetCode.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            // Sends the phone text under the key phone with event 4; events 2 and 13 carry no
            // arguments.
            map.put("phone", mBinding.etPhone.getText().toString());
            onEvent(4, map);
        });
        mBinding.btnWechat.setOnClickListener(v -> onEvent(13, null));
    }

    /**
     * Uses the one-argument onEvent overload when args is null and the map overload otherwise.
     * Nothing is sent when there is no callback.
     */
    private void onEvent(int event, Map<String, String> args){
        if (mCallback != null){
            if (args != null){
                mCallback.onEvent(event, args);
            } else {
                mCallback.onEvent(event);
            }
        }
    }
}
