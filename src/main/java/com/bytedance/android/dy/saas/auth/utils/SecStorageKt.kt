/*
 * Builds a SecStorage over the named SharedPreferences file, opened with the given mode.
 */
@file:JvmName("SecStorageKt")

package com.bytedance.android.dy.saas.auth.utils

import android.content.Context

fun Context.getSecStorage(spName: String, modePrivate: Int, secKey: String): SecStorage {
    return SecStorage(getSharedPreferences(spName, modePrivate), secKey)
}
