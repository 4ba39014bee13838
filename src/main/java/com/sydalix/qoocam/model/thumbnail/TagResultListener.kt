/*
 * Receives each Media after FileDownLoadManager finishes loading its tag information.
 */
package com.sydalix.qoocam.model.thumbnail

import com.sydalix.qoocam.model.media.Media

interface TagResultListener {
    fun tagResult(media: Media)
}
