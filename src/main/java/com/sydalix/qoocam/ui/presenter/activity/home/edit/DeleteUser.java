/*
 * Command that repeats UserInfoPresenter.deleteUser after updateToken has stored a new token.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

public class DeleteUser extends ProxyUserInfoPresenter {

    public DeleteUser(UserInfoPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.deleteUser();
    }

}
