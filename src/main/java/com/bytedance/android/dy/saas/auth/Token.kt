/*
 * Immutable snapshot of a user's authorization: access token, open id, and refresh token with
 * expiry times; by default the expiries are zero and the refresh token is empty.
 */
package com.bytedance.android.dy.saas.auth

data class Token(

    /**
     * 用户授权的唯一票据
     */
    val accessToken: String?,

    /**
     * 用户唯一标志
     */
    val openId: String?,

    /**
     * accessToken的失效时间，用户可以不关注，
     */
    val expireAt: Long = 0L,

    /**
     * 用户授权的刷新token失效时间，当accessToken过期后可以通过 refreshToken 重新完成登录
     */
    val refreshTokenExpireAt: Long = 0L,

    /**
     * 用户授权的刷新token，当用户accessToken失效后，
     * 可以通过refreshToken重新授权生成一个新的accessToken，
     * 同时生成一个新的refreshToken，用户需要自行记录下新生成的refreshToken。
     */
    val refreshToken: String? = ""
)
