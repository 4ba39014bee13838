/*
 * Gson-mapped body of an access-token response. Each property takes the JSON key named in its
 * SerializedName. Every field except description is nullable, so missing keys come through as
 * null.
 */
package com.bytedance.android.dy.saas.auth.account

import com.google.gson.annotations.SerializedName

class AuthAccessToken(

    /**
     * 用户刷新accessToken的唯一票据, 当accessToken过期后，
     * 需要使用这个refreshToken重新生成新的accessToken
     */
    @SerializedName("refresh_token")
    val refreshToken: String?,

    /**
     * 授权具体信息说明 eg: [user_info,custom_id]
     */
    @SerializedName("scope")
    val scope: String?,

    /**
     * 用户授权的唯一票据
     */
    @SerializedName("access_token")
    val accessToken: String?,

    /**
     * 接口请求的描述信息
     */
    @SerializedName("description")
    val description: String,

    /**
     * 错误码，接口调用成功时为0
     */
    @SerializedName("error_code")
    val errorCode: Long?,

    /**
     * accessToken 过期时间，单位秒
     */
    @SerializedName("expires_in")
    val expiresIn: Long?,

    /**
     * 用户的唯一标志
     */
    @SerializedName("open_id")
    val openId: String?,

    /**
     * refreshToken 过期时间，单位秒
     */
    @SerializedName("refresh_expires_in")
    val refreshExpiresIn: Long?
)
