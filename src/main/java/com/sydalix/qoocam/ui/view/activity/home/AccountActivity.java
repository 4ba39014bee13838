/*
 * Hosts the account screens (login, SMS or email verification, password and email changes) in one
 * container, keeping exactly one fragment in R.id.fl_content at a time. Fragments and the
 * presenter drive it through numbered onEvent codes and AccountCallback methods. showFragment
 * swaps the fragment and records its state in mState, optionally pushing the previous state onto
 * mStateStack first. Back presses pop that stack, and sendSmsCode, verifyCode and changePassword
 * read the current or stacked state to choose the presenter request. The stack and current state
 * are saved to and restored from the instance Bundle together with the presenter's own state.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityKandaoAccountBinding;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.AccountLoginFragment;
import com.sydalix.qoocam.ui.view.fragment.EmailRegisterUserFragment;
import com.sydalix.qoocam.ui.view.fragment.ExplainDetailFragment;
import com.sydalix.qoocam.ui.view.fragment.GetSmsCodeFragment;
import com.sydalix.qoocam.ui.view.fragment.PhoneLoginFragment;
import com.sydalix.qoocam.ui.view.fragment.SetPwdFragment;
import com.sydalix.qoocam.ui.view.fragment.VerificationCodeFragment;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the AccountCallback view for AccountPresenter, so presenter results arrive here as the
 * callback methods below.
 */
