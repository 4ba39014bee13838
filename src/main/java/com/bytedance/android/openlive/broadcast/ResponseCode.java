package com.bytedance.android.openlive.broadcast;

//广播SDK自定义的返回状态码。用于表示广播的接口调用发生错误。
public class ResponseCode {
    /**
     * 用户未授权
     */
    public static final int USER_UNAUTHORIZED = 4019002;
}
