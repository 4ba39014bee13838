/*
 * Runs a Douyin OAuth login and a token refresh, and reports each outcome to a single
 * AuthCallback. requestAuth stores the AuthConfig and callback, then opens the Douyin authorize
 * screen. The authorization code comes back through onAuthCodeUpdate, which exchanges it for
 * tokens with an HTTP GET. refreshToken stores a callback and sends the refresh request directly.
 * Both responses are parsed with Gson in two stages, saved through TokenHelper on success, and
 * routed to onAuth, onCancel or onRefreshTokenExpired via callBackAndSetNull.
 */
package com.bytedance.android.dy.saas.auth.account

import android.app.Activity
import com.bytedance.android.dy.saas.auth.AuthCallback
import com.bytedance.android.dy.saas.auth.Token
import com.bytedance.android.dy.saas.auth.account.network.AuthNetworkClient
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

object AccountManager {

    private val gson = Gson()
    private val REFRESH_TOKEN_PATH = "https://open.douyin.com/oauth/refresh_token/"
    private val GET_ACCESS_TOKEN_PATH = "https://webcast-open.douyin.com/webcast/openapi/oauth/"
    /**
     * Set by requestAuth and read by onAuthCodeUpdate for the client key, so requestAuth must run
     * first; while it is null, onAuthCodeUpdate with a valid code sends no request.
     */
    private var authConfig: AuthConfig? = null
    /**
     * The single pending listener: requestAuth and refreshToken each overwrite it, so a newer
     * request replaces an unanswered older one, and callBackAndSetNull clears it after one
     * notification.
     */
    private var currentAuthCallback: AuthCallback? = null

    // Notifies the pending callback once, then clears it.
    private fun callBackAndSetNull(invoke: AuthCallback.() -> Unit) {
        currentAuthCallback?.invoke()
        currentAuthCallback = null
    }

    /**
     * Turns a lifetime in seconds into an absolute epoch time in milliseconds: expiresIn 7200
     * gives now plus 7,200,000 ms, and a null lifetime gives 0.
     */
    private fun convertExpiresAt(expiresIn: Long?): Long {
        return if (expiresIn != null)
            System.currentTimeMillis() + expiresIn * 1000
        else
            0
    }

