/*
 * Base for commands that call methods on a UserInfoEditPresenter passed in at construction.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;

public abstract class ProxyUserInfoEditPresenter extends ProxyPresenter<UserInfoEditPresenter> {

    public ProxyUserInfoEditPresenter(UserInfoEditPresenter presenter) {
        super(presenter);
    }

}
