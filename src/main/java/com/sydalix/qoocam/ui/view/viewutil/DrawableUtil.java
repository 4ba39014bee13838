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
    public static Drawable drawTria(float prasntY, float addHeight, int exWidth, int exHeight) {
        return drawTria(prasntY, addHeight, exWidth, exHeight, Color.WHITE);
    }
    /**
     * Draws a callout outline into a bitmap exWidth pixels wide and 20 pixels tall. A baseline
     * runs along y=0 with a gap of 15 px on each side of prasntY, and a V drops from that gap to
     * depth addHeight. exHeight appears only in the log.
     */
    public static Drawable drawTria(float prasntY, float addHeight, int exWidth, int exHeight, int color) {
        LogU.d("===drawTria===  Y:"+addHeight+"  angleX:"+prasntY + "  ViewWidth:"+exWidth+"  WiewHeight:"+exHeight);
        Paint p = new Paint();
        p.setStrokeWidth(2);
        p.setColor(color);

        Bitmap bitmap = Bitmap.createBitmap(exWidth, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        int width = 15;
        int startX = 0;
        int startY = 0;
        float endX = prasntY - width;
        int endY = 0;
        canvas.drawLine(startX, startY, endX, endY, p);
        canvas.drawLine(exWidth, 0, prasntY + width, 0, p);
        canvas.drawLine(endX, endY, prasntY, startY + addHeight, p);
        canvas.drawLine( prasntY + width, 0, prasntY, startY + addHeight, p);
        return new BitmapDrawable(bitmap);
    }
}
