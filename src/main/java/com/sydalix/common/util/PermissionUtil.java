/*
 * Checks, without prompting the user, whether every permission of a group is already granted.
 */
package com.sydalix.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Whether the runtime permissions of a job are granted.
 */
public class PermissionUtil {

    public static boolean checkStoragePermissions(Context context) {
        // Both storage permissions are required; a phone that has granted only reading counts as
        // not granted.
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkLocationPermissions(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A single denied permission gives false, and an empty argument list gives true.
     */
    private static boolean granted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
