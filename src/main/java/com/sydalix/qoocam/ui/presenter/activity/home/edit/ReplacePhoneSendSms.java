/*
 * Stores a phone number and a resend flag, then execute passes both to the account presenter's
 * replacePhoneSendSms, so setPhone must be called before execute.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class ReplacePhoneSendSms extends ProxyAccountPresenter {
    private String mPhone;
    private boolean isResend;

    public ReplacePhoneSendSms(AccountPresenter presenter) {
        super(presenter);
    }

    public void setPhone(String phone, boolean isResend) {
        mPhone = phone;
        this.isResend = isResend;
    }

    public void execute() {
        mPresenter.replacePhoneSendSms(mPhone, isResend);
    }
}
