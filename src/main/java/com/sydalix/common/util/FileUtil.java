/*
 * Static file helpers: saving bitmaps and raw RGBA buffers as JPEG, reading and writing small
 * files, copying, moving and deleting files and folders, resolving content URIs, and loading
 * images on a background task. Lens parameters are found by reading a fixed-size block from the
 * start of a photo or the end of a video, decoding it as UTF-8 text and running a KMP search for a
 * fixed marker. Each kept match becomes a 226-character block prefixed with its match number.
 * getLensFromPhoto and getLensFromVideo report success only when the caller's list then holds
 * exactly three entries.
 */
package com.sydalix.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_PHOTO = 1;
    private static final String TAG = "FileUtil";
    /**
     * Number of bytes read from the start of a photo when searching for lens parameters.
     */
    private static final int PHOTO_PARAM_SEARCH_BLOCK_SIZE = 5120;
    /**
     * Marker text the KMP search looks for, compared character by character against the decoded
     * block; each parameter block begins at a match.
     */
    private static final String SEARCH_PATTERN = "4b614e44614f43406d455261";
    /**
     * Number of bytes read from the end of a video: 3 MiB, that is 3,145,728 bytes.
     */
    private static final int VIDEO_PARAM_SEARCH_BLOCK_SIZE = 3*1024*1024;


    /**
     * Writes at JPEG quality 100 and replaces any file already at filePath; a null bitmap is only
     * logged, and nothing is written. The stream is closed in finally, so an exception while
     * writing still releases the file.
     */
    public static void saveImage(Bitmap bitmap, String filePath)
            throws java.io.IOException {
        if (bitmap == null) {
            Log.e(TAG, " bitmap is null !!");
            return;
        }
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
    }

    public static void saveImage(ByteBuffer buffer, int width, int height,
            String dest) throws IOException {
        saveImage(buffer, width, height, dest, false);
    }

    /**
     * The buffer must hold at least width*height*4 bytes of ARGB_8888 pixels; for example,
     * 1920x960 needs 7,372,800 bytes, or copyPixelsFromBuffer throws.
     */
    public static void saveImage(ByteBuffer buffer, int width, int height,
            String dest, boolean flipV) throws IOException {

        // Rewinds to 0 because copyPixelsFromBuffer reads from the buffer's current position.
        buffer.position(0);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buffer);
        if (flipV) {
            Matrix matrix = new Matrix();
            // Scaling y by -1 about the centre mirrors the rows top to bottom.
            matrix.postScale(1, -1, bmp.getWidth() / 2, bmp.getHeight() / 2);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, false);
        }
        FileUtil.saveImage(bmp, dest);
        // Recycled after saving because this method created the bitmap and hands none back to the
        // caller.
        bmp.recycle();
    }

    public static boolean deleteFile(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
        return false;
    }

    /**
     * Any existing file is deleted first, and the content is written with the platform default
     * charset; errors are printed, not thrown.
     */
    public static boolean writeStringToFile(String path, String filecontent) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream f = new FileOutputStream(path);
            f.write(filecontent.getBytes());
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the first 5120 bytes are searched, so a marker beyond them, or a block running past
     * them, is not found. Entries are appended to the caller's list, so the list should start
     * empty for the size check to mean three new matches.
     */
    public static boolean getLensFromPhoto(String path, List<String> lensParams)
    {
        byte[] buf = new byte[PHOTO_PARAM_SEARCH_BLOCK_SIZE];
        try (RandomAccessFile fileLens = new RandomAccessFile(path, "r")) {
            fileLens.read(buf);
            // UTF-8 decoding can turn invalid byte runs into single replacement characters, so
            // string indices do not always equal file offsets.
            String mWholeString = new String(buf, "UTF-8");
            Log.d("KMP", "mWholeString length = " + mWholeString.length());
            Log.d("KMP", "string:\n" + mWholeString);
            KMPSearchParams(SEARCH_PATTERN, mWholeString, lensParams);
        } catch (Exception e){
            e.printStackTrace();
        }


        return lensParams.size() == 3;
    }

    public static boolean getLensFromVideo(String path, List<String> lensParams)
    {
        byte[] buf = new byte[VIDEO_PARAM_SEARCH_BLOCK_SIZE];
        try (RandomAccessFile fileLens = new RandomAccessFile(path, "r")) {
            long fileSize = fileLens.length();
            Log.d(TAG,"dsj fileSize = " + fileSize);
            // Seeks to the last 3 MiB. For a smaller file the read starts at 0 and fills only part
            // of buf, and the zero bytes left at its end are decoded too.
            fileLens.seek(Math.max(0, fileSize - VIDEO_PARAM_SEARCH_BLOCK_SIZE));
            fileLens.read(buf);
            String mWholeString = new String(buf, "UTF-8");
            Log.d("KMP", "mWholeString length = " + mWholeString.length());
            Log.d("KMP", "string:\n" + mWholeString);
            KMPSearchParams(SEARCH_PATTERN, mWholeString, lensParams);
        } catch (Exception e){
            e.printStackTrace();
        }


        return lensParams.size() == 3;
    }

    /**
     * Returns the file's lines in order; on any error it returns the lines read so far, which may
     * be none.
     */
    public static List<String> getLensFromFile(String filename)
    {
        List<String> infofileLines = new ArrayList<String>();
        try {
            InputStream inputStream = new FileInputStream(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "" ;
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    Log.d(TAG," path="+filename+" line= "+ receiveString);
                    infofileLines.add(receiveString);
                }
                inputStream.close();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "load lens Param From file error");
        }

        return  infofileLines;
    }

    /**
     * A KMP scan that stops after three matches. For each match, the 226 characters from the match
     * start, prefixed by the match count (1, 2 or 3), form an entry. The entry is kept only if its
     * characters 217 to 224 read ffffffff; because of the one-digit prefix, these are characters
     * 216 to 223 after the marker start. Matches too close to the end to supply 226 characters,
     * and rejected ones, still count toward the three.
     */
    public static void KMPSearchParams(String pattern, String txt, List<String> lensParams )
    {
        int count = 0;
        int M = pattern.length();
        int N = txt.length();

        int lps[] = new int[M];
        int j = 0;

        computeLPSArray(pattern, M, lps);

        int i = 0;
        while (i < N &&  count < 3) {
            if (pattern.charAt(j) == txt.charAt(i)) {
                j++;
                i++;
            }
            if (j == M) {
                count++;
                final int paramIndex = i - j;
                final int parmLength = 226;

                if (paramIndex + parmLength <= N) {
                    // the lens index is prepended to the parameter block
                    String param = count + txt.substring(paramIndex, paramIndex + parmLength);
                    System.out.println("Found pattern at index " + paramIndex + " param: " + param);
                    String tail = param.substring(217, 225);
                    if( tail.equals("ffffffff"))
                    {
                        lensParams.add(param);
                    }
                }
                // After a full match, j falls back to the longest proper prefix that is also a
                // suffix, so overlapping matches are still found.
                j = lps[j - 1];
            }

            else if (i < N && pattern.charAt(j) != txt.charAt(i)) {
                if (j != 0)
                    j = lps[j - 1];
                else
                    i = i + 1;
            }
        }
    }
    /**
     * lps[i] is the length of the longest proper prefix of pat[0..i] that is also its suffix. On a
     * mismatch, len falls back to lps[len-1] without advancing i. Example: for ABAB, lps is
     * 0,0,1,2.
     */
    private static void computeLPSArray(String pat, int M, int lps[])
    {
        int len = 0;

        lps[0] = 0;

        int i = 1;
        while (i < M)
        {
            if (pat.charAt(i) == pat.charAt(len))
            {
                len++;
                lps[i] = len;
                i++;
            }
            else
            {
                if (len != 0)
                {
                    len = lps[len - 1];

                }
                else
                {
                    lps[i] = len;
                    i++;
                }
            }
        }
    }

    /**
     * Returns null for a missing file or on any exception; BitmapFactory.decodeFile also returns
     * null when the data cannot be decoded.
     */
    public static Bitmap loadImage(String path) {
            try {
                File f = new File(path);
                if (!f.exists()) {
                    return null;
                }
                return BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                return null;
            }
    }
    /**
     * Returns true once renameTo has been called, whatever renameTo itself reports.
     */
    public static boolean fileMove(String pathFrom, String pathTo) {
        try{
            File from = new File(pathFrom);
            if(from == null){
                Log.d(TAG,"from dir in null ");
                return false;
            }
            else {
                from.renameTo(new File(pathTo));
                return true;
            }
        }catch (Exception e) {
            throw  e;
        }
    }

    /**
     * Decodes on AsyncTask's background executor and calls the listener on the main thread through
     * onPostExecute; the listener gets a null bitmap when loading fails.
     */
    public static void loadLocalImage(String url, OnImageLoadedListener l) {
        new LoadLocalImageTask().execute(url, l);
    }

    private static class LoadLocalImageTask extends AsyncTask<Object, Void, Bitmap> {
        private String mUrl;
        private OnImageLoadedListener mListener;
        @Override
        protected Bitmap doInBackground(Object... params) {
            // The params must be a String and then an OnImageLoadedListener; any other types throw
            // ClassCastException in the background.
            mUrl = (String) params[0];
            mListener = (OnImageLoadedListener) params[1];
            return loadImage(mUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mListener != null) {
                mListener.onImageLoaded(mUrl, bitmap);
            }
        }
    }

    public static interface OnImageLoadedListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }
    /**
     * An asset's bytes, or null when it cannot be read.
     */
    public static byte[] readAsset(AssetManager assetManager, String name) {
        // try-with-resources closes the asset stream on both the success and the error path.
        try (InputStream in = assetManager.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "readAsset " + name + " " + e);
            return null;
        }
    }

    /**
     * Free bytes of the storage the app writes its media to.
     */
    public static long getSDFreeSize(Context context) {
        // Falls back to internal storage when getExternalFilesDir returns null, and reports the
        // free space on whichever volume is chosen.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new StatFs(dir.getPath()).getAvailableBytes();
    }

    /**
     * A name for a picture or video that the app records from a Rhino camera's stream:
     * "Q360_yyyyMMdd_HHmmss_" then VLOG or 000000, then _IMU when the phone's motion data is
     * used.
     */
    public static String genRhinoFileName(boolean isVideo, boolean isVlog, boolean isImu) {
        // Locale.US keeps the digits ASCII whatever the device locale. Names have one-second
        // resolution, so two calls in the same second with the same flags give the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "Q360_" + time + "_" + (isVlog ? "VLOG" : "000000") + (isImu ? "_IMU" : "")
                + (isVideo ? ".mp4" : ".jpg");
    }

    /**
     * Creates the target's parent folders first and overwrites an existing target. Both streams
     * close through try-with-resources, and an I/O error returns false, possibly leaving a partial
     * copy.
     */
    public static boolean copy(String fromPath, String toPath) {
        File to = new File(toPath);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(fromPath); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + fromPath + " " + e);
            return false;
        }
    }

    /**
     * The file path behind a file:// or content:// uri, or null.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri without a scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        // For other schemes the DATA column is queried; a provider that does not supply it yields
        // null, and an exception is logged before null is returned.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getFilePathByUri " + e);
        }
        return null;
    }

    /**
     * The last part of a path: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf returns -1, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean createFileDirectorys(String path) {
        File dir = new File(path);
        // True if the path already exists or was created; an existing plain file with that name
        // also gives true.
        return dir.exists() || dir.mkdirs();
    }

    public static boolean createFolder(String path) {
        return createFileDirectorys(path);
    }

    /**
     * Deletes the folder and everything below it.
     */
    public static boolean deleteFolder(String path) {
        return deleteRecursively(new File(path));
    }

    /**
     * Children are deleted depth-first before their folder, because File.delete fails on a
     * non-empty directory; only the top-level result is returned. listFiles returns null for a
     * plain file, so a file path is simply deleted.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
