/*
 * Persists the single current Token in an encrypted key-value store that init opens with a key
 * supplied by the caller. Until init runs, fetchToken returns an all-empty token and saveToken
 * does nothing. Each Token field is stored under its own key.
 */
package com.bytedance.android.dy.saas.auth.account

import android.content.Context
import com.bytedance.android.dy.saas.auth.Token
import com.bytedance.android.dy.saas.auth.utils.SecStorage
import com.bytedance.android.dy.saas.auth.utils.getSecStorage

internal object TokenHelper {

    private var secStorage: SecStorage? = null

    fun fetchToken(): Token {
        val sp = secStorage
        return if (sp != null) {
            Token(
                sp.getString("access_token", ""),
                sp.getString("open_id", ""),
                sp.getLong("expire_at", 0L),
                sp.getLong("refresh_token_expire_at", 0L),
                sp.getString("refresh_token", ""),
            )
        } else Empty
    }

    fun init(context: Context, secKey: String) {
        secStorage = context.getSecStorage(SP_TOKEN, Context.MODE_PRIVATE, secKey)
    }

    /**
     * A null token passes null for every field, while a call with no argument stores the empty
     * token.
     */
    fun saveToken(token: Token? = Empty) {
        secStorage?.edit()?.apply {
            putString("access_token", token?.accessToken)
            putString("open_id", token?.openId)
            putLong("expire_at", token?.expireAt)
            putLong("refresh_token_expire_at", token?.refreshTokenExpireAt)
            putString("refresh_token", token?.refreshToken)
        }?.apply()
    }

    private val Empty = Token("", "", 0L, 0L, "")
}
