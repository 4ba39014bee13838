/*
 * Entry activity that passes its launch intent to the open SDK for parsing; subclasses can
 * override getApiEventHandler to take the callbacks in place of DefaultAuthApiEventHandler.
 */
package com.bytedance.android.dy.saas.auth.handler

import android.app.Activity
import android.os.Bundle

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory

open class DefaultDouyinAuthorizeActivity : Activity() {
    open fun getApiEventHandler(activity: Activity): IApiEventHandler {
        return DefaultAuthApiEventHandler(activity)
    }

    /**
     *请务必按照该方法写，不要改动！！！
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DouYinOpenApiFactory.create(this).handleIntent(intent, getApiEventHandler(this))
    }
}