    private fun getAccessToken(authCode: String, clientKey: String, authChannel: String) {
        // The code and client key are inserted into the query string as they are, with no URL
        // encoding.
        val path = GET_ACCESS_TOKEN_PATH +
                "?client_key=${clientKey}" +
                "&code=${authCode}" +
                "&grant_type=authorization_code"
        // The client key is sent as a request header as well as in the query.
        val headers = mutableMapOf("clientkey" to clientKey)
        AuthNetworkClient.doGet(path, headers, object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                    // The body is decoded in two steps: first into AuthAccessTokenResponse, then
                    // its data field is parsed again into AuthAccessToken, which carries the error
                    // code and token fields.
                    response.body()?.let { body ->
                        val resp = gson.fromJson(body.charStream(), AuthAccessTokenResponse::class.java)
                        resp.data?.let {
                            val accessToken = gson.fromJson(it, AuthAccessToken::class.java)
                            // Only an error code of exactly 0 counts as success; a null code
                            // compares unequal and falls to the api error branch.
                            if (accessToken?.errorCode == 0L) {
                                // A zero error code still needs a non-empty access token before
                                // anything is saved.
                                if (accessToken?.accessToken?.isNotEmpty() == true) {
                                    val token = Token(
                                        accessToken.accessToken,
                                        accessToken.openId,
                                        convertExpiresAt(accessToken.expiresIn),
                                        convertExpiresAt(accessToken.refreshExpiresIn),
                                        accessToken.refreshToken
                                    )
                                    // The token is saved before onAuth runs, and the auth channel
                                    // is passed through unchanged.
                                    TokenHelper.saveToken(token)
                                    callBackAndSetNull {
                                        onAuth(token, authChannel)
                                    }
                                } else {
                                    callBackAndSetNull {
                                        onCancel("getAccessToken token is null :" + accessToken?.accessToken)
                                    }
                                }
                            } else {
                                callBackAndSetNull {
                                    onCancel("getAccessToken api error :" + accessToken?.description + ", 错误码：" + accessToken?.errorCode)
                                }
                            }
                        }
                    }
                    } catch (e: JsonParseException) {
                        // Only Gson's JsonParseException becomes an onCancel here; an HTTP status
                        // outside 200–299 goes to the else branch below.
                        callBackAndSetNull {
                            onCancel("getAccessToken parse error : $e")
                        }
                    }
                } else {
                    callBackAndSetNull {
                        onCancel("getAccessToken response is fail")
                    }
                }
            }

            // A network-level failure with no HTTP response also ends the flow with onCancel,
            // carrying the exception text.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callBackAndSetNull {
                    onCancel("getAccessToken error : $e")
                }
            }
        })
    }

    fun onAuthCodeUpdate(authCode: String? = null, errorMsg: String = "", authChannel: String = "") {
        if (authCode.isNullOrEmpty()) {
            callBackAndSetNull {
                // When a channel is present, it is appended after a dollar sign: errorMsg "denied"
                // and channel "web" give "onAuthCodeUpdate authCode is null : denied$web".
                val reason = if (authChannel.isNotEmpty()) {
                    "onAuthCodeUpdate authCode is null : $errorMsg" + "\$" + authChannel
                } else "onAuthCodeUpdate authCode is null : $errorMsg"
                onCancel(reason)
            }
            return
        }
        // The code exchange needs the client key that requestAuth stored.
        authConfig?.clientKey?.let { clientKey ->
            getAccessToken(authCode, clientKey, authChannel)
        }
    }

    private fun refreshAccessToken(oldRefreshToken: String, clientKey: String) {
        val path = REFRESH_TOKEN_PATH +
                "?client_key=${clientKey}" +
                "&grant_type=refresh_token" +
                "&refresh_token=${oldRefreshToken}"
        // Unlike getAccessToken, no headers are passed, so doGet's default for that parameter
        // applies.
        AuthNetworkClient.doGet(path, callback = object : Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                    response.body()?.let { body ->
                        val resp = gson.fromJson(body.charStream(), RefreshTokenResponse::class.java)
                        resp.data?.let {
                            val refreshToken = gson.fromJson(it, RefreshToken::class.java)
                            // Error code 0 with a non-empty token saves the token and reports
                            // success, 10010 is routed to onRefreshTokenExpired instead of
                            // onCancel, and any other value, including null, becomes onCancel with
                            // the code.
                            when (refreshToken?.errorCode) {
                                0L -> {
                                    if (refreshToken?.accessToken?.isNotEmpty() == true) {
                                        val token = Token(
                                            refreshToken.accessToken,
                                            refreshToken.openId,
                                            convertExpiresAt(refreshToken.expiresIn),
                                            convertExpiresAt(refreshToken.refreshExpiresIn),
                                            refreshToken.refreshToken
                                        )
                                        TokenHelper.saveToken(token)
                                        callBackAndSetNull {
                                            // A refresh has no auth channel, so an empty string is
                                            // passed.
                                            onAuth(token, "")
                                        }
                                    } else {
                                        callBackAndSetNull {
                                            onCancel("refreshAccessToken token is null :" + refreshToken?.accessToken)
                                        }
                                    }
                                }
                                10010L -> {
                                    callBackAndSetNull {
                                        onRefreshTokenExpired()
                                    }
                                }
                                else -> {
                                    callBackAndSetNull {
                                        onCancel("refreshAccessToken errorCode : " + refreshToken?.errorCode)
                                    }
                                }
                            }
                        }
                    }
                    } catch (e: JsonParseException) {
                        callBackAndSetNull {
                            onCancel("refreshAccessToken parse error : $e")
                        }
                    }
                } else {
                    callBackAndSetNull {
                        onCancel("refreshAccessToken response is fail")
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                callBackAndSetNull {
                    onCancel("refreshAccessToken error : $e")
                }
            }
        })
    }

    /**
     * Does not read authConfig; the client key comes from the caller, so this works without a
     * prior requestAuth.
     */
    fun refreshToken(refreshToken: String, clientKey: String, authCallback: AuthCallback?) {
        currentAuthCallback = authCallback
        refreshAccessToken(refreshToken, clientKey)
    }

    /**
     * The callback is stored before the authorize screen opens, because the answer arrives later
     * through onAuthCodeUpdate.
     */
    fun requestAuth(activity: Activity, authConfig: AuthConfig, authCallback: AuthCallback?) {
        this.authConfig = authConfig
        currentAuthCallback = authCallback
        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        val request = Authorization.Request().apply {
            scope = authConfig.scope
            state = "ww"
            callerLocalEntry = authConfig.callerLocalEntry
        }
        douYinOpenApi.authorize(request)
    }
}
