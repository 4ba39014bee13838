/*
 * Command bound to an AccountPresenter; setNewPwd stores the password that execute later hands to
 * bindPwd, so it must be called first.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class BindPwd extends ProxyAccountPresenter {

    private String newPwd;

    public BindPwd(AccountPresenter presenter) {
        super(presenter);
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    @Override
    public void execute() {
        mPresenter.bindPwd(newPwd);
    }

}
