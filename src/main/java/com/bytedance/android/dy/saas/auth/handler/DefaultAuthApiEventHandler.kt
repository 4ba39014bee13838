/*
 * Takes the result of an authorization round-trip from the open SDK, reports it to AccountManager,
 * then closes the host activity. onResp casts the response and reads the "aweme_auth_host_app"
 * extra as the channel. On success it reports the auth code; on cancel or failure it reports null
 * with a diagnostic string. onErrorIntent also reports null.
 */
package com.bytedance.android.dy.saas.auth.handler

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.bytedance.android.dy.saas.auth.account.AccountManager
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

class DefaultAuthApiEventHandler(private val activity: Activity) : IApiEventHandler {

    companion object {
        const val TAG = "AuthApiEventHandler"
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onErrorIntent(intent: Intent?) {
        AccountManager.onAuthCodeUpdate(null, "onErrorIntent")
    }


    override fun onResp(resp: BaseResp?) {
        // A null response is ignored, so the activity is not finished.
        if (resp == null) return

        // 2 is the response type of an authorization request
        if (resp.type == 2) {
            val authResponse = (resp as Authorization.Response)
            // Missing extras or a missing key both give an empty string, so authPattern is never
            // null.
            val authPattern = resp.extras?.getString(
                "aweme_auth_host_app", ""
            ) ?: ""

            Log.e(TAG, "onResp: isSuccess=${authResponse.isSuccess()}, auth code is ${authResponse.authCode}")

            val authPattern1 = ((resp as Authorization.Response).extras?.getString(
                "aweme_auth_host_app",
                ""
            ))
            if (authResponse.isSuccess) {
                Log.d(TAG, "授权成功，获得权限：${authResponse.grantedPermissions}")
                // Only this branch passes a non-null code; the message argument is left to its
                // default and the channel goes by name.
                AccountManager.onAuthCodeUpdate(authResponse.authCode, authChannel = authPattern)
            } else if (authResponse.isCancel) {
                AccountManager.onAuthCodeUpdate(
                    null,
                    "user cancel ---auth_pattern : |$authPattern1| ---error_code:${resp.errorCode}---error_msg:${resp.errorMsg}",
                    authPattern
                )
                Log.d(TAG, "取消授权${authResponse.grantedPermissions}")
            } else {
                AccountManager.onAuthCodeUpdate(
                    null,
                    "unknown ---auth_pattern : |$authPattern1| ---error_code:${resp.errorCode}---error_msg:${resp.errorMsg}",
                    authPattern
                )
                Log.e(TAG, "授权失败${authResponse.errorMsg}")
            }
            //如果请求返回之后，不需要用户手动关闭activity的话，可以在这里执行关闭操作。
            activity.finish()
        }
    }

}
