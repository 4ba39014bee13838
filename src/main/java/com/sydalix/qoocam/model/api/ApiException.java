/*
 * An unchecked exception that carries a numeric API result code, which is kept for getErrCode and
 * also placed in the message text.
 */
package com.sydalix.qoocam.model.api;

public class ApiException extends RuntimeException {
    private int errCode;

    public ApiException(int resultCode) {
        super("API ERROR!!! Error code is ::: " + resultCode);
        errCode = resultCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
