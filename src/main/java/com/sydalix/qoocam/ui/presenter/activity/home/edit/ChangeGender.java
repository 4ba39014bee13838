/*
 * Command that keeps a gender from setGender and passes it to UserInfoEditPresenter.changeGender
 * when execute runs; if unset, it passes null.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;

public class ChangeGender extends ProxyUserInfoEditPresenter{

    private String mGender;

    public ChangeGender(UserInfoEditPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.changeGender(mGender);
    }

    public void setGender(String gender){
        mGender = gender;
    }

}
