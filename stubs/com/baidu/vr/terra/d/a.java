// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): usage reporter. The report service is not reachable here, so reports are dropped.
package com.baidu.vr.terra.d;

import android.content.Context;

public final class a {
    private static final a INSTANCE = new a();

    public static a d() {
        return INSTANCE;
    }

    public void a(Context context, String url, int productId, String deviceId, String appId, String packageName) {
    }

    /** Sets the user id of later reports. */
    public void a(String uid) {
    }

    /** Sends the pending reports. */
    public void c() {
    }
}
