/*
 * Command whose execute asks the user info presenter to load the user's info, with nothing to set
 * first.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

public class UserLoadUserInfo extends ProxyUserInfoPresenter {
    public UserLoadUserInfo(UserInfoPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.loadUserInfo();
    }
}
