/*
 * Static helpers with no shared state. refreshAlbum takes the application from the Utils library
 * instead of a Context argument.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.util.Patterns;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * Facts about the phone and the system gallery.
 */
public class AppUtil {

    public static boolean isAndroidQ() {
        // Q is API level 29, so this is true on it and on every later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Whether the app runs in the China region, as the current locale tells.
     */
    public static boolean isCountryCN(Context context) {
        // Only the first locale in the user's list counts. English with the region CN still counts
        // as China.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "CN".equalsIgnoreCase(locale.getCountry());
    }

    public static boolean isEmail(String text) {
        // Null gives false instead of reaching the matcher.
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * HarmonyOS reports its brand through com.huawei.system.BuildEx; other systems lack it.
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // Any failure along this reflective path, including a class that does not exist, ends
            // in false.
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Opens the system gallery app.
     */
    public static Intent getGalleryIntent(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
        // NEW_TASK lets a context that is not an Activity start the gallery.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Lets the media store pick up a new or changed file so the gallery shows it.
     */
    public static void refreshAlbum(String path) {
        // No callback is given, so the caller is not told when the scan finishes.
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{path}, null, null);
    }
}
