// Stands in for the missing part of the Douyin SaaS auth fragment (com.bytedance.android.dy.saas): a GET
// with optional headers, handed on to OkHttp; the answer reaches the callback on OkHttp's thread.
package com.bytedance.android.dy.saas.auth.account.network

import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

object AuthNetworkClient {
    private val client = OkHttpClient()

    fun doGet(url: String, headers: Map<String, String>? = null, callback: Callback) {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.header(name, value) }
        client.newCall(builder.build()).enqueue(callback)
    }
}
