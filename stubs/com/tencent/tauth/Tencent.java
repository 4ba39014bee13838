// Stand-in for the QQ open SDK (com.tencent.tauth, not served): QQ is not reachable here, so QQ counts as
// not installed and a share fails at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Always false, where the QQ open SDK checks whether QQ is installed.
     */
    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) listener.onError(new UiError(-1, "QQ not reachable", "QQ open SDK is not present"));
    }
}
