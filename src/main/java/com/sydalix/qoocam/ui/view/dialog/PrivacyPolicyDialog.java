/*
 * Shows a modal consent dialog whose text comes from the privacy_policy_content string. The text
 * holds two links, and agree and refuse buttons report to an IPrivacyPolicyCallBack set through
 * setCallBack. The constructor builds the whole view at once: setContent turns the first and last
 * 《 in the text into clickable spans, the buttons are wired, and a three-second countdown keeps
 * the agree button disabled. Back presses and outside touches are ignored, so the dialog closes
 * only through a button, and only when a callback has been set.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LanguageUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class PrivacyPolicyDialog extends Dialog {
    private final static String TAG = PrivacyPolicyDialog.class.getCanonicalName();
    private Context mContext;
    private Button mTvButtonOk = null;
    private Button mTvButtonCancel = null;
    private TextView mTvContent = null;
    /**
     * Receives every user decision; while it is null, both buttons do nothing and the dialog stays
     * open.
     */
    private IPrivacyPolicyCallBack mCallBack = null;

    public void setCallBack(IPrivacyPolicyCallBack callBack) {
        this.mCallBack = callBack;
    }

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        setDialogContentView();
    }


    private void setDialogContentView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_policy, null);
        mTvButtonOk = view.findViewById(R.id.agree_btn);
        mTvButtonCancel = view.findViewById(R.id.cancle_btn);
        mTvContent = view.findViewById(R.id.tv_content);
        setContent(Util.getStringById(R.string.privacy_policy_content));
        // Agree reports to the callback first and then closes, while refuse below closes first and
        // then reports.
        mTvButtonOk.setOnClickListener(v -> {
            if (mCallBack != null) {
                mCallBack.agree();
                dismiss();
            }
        });
        mTvButtonCancel.setOnClickListener(v -> {
            if (mCallBack != null) {
                dismiss();
                mCallBack.refuse();
            }
        });

        // Started here in the constructor, so the agree countdown runs from construction, not from
        // when the dialog is shown.
        autoCountTimer();
        setCanceledOnTouchOutside(false);

        setContentView(view);

        // Centers the window at a fixed width of 290 dp, converted by Util.dp2px, with the height
        // following the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        params.x = 0;
        params.y = 0;
        params.width = Util.dp2px(290);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    private void autoCountTimer() {
        // Counts down 3000 ms in 1000 ms steps; the agree button stays disabled until onFinish
        // enables it and restores its plain label.
        CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogU.i(TAG, "millisUntilFinished/1000=" + millisUntilFinished);
                // Rounds the remaining time up for display: with 2500 ms left, 2500 / 1000 is 2,
                // plus 1 shows 3s.
                mTvButtonOk.setText(mContext.getString(R.string.str_agree) + " (" + (1L + (millisUntilFinished / 1000)) + "s)");
                mTvButtonOk.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mTvButtonOk.setText(mContext.getString(R.string.str_agree));
                mTvButtonOk.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void setContent(String content) {
        int length = 0;
        if (content != null) {
            length = content.length();
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(content);
        /*注册 事件*/
        int start = content.indexOf("《");
        LogU.i(TAG, "当前设置语言:"+LanguageUtils.getAppliedLanguage()+" ,获取应用上下文语言:"+LanguageUtils.getAppContextLanguage());
        // The link length depends on the language: in Chinese text a link covers the 《 and the
        // five characters after it, six in all; otherwise it covers sixteen characters starting at
        // the 《. A link is set only when a 《 is found, is not the first character, and leaves more
        // than that many characters from its start. For example, in 100 characters of Chinese text
        // the 《 must sit between index 1 and 93.
        if (Util.isChineseEnvironment()) {
            //中文环境下《》后面不足6位不设置点击事件
            if (start > 0 && start < length-6) {
                // The first 《 becomes the service agreement link, drawn in xeme_green without an
                // underline.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mCallBack != null) {
                            mCallBack.callbackServiceAgreement();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Util.getColorById(R.color.xeme_green));
                        ds.setUnderlineText(false);
                    }
                }, start, start + 6, 0);
            }
            //隐私政策
            int privacyStart = content.lastIndexOf("《");
            // The last 《 becomes the privacy policy link; if the text holds only one 《, both spans
            // cover the same range.
            if (privacyStart > 0 && privacyStart < length-6) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mCallBack != null) {
                            mCallBack.callbackPrivacypolicy();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Util.getColorById(R.color.xeme_green));
                        ds.setUnderlineText(false);
                    }

                }, privacyStart, privacyStart + 6, 0);
            }
        }else {
            //非中文环境下《》后面不足16位不设置点击事件
            if (start > 0 && start < length-16) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mCallBack != null) {
                            mCallBack.callbackServiceAgreement();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Util.getColorById(R.color.xeme_green));
                        ds.setUnderlineText(false);
                    }
                }, start, start + 16, 0);
            }
            //隐私政策
            int privacyStart = content.lastIndexOf("《");
            if (privacyStart > 0 && privacyStart < length-16) {
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mCallBack != null) {
                            mCallBack.callbackPrivacypolicy();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Util.getColorById(R.color.xeme_green));
                        ds.setUnderlineText(false);
                    }

                }, privacyStart, privacyStart + 16, 0);
            }
        }
        // LinkMovementMethod is what makes the ClickableSpans react to taps; without it the
        // colored text would not be clickable.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        mTvContent.setText(spannableString, TextView.BufferType.SPANNABLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so that it cannot close the dialog; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented by the host: agree and refuse follow the button taps, and the other two follow
     * taps on the service agreement and privacy policy links.
     */
    public interface IPrivacyPolicyCallBack {
        void agree();

        void refuse();

        //回调服务协议
        void callbackServiceAgreement();

        //回调隐私政策
        void callbackPrivacypolicy();
    }
}
