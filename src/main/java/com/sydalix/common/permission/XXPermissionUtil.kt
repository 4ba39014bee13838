/*
 * Adapts the XXPermissions library to the app's IKdPermission interface, forwarding each method to
 * an XXPermissions call and wrapping the library's callbacks so results reach the Kd callback
 * types. init installs KdPermissionInterceptor as the library interceptor, and
 * getPermissionInterceptor later reads that interceptor back. A null Kd callback is accepted: the
 * request or settings page still runs, and its result is dropped.
 */
package com.sydalix.common.permission

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions

class XXPermissionUtil : IKdPermission {
    override fun init() {
        // Sets the interceptor on XXPermissions itself, so it applies to later requests made
        // through XXPermissions.with, not only those from this instance.
        XXPermissions.setInterceptor(KdPermissionInterceptor())
    }

    override fun checkPermission(context: Context, permission: List<String>): Boolean {
        return XXPermissions.isGranted(context, permission)
    }

    override fun checkPermission(context: Context, permission: Array<String>): Boolean {
        // The spread operator copies the caller's array into a new one before it is handed to the
        // library.
        return XXPermissions.isGranted(context, arrayOf(*permission))
    }

    override fun checkPermission(context: Context, permission: String): Boolean {
        return XXPermissions.isGranted(context, permission)
    }

    override fun startPermissionActivity(context: Context, permissions: Array<String>) {
        XXPermissions.startPermissionActivity(context, arrayOf(*permissions))
    }

    override fun startPermissionActivity(
        activity: Activity,
        permissions: Array<String>,
        callback: KdOnPermissionPageCallback?
    ) {
        // The anonymous callback only relays the settings-page result. When callback is null, the
        // page still opens.
        XXPermissions.startPermissionActivity(activity, permissions, object : OnPermissionPageCallback {
            override fun onGranted() {
                callback?.onGranted()
            }

            override fun onDenied() {
                callback?.onDenied()
            }
        })
    }

    override fun startPermissionActivity(
        fragment: Fragment,
        permissions: Array<String>,
        callback: KdOnPermissionPageCallback?
    ) {
        XXPermissions.startPermissionActivity(fragment, permissions, object : OnPermissionPageCallback {
            override fun onGranted() {
                callback?.onGranted()
            }

            override fun onDenied() {
                callback?.onDenied()
            }
        })
    }

    override fun requestPermission(context: Context, permission: String, callback: KdOnPermissionCallback?) {
        XXPermissions.with(context)
            .permission(permission)
            .request(object : OnPermissionCallback {
                // The permission list and doNotAskAgain flag pass through unchanged, so the caller
                // sees exactly what the library reported.
                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    callback?.onDenied(permissions, doNotAskAgain)
                }

                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    callback?.onGranted(permissions, allGranted)
                }
            })
    }

    override fun requestPermission(context: Context, permissions: Array<String>, callback: KdOnPermissionCallback?) {
        XXPermissions.with(context)
            .permission(arrayOf(*permissions))
            .request(object : OnPermissionCallback {
                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    callback?.onDenied(permissions, doNotAskAgain)
                }

                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    callback?.onGranted(permissions, allGranted)
                }
            })
    }

    override fun getPermissionInterceptor(): KdBasePermissionInterceptor {
        // The cast is unchecked. It throws if the installed interceptor is not a
        // KdBasePermissionInterceptor, including when no interceptor has been set.
        return XXPermissions.getInterceptor() as KdBasePermissionInterceptor
    }

    override fun isPermanentDenied(activity: Activity, permissions: Array<String>): Boolean {
        return XXPermissions.isPermanentDenied(activity, arrayOf(*permissions))
    }
}
