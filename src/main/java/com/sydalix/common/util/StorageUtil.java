/*
 * Reads the mount state and free space of external storage; sdCardExist does not use its Context.
 */
package com.sydalix.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * The phone's storage.
 */
public class StorageUtil {

    /**
     * Binary gigabytes: 2147483648 free bytes give 2.0.
     */
    private static final double BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0;

    public static boolean sdCardExist(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space of the app's external files storage, in GB.
     */
    public static double getAvailableMemory(Context context) {
        try {
            // getExternalFilesDir can return null when storage is unavailable; that case and any
            // StatFs failure both end in 0.
            StatFs stat = new StatFs(context.getExternalFilesDir(null).getPath());
            return stat.getAvailableBytes() / BYTES_PER_GB;
        } catch (Exception e) {
            return 0;
        }
    }
}
