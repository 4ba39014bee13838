/*
 * One queue entry for FileDownLoadManager: taskType picks thumbnail, file or tag work, and only
 * the fields that work reads need to be set.
 */
package com.sydalix.qoocam.model.thumbnail

import android.widget.ImageView

import com.sydalix.qoocam.model.media.Media

class MediaDownload {
    companion object {
        //下载缩略图
        const val DOWN_LOAD_Thumbnail = 0
        //下载完整文件
        const val DOWN_LOAD_FILE = 1
        //TAG信息
        const val TAGINFO = 2
    }

    var media: Media? = null
    var imageView: ImageView? = null
    var downloadMedias: List<Media>? = null
    //0  表示为下载缩略图 1表示为下载文件
    var taskType: Int = 0
    var tagResultListener:TagResultListener? =null
}
