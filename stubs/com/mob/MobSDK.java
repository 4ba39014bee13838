// Stand-in for MobSDK (Mob share/analytics service, not served): the service is not reachable here,
// so init only records the context.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
