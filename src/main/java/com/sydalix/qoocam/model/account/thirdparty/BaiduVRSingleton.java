/*
 * Singleton account whose user name is read from shared preferences when it is created and written
 * back on each set. Binding and unbinding do nothing.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.app.Activity;

import com.sydalix.qoocam.model.common.IntegerCallback;

public class BaiduVRSingleton extends AbsThirdParty {
    public static final int BD_VR_ERR_AUTH_FAILED = -1;
    public static final int ERR_USER_CANCEL = -301;

    private static class SingletonHolder {
        private static final BaiduVRSingleton INSTANCE = new BaiduVRSingleton();
    }

    public static BaiduVRSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BaiduVRSingleton() {
        this.mUserName = ThirdPartyUtil.loadBaiduVRUserName();
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
        ThirdPartyUtil.saveBaiduVRUserName(userName);
    }

    public void bind(Activity activity, IntegerCallback bindCallback) {
    }

    public void unbind() {
    }

    /**
     * Fixed at false, so ThirdPartyUtil.isThirdPartyBound reports this account as unbound even
     * when a user name is stored.
     */
    public boolean isBound() {
        return false;
    }
}
