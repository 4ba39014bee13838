// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served): Kwai is not reachable here, so every
// authorisation fails and the user stays signed out.
package com.kwai.opensdk.auth;

import android.app.Activity;
import android.content.Context;

public class KwaiOpenSdkAuth implements IKwaiOpenSdkAuth {
    public static final int ERR_NOT_REACHABLE = -1;

    public static void init(Context context) {
    }

    @Override
    public void sendAuthReqToKwai(Activity activity, String scope, int state, IKwaiAuthListener listener, String[] platforms) {
        if (listener != null) listener.onFailed(String.valueOf(state), ERR_NOT_REACHABLE, "Kwai not reachable");
    }
}
