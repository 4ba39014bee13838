/*
 * Collects a verification code, shows the masked phone number or email it was sent to, and runs a
 * 60 second countdown that gates the resend button. Events go to the hosting context when it
 * implements AccountCallback; the fragment has no presenter. The time left is kept in a static
 * field, so a fragment restored from saved state, or shown again after onBackPressed, resumes the
 * countdown instead of restarting it. setAccount and setState must be called before the view is
 * built, because initView reads both; after a restore they come from the saved bundle instead.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.blankj.utilcode.util.RegexUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentVerificationCodeBinding;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.ui.presenter.callback.AccountCallback;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;
import com.sydalix.qoocam.ui.presenter.fragment.FragmentPresenter;
import com.sydalix.qoocam.ui.view.activity.home.AccountActivity;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodeFragment extends BaseFragment<FragmentVerificationCodeBinding, FragmentCallback, FragmentPresenter> implements FragmentCallback {

    private static final String KEY_SAVE_ACCOUNT = "account";
    private static final String KEY_SAVE_STATE = "State";
    private static final String KEY_SAVE_COUNT_DOWN = "CountDown";
    private String mAccount;
    private AccountCallback mCallback;
    /**
     * Static so it outlives this instance. It is updated on every tick and reset to 0 on finish,
     * so the next initView knows whether time remains.
     */
    private static long recordCountDown;
    private CountDownTimer mCountDownTimer;
    private int mState;

    private boolean fromSaveState = false;
    private boolean fromBackPressed = false;

    public static VerificationCodeFragment newInstance() {
        return new VerificationCodeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAccount = savedInstanceState.getString(KEY_SAVE_ACCOUNT);
            mState = savedInstanceState.getInt(KEY_SAVE_STATE);
            // The flag is written as true on every save, so any restored instance takes the resume
            // path in initView.
            fromSaveState = savedInstanceState.getBoolean(KEY_SAVE_COUNT_DOWN);
        } else {
            fromSaveState = false;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SAVE_ACCOUNT, mAccount);
        outState.putInt(KEY_SAVE_STATE, mState);
        outState.putBoolean(KEY_SAVE_COUNT_DOWN, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected FragmentVerificationCodeBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentVerificationCodeBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected FragmentPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // The callback is only set when the context implements AccountCallback; otherwise onEvent
        // does nothing.
        if (mBinding.getRoot().getContext() instanceof AccountCallback) {
            mCallback = (AccountCallback) mBinding.getRoot().getContext();
        }
        if (!TextUtils.isEmpty(mAccount)) {
            String account = mAccount;
            // Phone numbers and emails are masked by KDAccountSingleton, and any other text is
            // shown as is in place of the "***" placeholder.
            if (RegexUtils.isMobileExact(mAccount)) {
                account = KDAccountSingleton.getInstance().getSecretAccount(mAccount);
            } else if (RegexUtils.isEmail(mAccount)) {
                account = KDAccountSingleton.getInstance().getSecretEmail(mAccount);
            }

            mBinding.tvDesc.setText(getString(R.string.verification_code_sent).replace("***", account));

        }

        mBinding.etCode.setText(null);
        // Removes itself at the first layout pass, so focus is requested once, after the field can
        // take it.
        mBinding.etCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBinding.etCode.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBinding.etCode.requestFocus();
            }
        });

        // A fresh open starts the full 60 s. A restore or a return after back resumes the stored
        // time, or enables resend at once when the earlier countdown already finished.
        if (!fromSaveState && !fromBackPressed) {
            resetCountdownTimer(60 * 1000);
        } else {
            if (recordCountDown > 0) {
                resetCountdownTimer(recordCountDown);
            } else {
                mBinding.tvReSend.setEnabled(true);
            }
        }
        if (mState == AccountActivity.STATE_FORGET_PWD) {
            mBinding.tvExplainDetail.setVisibility(View.VISIBLE);
            // LinkMovementMethod is needed for the ClickableSpan below to receive taps.
            mBinding.tvExplainDetail.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString spaStart = new SpannableString(getString(R.string.phone_number_cannot_used));
            spaStart.setSpan(new ForegroundColorSpan(mBinding.getRoot().getContext().getColor(R.color.black)), 0, spaStart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString spa = new SpannableString(getString(R.string.click_statement));
            spa.setSpan(new ForegroundColorSpan(mBinding.getRoot().getContext().getColor(R.color.xeme_green_light)), 0, spa.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spa.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onEvent(16, null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, 0, spa.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spaStart);
            spannableStringBuilder.append(spa);
            mBinding.tvExplainDetail.setText(spannableStringBuilder);
            mBinding.tvExplainDetail.setHighlightColor(Color.TRANSPARENT);
        } else if (mState == AccountActivity.STATE_PHONE_LOGIN) {
            mBinding.tvTitle.setText(R.string.plz_input_verification_code);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // On a fresh creation any leftover text in the code field is cleared.
        if (savedInstanceState == null) {
            mBinding.etCode.setText("");
        }
    }

    @Override
    protected void setListener() {
        // The field is cleared before event 5 is sent, so the entered code travels only in params.
        mBinding.etCode.setOnTextFinishListener((str, index) -> {
            Map<String, String> params = new HashMap<>();
            params.put("code", str.toString());
            mBinding.etCode.setText(null);
            onEvent(5, params);
        });
        mBinding.tvReSend.setOnClickListener(v -> {
            // Event 8 is sent and the full 60 s countdown restarts with the button disabled.
            onEvent(8, null);
            resetCountdownTimer(60 * 1000);
        });
    }

    private void onEvent(int eventType, Map<String, String> params) {
        if (mCallback != null) {
            // A null params uses the one-argument onEvent overload.
            if (params != null) {
                mCallback.onEvent(eventType, params);
            } else {
                mCallback.onEvent(eventType);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void resetCountdownTimer(long millisInFeture) {
        // Cancels any running timer first, so only one countdown ever updates the button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        recordCountDown = millisInFeture;
        mBinding.tvReSend.setEnabled(false);
        mCountDownTimer = new CountDownTimer(millisInFeture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 45300 ms left shows as 45s.
                mBinding.tvReSend.setText(getText(R.string.re_send).toString() + millisUntilFinished / 1000 + "s");
                recordCountDown = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                recordCountDown = 0;
                mBinding.tvReSend.setEnabled(true);
                mBinding.tvReSend.setText(R.string.re_send);
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // Both flags are cleared and the timer stopped, but recordCountDown is kept so a later
        // view can resume from it.
        fromBackPressed = false;
        fromSaveState = false;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public void setState(int state) {
        mState = state;
    }

    public void onBackPressed() {
        // Makes the next initView resume the stored countdown instead of starting a new 60 s.
        fromBackPressed = true;
    }
}
