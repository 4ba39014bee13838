/*
 * Implements the player interface for one still picture. Only the source setters, prepareAsync,
 * reset, release and the listener setters do any work. The playback controls do nothing and report
 * zero position and duration. prepareAsync loads the picture on a new thread, then posts the
 * decoded bitmap to the main thread, where showBitmap hands it on or draws it. A generation
 * counter, raised by reset, lets a late result from an earlier source be dropped. The released
 * flag stops both a running download and a pending display.
 */
package com.sydalix.qoocam.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.media.IMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows one still image of the cloud album or of the phone: a http(s) source is downloaded into
 * the cache first (reporting the loaded part as buffering), then the picture is decoded and either
 * handed to the bitmap listener (a renderer that draws it itself) or drawn once onto the surface.
 * Prepared is reported on the main thread afterwards.
 */
public class NetImagePlayBackPlayer implements IMediaPlayer {
    /**
     * Shared by every instance and built once, when the class loads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private Surface mSurface;
    private Size mImageSize;
    /**
     * Volatile because release sets it on the caller's thread while the download loop reads it on
     * the background thread.
     */
    private volatile boolean mReleased;
    /**
     * prepareAsync records this value when it starts. If reset has raised it by the time the
     * bitmap reaches the main thread, the bitmap is recycled instead of shown.
     */
    private volatile int mGeneration;
    private IOnPreparedListener mOnPreparedListener;
    private IOnBufferingUpdateListener mOnBufferingUpdateListener;
    private IOnBitmapSourceChangedListener mOnBitmapSourceChangedListener;

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = path;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = uri.toString();
    }

    @Override
    public String getDataSource() {
        return mPath;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // A source is required, so calling prepareAsync after reset throws until a new source is
        // set.
        if (mPath == null) {
            throw new IllegalStateException("no data source");
        }
        // Copied into locals so the thread works with the source and generation current at this
        // call, even if setDataSource or reset change the fields meanwhile.
        final String source = mPath;
        final int generation = mGeneration;
        new Thread(() -> {
            try {
                // Only http and https strings are downloaded first; any other string goes to
                // decodeFile unchanged.
                String localPath = isRemote(source) ? download(source) : source;
                final Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                // decodeFile returns null for a missing or undecodable file. In that case nothing
                // is shown and the prepared listener is never called.
                if (bitmap == null) {
                    LogU.e("cannot decode " + source);
                    return;
                }
                // The display step runs on the main thread. If reset ran after this load started,
                // the two generations differ and the bitmap is recycled without being shown.
                mMainHandler.post(() -> {
                    if (generation == mGeneration) {
                        showBitmap(bitmap);
                    } else {
                        bitmap.recycle();
                    }
                });
            } catch (IOException e) {
                // Download failures are only logged. No listener hears of them, so prepared is
                // never reported.
                LogU.e("load image failed " + source + " " + e);
            }
        }, "NetImagePlayBack").start();
    }

    private static boolean isRemote(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * Saves the response body in a NetPlayback folder inside the private cache and returns the
     * file's absolute path. The file is named after the URL's last path segment, or after the
     * URL's hash code when there is none, so the same name overwrites an earlier file.
     */
    private String download(String url) throws IOException {
        File dir = new File(AppConstant.ROOT_DIR_QOOCAM_CACHE_PRIVATE, "NetPlayback");
        dir.mkdirs();
        File target = new File(dir, Uri.parse(url).getLastPathSegment() == null
                ? String.valueOf(url.hashCode()) : Uri.parse(url).getLastPathSegment());
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-success status or a missing body becomes an IOException carrying the HTTP
            // code, which prepareAsync catches.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length. In that case the check below
            // sends no buffering updates.
            long total = body.contentLength();
            long loaded = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[16 * 1024];
                int len;
                // The loop also ends once release sets mReleased. The method still returns
                // normally with the path.
                while ((len = in.read(buf)) != -1 && !mReleased) {
                    out.write(buf, 0, len);
                    loaded += len;
                    if (total > 0 && mOnBufferingUpdateListener != null) {
                        // Reports a fraction from 0 to 1 from the download thread, not the main
                        // thread. For example, 4 MiB loaded of 16 MiB gives 0.25.
                        mOnBufferingUpdateListener.onBufferingUpdate(this, loaded * 1f / total);
                    }
                }
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * Runs on the main thread. A set bitmap listener receives the bitmap, and it is not recycled
     * here. Otherwise the bitmap is drawn once, at its own pixel size in the top-left corner of a
     * valid surface, and then recycled. Prepared is reported in both cases, even when neither
     * target exists.
     */
    private void showBitmap(Bitmap bitmap) {
        if (mReleased) {
            bitmap.recycle();
            return;
        }
        // Kept for getVideoRes. It is null before the first picture is shown and again after
        // reset.
        mImageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        if (mOnBitmapSourceChangedListener != null) {
            mOnBitmapSourceChangedListener.onBitmapSourceChanged(bitmap, bitmap.getWidth(), bitmap.getHeight());
        } else if (mSurface != null && mSurface.isValid()) {
            Rect targetRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The dirty rectangle limits the lock to the bitmap's area. The null source rectangle
            // draws the whole bitmap into it without scaling.
            Canvas canvas = mSurface.lockCanvas(targetRect);
            canvas.drawBitmap(bitmap, null, targetRect, null);
            mSurface.unlockCanvasAndPost(canvas);
            bitmap.recycle();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
    }

    public void setOnBitmapSourceChangedListener(IOnBitmapSourceChangedListener listener) {
        mOnBitmapSourceChangedListener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
    }

    @Override
    public void stop() throws IllegalStateException {
    }

    @Override
    public void pause() throws IllegalStateException {
    }

    @Override
    public Size getVideoRes() {
        // Null until a picture has been shown.
        return mImageSize;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        // Removing queued posts drops a display that has not yet run. A post made after this still
        // reaches showBitmap, which sees mReleased and recycles the bitmap.
        mReleased = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        // Raising the generation makes any load still in flight discard its result.
        mGeneration++;
        mPath = null;
        mImageSize = null;
    }

    @Override
    public void setOnPreparedListener(IOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IOnCompletionListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(IOnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(IOnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnProgressChangedListener(IOnProgressChangeListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(IOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void nextFrame() {
    }
}
