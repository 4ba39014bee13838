// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): client of the share service. The service is not reachable here: every call answers at once with
// no result and error code -1.
package com.baidu.vr.terra.b;

import com.baidu.vr.terra.bean.AccountDetail;
import com.baidu.vr.terra.bean.AuthorizationInfo;
import com.baidu.vr.terra.bean.BaseResponse;

public final class b {
    public static final int ERR_NOT_REACHABLE = -1;
    private static final b INSTANCE = new b();

    public static b b() {
        return INSTANCE;
    }

    /** Sets the client up. */
    public void a() {
    }

    /** Asks whether this app may use the service. */
    public void a(String appId, String deviceId, String packageName, a<BaseResponse<AuthorizationInfo>> callback) {
        if (callback != null) callback.onResult(null, null, ERR_NOT_REACHABLE);
    }

    /** Checks the signed-in account. */
    public void a(a<BaseResponse<AccountDetail>> callback) {
        if (callback != null) callback.onResult(null, null, ERR_NOT_REACHABLE);
    }
}
