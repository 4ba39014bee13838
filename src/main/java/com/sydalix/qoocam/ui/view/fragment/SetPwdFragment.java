/*
 * Collects a new password, plus the current one when changing it, and sends it to the host
 * activity as event 10. The mode comes from an Operation code in the fragment arguments, and the
 * verification code from setCode; both are read back in initView, so they survive recreation.
 * initView sets titles, hints and visible rows for the mode and limits both new-password fields to
 * 20 characters with a special-character filter. Text watchers call checkPwd after every edit to
 * toggle the error hints and the Next button. Next builds a parameter map whose keys depend on the
 * mode.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentSetNewPwdBinding;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.KDAccountUtil;
import com.sydalix.qoocam.ui.presenter.callback.AccountEventCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.customview.textview.PwdSpecialCharFilter;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

import java.util.Map;

public class SetPwdFragment extends
        BaseFragment<FragmentSetNewPwdBinding, FragmentCallback, FragmentPresenter> implements
        FragmentCallback {

    /**
     * Host activity, set in initView only when the view context implements AccountEventCallback;
     * while it is null, toasts and events are dropped.
     */
    private AccountEventCallback mCallback;
    private static final String KEY_OPERATION = "operation";
    private static final String KEY_VERIFY_CODE = "verifyCode";

    /**
     * Holds one of the Operation codes; it falls back to BIND_PWD when the argument is absent.
     */
    private int operation;
    private String verifyCode;

    public static class Operation {

        public static final int FORGET_PWD = 1;
        public static final int BIND_PWD = 2;
        public static final int REVISE_PWD = 3;
        public static final int EMAIL_REGISTER_LOGIN = 4;
    }


    /**
     * Storing the mode in the arguments rather than a field lets initView recover it after the
     * system recreates the fragment.
     */
    public static SetPwdFragment newInstance(int operation) {
        SetPwdFragment fragment = new SetPwdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_OPERATION, operation);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes both the field and the arguments, because initView overwrites verifyCode from the
     * arguments; setting only the field would be lost on the next initView.
     */
    public void setCode(String code) {
        verifyCode = code;
        getArgumentsNotNull().putString(KEY_VERIFY_CODE, code);
    }

    /**
     * Creates arguments on demand so setCode also works on an instance not built through
     * newInstance.
     */
    private Bundle getArgumentsNotNull() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        return bundle;
    }

    @Override
    protected FragmentSetNewPwdBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentSetNewPwdBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {

        if (mBinding.getRoot().getContext() instanceof AccountEventCallback) {
            mCallback = (AccountEventCallback) mBinding.getRoot().getContext();
        }
        // Example: newInstance(3) yields REVISE_PWD, which shows the old-password row and the
        // change-password title.
        operation = getArgumentsNotNull().getInt(KEY_OPERATION, Operation.BIND_PWD);
        verifyCode = getArgumentsNotNull().getString(KEY_VERIFY_CODE);

        // FORGET_PWD matches neither branch and keeps the layout's own title and hints.
        if (operation == Operation.REVISE_PWD) {
            mBinding.layoutOldPwd.setVisibility(View.VISIBLE);
            mBinding.tvTitle.setText(getString(R.string.change_pwd));
            mBinding.tvTitleTips.setText(getString(R.string.pwd_request));
        } else if (operation == Operation.EMAIL_REGISTER_LOGIN || operation == Operation.BIND_PWD) {
            mBinding.etPwd.setHint(getString(R.string.please_enter_password));
            mBinding.etPwdConfirm.setHint(getString(R.string.please_confirm_password));
            mBinding.tvTitle.setText(getString(R.string.plz_set_pwd));
            mBinding.tvTitleTips.setText(getString(R.string.pwd_request));
        }
        // tvErr0 is only meaningful when an old password is entered, so it is hidden for every
        // other mode.
        if (operation != Operation.REVISE_PWD) {
            mBinding.tvErr0.setVisibility(View.GONE);
        }


        // Filters apply in array order, so disallowed characters are removed and reported by toast
        // before the 20-character cap is applied.
        mBinding.etPwd.setFilters(new InputFilter[]{new PwdSpecialCharFilter() {
            @Override
            public void onUnsupportedChar(CharSequence source) {
                super.onUnsupportedChar(source);
                if (mCallback != null) {
                    mCallback.showToast(getString(R.string.un_allowable_character));
                }
            }
        }, new InputFilter.LengthFilter(20)});
        mBinding.etPwdConfirm.setFilters(new InputFilter[]{new PwdSpecialCharFilter() {
            @Override
            public void onUnsupportedChar(CharSequence source) {
                super.onUnsupportedChar(source);
                if (mCallback != null) {
                    mCallback.showToast(getString(R.string.un_allowable_character));
                }
            }
        }, new InputFilter.LengthFilter(20)});

        // Each eye icon is visible only while its field has focus; the null check skips focus
        // callbacks that arrive when no binding is present.
        mBinding.etOldPwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (mBinding == null) {
                return;
            }
            mBinding.ivShowOldPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        });
        mBinding.etPwdConfirm.setOnFocusChangeListener((v, hasFocus) -> {
            if (mBinding == null) {
                return;
            }
            mBinding.ivShowPwdConfirm.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        });
        mBinding.etPwd.setOnFocusChangeListener((v, hasFocus) -> {
            if (mBinding == null) {
                return;
            }
            mBinding.ivShowPwd.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        mBinding.tvBtnNext.setOnClickListener(v -> {
            Editable newPwd = mBinding.etPwd.getText();
            if (newPwd == null) {
                return;
            }
            // Example keys: BIND_PWD sends {pwd}, FORGET_PWD and EMAIL_REGISTER_LOGIN send {pwd,
            // code}, and REVISE_PWD sends {pwd, old_pwd}; an unknown mode sends nothing.
            switch (operation) {
                case Operation.BIND_PWD:
                    onEvent(10, new MapParamsBuilder()
                            .put("pwd", newPwd.toString())
                            .build());
                    break;
                case Operation.FORGET_PWD:
                case Operation.EMAIL_REGISTER_LOGIN:
                    onEvent(10, new MapParamsBuilder()
                            .put("pwd", newPwd.toString())
                            .put("code", verifyCode)
                            .build());
                    break;
                case Operation.REVISE_PWD:
                    Editable oldPwd = mBinding.etOldPwd.getText();
                    if (oldPwd == null) {
                        return;
                    }
                    onEvent(10, new MapParamsBuilder()
                            .put("pwd", newPwd.toString())
                            .put("old_pwd", oldPwd.toString())
                            .build());
                    break;
                default:
                    break;

            }

        });
        // The icon's selected state is the single source of truth: each tap inverts it and passes
        // the new value to showPwd.
        mBinding.ivShowPwd.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mBinding.etPwd.showPwd(v.isSelected());
        });

        mBinding.ivShowPwdConfirm.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mBinding.etPwdConfirm.showPwd(v.isSelected());
        });
        mBinding.ivShowOldPwd.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mBinding.etOldPwd.showPwd(v.isSelected());
        });
        // Any edit in any of the three fields re-evaluates the whole form, because the Next button
        // depends on all of them together.
        mBinding.etPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkPwd(mBinding.etPwd.getId());
            }
        });
        mBinding.etPwdConfirm.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkPwd(mBinding.etPwdConfirm.getId());
            }
        });
        mBinding.etOldPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkPwd(mBinding.etOldPwd.getId());
            }
        });
    }


    /**
     * Uses the map overload when parameters exist and the event-only overload otherwise; nothing
     * is sent without a host callback.
     */
    private void onEvent(int event, Map<String, String> param) {
        if (mCallback != null) {
            if (param != null) {
                mCallback.onEvent(event, param);
            } else {
                mCallback.onEvent(event);
            }
        }
    }

    /**
     * The button is enabled only when the new password passes isPwdValid, matches the
     * confirmation, and, in REVISE_PWD, the old password also passes isPwdValid. tvErr1 and tvErr2
     * are updated only for edits outside the old-password field. Example: new "abc12345" (valid)
     * with confirm "abc1234" gives same=false, so tvErr2 shows and Next stays disabled.
     */
    private void checkPwd(int id) {
        Editable pwd = mBinding.etPwd.getText();
        boolean check = pwd != null && KDAccountUtil.isPwdValid(pwd.toString());
        if (id != mBinding.etOldPwd.getId()) {
            mBinding.tvErr1.setVisibility(check ? View.GONE : View.VISIBLE);
        }

        Editable pwd_confirm = mBinding.etPwdConfirm.getText();
        // If either text is null, no comparison is possible, so the match result falls back to the
        // validity result.
        boolean same = (pwd_confirm != null && pwd != null)
                ? pwd_confirm.toString().equals(pwd.toString())
                : check;
        if (id != mBinding.etOldPwd.getId()) {
            mBinding.tvErr2.setVisibility(same ? View.GONE : View.VISIBLE);
        }
        check = check & same;

        if (operation == Operation.REVISE_PWD) {
            Editable oldPwd = mBinding.etOldPwd.getText();
            // A null old-password text falls back to the match result instead of disabling the
            // button outright.
            check &= oldPwd != null ? KDAccountUtil.isPwdValid(oldPwd.toString()) : same;
        }
        mBinding.tvBtnNext.setEnabled(check);
    }


    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }


}
