/*
 * Bitmap helpers built on BitmapFactory and Bitmap. The path readers chain: compressBitmap calls
 * getImageByPath, which calls getBmpByPath. getBmpByPath first reads only the picture's bounds,
 * then decodes at the sample size from sampleSize. A null or undecodable input passes through each
 * step as null. The helpers recycle the intermediate bitmaps they create themselves, never a
 * bitmap the caller passed in.
 */
package com.sydalix.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Decoding, scaling and rotating pictures.
 */
public class BitmapTools {

    /**
     * The bitmap turned by degrees (clockwise).
     */
    public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        // Rotates about the centre, and createBitmap sizes the result to the rotated bounds. For
        // example, 90 degrees on 400x300 gives 300x400.
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the least lossy JPEG setting, but any transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The picture at path, decoded at about width x height (sampled down by a power of two, never
     * up).
     */
    public static Bitmap getBmpByPath(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This first pass allocates no pixels and only fills outWidth and outHeight. An unreadable
        // file leaves them at -1, which makes sampleSize return 1, and the second decode then
        // returns null.
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = sampleSize(opt.outWidth, opt.outHeight, width, height);
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opt);
    }

    /**
     * The picture at path scaled to exactly width x height.
     */
    public static Bitmap getImageByPath(String path, int width, int height) {
        Bitmap bmp = getBmpByPath(path, width, height);
        // A bitmap that already has the exact requested size is returned unscaled.
        if (bmp == null || (bmp.getWidth() == width && bmp.getHeight() == height)) {
            return bmp;
        }
        // Stretches to the requested size without keeping the aspect ratio, with filtering on.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
        // createScaledBitmap can return its input, and that bitmap must not be recycled here.
        if (scaled != bmp) {
            bmp.recycle();
        }
        return scaled;
    }

    /**
     * The picture at path, width x height, re-encoded as JPEG at quality (0-100), as a thumbnail.
     */
    public static Bitmap compressBitmap(String path, int quality, int width, int height) {
        // Sizes below 1 are raised to 1 so that createScaledBitmap never receives zero.
        Bitmap bmp = getImageByPath(path, Math.max(1, width), Math.max(1, height));
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bmp.recycle();
        byte[] data = out.toByteArray();
        // Decoding the JPEG bytes again gives a bitmap of the same size that carries the
        // compression loss.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    static int sampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
        int sample = 1;
        // A zero or negative request means no reduction.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Doubling continues while the halved source still covers the request on both sides. For
        // 4000x3000 and a request of 1000x700, the sample goes to 2 and then 4 (1000x750), and
        // stops before 8.
        while (srcWidth / (sample * 2) >= reqWidth && srcHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
