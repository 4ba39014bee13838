// Stands in for the missing part of the Douyin SaaS material fragment (com.bytedance.android.dy.saas): the
// material service is not reachable here, so fetch reports back at once with no material.
package com.bytedance.android.dy.saas.material.fetch;

import android.content.Context;

import com.bytedance.android.dy.saas.paramsfetcher.core.MaterialListener;

public class MaterialFetcher {
    public void fetch(String appId, Context context, String downloadDir, MaterialListener listener) {
        if (listener != null) listener.onMaterialGet(null);
    }
}
