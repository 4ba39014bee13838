/*
 * Command that UserInfoPresenter uses to repeat loadUptoken after a token refresh, replaying the
 * same params map, which is held by reference.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoPresenter;

import java.util.Map;

public class LoadUpToken extends ProxyUserInfoPresenter {

    Map<String, String> params;

    public LoadUpToken(UserInfoPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.loadUptoken(params);
    }

    public void setParams(Map<String, String> params){
        this.params = params;
    }

}
