/*
 * Receives authorization outcomes: granted token with its channel, cancellation reason, or
 * refresh-token expiry.
 */
package com.bytedance.android.dy.saas.auth

interface AuthCallback {
    fun onAuth(token: Token, authChannel: String)

    fun onCancel(reason: String)

    fun onRefreshTokenExpired()
}
