/*
 * Copies media files into shared storage on one background thread and reports progress and
 * completion through FileCopyListener. On Android Q and later the save methods here insert a
 * MediaStore entry under DCIM/QooCam or Music/QooCam and stream the source into the Uri the
 * resolver returns. The first overload instead hands audio and video to AndroidQStorageSaveUtils.
 * Below Q the file is copied to a given path. Copies go through copyFile(), which resets the
 * volatile isCancel flag at its start and checks it between buffers. Once a branch finishes
 * without throwing, AppUtil.refreshAlbum is called with the target path.
 */
package com.sydalix.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 保存到用户公共目录，
 */
public class MediaStoreUtils {
    private static final String TAG = MediaStoreUtils.class.getName();

    /**
     * Type codes selecting the branch in saveMediaSourceToDCIM; any other value saves nothing on Q
     * and later, though the album refresh still runs.
     */
    public static final int MEDIA_TYPE_BITMAP = 16;
    public static final int MEDIA_TYPE_AUDIO = 17;
    public static final int MEDIA_TYPE_VIDEO = 18;

    /**
     * A single worker runs every save in submission order, so copies never overlap and the shared
     * isCancel flag applies to whichever copy is current.
     */
    private static final ExecutorService newSingleThread = Executors.newSingleThreadExecutor();

    /**
     * 保存到用户相册目录
     *
     * @param type             媒体类型
     * @param publicSrcPath    待复制资源路径(公共目录路径)
     * @param privateTargetDir 复制到内部目录路径
     * @param deletePublicFile 是否删除公共目录资源文件
     */
    public static void saveMediaSourceToDCIM(int type, String publicSrcPath, String privateTargetDir, boolean deletePublicFile) {
        newSingleThread.execute(() -> {
            try {
                // A missing source ends the task silently, with no log and no callback.
                if (!FileUtils.isFileExists(publicSrcPath)) {
                    return;
                }

                // On Q and later the source goes to MediaStore-based savers, and privateTargetDir
                // is only passed to refreshAlbum.
                if (AppUtil.isAndroidQ()) {
                    switch (type) {
                        case MEDIA_TYPE_BITMAP:
                            boolean save = addImageToGallery(Utils.getApp().getContentResolver(), publicSrcPath);
                            LogU.i(TAG, "saveImageToDCIM: " + save + " src=" + publicSrcPath);
                            break;
                        case MEDIA_TYPE_AUDIO:
                            AndroidQStorageSaveUtils.INSTANCE.saveAudio2Public(Utils.getApp(), new FileInputStream(new File(publicSrcPath)), publicSrcPath, deletePublicFile);
                            break;
                        case MEDIA_TYPE_VIDEO:
                            LogU.i(TAG, "install11   --11--=" + publicSrcPath);
                            AndroidQStorageSaveUtils.INSTANCE.saveVideo2Public(Utils.getApp(), new FileInputStream(new File(publicSrcPath)), publicSrcPath, deletePublicFile);
                            break;
                    }
                } else {
                    // Below Q, parent directories and an empty target file are created first,
                    // because FileOutputStream fails when the parent directory is missing.
                    if (!FileUtils.isFileExists(privateTargetDir)) {
                        File file = new File(privateTargetDir);
                        if (null != file.getParentFile() && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }
                    // No listener here, so no progress is reported; copyFile closes both streams.
                    copyFile(new FileOutputStream(privateTargetDir), new FileInputStream(publicSrcPath), null);
                }
                AppUtil.refreshAlbum(privateTargetDir);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Same flow as the overload above, but results go through listener. A missing source returns
     * without any callback, and any exception escaping the task, including a cancellation rethrown
     * by copyFile on the pre-Q or audio path, ends in onComplete(false).
     */
    public static void saveMediaSourceToDCIM(int type, String sourcePath, String targetDir, FileCopyListener listener) {
        newSingleThread.execute(() -> {
            try {
                if (!FileUtils.isFileExists(sourcePath)) {
                    return;
                }

                if (AppUtil.isAndroidQ()) {
                    switch (type) {
                        case MEDIA_TYPE_BITMAP:
                            // targetDir is passed on, but the MediaStore savers pick their own
                            // location from RELATIVE_PATH and a timestamped display name.
                            saveBitmap2Public(sourcePath, targetDir, listener);
                            break;
                        case MEDIA_TYPE_AUDIO:
                            saveAudio2Public(sourcePath, targetDir, listener);
                            break;
                        case MEDIA_TYPE_VIDEO:
                            saveVideo2Public(sourcePath, targetDir, listener);
                            break;
                    }
                } else {
                    if (!FileUtils.isFileExists(targetDir)) {
                        File file = new File(targetDir);
                        if (null != file.getParentFile() && !file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                    }
                    copyFile(new FileOutputStream(targetDir), new FileInputStream(sourcePath), listener);
                }
                AppUtil.refreshAlbum(targetDir);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onComplete(false);
                }
            }

        });
    }

    /**
     * Takes ownership of both streams and closes them in finally whatever happens. total comes
     * from inputStream.available(), which for a regular file is usually the remaining size.
     */
    private static void copyFile(final OutputStream outputStream, InputStream inputStream, FileCopyListener listener) {
        // Clearing the flag here discards any cancel requested before this copy started.
        setIsCancel(false);
        try {
            final int total = inputStream.available();
            int progress = 0;
            byte[] buf = new byte[2048];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                // Cancellation is checked once per buffer, so a cancel takes effect before the
                // next write.
                if (isCancel) {
                    throw new Exception();
                }
                outputStream.write(buf, 0, len);
                progress += len;
                if (listener != null) {
                    // Progress is the fraction copied so far: with a 6144-byte source and the
                    // 2048-byte buffer the listener sees about 0.333, 0.667 and then 1.0.
                    listener.onProgressUpdate(progress / ((float) total));
                }
            }

            // Flush and close come before onComplete(true), so success is reported only after all
            // data has been handed to the output.
            outputStream.flush();
            outputStream.close();
            if (listener != null) {
                listener.onComplete(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A cancel is rethrown as RuntimeException so the caller, not the listener, handles
            // it; the finally block still closes both streams first.
            if (isCancel) {
                throw new RuntimeException("", e);
            }
            if (listener != null) {
                listener.onComplete(false);
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * volatile so that a value written by a thread calling setIsCancel is seen by the worker
     * thread running copyFile.
     */
    private static volatile boolean isCancel = false;

    public static void setIsCancel(boolean isCancel) {
        MediaStoreUtils.isCancel = isCancel;
    }

    /**
     * Inserts a video entry named QooCam_<millis>.mp4 under DCIM/QooCam and streams the source
     * file into it through copyFile.
     */
    private static void saveVideo2Public(String sourcePath, String dir, FileCopyListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "title_1");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "QooCam_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/QooCam");
        }
        ContentResolver resolver = Utils.getApp().getContentResolver();
        Uri uri = null;
        uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // 切记需要使用openOutputStream，记者采用ContentResolver解析Uri后返回的outputstream进行操作。
            copyFile(resolver.openOutputStream(uri), new FileInputStream(sourcePath), listener);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException comes from opening the Uri or the source before copyFile
            // runs, so copyFile has not reported anything yet.
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false);
            }
        } catch (Exception e) {
            // Reached on cancellation, when copyFile rethrows: the flag is reset and the partly
            // written entry deleted, and the listener is not called.
            isCancel = false;
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Like saveVideo2Public but into Music/QooCam as QooCam_<millis>.mp3. With no general catch, a
     * cancellation RuntimeException travels up to the task in saveMediaSourceToDCIM, which reports
     * onComplete(false).
     */
    private static void saveAudio2Public(String sourcePath, String dir, FileCopyListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "title_1");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "QooCam_" + System.currentTimeMillis() + ".mp3");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/QooCam");
        }
        ContentResolver resolver = Utils.getApp().getContentResolver();
        Uri uri = null;
        uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // 切记需要使用openOutputStream，记者采用ContentResolver解析Uri后返回的outputstream进行操作。
            copyFile(resolver.openOutputStream(uri), new FileInputStream(sourcePath), listener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false);
            }
        }
    }

