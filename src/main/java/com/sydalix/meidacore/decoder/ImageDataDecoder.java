/*
 * setSurface starts a worker thread that decodes the image, draws it into the surface and reports
 * the outcome through the listener on that thread. decode reads the image twice: a bounds-only
 * pass to learn its size, then a sampled pass whose power-of-two factor brings it within the
 * maximum texture size. decodeStream reads content and file URIs through the ContentResolver and
 * treats anything else as a file path.
 */
package com.sydalix.meidacore.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.InputStream;

/**
 * Decodes a still image and draws it once into a surface (a renderer's texture surface), scaled
 * down to fit the largest texture the renderer takes. The listener gets STATE_READY when the
 * picture is in the surface, STATE_ERROR when it could not be decoded.
 */
public class ImageDataDecoder {
    private static final String TAG = "ImageDataDecoder";
    public static final int STATE_READY = 0;
    public static final int STATE_ERROR = -1;

    private final Context mContext;
    private final String mUri;
    /**
     * Default largest size; setMaxTextureSize is called before setSurface for a different limit.
     */
    private int mMaxWidth = 4096;
    private int mMaxHeight = 2048;
    private DecodeStateListener mListener;

    public interface DecodeStateListener {
        void onDecodeStateChanged(int newState);
    }

    public ImageDataDecoder(Context context, String uri) {
        mContext = context;
        mUri = uri;
    }

    public void setMaxTextureSize(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public void setDecodeStateListener(DecodeStateListener listener) {
        mListener = listener;
    }

    /**
     * Decodes and draws on a worker thread.
     */
    public void setSurface(final Surface surface) {
        // Each call starts its own thread.
        new Thread(() -> notifyState(drawTo(surface) ? STATE_READY : STATE_ERROR), TAG).start();
    }

    private boolean drawTo(Surface surface) {
        // An invalid surface reports STATE_ERROR without decoding.
        if (surface == null || !surface.isValid()) {
            return false;
        }
        Bitmap bitmap = decode();
        if (bitmap == null) {
            return false;
        }
        try {
            Canvas canvas = surface.lockCanvas(null);
            // Drawn at the bitmap's own size from the top-left corner, not stretched to the
            // surface.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            surface.unlockCanvasAndPost(canvas);
            return true;
        } catch (IllegalArgumentException | Surface.OutOfResourcesException e) {
            Log.e(TAG, "draw failed " + e);
            return false;
        } finally {
            // Recycled whether or not the drawing succeeded.
            bitmap.recycle();
        }
    }

    private Bitmap decode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass returns no bitmap but fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        decodeStream(options);
        options.inSampleSize = 1;
        // Doubles the factor until both sides fit: an 8000 x 4000 image with a 4096 x 2048 limit
        // gets 2, giving 4000 x 2000.
        while (options.outWidth / options.inSampleSize > mMaxWidth
                || options.outHeight / options.inSampleSize > mMaxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return decodeStream(options);
    }

    private Bitmap decodeStream(BitmapFactory.Options options) {
        if (mUri == null) {
            return null;
        }
        // content: and file: URIs go through the ContentResolver; any failure to open or decode is
        // logged and gives null.
        if (mUri.startsWith("content:") || mUri.startsWith("file:")) {
            try (InputStream in = mContext.getContentResolver().openInputStream(Uri.parse(mUri))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                Log.e(TAG, "can not open " + mUri + " " + e);
                return null;
            }
        }
        return BitmapFactory.decodeFile(mUri, options);
    }

    private void notifyState(int state) {
        if (mListener != null) {
            mListener.onDecodeStateChanged(state);
        }
    }

    /**
     * The image file as an ARGB_8888 bitmap, or null.
     */
    public static Bitmap loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
