// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): the SDK's logger, with a minimum level.
package com.baidu.vr.terra.utils;

import android.util.Log;

public final class d {
    private static int level = Log.INFO;

    /** Minimum android.util.Log level that is written. */
    public static void a(int minLevel) {
        level = minLevel;
    }

    /** Debug message. */
    public static void b(String tag, String msg) {
        if (level <= Log.DEBUG) Log.d(tag, msg);
    }
}
