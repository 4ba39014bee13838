/*
 * Every method opens the same private preferences file through sp. Writes use apply, which returns
 * at once and saves in the background; a read right after a put already sees the new value.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * The app's own preferences; the forms without a Context use the application.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        // Going through the application context means that any Context passed in reaches the same
        // file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp(Utils.getApp()).edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // Returns null when the key was never written.
        return sp(Utils.getApp()).getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(Utils.getApp(), key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(Utils.getApp(), key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
