/*
 * Decodes each frame as a compressed image with BitmapFactory. It then either draws the image
 * scaled onto the Surface or, with no Surface, writes it as a JPEG file under the DCIM root.
 * decodeByteArray first reads only the image bounds, then decodes with a power-of-two sample size
 * from calculateInSampleSize that keeps the bitmap near or under 10 MB. The format setters and
 * release do nothing. zoomBitmap is a separate helper that enlarges small bitmaps.
 */
package com.sydalix.xeme.sbc.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;

import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.sydalix.common.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JpegDecoder extends AbsDecoder {
    private static final String TAG = "JpegDecoder";

    /**
     * Ceiling for a decoded bitmap, estimated as width*height*4 bytes.
     */
    private static final long LIMITED_IMAGE_SIZE = 10 * 1024 * 1024;  // 10MB

    private Surface mSurface;
    public JpegDecoder(Surface surface) {
        super(surface);
        this.mSurface = surface;
    }

    @Override
    public void setFormat(ICatchVideoFormat format) {

    }

    @Override
    public void setFormat(int type, int width, int height) {

    }

    @Override
    public void decodeFrame(byte[] data, int length, long pts) {
        Bitmap bitmap = decodeByteArray(data, length);
        if (bitmap == null) {
            Log.e(TAG, "decodeFrame failed to decode frame");
            return;
        }
        if(mSurface != null) {
            Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A null dirty rect locks the whole surface, so the target spans the full canvas and
            // the image is stretched to it without keeping its aspect ratio.
            Canvas canvas = mSurface.lockCanvas(null);
            Rect targetRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            Log.d(TAG, "sourceRect " + sourceRect + " targetRect " + targetRect);
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
            mSurface.unlockCanvasAndPost(canvas);
        }else {
            // Every frame overwrites this same file, because the stream opens without append.
            File file = new File(AppConstant.ROOT_DIR_DCIM + "/QooCam/test.jpg");
            FileOutputStream fileOutputStream = null;
            try {
                if(!file.exists()){
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "Image loaded " + bitmap.getWidth() + ", " + bitmap.getHeight());
        // Recycled after drawing or saving, so each frame allocates a fresh bitmap.
        bitmap.recycle();
    }

    @Override
    public void release() {

    }

    static Bitmap decodeByteArray(byte[] imageBytes, int length) {
        Log.d(TAG, "start decodeByteArray");
        // Only decode size to avoid OutOfMemory errors.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(imageBytes, 0, length, options);

        // Calculate inSampleSize
        final int inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight);

        // Decode bitmap with inSampleSize set.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes , 0, imageBytes.length, options);
        Log.d(TAG, "end decodeByteArray");
        return bitmap;
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int inSampleSize = 1;

        // Doubles until both divided dimensions fit the requested size.
        while ((imageHeight / inSampleSize) > reqHeight || (imageWidth / inSampleSize) > reqWidth){
            inSampleSize *= 2;
        }
        Log.d(TAG, "height * width /(inSampleSize * inSampleSize) *4 ="+(imageHeight * imageWidth) / (inSampleSize * inSampleSize) * 4);

       // Then doubles until the 4-bytes-per-pixel estimate is within 10 MB. For example, 4000x3000
       // gives 48,000,000 at 1 and 12,000,000 at 2, still above 10,485,760, then 3,000,000 at 4,
       // so 4 is returned.
       while(((imageHeight * imageWidth) / (inSampleSize * inSampleSize) * 4) > LIMITED_IMAGE_SIZE){
           inSampleSize *= 2;
       }

        Log.d(TAG, "calculateInSampleSize return inSampleSize="+inSampleSize);

        return inSampleSize;
    }

    //按比例缩放图片

    static Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {

        if (bitmap == null)

            return bitmap;

        else {

            // Scale 1 keeps the size when the bitmap already reaches the target in either
            // dimension.
            float sx = 1.0F;

            // Only a bitmap smaller than the target in both dimensions is scaled
            if ((bitmap.getWidth() < width) && (bitmap.getHeight() < height)) {

                // Picks the axis that reaches the target first, which keeps the aspect ratio. For
                // example, 100x50 into 400x400: 50*400 > 100*400 is false, so sx = 400/100 = 4,
                // giving 400x200.
                if (bitmap.getHeight() * width > bitmap.getWidth()* height) {

                    sx = height / bitmap.getHeight();

                } else

                    sx = width / bitmap.getWidth();

            }



            Matrix matrix = new Matrix();

            matrix.postScale(sx, sx);//让图片按照sx倍进行缩放



            Bitmap resizeBmp = null;

            try {

                // createBitmap can return the source itself when nothing changes, which the
                // identity check below accounts for.
                resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,

                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            } catch (OutOfMemoryError err) {

                Log.e(TAG, "zoomBitmap OutOfMemoryError");

                if (resizeBmp != null) {
                    resizeBmp.recycle();
                }

            }
            // The input is recycled unless it is itself returned; when scaling fails null is returned.
            if (resizeBmp != bitmap) {
                bitmap.recycle();
            }
            System.gc();//强制回收

            return resizeBmp;

        }

    }
}
