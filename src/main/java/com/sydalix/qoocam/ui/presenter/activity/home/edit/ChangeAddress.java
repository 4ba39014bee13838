/*
 * Command that keeps an address from setAddress and passes it to
 * UserInfoEditPresenter.changeAddress when execute runs; if unset, it passes null.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;

public class ChangeAddress extends ProxyUserInfoEditPresenter{

    private String mAddress;

    public ChangeAddress(UserInfoEditPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.changeAddress(mAddress);
    }

    public void setAddress(String address){
        mAddress = address;
    }

}
