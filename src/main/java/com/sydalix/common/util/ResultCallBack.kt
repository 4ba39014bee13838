/*
 * Callback that receives a list of Uris on success, or a fail call carrying no details.
 */
package com.sydalix.common.util

import android.net.Uri

interface ResultCallBack {

    fun success(data: List<Uri>)

    fun fail()
}
