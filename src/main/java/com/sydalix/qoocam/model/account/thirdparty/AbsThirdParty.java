/*
 * Base type for a linked third-party account: subclasses keep the current user name in mUserName
 * and supply binding, unbinding and the bound check.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.app.Activity;

import com.sydalix.qoocam.model.common.IntegerCallback;

public abstract class AbsThirdParty {
    protected String mUserName;

    public abstract void setUserName(String userName);

    public abstract void bind(Activity activity, IntegerCallback bindCallback);

    public abstract void unbind();

    public abstract boolean isBound();

    public String getUserName() {
        return this.mUserName;
    }
}
