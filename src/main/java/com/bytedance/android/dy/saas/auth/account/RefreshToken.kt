/*
 * Gson-mapped result of a token refresh, with every field nullable and bound to its JSON key.
 * According to the field docs, the token, id, scope and expiry values are meaningful only when
 * errorCode is zero.
 */
package com.bytedance.android.dy.saas.auth.account

import com.google.gson.annotations.SerializedName

class RefreshToken(
    /**
     * 请求体的描述信息，[success, fail]
     */
    @SerializedName("description")
    val description: String?,

    /**
     * 错误码，请求成功时为0
     */
    @SerializedName("error_code")
    val errorCode: Long?,

    /**
     * 接口调用成功时为access_token 过期时间
     */
    @SerializedName("expires_in")
    val expiresIn: Long?,

    /**
     * 接口调用成功时为获取用户刷新 access_token 的唯一票据
     */
    @SerializedName("refresh_token")
    val refreshToken: String?,

    /**
     * 接口调用成功时为用户的唯一标志
     */
    @SerializedName("open_id")
    val openId: String?,

    /**
     * 接口调用成功时为refresh_token 过期时间，单位秒
     */
    @SerializedName("refresh_expires_in")
    val refreshExpiresIn: Long?,

    /**
     * 接口调用成功时为授权的权限范围,逗号分隔[user_info,custome_id]
     */
    @SerializedName("scope")
    val scope: String?,

    /**
     * 接口调用成功时为用户授权的唯一票据
     */
    @SerializedName("access_token")
    val accessToken: String?
)
