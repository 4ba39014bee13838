/*
 * Forwards a stored avatar image URL to the user info presenter's saveAvatarImgUrl; call setUrl
 * before execute, or a null URL is passed.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

public class SaveAvatarImgUrl extends ProxyUserInfoPresenter {
    private String mUrl;

    public SaveAvatarImgUrl(UserInfoPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.saveAvatarImgUrl(mUrl);
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
