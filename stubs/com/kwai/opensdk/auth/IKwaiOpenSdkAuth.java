// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served): sends an authorisation request to Kwai.
package com.kwai.opensdk.auth;

import android.app.Activity;

public interface IKwaiOpenSdkAuth {
    void sendAuthReqToKwai(Activity activity, String scope, int state, IKwaiAuthListener listener, String[] platforms);
}
