package com.sydalix.unicorn.cmdengin;

import java.net.HttpURLConnection;

/**
 * Http返回消息接收接口
 */

public interface IHttpResponseReceiver {
    /**
     * 接收数据
     *
     * @param connection http连接对象
     * @return 对应数据对象
     */
    Object receiveResponse(HttpURLConnection connection);
}
