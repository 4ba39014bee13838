/*
 * Callback contract that reports whether an account authorization request succeeded or failed.
 */
package com.bytedance.android.openlive.broadcast;

public interface AccountAuthCallback {
    void onSuccess();
    void onFailed(int errorCode,String errorDesc);
}
