// Stand-in for ByteDance MetaSec (request-signing engine, not served): the native engine is not present,
// so init sets nothing up and get answers null (callers then send unsigned requests).
package com.bytedance.mobsec.metasec.ml;

import android.content.Context;

public class AwoMSManagerUtils {
    public static void init(Context context, AwoMSConfig config) {
    }

    public static AwoMSManager get(String sdkId) {
        return null;
    }
}
