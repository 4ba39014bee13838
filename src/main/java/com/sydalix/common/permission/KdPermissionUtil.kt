/*
 * Its companion object holds shared values: one permission service built lazily, and fixed
 * permission arrays to pass to that service's check and request methods.
 */
package com.sydalix.common.permission

import android.Manifest

/**
 * The app's permission service and the permission groups its jobs ask for.
 */
class KdPermissionUtil {
    companion object {
        /**
         * The service is built and initialised only on first access, and only once. init therefore
         * always runs before any caller can make a request.
         */
        val permission: IKdPermission by lazy { XXPermissionUtil().also { it.init() } }

        val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        val PERMISSIONS_LOCATION = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        val PERMISSION_MEDIA_LOCATION = arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION)

        val PERMISSIONS_BLUETOOTH = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )

        val PERMISSIONS_CAMERA = arrayOf(Manifest.permission.CAMERA)
    }
}
