/*
 * Returns false only when the first value's text starts with 65535, and true for null or empty
 * arrays.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit

/**
 * if can load gps information
 */
fun DoubleArray?.isLoadGpsInfo(): Boolean {
    var disLoad = false
    this?.firstOrNull()?.let {
        val str = it.toString()
        disLoad = str.startsWith(65535.toString())
    }
    return !disLoad
}
