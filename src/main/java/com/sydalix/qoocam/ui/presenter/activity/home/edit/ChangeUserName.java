/*
 * Command that keeps a name from setUserName and passes it to UserInfoEditPresenter.changeUserName
 * when execute runs; if unset, it passes null.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;

public class ChangeUserName extends ProxyUserInfoEditPresenter{

    private String userName;

    public ChangeUserName(UserInfoEditPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.changeUserName(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
