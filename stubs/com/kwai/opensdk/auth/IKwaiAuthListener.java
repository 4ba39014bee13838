// Stand-in for the Kwai open SDK (com.kwai.opensdk, not served): result of an authorisation request.
package com.kwai.opensdk.auth;

import com.kwai.auth.common.InternalResponse;

public interface IKwaiAuthListener {
    void onSuccess(InternalResponse response);

    void onFailed(String state, int errCode, String errMsg);

    void onCancel();
}