public class AccountActivity extends
        BaseActivity<AccountCallback, AccountPresenter> implements AccountCallback, AccountApi.ApiConstants {
    private ActivityKandaoAccountBinding mBinding;
    /**
     * 当前的状态
     */
    private int mState;
    /**
     * Launchers put one PURPOSE_ value under EXTRA_PURPOSE; initData reads it only on a fresh
     * start, not when restoring.
     */
    public static final String EXTRA_PURPOSE = "extra_purpose";
    public static final int PURPOSE_ACCOUNT_LOGIN = 2;
    public static final int PURPOSE_CHANGE_EMAIL = 4;
    public static final int PURPOSE_CHANGE_PASSWORD = 3;
    public static final int PURPOSE_CHANGE_PHONE = 1;
    public static final String KEY_SAVE_ACCOUNT = "Account";
    public static final String KEY_SAVE_OPENID = "OpenId";
    private static final String KEY_SAVE_STATE_STACK = "StateStack";
    private static final String KEY_SAVE_CURR_STATE = "currState";
    /**
     * STATE_ values name the screen being shown; mState holds the current one and mStateStack
     * holds the screens to return to, most recent on top.
     */
    public static final int STATE_FORGET_PWD = 3;
    public static final int STATE_PHONE_LOGIN = 1;
    private static final int STATE_ACCOUNT_LOGIN = 2;
    private static final int STATE_VERIFICATION_CODE = 4;
    private static final int STATE_SET_NEW_PWD = 5;
    private static final int STATE_BIND_PHONE = 6;
    private static final int STATE_VERIFY_OLD_PHONE = 7;
    private static final int STATE_BIND_NEW_PHONE = 8;
    private static final int STATE_BIND_PWD = 9;
    private static final int STATE_EMAIL_REGISTER = 10;
    private static final int STATE_CHANGE_EMAIL = 11;
    private static final int STATE_REVISE_PWD = 12;
    private static final int STATE_REGISTER_LOGIN = 13;
    private static final int STATE_EXPLAIN_DETAIL = 14;
    /**
     * Back-navigation history of STATE_ values; a state is pushed only when showFragment is called
     * with needPushStateStack true, and popped by onBackPressed.
     */
    private Stack<Integer> mStateStack;
    private FragmentManager mFragmentManager;
    // 手机登录界面
    private PhoneLoginFragment mPhoneLoginFragment;
    // 账户登录界面
    private AccountLoginFragment mAccountLoginFragment;
    // 验证码界面
    private VerificationCodeFragment mVerificationFragment;
    // 忘记密码界面
    private GetSmsCodeFragment mForgetPwdFragment;
    // 绑定手机界面
    private GetSmsCodeFragment mBindPhoneFragment;
    // 验证旧绑定手机界面
    private GetSmsCodeFragment mVerifyPhoneFragment;
    // 绑定新手机界面
    private GetSmsCodeFragment mBindNewPhoneFragment;
    // 重置密码界面
    private SetPwdFragment mResetPwdFragment;
    // 设置密码界面
    private SetPwdFragment mChangePwdFragment;
    // Email注册界面
    private EmailRegisterUserFragment mEmailRegisterUserFragment;
    // 说明详情界面
    private ExplainDetailFragment mExplainDetailFragment;
    /**
     * 要发Intent打开微信，所以得有这个东西
     */
    private IWXAPI mWechatApi;
    /**
     * Created on the first setLoading(true) and reused after that.
     */
    private WaitingDialog mWaitingDialog;
    /**
     * One dialog shared by suggestRegisterByPhone, userNotExist and askCombineWechatAndPhone; each
     * call rewrites its texts and callback before showing it.
     */
    private StyleDialog mStyleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the Bundle on so initData can tell a fresh start from a restore.
        initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stack extends Vector, which is Serializable, so the whole history fits in the Bundle and
        // comes back as a Stack.
        outState.putSerializable(KEY_SAVE_STATE_STACK, mStateStack);
        outState.putInt(KEY_SAVE_CURR_STATE, mState);
        mPresenter.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // The unchecked cast relies on onSaveInstanceState having stored a Stack<Integer> under
        // this key; a missing entry gives null and an empty stack.
        mStateStack = (Stack<Integer>) savedInstanceState.getSerializable(KEY_SAVE_STATE_STACK);
        if (mStateStack == null) {
            mStateStack = new Stack<>();
        }
        // Bundle.getInt returns 0 when the key is absent, which matches no STATE_ constant.
        mState = savedInstanceState.getInt(KEY_SAVE_CURR_STATE);
        mPresenter.restoreInstanceState(savedInstanceState);

        // 国内不走Email注册，恢复时如果还在Email注册界面，就回退
        if (AppUtil.isCountryCN(this)) {
            // The FragmentManager has already re-attached the fragment shown before the restart,
            // so it is found by container id even though the fragment fields here are still null.
            final Fragment fragment = mFragmentManager.findFragmentById(R.id.fl_content);
            if (fragment instanceof EmailRegisterUserFragment) {
                onBackPressed();
            }
        }

    }

    /**
     * Left empty because setup needs the saved Bundle; the overload taking it is called from
     * onCreate instead.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mBinding = ActivityKandaoAccountBinding.bind(getRootView());
        mStyleDialog = new StyleDialog(this, false);
    }

    /**
     * mFragmentManager must be assigned before restoreInstanceState runs, since that method looks
     * up the container fragment.
     */
    protected void initData(Bundle savedInstanceState) {
        AccountErrorCodeManager.getInstance().initErrMessages();
        // 将APP_ID注册到微信，以后可以发Intent打开微信
        mWechatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
        mFragmentManager = getSupportFragmentManager();
        // 不是恢复，才弹出相应的界面
        if (savedInstanceState == null) {
            mStateStack = new Stack<>();
            // 根据传入的intent，显示不同的界面
            int purpose = getIntent().getIntExtra(EXTRA_PURPOSE, STATE_ACCOUNT_LOGIN);
            // A purpose outside the four handled cases adds no fragment and leaves mState at 0.
            switch (purpose) {
                // 要修改手机号，先验证原手机号
                case PURPOSE_CHANGE_PHONE:
                    mVerifyPhoneFragment = GetSmsCodeFragment.newInstance(4);
                    mFragmentManager.beginTransaction()
                                    .add(R.id.fl_content, mVerifyPhoneFragment)
                                    .commit();
                    mState = STATE_VERIFY_OLD_PHONE;
                    break;
                case PURPOSE_CHANGE_EMAIL:
                    // Chooses between changing an existing email and binding a first one; the
                    // fragment still goes into mVerifyPhoneFragment, which getFragmentByState also
                    // returns for STATE_CHANGE_EMAIL.
                    final boolean hasEmail = !KDAccountSingleton.getInstance().getEmail().isEmpty();
                    mVerifyPhoneFragment =
                            GetSmsCodeFragment.newInstance(hasEmail ?
                                                           GetSmsCodeFragment.TYPE_CHANGE_EMAIL :
                                                           GetSmsCodeFragment.TYPE_BIND_EMAIL);
                    mFragmentManager.beginTransaction()
                                    .add(R.id.fl_content, mVerifyPhoneFragment)
                                    .commit();
                    mState = STATE_CHANGE_EMAIL;
                    break;
                case PURPOSE_CHANGE_PASSWORD:
                    initChangePasswordFragment();
                    break;
                // 未登录时的默认操作
                case PURPOSE_ACCOUNT_LOGIN:
                    mAccountLoginFragment = new AccountLoginFragment();
                    mFragmentManager.beginTransaction()
                                    .add(R.id.fl_content, mAccountLoginFragment)
                                    .commit();
                    mState = STATE_ACCOUNT_LOGIN;
                    break;
            }
        } else {
            restoreInstanceState(savedInstanceState);
        }
    }

    private void initChangePasswordFragment() {
        // An account that already has a password gets the revise screen, otherwise the bind
        // screen; mState follows so changePassword picks the matching presenter call.
        if (mPresenter.hasBeenSetPwd()) {
            mChangePwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.REVISE_PWD);
            mState = STATE_REVISE_PWD;
        } else {
            mChangePwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.BIND_PWD);
            mState = STATE_BIND_PWD;
        }
        mFragmentManager.beginTransaction().add(R.id.fl_content, mChangePwdFragment).commit();
    }

    @Override
    protected void setListener() {
        // The toolbar back button follows the same state-stack path as the system back key.
        mBinding.btnBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter();
    }

    @Override
    public void onBackPressed() {
        // With no history the activity closes. Example: account login (2) then forget password
        // pushes 2 and shows 3; back pops 2 and re-shows account login with the reverse slide.
        if (mStateStack.empty()) {
            finish();
        } else {
            int state = mStateStack.pop();
            Fragment fragment = getFragmentByState(state);
            // Closes the activity when the popped state has no fragment mapping (for example
            // STATE_EXPLAIN_DETAIL or 0) or when that fragment is already added.
            if (fragment == null || fragment.isAdded()) {
                finish();
            } else {
                // Gives the verification fragment its own back handling before it is shown again.
                if (fragment instanceof VerificationCodeFragment) {
                    ((VerificationCodeFragment) fragment).onBackPressed();
                }
                // Passes isPop true for the reverse animation and does not push, so each back
                // press shortens the history by one.
                showFragment(fragment, state, false, true);
            }
        }
    }

    /**
     * Rebuilds or reuses the fragment for a state popped from the stack, creating it lazily
     * because the fields are null after a restart.
     */
    private Fragment getFragmentByState(int state) {
        switch (state) {
            case STATE_PHONE_LOGIN:
                if (mPhoneLoginFragment == null) {
                    mPhoneLoginFragment = new PhoneLoginFragment();
                }
                return mPhoneLoginFragment;
            case STATE_FORGET_PWD:
                if (mForgetPwdFragment == null) {
                    mForgetPwdFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_FORGET_PWD);
                }
                return mForgetPwdFragment;
            case STATE_VERIFICATION_CODE:
                if (mVerificationFragment == null) {
                    mVerificationFragment = VerificationCodeFragment.newInstance();
                }
                mVerificationFragment.setAccount(mPresenter.getAccount());
                // Called after onBackPressed has popped, so the top of the stack is the screen
                // that sits below verification and requested the code; the stack must not be empty
                // here.
                mVerificationFragment.setState(mStateStack.peek());
                return mVerificationFragment;
            case STATE_SET_NEW_PWD:
                if (mResetPwdFragment == null) {
                    mResetPwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.FORGET_PWD);
                }
                return mResetPwdFragment;
            case STATE_BIND_PHONE:
                if (mBindPhoneFragment == null) {
                    mBindPhoneFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_BIND_PHONE);
                }
                return mBindPhoneFragment;
            case STATE_BIND_NEW_PHONE:
                if (mBindNewPhoneFragment == null) {
                    mBindNewPhoneFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_BIND_NEW_PHONE);
                }
                return mBindNewPhoneFragment;
            case STATE_VERIFY_OLD_PHONE:
                if (mVerifyPhoneFragment == null) {
                    mVerifyPhoneFragment = GetSmsCodeFragment.newInstance(4);
                }
                return mVerifyPhoneFragment;
            case STATE_BIND_PWD:
                if (mChangePwdFragment == null) {
                    mChangePwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.BIND_PWD);
                }
                return mChangePwdFragment;
            case STATE_ACCOUNT_LOGIN:
                if (mAccountLoginFragment == null) {
                    mAccountLoginFragment = new AccountLoginFragment();
                }
                return mAccountLoginFragment;
            case STATE_EMAIL_REGISTER:
                if (mEmailRegisterUserFragment == null) {
                    mEmailRegisterUserFragment = new EmailRegisterUserFragment();
                }
                return mEmailRegisterUserFragment;
            case STATE_CHANGE_EMAIL:
                // Shares the mVerifyPhoneFragment field with STATE_VERIFY_OLD_PHONE, so an
                // existing instance is returned whatever type it was created with.
                if (mVerifyPhoneFragment == null) {
                    mVerifyPhoneFragment = GetSmsCodeFragment.newInstance(6);
                }
                return mVerifyPhoneFragment;
            case STATE_REVISE_PWD:
                if (mChangePwdFragment == null) {
                    mChangePwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.REVISE_PWD);
                }
                return mChangePwdFragment;
            case STATE_REGISTER_LOGIN:
                // Shares mResetPwdFragment with STATE_SET_NEW_PWD in the same way.
                if (mResetPwdFragment == null) {
                    mResetPwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.EMAIL_REGISTER_LOGIN);
                }
                return mResetPwdFragment;
        }
        return null;
    }

    @Override
    public void onEvent(final int event) {
        // Events that read params unguarded (4, 5, 9, 10) need a map; 6 and 15 check for null.
        onEvent(event, null);
    }

    @Override
    public void onEvent(final int event, Map<String, String> params) {
        switch (event) {
            case 1:
                if (mPhoneLoginFragment == null) {
                    mPhoneLoginFragment = new PhoneLoginFragment();
                }
                // Switching between phone and account login pushes nothing, so back from either
                // one leaves the activity instead of toggling.
                showFragment(mPhoneLoginFragment, STATE_PHONE_LOGIN, false, false);
                break;
            case 2:
                if (mAccountLoginFragment == null) {
                    mAccountLoginFragment = new AccountLoginFragment();
                }
                showFragment(mAccountLoginFragment, STATE_ACCOUNT_LOGIN, false, false);
                break;
            case 3:
                if (mForgetPwdFragment == null) {
                    mForgetPwdFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_FORGET_PWD);
                }
                showFragment(mForgetPwdFragment, STATE_FORGET_PWD, true, false);
                break;
            case 4:
                // Uses mState because the screen asking for the code is still current; the
                // verification screen is shown later by event 7.
                sendSmsCode(mState, params.get("phone"), false);
                break;
            case 5:
                verifyCode(params.get("code"));
                break;
            case 6:
                if (mResetPwdFragment == null) {
                    mResetPwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.FORGET_PWD);
                }
                // With a code the new-password screen becomes a history step; without one (from
                // onCodeVerifySuccess) it replaces the verification screen.
                if (params != null) {
                    mResetPwdFragment.setCode(params.get("code"));
                    showFragment(mResetPwdFragment, STATE_SET_NEW_PWD, true, false);
                } else {
                    showFragment(mResetPwdFragment, STATE_SET_NEW_PWD, false, false);
                }
                break;
            case 7:
                if (mVerificationFragment == null) {
                    mVerificationFragment = VerificationCodeFragment.newInstance();
                }
                mVerificationFragment.setAccount(mPresenter.getAccount());
                // Records the requesting screen before showFragment pushes it, so the stack top
                // and this state agree while the code is entered.
                mVerificationFragment.setState(mState);
                showFragment(mVerificationFragment, STATE_VERIFICATION_CODE, true, false);
                break;
            case 8:
                resendSmsCode();
                break;
            case 9:
                // Expects "account" and "pwd" keys; missing keys reach the presenter as null.
                mPresenter.loginByAccount(params.get("account"), params.get("pwd"));
                break;
            case 10:
                changePassword(params);
                break;
            case 11:
                if (mBindPhoneFragment == null) {
                    mBindPhoneFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_BIND_PHONE);
                }
                showFragment(mBindPhoneFragment, STATE_BIND_PHONE, true, false);
                break;
            case 12:
                if (mBindNewPhoneFragment == null) {
                    mBindNewPhoneFragment = GetSmsCodeFragment.newInstance(GetSmsCodeFragment.TYPE_BIND_NEW_PHONE);
                }
                // Not pushed, so the verification screen is replaced and STATE_VERIFY_OLD_PHONE
                // stays on top as the way back.
                showFragment(mBindNewPhoneFragment, STATE_BIND_NEW_PHONE, false, false);
                break;
            case 13:
                // Stops before building the request when WeChat is not installed, showing a toast
                // instead.
                if (!mWechatApi.isWXAppInstalled()) {
                    showToast(getString(R.string.not_wechat_installed));
                    return;
                }
                // Sends a WeChat SendAuth request asking for scope snsapi_userinfo, tagged with
                // state "login".
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                mWechatApi.sendReq(req);
                break;
            case 14:
                if (mEmailRegisterUserFragment == null) {
                    mEmailRegisterUserFragment = new EmailRegisterUserFragment();
                }
                showFragment(mEmailRegisterUserFragment, STATE_EMAIL_REGISTER, true, false);
                break;
            case 15:
                if (mResetPwdFragment == null) {
                    mResetPwdFragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.EMAIL_REGISTER_LOGIN);
                }
                // Without params nothing is shown, unlike event 6.
                if (params != null) {
                    mResetPwdFragment.setCode(params.get("code"));
                    showFragment(mResetPwdFragment, STATE_REGISTER_LOGIN, true, false);
                }
                break;
            case 16:
                if (mExplainDetailFragment == null) {
                    mExplainDetailFragment = new ExplainDetailFragment();
                }
                showFragment(mExplainDetailFragment, STATE_EXPLAIN_DETAIL, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces whatever is in the container with the given fragment; needPushStateStack saves the
     * outgoing state for back navigation and isPop picks the reverse animation.
     */
    private void showFragment(final Fragment fragment, final int state, final boolean needPushStateStack, final boolean isPop) {
        if (needPushStateStack) {
            // Must run before mState is overwritten below, otherwise the outgoing screen would be
            // lost from history.
            mStateStack.push(mState);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (isPop) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        // Removes every added fragment, not only the one in fl_content, so exactly one remains
        // after commit.
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment f : fragments) {
                if (f != null && f.isAdded()) {
                    transaction.remove(f);
                }
            }
        }
        transaction.add(R.id.fl_content, fragment);
        transaction.commit();
        // Updated at once even though commit only schedules the transaction, so state-driven calls
        // made right after see the new screen.
        mState = state;

    }

    @Override
    public SpannableStringBuilder getPrivacySpannableStr() {
        // Builds "read" text, agreement link, "and", privacy link; each start is taken before its
        // append so the span covers just that segment.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int start = ssb.length();
        ssb.append(getString(R.string.str_i_have_read));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_99)), start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = ssb.length();
        ssb.append(getString(R.string.user_agreement));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xeme_green_light)), start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Makes the agreement text clickable; onClick only logs.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                LogU.d("onClick");
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                // Turns off the default ClickableSpan underline so the link shows only by colour.
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = ssb.length();
        ssb.append(getString(R.string.and));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_99)), start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        start = ssb.length();
        ssb.append(getString(R.string.privacy));
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.xeme_green_light)), start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(final TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(final View widget) {
            }
        }, start, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public void onCodeVerifySuccess() {
        // Reads the screen that requested the code from the stack top. Example: forget password
        // (3) pushed 3 before verification, so success runs event 6 without params.
        int state = mStateStack.peek();
        switch (state) {
            case STATE_VERIFY_OLD_PHONE:
                onEvent(12);
                break;
            case STATE_FORGET_PWD:
                onEvent(6);
                break;
            default:
                break;
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        // Dismissing before any show is a no-op because the dialog is created only by a loading
        // call.
        if (loading) {
            if (mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog(AccountActivity.this, true);
            }
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        }
    }

    @Override
    public void showToast(final String msg) {
        // All presenter messages go through this centred toast.
        NewToast.showCenterToast(AccountActivity.this, msg);
    }

    @Override
    public void onLoginSuccessful() {
        // Closes the whole activity after the toast, whatever screen was current.
        showToast(getString(R.string.login_successful));
        finish();
    }

    @Override
    public void gotoUserInfoActivity() {
        // Finishes this activity before starting UserInfoActivity, marked with key_from_login
        // true.
        finish();
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("key_from_login", true);
        startActivity(intent);
    }

    @Override
    public void gotoActiveSetPassword() {
        // Passes this class name under "key_from" so SetPwdActivity knows the caller; this
        // activity stays open.
        Intent toSetPwd = new Intent(this, SetPwdActivity.class);
        toSetPwd.putExtra("key_from",
                          AccountActivity.class.getName());
        startActivity(toSetPwd);
    }

    @Override
    public void onLoginAgain() {
        // Clears history first so the login screen becomes the only state and back then closes the
        // activity.
        mStateStack.clear();
        onEvent(2);
    }

    @Override
    public void suggestRegisterByPhone() {
        // Same message as userNotExist, but OK always goes to phone login.
        mStyleDialog.setOkTextColor(getColor(R.color.xeme_green_light));
        mStyleDialog.setOkMsg(this.getString(R.string.go));
        mStyleDialog.setCancelTextColor(Color.BLACK);
        mStyleDialog.setCancelMsg(this.getString(R.string.cancel));
        mStyleDialog.setMsg(this.getString(R.string.account_not_exist_go_register));
        mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                // 到手机登录界面
                onEvent(1);
            }

            @Override
            public void onClickCancel() {

            }
        });
        mStyleDialog.show();
    }

    @Override
    public void userNotExist() {
        mStyleDialog.setOkTextColor(getColor(R.color.xeme_green_light));
        mStyleDialog.setOkMsg(this.getString(R.string.go));
        mStyleDialog.setCancelTextColor(Color.BLACK);
        mStyleDialog.setCancelMsg(this.getString(R.string.cancel));
        mStyleDialog.setMsg(this.getString(R.string.account_not_exist_go_register));
        mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                // 到手机注册，或者到Email注册界面
                if (AppUtil.isCountryCN(com.sydalix.qoocam.ui.view.activity.home.AccountActivity.this)) {
                    onEvent(1);
                } else {
                    // 到注册
                    onEvent(14);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        mStyleDialog.show();
    }

    @Override
    public void askCombineWechatAndPhone() {
        // OK asks the presenter to combine the phone and WeChat accounts; cancel goes back one
        // screen through the state stack.
        mStyleDialog.setOkTextColor(getColor(R.color.xeme_green_light));
        mStyleDialog.setOkMsg(this.getString(R.string.combine));
        mStyleDialog.setCancelTextColor(Color.BLACK);
        mStyleDialog.setCancelMsg(this.getString(R.string.bind_other));
        mStyleDialog.setMsg(this.getString(R.string.phone_already_existed));
        mStyleDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                mPresenter.combinePhoneWechat();
            }

            @Override
            public void onClickCancel() {
                onBackPressed();
            }
        });
        mStyleDialog.show();
    }

    @Override
    public void showReminderDialog(final String title, final String msg) {
        // Builds a new reminder-style dialog each call, so it does not disturb the shared
        // mStyleDialog.
        StyleDialog styleDialog = new StyleDialog(com.sydalix.qoocam.ui.view.activity.home.AccountActivity.this,
                                                  StyleDialog.REMINDER_STYLE,
                                                  true);
        styleDialog.setAlertTitle(title);
        styleDialog.setMsg(msg);
        styleDialog.setOkTextColor(getColor(R.color.xeme_green_light));
        styleDialog.setOkMsg(getString(R.string.str_ok));
        styleDialog.show();
    }

    @Override
    public void onResetPwdByForgetSuccess() {
        // Removes every fragment and clears history so the flow restarts at account login;
        // commitAllowingStateLoss lets the removal proceed even after state has been saved.
        if (mStateStack != null && mFragmentManager != null) {
            List<Fragment> fragments = mFragmentManager.getFragments();
            if( fragments!=null && fragments.size()>0) {
                final FragmentTransaction transaction = mFragmentManager.beginTransaction();
                for (Fragment f : fragments) {
                    if (f != null && f.isAdded()) {
                        transaction.remove(f);
                    }
                }
                transaction.commitAllowingStateLoss();
            }

            mStateStack.clear();
        }
        // Runs even when the guard above fails; event 2 adds the login screen without pushing.
        onEvent(2);
    }

    /**
     * Maps the requesting screen to the presenter's send call; phone-type screens pass a scene
     * string, and for the email states the same value is sent as the address; other states send
     * nothing.
     */
    private void sendSmsCode(final int state, final String phone, final boolean resend) {
        switch (state) {
            case STATE_PHONE_LOGIN:
                mPresenter.sendSms(phone, "login", resend);
                break;
            case STATE_FORGET_PWD:
                mPresenter.forgetPwdSendSms(phone, resend);
                break;
            case STATE_BIND_PHONE:
                mPresenter.sendSms(phone, "third_bind", resend);
                break;
            case STATE_VERIFY_OLD_PHONE:
                // 发送验证码到老的手机号
                mPresenter.replacePhoneSendSms(phone, resend);
                break;
            case STATE_BIND_NEW_PHONE:
                // 发送验证码到新的手机号
                mPresenter.sendSms(phone, "bind_phone", resend);
                break;
            case STATE_EMAIL_REGISTER:
                // 发送验证码到新的邮箱
                mPresenter.emailRegisterSendSms(phone, resend);
                break;
            case STATE_CHANGE_EMAIL:
                // 发送验证码到新的邮箱
                mPresenter.replaceEmailSendSms(phone, resend);
                break;
        }
    }

    private void resendSmsCode() {
        // Runs while the verification screen is current, so the requesting screen is read from the
        // stack top and the account comes from the presenter rather than from params.
        int state = mStateStack.peek();
        sendSmsCode(state,
                    mPresenter.getAccount(),
                    true);
    }

    private void verifyCode(final String code) {
        // Peeks at the requesting screen. Example: phone login (1) pushed on event 7, so a code
        // from event 5 becomes loginByPhone; unlisted states do nothing.
        int state = mStateStack.peek();
        switch (state) {
            case STATE_PHONE_LOGIN:
                mPresenter.loginByPhone(code);
                break;
            case STATE_FORGET_PWD:
                mPresenter.checkCodeByForgetPwd(code);
                break;
            case STATE_BIND_PHONE:
                mPresenter.bindPhone(code);
                break;
            case STATE_VERIFY_OLD_PHONE:
                // 检测老手机号的短信验证码
                mPresenter.replacePhone(code);
                break;
            case STATE_BIND_NEW_PHONE:
                // 检测新手机号的短信验证码
                mPresenter.bindNewPhone(code);
                break;
            case STATE_EMAIL_REGISTER:
                // 检测邮箱的验证码
                mPresenter.checkCodeEmail(code);
                break;
            case STATE_CHANGE_EMAIL:
                // 检测更换邮箱时的验证码
                mPresenter.replaceEmail(code);
                break;
        }
    }

    private void changePassword(final Map<String, String> params) {
        // Uses mState because the password screen itself is current; keys "pwd", "code" and
        // "old_pwd" come from that fragment's params, and unlisted states do nothing.
        switch (mState) {
            case STATE_BIND_PWD:
                mPresenter.bindPwd(params.get("pwd"));
                break;
            // 重置密码，用手机号
            case STATE_SET_NEW_PWD:
                mPresenter.forgetPwd(params.get("pwd"), params.get("code"));
                break;
            // Email注册并登录
            case STATE_REGISTER_LOGIN:
                mPresenter.emailRegisterAndLogin(params.get("pwd"), params.get("code"));
                break;
            case STATE_REVISE_PWD:
                mPresenter.changePwd(params.get("pwd"), params.get("old_pwd"));
                break;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        // initView binds ActivityKandaoAccountBinding to the root view, so this layout must
        // provide the views that binding expects, such as btnBack.
        return R.layout.activity_kandao_account;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }
}
