/*
 * Singleton entry point for Douyin authorization. init stores the application and client key, sets
 * up the Douyin open SDK and the encrypted token store, and must run first, since requestAuth and
 * refreshToken throw while the key is empty. Auth and refresh requests are packed with the key and
 * passed to AccountManager together with the caller's callback. Token reads and writes go through
 * TokenHelper.
 */
package com.bytedance.android.dy.saas.auth

import android.app.Activity
import android.app.Application
import com.bytedance.android.dy.saas.auth.account.AccountManager
import com.bytedance.android.dy.saas.auth.account.AuthConfig
import com.bytedance.android.dy.saas.auth.account.TokenHelper
import com.bytedance.android.dy.saas.auth.handler.DefaultDouyinAuthorizeActivity
import com.bytedance.android.dy.saas.auth.utils.EncryptUtils
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig

object DouyinAuthManager {

    private lateinit var context: Application
    /**
     * Stays empty until init runs, which lets requestAuth and refreshToken detect a missing init.
     */
    private var clientKey = ""

    fun init(context: Application, clientKey: String) {
        this.context = context
        this.clientKey = clientKey
        DouYinOpenApiFactory.init(DouYinOpenConfig(clientKey))
        // 使用 clientKey 的 SHA-1 前5位作为本地存储密钥
        TokenHelper.init(
            context,
            EncryptUtils.sha1Hex(clientKey).substring(0, 5)
        )
    }

    fun requestAuth(
        activity: Activity,
        authCallback: AuthCallback?,
        scope: String = "user_info",
        callerLocalEntry: String? = DefaultDouyinAuthorizeActivity::class.qualifiedName
    ) {
        if (clientKey.isNullOrEmpty()) {
            throw IllegalAccessException("clientKey can not be empty")
        }
        val authConfig = AuthConfig(
            clientKey = clientKey,
            scope = scope,
            callerLocalEntry = callerLocalEntry!!
        )
        AccountManager.requestAuth(
            activity,
            authConfig,
            authCallback
        )
    }

    /**
     * Returns null unless both accessToken and openId are non-empty, so an uninitialised or
     * cleared store yields null.
     */
    fun fetchToken(): Token? {
        val token = TokenHelper.fetchToken()
        return if (token.accessToken.isNullOrEmpty() || token.openId.isNullOrEmpty()) {
            null
        } else token
    }

    fun refreshToken(refreshToken: String, authCallback: AuthCallback?) {
        if (clientKey.isNullOrEmpty()) {
            throw IllegalAccessException("clientKey can not be empty")
        }
        AccountManager.refreshToken(refreshToken, clientKey, authCallback)
    }

    fun saveToken(token: Token?) {
        TokenHelper.saveToken(token)
    }
}
