/*
 * Holds a parameter map for a command built on a user info presenter; each setParams call replaces
 * the stored map.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

import java.util.Map;

public class SaveAvatarImgInfoImp extends ProxyUserInfoPresenter {
    private Map<String, Object> mParams;

    public SaveAvatarImgInfoImp(UserInfoPresenter presenter) {
        super(presenter);
    }

    public void setParams(Map<String, Object> params) {
        mParams = params;
    }

    @Override
    public void execute() {
    }
}
