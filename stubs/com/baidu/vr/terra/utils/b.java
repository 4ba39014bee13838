// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): ids of this device and app.
package com.baidu.vr.terra.utils;

import android.content.Context;
import android.provider.Settings;

public final class b {
    /** Device id. */
    public static String e(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** App id: the package name. */
    public static String a(Context context) {
        return context.getPackageName();
    }
}
