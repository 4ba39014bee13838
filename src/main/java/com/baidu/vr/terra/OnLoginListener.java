package com.baidu.vr.terra;

import com.baidu.vr.terra.bean.AccountDetail;

/**
 * 登录回调接口
 */
public interface OnLoginListener {
    /** 登录成功回调 */
    void onSuccess(AccountDetail accountDetail);

    /** 用户取消或者失败回调 */
    void onFailed(int errorCode , String message);
}
