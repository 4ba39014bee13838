/*
 * A single screen used for six account flows, chosen by the "type" argument. initView sets the
 * title, description, button text and input hint for that flow. The email flows and the
 * forgot-password flow also hide the +86 prefix and remove the field's start margin. A text
 * watcher enables the next button according to whether the text is a phone number, an email, or
 * either, depending on the flow. Tapping next sends event 4 to the host AccountCallback, with the
 * entered text under the key "phone". No presenter is created.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.RegexUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentGetSmsCodeBinding;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

public class GetSmsCodeFragment extends BaseFragment<FragmentGetSmsCodeBinding, FragmentCallback, FragmentPresenter> implements FragmentCallback {

    /**
     * The six flow types run from 1 to 6. A missing argument reads as 0, which reaches the default
     * case and leaves the inflated layout unchanged.
     */
    public static final int TYPE_FORGET_PWD = 0x1;
    public static final int TYPE_BIND_PHONE = 0x2;
    public static final int TYPE_VERIFY_OLD_PHONE = 0x3;
    public static final int TYPE_BIND_NEW_PHONE = 0x4;
    public static final int TYPE_CHANGE_EMAIL = 0x5;
    public static final int TYPE_BIND_EMAIL = 0x6;
    private static final String KEY_TYPE = "type";
    private int mType;
    private AccountCallback mCallback;

    public GetSmsCodeFragment() {
        super();
    }

    public static GetSmsCodeFragment newInstance(int type) {
        GetSmsCodeFragment fragment = new GetSmsCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FragmentGetSmsCodeBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentGetSmsCodeBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a fresh creation, with no saved state, the phone field is cleared. On restoration,
        // the restored text is kept.
        if (savedInstanceState == null) {
            mBinding.etPhone.setText("");
        }
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }


    @Override
    protected void initView() {
        if (mBinding.getRoot().getContext() instanceof AccountCallback) {
            mCallback = (AccountCallback) mBinding.getRoot().getContext();
        }
        // mType is also read by the text watcher set up in setListener, so it must be set here
        // before any text change is handled.
        mType = getArguments().getInt(KEY_TYPE, 0);
        switch (mType) {
            case TYPE_FORGET_PWD:
                //重置密码
                mBinding.tvTitle.setText(R.string.forget_pwd2);
                mBinding.tvDesc.setText(R.string.reset_pwd_by_phone);
                mBinding.tvBtnNext.setText(R.string.get_verification_code);
                // The field accepts either an email or a phone number here, so the +86 prefix is
                // removed and the field's start margin is set to 0.
                mBinding.tvAdd86.setVisibility(View.GONE);
                mBinding.etPhone.setHint(R.string.please_enter_email_or_phone);
                mBinding.etPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                setEtPhoneMarginStart(0);
                break;
            case TYPE_BIND_PHONE:
                //绑定手机号
                mBinding.tvTitle.setText(getText(R.string.bind_phone));
                mBinding.tvDesc.setText(getText(R.string.bind_phone_desc));
                mBinding.tvBtnNext.setText(R.string.get_verification_code);
                break;
            case TYPE_VERIFY_OLD_PHONE:
                //验证旧手机号
                mBinding.tvTitle.setText(getText(R.string.plz_input_old_phone));
                mBinding.tvDesc.setText(getText(R.string.plz_input_old_phone_desc));
                mBinding.tvBtnNext.setText(R.string.get_verification_code);
                break;
            case TYPE_BIND_NEW_PHONE:
                mBinding.tvTitle.setText(getText(R.string.plz_input_new_phone));
                mBinding.tvBtnNext.setText(R.string.get_verification_code);
                break;

            case TYPE_CHANGE_EMAIL:
            case TYPE_BIND_EMAIL:
                // Both email types share this branch. Only the title differs between them, and the
                // description is hidden without freeing its space.
                mBinding.tvTitle.setText(mType == TYPE_BIND_EMAIL ? R.string.bind_email : R.string.enter_new_email_need_bind);
                mBinding.tvDesc.setVisibility(View.INVISIBLE);
                mBinding.tvBtnNext.setText(R.string.get_verification_code);
                mBinding.tvAdd86.setVisibility(View.GONE);
                mBinding.etPhone.setHint(R.string.email);
                mBinding.etPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                setEtPhoneMarginStart(0);
                break;
            default:
                break;


        }
    }

    /**
     * Applies the margin only when the field's layout params are LinearLayout.LayoutParams; for
     * any other kind it does nothing.
     */
    private void setEtPhoneMarginStart(int margin) {
        ViewGroup.LayoutParams layoutParams = mBinding.etPhone.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMarginStart(margin);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mBinding.etPhone.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Both checks run on every edit, and the flow type then decides which result
                // enables the button.
                boolean isPhone = RegexUtils.isMobileExact(s);
                boolean isEmail = RegexUtils.isEmail(s);
                // TYPE_CHANGE_EMAIL accepts only an email and TYPE_BIND_NEW_PHONE accepts only a
                // phone number. All other types, TYPE_BIND_EMAIL included, accept either. For
                // example, typing an email in TYPE_BIND_NEW_PHONE keeps the button disabled.
                if (mType == TYPE_CHANGE_EMAIL) {
                    mBinding.tvBtnNext.setEnabled(isEmail);
                } else if (mType == TYPE_BIND_NEW_PHONE){
                    mBinding.tvBtnNext.setEnabled(isPhone);
                } else {
                    mBinding.tvBtnNext.setEnabled(isPhone || isEmail);
                }
            }
        });
        mBinding.tvBtnNext.setOnClickListener(v -> {
            if (mCallback != null) {
                // The text is sent under the key "phone" whether it holds a phone number or an
                // email. If the host is not an AccountCallback, the tap does nothing.
                mCallback.onEvent(4, new MapParamsBuilder().put("phone", mBinding.etPhone.getText().toString()).build());
            }
        });
    }


}
