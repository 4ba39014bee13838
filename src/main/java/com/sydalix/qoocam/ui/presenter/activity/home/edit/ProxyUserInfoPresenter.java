/*
 * Base for commands that call back into a UserInfoPresenter passed in at construction.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

public abstract class ProxyUserInfoPresenter extends ProxyPresenter<UserInfoPresenter> {

    public ProxyUserInfoPresenter(UserInfoPresenter presenter) {
        super(presenter);
    }

}
