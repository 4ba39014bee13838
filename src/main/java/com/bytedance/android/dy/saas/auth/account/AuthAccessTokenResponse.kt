/*
 * Gson-mapped response envelope with a nullable message and an untyped nullable JSON data object.
 */
package com.bytedance.android.dy.saas.auth.account

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class AuthAccessTokenResponse(

    @SerializedName("data")
    val data: JsonObject?,

    @SerializedName("message")
    val message: String?
)
