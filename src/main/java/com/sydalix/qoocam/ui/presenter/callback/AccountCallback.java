/*
 * Full view contract for account screens. It inherits the event entry points and base view
 * actions, restating them with @Override, and adds the outcomes a presenter reports: verified
 * codes, login results, password resets, missing users and dialogs to show.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import android.text.SpannableStringBuilder;

import java.util.Map;

public interface AccountCallback extends AccountEventCallback {
    @Override
    void finish();

    @Override
    void setLoading(boolean isLoading);

    @Override
    void showToast(String content);

    @Override
    void onEvent(int id);

    @Override
    void onEvent(int id, Map<String, String> params);

    /**
     * Each of these methods is a one-way notice from presenter to view; none returns a value, so
     * the presenter gets no reply through them.
     */
    void onCodeVerifySuccess();

    void suggestRegisterByPhone();

    void onResetPwdByForgetSuccess();

    void userNotExist();

    void gotoActiveSetPassword();

    /**
     * 后台回复用户：手机号已经拥有远方号和其他联合登录账号
     */
    void askCombineWechatAndPhone();

    void onLoginSuccessful();

    void onLoginAgain();

    void showReminderDialog(String title, String content);

    void gotoUserInfoActivity();

    /**
     * The only method here that returns a value; the view hands back a SpannableStringBuilder,
     * which can carry styled spans, for the presenter to use.
     */
    SpannableStringBuilder getPrivacySpannableStr();
}
