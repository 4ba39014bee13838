/*
 * Command that keeps a verification code from setVerificationCode and passes it to
 * AccountPresenter.replaceEmail when execute runs.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class ReplaceEmail extends ProxyAccountPresenter{

    private String verificationCode;

    public ReplaceEmail(AccountPresenter presenter) {
        super(presenter);
    }

    public void setVerificationCode(String verificationCode){
        this.verificationCode = verificationCode;
    }

    @Override
    public void execute() {
        mPresenter.replaceEmail(verificationCode);
    }

}
