// Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): Douyin is not reachable here.
// authorize opens the caller's entry activity with no answer in it, so the caller's handleIntent reports
// an error intent and the user stays signed out.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

public class DouYinOpenApi {
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        if (request == null || request.callerLocalEntry == null) return false;
        try {
            // The open SDK opens Douyin or a web sign-in page; this stub starts the caller's entry
            // activity directly.
            activity.startActivity(new Intent().setClassName(activity, request.callerLocalEntry));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** No intent carries a Douyin answer here, so the handler always hears onErrorIntent. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (handler != null) handler.onErrorIntent(intent);
        return false;
    }
}
