/*
 * Writes bitmaps, videos, audio and other streams into shared storage through MediaStore. Each
 * method returning a Uri fills ContentValues with a generated or given display name, a MIME type
 * and a RELATIVE_PATH, inserts a row into the matching collection and then streams the data into
 * the new Uri. The methods taking a saveUri only write into a Uri the caller already holds and
 * insert nothing. Calls share no state. The two deleteFile overloads remove content either by Uri
 * through the ContentResolver or by a filesystem path.
 */
package com.sydalix.common.util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.blankj.utilcode.util.FileUtils
import java.io.InputStream

object AndroidQStorageSaveUtils {
    /**
     * Saves the bitmap as a new image row under DCIM in a fixed subfolder. The display name is the
     * fixed prefix plus the current time in milliseconds, so 12345 gives a name ending in
     * _12345.jpg. Returns the inserted Uri, or null when the resolver or the insert gives nothing.
     * If the output stream can't be opened, the Uri is still returned, but the row holds no image
     * bytes.
     */
    fun saveBitmap2Public(context: Context, bitmap: Bitmap, srcPath: String, needDelect: Boolean): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "title_1")
        values.put(
            MediaStore.Images.Media.DISPLAY_NAME,
            "QooCam_" + System.currentTimeMillis() + ".jpg"
        )
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        // RELATIVE_PATH is a MediaStore column available from API 29, and the provider places the
        // file in this folder on shared external storage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/QooCam")
        var uri: Uri? = null
        val external: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            // insert returns null when the provider refuses the row, and that null is what the
            // caller receives.
            uri = resolver.insert(external, values)
            if (uri != null) {
                // use closes the output stream after compress, even if compress throws.
                resolver.openOutputStream(uri)?.use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            }
        }
        return uri
    }

    /**
     * 删除图片
     *
     * 通过ContentProvider的方式来删除
     */
    fun deleteFile(context: Context, uri: Uri) {
        // Any exception, such as a SecurityException when the app may not modify this row, is only
        // logged. The deleted-row count from delete is dropped, so callers can't tell whether
        // anything was removed.
        try {
            context.contentResolver.delete(uri, null, null)
        } catch (e: Exception) {
            LogU.i("deleteFile Exception:$e")
        }
    }

    /**
     * 保存bitmap到DCIM/kandao/QooCam下
     */
    fun saveBitmap2Public(
        context: Context,
        bitmap: Bitmap,
        srcPath: String,
        relativePath: String,
        fileName: String
    ): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "title_1")
        // The check is case sensitive and replace changes every occurrence. So "shot.png" becomes
        // "shot.jpg" and "png_1.png" becomes "jpg_1.jpg", while "A.PNG" is kept as it is.
        if (fileName.contains("png")) {
            values.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                fileName.replace("png", "jpg")
            )
        } else {
            values.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                fileName
            )
        }

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        // Unlike the other bitmap overload, this row goes into a deeper fixed folder under DCIM,
        // and the display name comes from the caller.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/kandao/QooCam")
        var uri: Uri? = null
        val external: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            // As in the first overload, a null result means no row was inserted.
            uri = resolver.insert(external, values)
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            }
        }
        return uri
    }

    /**
     * Writes the bitmap into a Uri the caller already holds, with no row insert and no result. A
     * null resolver or a stream that can't be opened ends without any signal.
     */
    fun saveBitmap2Uir(context: Context, saveUri: Uri, bitmap: Bitmap) {
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            resolver.openOutputStream(saveUri)?.use {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }

    /**
     * Picks the collection and the column set by dirName. Only an exact match with
     * DIRECTORY_DOWNLOADS goes to the Downloads collection, and any other name goes to the generic
     * external Files collection. For dirName "Documents" and suffix "pdf", the row gets a
     * RELATIVE_PATH of "Documents/" plus the fixed subfolder and a name ending in ".pdf".
     */
    fun saveFile2Public(
        context: Context,
        source: InputStream,
        dirName: String,
        suffix: String
    ): Uri? {
        val values: ContentValues =
            if (TextUtils.equals(dirName, Environment.DIRECTORY_DOWNLOADS)) {
                buildDownloadContentValues(dirName, suffix)
            } else {
                buildDocumentsContentValues(dirName, suffix)
            }
        // This uses the same test as the values above, so Downloads columns are always paired with
        // the Downloads collection.
        val external: Uri =
            if (TextUtils.equals(dirName, Environment.DIRECTORY_DOWNLOADS)) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri("external")
            }

        var uri: Uri? = null
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            // When insert returns null, the source is never read. When it succeeds, the source is
            // read to its end but not closed here, so the caller keeps ownership of it.
            uri = resolver.insert(external, values)
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { fos ->
                    val buffer = ByteArray(2 * 1024)
                    var len: Int
                    // read returns -1 at the end of the stream. Only the len bytes actually read
                    // are written, so a short last read of 300 bytes into the 2048-byte buffer
                    // writes just those 300.
                    while (source.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                }
            }
        }
        return uri
    }

    /**
     * Follows the same insert-then-copy flow as saveFile2Public, but into the video collection
     * with an mp4 name and MIME type under DCIM. The buffer is 2 * 1007 = 2014 bytes, which only
     * sets how much is moved per read.
     */
    fun saveVideo2Public(
        context: Context,
        source: InputStream,
        srcPath: String,
        needDelect: Boolean
    ): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, "title_1")
        values.put(
            MediaStore.Video.Media.DISPLAY_NAME,
            "QooCam_" + System.currentTimeMillis() + ".mp4"
        )
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/QooCam")
        var uri: Uri? = null
        val external: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            uri = resolver.insert(external, values)
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { fos ->
                    val buffer = ByteArray(2 * 1007)
                    var len: Int
                    while (source.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                }
            }
        }
        return uri
    }


    /**
     * Copies the stream into an existing Uri without inserting a row, and leaves the source open
     * for the caller to close.
     */
    fun saveFile2Uri(context: Context, saveUri: Uri, source: InputStream) {
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            resolver.openOutputStream(saveUri)?.use { fos ->
                val buffer = ByteArray(2 * 1024)
                var len: Int
                while (source.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
        }
    }

    /**
     * Works the same as saveFile2Uri apart from the 2014-byte buffer.
     */
    fun saveVideo2Uri(context: Context, saveUri: Uri, source: InputStream) {
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            resolver.openOutputStream(saveUri)?.use { fos ->
                val buffer = ByteArray(2 * 1007)
                var len: Int
                while (source.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
        }
    }

    /**
     * The audio row uses RELATIVE_PATH Music/QooCam; srcPath and needDelect are not read.
     */
    fun saveAudio2Public(
        context: Context,
        source: InputStream,
        srcPath: String,
        needDelect: Boolean
    ): Uri? {
        val values = ContentValues()
        values.put(MediaStore.Audio.Media.TITLE, "title_1")
        values.put(
            MediaStore.Audio.Media.DISPLAY_NAME,
            "QooCam_" + System.currentTimeMillis() + ".mp3"
        )
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3")
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/QooCam")
        var uri: Uri? = null
        val external: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            uri = resolver.insert(external, values)
            if (uri != null) {
                resolver.openOutputStream(uri)?.use { fos ->
                    val buffer = ByteArray(2 * 1024)
                    var len: Int
                    while (source.read(buffer).also { len = it } != -1) {
                        fos.write(buffer, 0, len)
                    }
                }
            }
        }
        return uri
    }

    /**
     * Performs the same copy as saveFile2Uri and does not check that the target Uri or the source
     * is audio.
     */
    fun saveAudio2Uri(context: Context, saveUri: Uri, source: InputStream) {
        val resolver: ContentResolver? = context.contentResolver
        if (resolver != null) {
            resolver.openOutputStream(saveUri)?.use { fos ->
                val buffer = ByteArray(2 * 1024)
                var len: Int
                while (source.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
            }
        }
    }


    /**
     * Builds names from the current milliseconds, so two calls within the same millisecond with
     * the same suffix ask for the same display name.
     */
    private fun buildDownloadContentValues(dirName: String, suffix: String): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Downloads.TITLE, "title_1")
        values.put(
            MediaStore.Downloads.DISPLAY_NAME,
            "QooCam_" + System.currentTimeMillis() + "." + suffix
        )
        values.put(MediaStore.Downloads.RELATIVE_PATH, "$dirName/QooCam")
        return values
    }

    /**
     * Puts the same fields as the Downloads builder, keyed by Files columns, for every dirName
     * other than DIRECTORY_DOWNLOADS.
     */
    private fun buildDocumentsContentValues(dirName: String, suffix: String): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Files.FileColumns.TITLE, "title_1")
        values.put(
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            "QooCam_" + System.currentTimeMillis() + "." + suffix
        )
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, "$dirName/QooCam")
        return values
    }

    /**
     * Deletes by path through FileUtils with no ContentResolver call. The existence check makes a
     * missing path a no-op.
     */
    fun deleteFile(srcPath: String) {
        if (FileUtils.isFileExists(srcPath)) {
            FileUtils.delete(srcPath)
        }
    }
}
