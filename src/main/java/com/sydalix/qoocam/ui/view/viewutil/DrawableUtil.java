package com.sydalix.qoocam.ui.view.viewutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sydalix.common.util.LogU;

public class DrawableUtil {

    /**
     * Draws with white by default.
     */
    public static Drawable drawTria(float angleX, float addHeight, int exWidth, int exHeight) {
        return drawTria(angleX, addHeight, exWidth, exHeight, Color.WHITE);
    }
    /**
     * Draws a callout outline into a bitmap exWidth pixels wide and 20 pixels tall. A baseline
     * runs along y=0 with a gap of 15 px on each side of angleX, and a V drops from that gap to
     * depth addHeight. exHeight appears only in the log.
     */
    public static Drawable drawTria(float angleX, float addHeight, int exWidth, int exHeight, int color) {
        LogU.d("===drawTria===  Y:"+addHeight+"  angleX:"+angleX + "  ViewWidth:"+exWidth+"  WiewHeight:"+exHeight);
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(color);

        Bitmap bitmap = Bitmap.createBitmap(exWidth, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        int width = 15;
        int startX = 0;
        int startY = 0;
        float endX = angleX - width;
        int endY = 0;
        canvas.drawLine(startX, startY, endX, endY, p);
        canvas.drawLine(exWidth, 0, angleX + width, 0, p);
        canvas.drawLine(endX, endY, angleX, startY + addHeight, p);
        canvas.drawLine( angleX + width, 0, angleX, startY + addHeight, p);
        return new BitmapDrawable(bitmap);
    }
}