    public static void saveBitmap2Public(String sourcePath, String dir, FileCopyListener listener) {
        // BitmapFactory.decodeFile returns null for an unreadable or non-image file, and that null
        // is passed on.
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
        saveBitmap2Public(bitmap, listener);
    }

    /**
     * Compresses to JPEG at quality 100 straight into a new DCIM/QooCam entry, so progress jumps
     * to 1.0 in one step. A null bitmap skips compression, yet the entry is still created and
     * onComplete(true) is reported. Only IOException is caught here, and other exceptions go to
     * the caller.
     */
    public static void saveBitmap2Public(Bitmap bitmap, FileCopyListener listener) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title_1");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "QooCam_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/QooCam");
        }
        ContentResolver resolver = Utils.getApp().getContentResolver();
        Uri uri;
        OutputStream os = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // 切记需要使用openOutputStream，记者采用ContentResolver解析Uri后返回的outputstream进行操作。
            os = resolver.openOutputStream(uri);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            }
            if (listener != null) {
                listener.onProgressUpdate(1.0f);
            }
            os.flush();
            os.close();
            if (listener != null) {
                listener.onComplete(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onComplete(false);
            }
        }

    }

    /**
     * 延时删除文件
     *
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        // The delete runs on the main thread after 2000 ms, and the file's existence is checked
        // when the delay ends, not at the time of this call.
        ThreadUtils.getMainHandler().postDelayed(() -> {
            if (FileUtils.isFileExists(filePath)) {
                FileUtils.delete(filePath);
            }
        }, 2000);
    }

    /**
     * 添加图片文件到系统相册
     *
     * @param filepath 图片文件路径
     * @return 是否保存成功
     */
    public static boolean addImageToGallery(ContentResolver contentResolver, String filepath) {
        String filename = "";
        // filename is computed but never used.
        int lastSlash = filepath.lastIndexOf("/");
        if (lastSlash >= 0) {
            filename = filepath.substring(lastSlash + 1);
        }

        // Each call gets a new timestamped display name, so saving the same file twice creates two
        // gallery entries.
        final String photoName = "QooCam_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "QooCam");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // RELATIVE_PATH is set without a version check, and the caller in this class reaches this
        // method only after AppUtil.isAndroidQ().
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/QooCam");

        InputStream in = null;
        OutputStream out = null;
        Uri uri = null;
        // Runs synchronously on the calling thread; from saveMediaSourceToDCIM that is the single
        // executor thread.
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = contentResolver.openOutputStream(uri);
            in = new FileInputStream(filepath);
            int len;
            byte[] buffer = new byte[1024 * 1024];
            // read returns -1 at end of file, which ends the loop; with the 1 MiB buffer a 3 MiB
            // photo takes three writes.
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            // true is returned once every byte is written, and the finally block then closes both
            // streams.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly written entry is deleted so no empty placeholder stays in the
            // gallery, and false is returned.
            if (uri != null) contentResolver.delete(uri, null, null);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * 文件复制监听器
     */
    public interface FileCopyListener {

        // 复制完成
        void onComplete(boolean successful);

        // 复制进度(范围０ - １)
        void onProgressUpdate(float progress);
    }

}
