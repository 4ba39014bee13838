/*
 * Runs thumbnail downloads, full file downloads and tag-info loads one at a time through one deque
 * in a single shared instance. Thumbnails join the tail, while file and tag tasks go to the head.
 * getTask starts work only while isRunning is false, and doTask dispatches the current entry by
 * taskType. Each task's completion callback calls getNextTask, which drops the finished entry and
 * either starts the new head or goes idle. A file task completes only when the wrapper from
 * getInterceptDownloadStateListener reports ALL_FINISH, or when stop or stopDownLoadFile clears
 * it.
 */
package com.sydalix.qoocam.model.thumbnail

import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.sydalix.common.util.ViewUtils
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.model.media.Media
import com.sydalix.qoocam.model.media.manage.DownLoadManager
import com.sydalix.qoocam.model.media.manage.DownLoadManager.IDownLoadListener
import com.sydalix.qoocam.model.media.manage.DownloadWorker
import com.sydalix.qoocam.model.media.manage.IDownloadQueue
import com.sydalix.unicorn.camera.EgoCamera

import java.util.concurrent.ConcurrentLinkedDeque

import org.json.JSONObject

class FileDownLoadManager {

    /**
     * The running entry stays in the deque while it runs; getNextTask removes it by reference,
     * since MediaDownload keeps default equality.
     */
    private val mDownloadWorkQueue = ConcurrentLinkedDeque<MediaDownload>()
    //执行任务的线程标志
    @Volatile
    private var isRunning: Boolean = false
    /**
     * Entry currently being executed, taken with peekFirst rather than poll so it stays queued.
     */
    private var mediaDownload: MediaDownload? = null
    private var downLoadListener: IDownLoadListener? = null

    companion object {

        val instance: FileDownLoadManager = SingletonHolder.holder
    }

    /**
     * The caller's listener is stored and a forwarding wrapper returned; the wrapper reads the
     * field at each event, so a later call redirects all earlier wrappers to the newest listener.
     */
    fun getInterceptDownloadStateListener(listener: IDownLoadListener): IDownLoadListener {
        this.downLoadListener = listener
        return object : IDownLoadListener {
            override fun onDownLoadStateChange(name: String?, state: DownloadWorker.DOWNLOAD_STATE?) {
                this@FileDownLoadManager.downLoadListener?.onDownLoadStateChange(name, state)
                Log.d("lzh", "onDownLoadStateChange  ")
                if (state == DownloadWorker.DOWNLOAD_STATE.ALL_FINISH) {
                    getNextTask()
                }
            }

            override fun onProgressChanged(name: String?, percent: Int) {
                this@FileDownLoadManager.downLoadListener?.onProgressChanged(name, percent)
            }
        }
    }


    private object SingletonHolder {
        val holder = FileDownLoadManager()
    }

    /**
     * 下载相册中的缩略图
     */
    fun setRemoteThumbnail(media: Media,  imgThumbnail: ImageView) {
        Log.d("downloadTest", "setRemoteThumbnail")
            //先查找是否有本地缓存
            val thumbnail = ThumbnailManager.getInstance().getBitmapFromLocal(media)
            if (thumbnail != null) {
                val cropMaxBitmap = ViewUtils.cropCenterMaxBitmap(thumbnail, 1280.0 / 960)
                imgThumbnail.background =
                        BitmapDrawable(Util.getContext().resources, cropMaxBitmap)
        } else {
            val mediaDownload = MediaDownload()
                mediaDownload.media = media
                mediaDownload.taskType = MediaDownload.DOWN_LOAD_Thumbnail
                mediaDownload.imageView = imgThumbnail
            // Misses go to the tail, so they wait behind any file or tag task added with addFirst.
            mDownloadWorkQueue.add(mediaDownload)
            getTask()
        }
    }

    fun loadThumbnail() {
        Log.d("lzh", "  FileDownLoadManager loadThumbnail")
    }

    fun setMediaDownLoad( medias: List<Media>) {
        val mediaDownload = MediaDownload()
        mediaDownload.downloadMedias = medias
        mediaDownload.taskType = MediaDownload.DOWN_LOAD_FILE
        //放在前面
        mDownloadWorkQueue.addFirst(mediaDownload)
        Log.d("lzh", "isRunning :" + isRunning)
        getTask()
    }

    public fun addTagEvent(media: Media, tagResultListener: TagResultListener) {
        val mediaDownload = MediaDownload()
        mediaDownload.media = media
        mediaDownload.tagResultListener = tagResultListener
        mediaDownload.taskType = MediaDownload.TAGINFO
        // Same head placement as file downloads, so tag loads run before waiting thumbnails.
        mDownloadWorkQueue.addFirst(mediaDownload)
        getTask()
    }

    /**
     * 从队列中取下一个任务
     */
    private fun getTask() {
        Log.d("lzh", "get task" + isRunning)
        // While a task runs this does nothing; the running task's completion later picks up
        // whatever was queued.
        if (!isRunning) {
            if (mediaDownload == null) {
                mediaDownload = mDownloadWorkQueue.peekFirst()
            }
            isRunning = true
            Log.d("lzh", "get task")
            doTask()
        }
    }

    private fun startThumbnailDownLoadTask() {
        mediaDownload?.run {
            // The listener is registered before loadThumbnail is called, and its downloadFinish
            // advances the queue.
            ThumbnailManager.getInstance().setRemoteThumbnail(media, imageView, object : LoadThumbnailStatusListener {
                override fun downloadFinish() {
                    Log.d("lzh", "down load startThumbnailDownLoadTask")
                    getNextTask()
                }
            })
            Log.d("lzh", "startThumbnailDownLoadTask:   " + mDownloadWorkQueue.size)
            ThumbnailManager.getInstance().loadThumbnail()
        }

    }

