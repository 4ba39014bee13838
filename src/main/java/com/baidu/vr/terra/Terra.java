/*
 * Public interface of the sharing SDK: set it up with init, manage the login state, and share
 * files to Baidu. shareToBaidu returns a String, while retryShare and cancel act on a task by the
 * same taskId that ShareListener callbacks carry.
 */
package com.baidu.vr.terra;

import android.app.Application;
import android.content.Context;

import com.baidu.vr.terra.bean.AccountDetail;

/**分享sdk 对外接口*/
public interface Terra {
    /**初始化*/
    void init(Application application, boolean enableDebug);
    /**登陆*/
    void startLogin(Context context, OnLoginListener onLoginListener);
    /**当前账户状态*/
    boolean isLogin();
    /**退出登陆*/
    void logout();
    /**获取当前账户信息*/
    AccountDetail getUserAccount();
    /**上传服务*/
    String shareToBaidu(final int type, final String imageFilePath, ShareListener listener);
    /**
     * Reruns the share task named by taskId and reports to the given listener.
     */
    String retryShare(final String taskId , ShareListener listener);
    void cancel(final String taskId);
}
