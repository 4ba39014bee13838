/*
 * Generic envelope for a server reply: a payload of type T plus an error code, an error message
 * and an HTTP status. Until set, data is null and the three codes are 0.
 */
package com.baidu.vr.terra.bean;

public class BaseResponse<T> {
    private T data;
    /**
     * The fields keep snake_case names while the accessors use camelCase, so anything that maps by
     * field name sees error_code, not errorCode.
     */
    private int error_code;
    private String error_msg;
    private int http_code;

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public int getHttpCode() {
        return http_code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorCode(int error_code) {
        this.error_code = error_code;
    }

    public void setErrorMsg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setHttpCode(int http_code) {
        this.http_code = http_code;
    }
}
