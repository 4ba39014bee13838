/*
 * Single-method callback whose downloadFinish lets FileDownLoadManager advance past a thumbnail
 * task.
 */
package com.sydalix.qoocam.model.thumbnail

interface LoadThumbnailStatusListener {
    fun downloadFinish()
}
