/*
 * Command that keeps a verification code from setVerificationCode and passes it to
 * AccountPresenter.replacePhone when execute runs.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class ReplacePhone extends ProxyAccountPresenter {

    private String verificationCode;

    public ReplacePhone(AccountPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.replacePhone(verificationCode);
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

}
