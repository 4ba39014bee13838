/*
 * Adapts the auth manager's callback to AccountAuthCallback. A successful auth calls onSuccess and
 * logs success, while a cancel calls onFailed with code 1 and the error text and logs failure. A
 * null callback skips only the forwarding, never the logging, and refresh-token expiry is ignored.
 */
package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.dy.saas.auth.AuthCallback;
import com.bytedance.android.dy.saas.auth.Token;

final class LoginCallbackAdapter implements AuthCallback {
    final AccountAuthCallback callback;

    LoginCallbackAdapter(AccountAuthCallback callback) {
        this.callback = callback;
    }



    @Override
    public void onRefreshTokenExpired() {

    }

    @Override
    public void onAuth(Token token, String authenticateListStr) {
        if (callback != null) {
            callback.onSuccess();
        }
        DouyinLiveApi.loginSuccessLog();
    }

    @Override
    public void onCancel(String error) {
        if (callback != null) {
            callback.onFailed(1, error);
        }
        DouyinLiveApi.loginFailLog(error);
    }
}