    private fun getNextTask() {
        mediaDownload?.run {
            mDownloadWorkQueue.remove(this)
        }
        // Remaining work starts immediately; an empty deque returns the manager to idle so the
        // next enqueue can start it.
        if (mDownloadWorkQueue.size > 0) {
            mediaDownload = mDownloadWorkQueue.peekFirst()
            if (mediaDownload != null) {
                doTask()
            }
        } else {
            isRunning = false
            mediaDownload = null
        }
    }

    private fun startMediaDownFileTask() {
        mediaDownload?.run {
            Log.d("lzh", "startMediaDownFileTask" + downloadMedias?.size)
            // Nothing here advances the queue; that waits for ALL_FINISH through the intercepting
            // listener.
            DownLoadManager.getInstance().loadMediasSizeAndDownload(downloadMedias)
        }
    }

    @Synchronized
    fun doTask() {
        mediaDownload?.run {
            // A taskType outside the three constants starts nothing, so no callback advances the
            // queue.
            when (taskType) {
                MediaDownload.DOWN_LOAD_Thumbnail -> startThumbnailDownLoadTask()
                MediaDownload.DOWN_LOAD_FILE -> startMediaDownFileTask()
                MediaDownload.TAGINFO -> loadTagInfo()
            }
        }
    }

    fun stopDownLoadFile(cancelDownLoadFinishListener: IDownloadQueue.CancelDownLoadFinishListener) {
        // Stopping and cleanup run only inside the stopWaitResult callback, and the caller is told
        // before queued file tasks are cleared.
        DownLoadManager.getInstance().stopWaitResult {
            DownLoadManager.getInstance().stop()
            cancelDownLoadFinishListener.cancelFinish()
            //清除下载队列
            cancelDownLoadTask()
            startNextUnlessOtherTaskRuns()
        }
    }

    /**
     * Stops without waiting and notifies no one, then clears file tasks and advances.
     */
    fun stop() {
        DownLoadManager.getInstance().stop()
        removeDownLoadMediaTask()
        startNextUnlessOtherTaskRuns()
    }

    /**
     * A running thumbnail or tag task is left to finish, and its finish starts the next task.
     * Otherwise the stopped file task is cleared before getNextTask so the already-removed file
     * task is not removed a second time.
     */
    private fun startNextUnlessOtherTaskRuns() {
        if (mediaDownload == null || mediaDownload?.taskType == MediaDownload.DOWN_LOAD_FILE) {
            // Trace: with file F running and [F, T] queued, removeDownLoadMediaTask leaves [T],
            // this clears the reference, and getNextTask then starts T.
            mediaDownload = null
            if (mDownloadWorkQueue.size == 0) {
                isRunning = false
            }
            getNextTask()
        }
    }

    /**
     * A completion callback arriving after this finds an empty deque and only resets the idle
     * state.
     */
    fun onDestroyed(){
        mDownloadWorkQueue.clear()
        mediaDownload = null
        isRunning = false
    }

    /**
     * Removes every file task, including a running one; the deque's weakly consistent iterator
     * supports remove while other threads add.
     */
    private fun removeDownLoadMediaTask() {
        val iterator = mDownloadWorkQueue.iterator()
        while (iterator.hasNext()) {
            val downloadWork = iterator.next()
            if (downloadWork.taskType == MediaDownload.DOWN_LOAD_FILE) {
                iterator.remove()
            }
        }
    }

    fun cancelDownLoadTask() {
        removeDownLoadMediaTask()
        if (mDownloadWorkQueue.size == 0) {
            isRunning = false
            mediaDownload = null
        }
    }

    private fun loadTagInfo(){
        mediaDownload?.apply {
            //ego需要进行加载标注 info
            val cameraManager = CameraManager.getInstance()
            val camera = cameraManager.getCamera()
            val egoCamera = camera as EgoCamera
            // Tags load through EgoCamera.loadAntiShakenAndCorrected with the media's uri, and
            // only the third callback argument is read.
            egoCamera.loadAntiShakenAndCorrected(media?.uri) { _, _, result ->
                        when (result) {
                            is JSONObject -> {
                                val duration = result.optLong("duration", 0)
                                Log.d("lzhFile", media?.name + duration)
                                val size = result.optLong("fileSize", 0)
                                // isAntishaked wins when present, even if false; isAntiShake is
                                // read only without it, so {isAntishaked:false, isAntiShake:true}
                                // gives 0.
                                val antiShaken = if (result.has("isAntishaked")) {
                                    if (result.optBoolean("isAntishaked", false)) 1 else 0
                                } else if (result.optBoolean("isAntiShake", false)) 1 else 0
                                val corrected = if (result.optBoolean("isRectified", false)) 1 else 0
                                // Validity defaults to true, but a production field that is
                                // present yet empty forces it to false.
                                var valid = result.optBoolean("_isValid", true)

                                // 通过production这个字段判断
                                if (result.has("production")) {
                                    val production = result.optString("production")
                                    if (TextUtils.isEmpty(production)) {
                                        valid = false
                                    }
                                }
                                media?.isValid = valid
                                media?.duration = duration
                                media?.size = size
                                media?.antiShaken = antiShaken
                                media?.corrected = corrected
                            }
                            else -> {
                                // Any non-JSON result marks the media invalid and leaves its other
                                // fields unchanged.
                                media?.isValid = false
                            }
                        }
                        Log.d("lzhdownload", "loadTagInfo")
                        media?.let {
                            tagResultListener?.tagResult(it)
                        }
                        // The queue advances after the listener runs, whatever the result.
                        getNextTask()
                    }
            }
    }
}
