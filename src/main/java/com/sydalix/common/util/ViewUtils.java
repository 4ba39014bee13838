package com.sydalix.common.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * View and thumbnail helpers.
 */
public class ViewUtils {

    /**
     * Sets the view's margins (left, top, right, bottom) in pixels.
     */
    public static void setLayoutParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    /**
     * The largest centred part of the bitmap whose width / height is ratio.
     */
    public static Bitmap cropCenterMaxBitmap(Bitmap bitmap, double ratio) {
        if (bitmap == null || ratio <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) Math.round(w / ratio);
        if (cropH > h) {
            cropH = h;
            cropW = (int) Math.round(h * ratio);
        }
        if (cropW == w && cropH == h) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
