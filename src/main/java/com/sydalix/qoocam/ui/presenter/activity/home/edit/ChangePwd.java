/*
 * Command holding a new and an old password for AccountPresenter.changePwd; setPwd and changePwd
 * both take the new password first, then the old one.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public class ChangePwd extends ProxyAccountPresenter{
    private String oldPwd;
    private String newPwd;

    public ChangePwd(AccountPresenter presenter) {
        super(presenter);
    }

    public void setPwd(String newPwd,String oldPwd){
        this.newPwd = newPwd;
        this.oldPwd = oldPwd;
    }

    @Override
    public void execute() {
        mPresenter.changePwd(newPwd,oldPwd);
    }

}
