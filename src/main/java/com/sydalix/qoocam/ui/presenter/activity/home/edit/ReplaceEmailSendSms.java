/*
 * Command that keeps an email and a resend flag, then calls AccountPresenter.replaceEmailSendSms
 * with both; if setEmail has not been called, execute sends null and false.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class ReplaceEmailSendSms extends ProxyAccountPresenter{

    private String mEmail;
    private boolean isResend;

    public ReplaceEmailSendSms(AccountPresenter presenter) {
        super(presenter);
    }

    public void setEmail(String email, boolean isResend){
        mEmail = email;
        this.isResend = isResend;
    }

    @Override
    public void execute() {
        mPresenter.replaceEmailSendSms(mEmail, isResend);
    }

}
