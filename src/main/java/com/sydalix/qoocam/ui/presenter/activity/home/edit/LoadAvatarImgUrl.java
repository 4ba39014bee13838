/*
 * Command bound to a UserInfoPresenter that stores a pin string through setPin; its execute has an
 * empty body.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

public class LoadAvatarImgUrl extends ProxyUserInfoPresenter {

    private String mPin;

    public LoadAvatarImgUrl(UserInfoPresenter presenter) {
        super(presenter);
    }

    public void setPin(String mPin) {
        this.mPin = mPin;
    }

    @Override
    public void execute() {
    }

}
