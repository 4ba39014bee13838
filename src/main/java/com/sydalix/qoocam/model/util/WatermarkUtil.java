/*
 * Builds white watermark strips: an icon, a grey divider and a logo, then either PIN boxes, the
 * current time, a validity period and an optional lock icon with password characters (capture
 * path), or EXIF exposure text and a shooting date (export path). Each strip is drawn once into a
 * half-size cell, and that cell is copied into the left and right halves of the result. Geometry
 * comes from preset objects (WatermarkInfo or PhotoExportWatermarkInfo) that the drawing methods
 * change as they measure text, so each instance suits a single render. addWatermarkForBitmap picks
 * the photo or video preset, builds the strip and stacks it under the source image.
 */
package com.sydalix.qoocam.model.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WatermarkUtil {

    /**
     * Pixel layout of one half-width cell. Only the left margin depends on the source width; every
     * later element sits at a fixed pixel offset from it. The pin, date and validity rects start
     * with zero width (and the date ones with zero height), and drawing grows them; the lock and
     * password rects stay empty unless a password is drawn.
     */
    public static class WatermarkInfo {
        public int srcWidth;
        public int srcHeight;
        public int outHeight;
        public RectF egoRect;
        public RectF lineRect;
        public RectF logoRect;
        public float pinTextSize;
        public float pinBgRadius;
        public float pinBgWidth;
        public float pinBgHeight;
        public float pinBgOffset;
        public RectF pinBgRect;
        public float dateTextSize;
        public RectF dateRect;
        public float termValidityTextSize;
        public RectF termValidityRect;
        public float lockOffset;
        public float lockTop;
        public float lockWidth;
        public float lockHeight;
        public RectF lockRect;
        public float passwordBgRadius;
        public float passwordBgTop;
        public float passwordBgOffset;
        public float passwordBgWidth;
        public float passwordBgHeight;
        public RectF passwordBgRect;
        public float passwordOffset;
        public float passwordWidth;
        public float passwordHeight;
        public RectF passwordRect;

        /**
         * The cell width is later taken as srcWidth / 2; out is the strip height in pixels.
         */
        public WatermarkInfo(Bitmap src, int out) {
            srcWidth = src.getWidth();
            srcHeight = src.getHeight();
            outHeight = out;
        }
    }

    /**
     * Colours are parsed with Color.parseColor, so they must be "#RRGGBB" or "#AARRGGBB" strings.
     * infoRect and dateRect are zero-size anchors whose right and bottom are increased by the
     * measured text size at draw time.
     */
    public static class PhotoExportWatermarkInfo {
        public RectF logoRect;
        public RectF egoRect;

        public String lineColor;
        public RectF lineRect;

        public String infoColor;
        public float infoSize;
        public String fileInfo;
        public RectF infoRect;

        public String dateColor;
        public float dateSize;
        public String dateStr;
        public RectF dateRect;
    }

    /**
     * The result keeps the source width and adds the strip height: 640 for photos, 307 for video.
     * For example, a 4000x3000 photo becomes 4000x3640. An empty duration still produces the
     * period text, with an empty label inside it.
     */
    public static Bitmap addWatermarkForBitmap(Bitmap bitmap, String pin,
                                               String password, String duration, boolean isVideo) {
        Bitmap watermark = getEgoWatermark(
                isVideo ? getVideoWatermarkInfo(bitmap) : getPhotoWatermarkInfo(bitmap), pin,
                password, getDurationText(duration));
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + watermark.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The source is copied unscaled into the top region; src and dst have identical sizes.
        canvas.drawBitmap(bitmap, src, dst, paint);

        src.set(0, 0, watermark.getWidth(), watermark.getHeight());
        // The strip goes directly below the source pixels, at y = bitmap height.
        dst.set(0, bitmap.getHeight(), watermark.getWidth(),
                bitmap.getHeight() + watermark.getHeight());
        canvas.drawBitmap(watermark, src, dst, paint);
        // The input bitmap is recycled here, so the caller cannot draw or read it after this
        // returns.
        bitmap.recycle();
        watermark.recycle();
        return out;
    }

    /**
     * Photo preset. With srcWidth 4000 the half-width is 2000, so left ≈ 157.9, the ego icon ends
     * at 499.9, the divider spans 578.9 to 592.1, and the logo spans 657.9 to 1499.9.
     */
    private static WatermarkInfo getPhotoWatermarkInfo(Bitmap bitmap) {
        WatermarkInfo info = new WatermarkInfo(bitmap, 640);

        float viewWidth = info.srcWidth / 2.0f;
        float left = viewWidth * 0.078947500f;

        info.egoRect = new RectF(left, 188.63f, left + 342.0f, 188.63f + 263.00f);

        left = info.egoRect.right + 79.05f;
        info.lineRect = new RectF(left, 136.00f, left + 13.16f, 136.00f + 368.42f);

        left = info.lineRect.right + 65.79f;
        info.logoRect = new RectF(left, 136.00f, left + 842.0f, 136.00f + 158f);

        info.pinTextSize = 105.26f;
        info.pinBgRadius = 26.32f;
        info.pinBgWidth = 157.89f;
        info.pinBgHeight = 184.21f;
        info.pinBgOffset = 78.95f;

        left = info.lineRect.right + 65.79f;
        float top = 320.21f;
        // Zero width at the divider offset, so the first PIN box starts exactly here because its
        // offset is 0.
        info.pinBgRect = new RectF(left, top, left, top + info.pinBgHeight);

        info.dateTextSize = 105.26f;
        left = info.logoRect.right + 105.37f;
        // The date anchor sits 105.37 px right of the logo end (≈1605.3 in the 4000-wide example);
        // its size is set from the measured text.
        info.dateRect = new RectF(left, 162.32f, left, 162.32f);

        info.termValidityTextSize = 105.26f;
        left = info.logoRect.right + 105.37f;
        info.termValidityRect = new RectF(left, 346.53f, left, 346.53f);

        // The lock's left is not fixed here; it is computed from where the validity text ends.
        info.lockOffset = 105.26f;
        info.lockTop = 346.53f;
        info.lockWidth = 70.18f;
        info.lockHeight = 105.26f;
        info.lockRect = new RectF();

        info.passwordBgRadius = 26.32f;
        info.passwordBgTop = 320.21f;
        info.passwordBgOffset = 35.09f;
        info.passwordBgWidth = 473.68f;
        info.passwordBgHeight = 184.21f;
        info.passwordBgRect = new RectF();

        info.passwordOffset = 26.32f;
        info.passwordWidth = 105.26f;
        info.passwordHeight = 131.58f;
        info.passwordRect = new RectF();

        return info;
    }

    /**
     * Video preset: the same arrangement as the photo preset with every absolute size about 0.48
     * times smaller (for example 342 → 164.16 and 105.26 → 50.53), in a 307 px strip.
     */
    private static WatermarkInfo getVideoWatermarkInfo(Bitmap bitmap) {
        WatermarkInfo info = new WatermarkInfo(bitmap, 307);

        float viewWidth = info.srcWidth / 2.0f;
        float left = viewWidth * 0.078947920f;

        info.egoRect = new RectF(left, 90.54f, left + 164.16f, 90.54f + 126.24f);

        left = info.egoRect.right + 37.94f;
        info.lineRect = new RectF(left, 65.28f, left + 6.32f, 65.28f + 176.84f);

        left = info.lineRect.right + 31.58f;
        info.logoRect = new RectF(left, 65.28f, left + 404.16f, 65.28f + 75.84f);

        info.pinTextSize = 50.53f;
        info.pinBgRadius = 12.63f;
        info.pinBgWidth = 75.79f;
        info.pinBgHeight = 88.42f;
        info.pinBgOffset = 37.9f;

        left = info.lineRect.right + 31.58f;
        float top = 153.70f;
        info.pinBgRect = new RectF(left, top, left, top + info.pinBgHeight);

        info.dateTextSize = 50.53f;
        left = info.logoRect.right + 50.58f;
        info.dateRect = new RectF(left, 77.91f, left, 77.91f);

        info.termValidityTextSize = 50.53f;
        left = info.logoRect.right + 50.58f;
        info.termValidityRect = new RectF(left, 166.33f, left, 166.33f);

        info.lockOffset = 50.53f;
        info.lockTop = 166.33f;
        info.lockWidth = 33.68f;
        info.lockHeight = 50.53f;
        info.lockRect = new RectF();

        info.passwordBgRadius = 12.63f;
        info.passwordBgTop = 153.70f;
        info.passwordBgOffset = 16.84f;
        info.passwordBgWidth = 227.37f;
        info.passwordBgHeight = 88.42f;
        info.passwordBgRect = new RectF();

        info.passwordOffset = 12.63f;
        info.passwordWidth = 50.53f;
        info.passwordHeight = 63.16f;
        info.passwordRect = new RectF();

        return info;
    }

    /**
     * Maps a duration in seconds to a localized label only for exactly 3600, 86400, 604800 or
     * 2592000; for example "86400" gives the one-day string and "7200" gives "".
     */
    public static String getDurationText(String str) {
        Resources res = Util.getContext().getResources();
        String timeRemained = "";
        int seconds = 0;
        try {
            // Unparsable or null input is caught, its stack trace printed, and seconds stays 0, so
            // the method returns the empty string.
            seconds = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (seconds == 60 * 60) {
            //hour
            timeRemained = res.getString(R.string.share_one_hour);
        } else if (seconds == 24 * 60 * 60) {
            //day
            timeRemained = res.getString(R.string.share_one_day);
        } else if (seconds == 7 * 24 * 60 * 60) {
            //week
            timeRemained = res.getString(R.string.share_seven_day);
        } else if (seconds == 30 * 24 * 60 * 60) {
            //month
            timeRemained = res.getString(R.string.share_one_month);
        }
        return timeRemained;
    }

    /**
     * Draws the strip into a white cell of srcWidth / 2 by outHeight, then duplicates it across
     * the full width. Element order matters: the lock and password are placed after the validity
     * text's measured end. The pin, date, validity, lock and password rects of info are
     * overwritten, so a second call with the same instance starts the PIN boxes where the previous
     * call's last box ended.
     */
    public static Bitmap getEgoWatermark(WatermarkInfo info, String pin,
                                         String password, String duration) {
        Paint paint = new Paint();
        Resources res = Util.getContext().getResources();

        // The parentheses make showPeriod non-empty whatever duration holds, so the validity block
        // below always runs.
        String showPeriod =
                "(" + String.format(res.getString(R.string.share_show_period), duration) + ")";

        // Integer division: an odd srcWidth makes the cell one pixel narrower than half, and the
        // final draw stretches it to exactly half the output.
        Bitmap itemBitmap = Bitmap.createBitmap(info.srcWidth / 2, info.outHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(itemBitmap);
        canvas.drawColor(0xffffffff);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        Paint bgPaint = new Paint();
        bgPaint.setColor(0xffffffff);
        bgPaint.setAntiAlias(true);
        // White fill with a soft, unoffset, translucent black shadow whose blur equals the box
        // corner radius; used for the PIN and password backgrounds.
        bgPaint.setShadowLayer(info.pinBgRadius, 0f, 0f, Color.parseColor("#3A000000"));
        // draw ego
        Bitmap bitmap = BitmapFactory.decodeResource(res,
                R.drawable.ego_watermark_icon_ego);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The decoded drawable is stretched to egoRect whatever its own aspect ratio.
        canvas.drawBitmap(bitmap, src, info.egoRect, paint);

        // draw line
        paint.setColor(Color.parseColor("#DEDFE1"));
        // The line colour is also the current paint colour for the logo draw that follows, which
        // does not depend on it.
        canvas.drawRect(info.lineRect, paint);

        //draw logo
        bitmap = BitmapFactory.decodeResource(res,
                R.drawable.ego_watermark_icon_logo);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, info.logoRect, paint);

        String tmp;
        if (!TextUtils.isEmpty(pin)) {
            // draw pin
            paint.setColor(Color.BLACK);
            paint.setTextSize(info.pinTextSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);
            int length = pin.length();
            float offset = 0;
            float width = info.pinBgWidth;
            RectF dst = info.pinBgRect;
            // Each PIN character gets its own rounded box, offset pinBgOffset from the previous
            // box. For the photo preset the first box spans left to left+157.89, and the second
            // starts at left+236.84.
            for (int i = 0; i < length; i++) {
                tmp = pin.substring(i, i + 1);
                if (i > 0) {
                    offset = info.pinBgOffset;
                } else {
                    offset = 0;
                }
                // dst is info.pinBgRect itself, so each set reads the previous box's right edge;
                // this chains the boxes.
                dst.set(dst.right + offset, dst.top, dst.right + offset + width, dst.bottom);
                canvas.drawRoundRect(dst, info.pinBgRadius, info.pinBgRadius, bgPaint);
                drawCenterText(canvas, paint, dst, tmp);
            }
        }

        //draw date
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "HH:mm (z) yyyy.MM.dd", Locale.getDefault(Locale.Category.FORMAT));
        String currentDate = dateFormat.format(new Date());
        if (!TextUtils.isEmpty(currentDate)) {
            paint.setColor(Color.parseColor("#A1A1A1"));
            paint.setTextSize(info.dateTextSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);

            Rect tmpRect = new Rect();
            paint.getTextBounds(currentDate, 0, currentDate.length(), tmpRect);
            tmp = currentDate;
            int tmpWidth = tmpRect.width();
            int tmpHeight = tmpRect.height();
            RectF dst = info.dateRect;
            // Sizing the rect to the text bounds puts its centre half a text-width right of the
            // anchor, so the centred text starts at the anchor, in effect left-aligned.
            dst.right = dst.left + tmpWidth;
            dst.bottom = dst.top + tmpHeight;

            drawCenterText(canvas, paint, info.dateRect, tmp);
        }

        // draw term of validity
        if (!TextUtils.isEmpty(showPeriod)) {
            paint.setColor(Color.parseColor("#A1A1A1"));
            paint.setTextSize(info.termValidityTextSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);

            Rect tmpRect = new Rect();
            paint.getTextBounds(showPeriod, 0, showPeriod.length(), tmpRect);
            tmp = showPeriod;
            int tmpWidth = tmpRect.width();
            int tmpHeight = tmpRect.height();
            RectF dst = info.termValidityRect;
            // The width set here is later read for the lock position, so this measurement must
            // come before the password block.
            dst.right = dst.left + tmpWidth;
            dst.bottom = dst.top + tmpHeight;
            drawCenterText(canvas, paint, info.termValidityRect, tmp);
        }

        // draw password
        if (!TextUtils.isEmpty(password)) {
            bitmap = BitmapFactory.decodeResource(res,
                    R.drawable.ego_watermark_icon_lock);
            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The lock sits lockOffset past the end of the validity text, so a longer localized
            // label pushes the lock and password box right.
            float left = info.termValidityRect.right + info.lockOffset;
            float top = info.lockTop;
            info.lockRect.set(left, top, left + info.lockWidth, top + info.lockHeight);
            canvas.drawBitmap(bitmap, src, info.lockRect, paint);

            // passwordBgRadius equals pinBgRadius in both presets, so the shadow here matches the
            // PIN boxes.
            bgPaint.setShadowLayer(info.passwordBgRadius, 0f, 0f, Color.parseColor("#3A000000"));
            left = info.lockRect.right + info.passwordBgOffset;
            top = info.passwordBgTop;
            info.passwordBgRect.set(left, top, left + info.passwordBgWidth,
                    top + info.passwordBgHeight);
            canvas.drawRoundRect(info.passwordBgRect, info.passwordBgRadius, info.passwordBgRadius,
                    bgPaint);

            left = info.passwordBgRect.left + info.passwordOffset;
            top = info.passwordBgRect.top + info.passwordOffset;
            // Starts as a zero-width cell inset by passwordOffset on both axes. For the photo
            // preset, four characters of 105.26 px end at 26.32 + 421.04 = 447.36 inside the
            // 473.68 px background.
            info.passwordRect.set(left, top, left, top + info.passwordHeight);
            RectF dst = info.passwordRect;
            // Text size, fake bold and CENTER alignment are inherited from the validity block,
            // which always runs; only the colour changes.
            paint.setColor(Color.BLACK);
            float width = info.passwordWidth;
            int length = password.length();

            for (int i = 0; i < length; i++) {
                tmp = password.substring(i, i + 1);
                // As with the PIN loop, each cell starts at the previous cell's right edge, here
                // with no gap between cells.
                dst.set(dst.right, dst.top, dst.right + width, dst.bottom);
                drawCenterText(canvas, paint, dst, tmp);
            }
        }

        // Full-width strip: the cell is drawn into the left half and the same cell into the right
        // half, so both halves are identical.
        Bitmap out = Bitmap.createBitmap(info.srcWidth, info.outHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(out);
        src.set(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight());
        RectF dst = new RectF(0, 0, out.getWidth() / 2f, out.getHeight());
        canvas.drawBitmap(itemBitmap, src, dst, paint);
        // right Bitmap
        dst.set(out.getWidth() / 2f, 0, out.getWidth(), out.getHeight());
        canvas.drawBitmap(itemBitmap, src, dst, paint);
        if (!itemBitmap.isRecycled()) {
            itemBitmap.recycle();
        }

        return out;
    }

    /**
     * width and height are the size of one cell; the result is width*2 by height. The logo is
     * drawn before the ego icon here, the reverse of the capture strip. infoRect and dateRect are
     * grown with +=, so they must arrive as zero-size anchors, as the two preset builders create
     * them.
     */
    public static Bitmap getPhotoExportWatermark(int width, int height, PhotoExportWatermarkInfo info) {
        Resources res = Util.getContext().getResources();
        Bitmap itemBitmap;
        Canvas canvas;
        Paint paint;
        Bitmap bitmap;
        String tmp;
        Rect src;
        itemBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(itemBitmap);
        canvas.drawColor(0xffffffff);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // draw logo
        bitmap = BitmapFactory.decodeResource(res,
                R.drawable.ego_watermark_icon_logo);
        src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, info.logoRect, paint);

        // draw ego
        bitmap = BitmapFactory.decodeResource(res,
                R.drawable.ego_watermark_icon_ego);
        src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, info.egoRect, paint);

        // draw line
        paint.setColor(Color.parseColor(info.lineColor));
        canvas.drawRect(info.lineRect, paint);

        // draw camera info
        if (!TextUtils.isEmpty(info.fileInfo)) {
            paint.setColor(Color.parseColor(info.infoColor));
            paint.setTextSize(info.infoSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);

            Rect tmpRect = new Rect();
            paint.getTextBounds(info.fileInfo, 0, info.fileInfo.length(), tmpRect);
            tmp = info.fileInfo;
            int tmpWidth = tmpRect.width();
            int tmpHeight = tmpRect.height();
            // Adding the text size to a zero-size anchor gives a rect whose centre is the anchor
            // plus half the text size, so the text starts at the anchor.
            info.infoRect.right += tmpWidth;
            info.infoRect.bottom += tmpHeight;

            drawCenterText(canvas, paint, info.infoRect, tmp);
        }

        // draw date
        if (!TextUtils.isEmpty(info.dateStr)) {
            paint.setColor(Color.parseColor(info.dateColor));
            paint.setTextSize(info.dateSize);
            paint.setFakeBoldText(true);
            paint.setTextAlign(Paint.Align.CENTER);

            Rect tmpRect = new Rect();
            paint.getTextBounds(info.dateStr, 0, info.dateStr.length(), tmpRect);
            tmp = info.dateStr;
            int tmpWidth = tmpRect.width();
            int tmpHeight = tmpRect.height();
            // Same anchor growth as for the info text; the date line sits below it at its own top.
            info.dateRect.right += tmpWidth;
            info.dateRect.bottom += tmpHeight;

            drawCenterText(canvas, paint, info.dateRect, tmp);
        }

        // Both halves hold the same cell, drawn from the same src rect.
        Bitmap out = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(out);
        src.set(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight());
        RectF dst = new RectF(0, 0, out.getWidth() / 2f, out.getHeight());
        canvas.drawBitmap(itemBitmap, src, dst, paint);
        // right Bitmap
        dst.set(out.getWidth() / 2f, 0, out.getWidth(), out.getHeight());
        canvas.drawBitmap(itemBitmap, src, dst, paint);
        if (!itemBitmap.isRecycled()) {
            itemBitmap.recycle();
        }
        return out;
    }


    /**
     * Draws text centred in rect. The x coordinate is rect's centre, which only centres text
     * horizontally because callers set CENTER alignment.
     */
    private static void drawCenterText(Canvas canvas, Paint paint, RectF rect, String tmp) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float topDist = fontMetrics.top;
        float bottomDist = fontMetrics.bottom;
        // fontMetrics.top is negative and bottom positive, so the baseline moves down by half
        // their sum's magnitude to centre the font's full extent. For example, top -100, bottom 25
        // and centreY 200 give 200 + 50 - 12.5 = 237.5, truncated to 237.
        int baseLineY = (int) (rect.centerY() - topDist / 2 - bottomDist / 2);

        canvas.drawText(tmp, rect.centerX(), baseLineY, paint);
    }

    /**
     * Layout scales its two horizontal anchors with cellWidth and uses fixed pixel sizes. With
     * cellWidth 4000 the logo starts at 316, the ego icon spans 2283 to 2625.11, the divider spans
     * 2703 to 2716, and both text anchors start at 2794.
     */
    public static PhotoExportWatermarkInfo getDefaultPhotoExportWatermarkInfo(String path, int cellWidth) {
        PhotoExportWatermarkInfo info = new PhotoExportWatermarkInfo();
        float left = cellWidth * 0.079f;
        info.logoRect = new RectF(left, 161, left + 842.11f, 161f + 157.89f);
        left = cellWidth * 0.57075f;
        info.egoRect = new RectF(left, 205, left + 342.11f, 205 + 263.16f);
        info.lineColor = "#DEDFE1";
        left = info.egoRect.right + 77.89f;
        info.lineRect = new RectF(left, 168, left + 13f, 168 + 304f);
        info.infoColor = "#110F0F";
        info.infoSize = 105.26f;
        info.fileInfo = getPhotoInfo(path);
        left = info.lineRect.right + 78f;
        // Info and date anchors share the same left edge, so the two text lines are left-aligned
        // to each other.
        info.infoRect = new RectF(left, 185, left, 185);
        info.dateColor = "#A1A1A1";
        info.dateSize = 105.26f;
        info.dateStr = getFileDate(path);
        info.dateRect = new RectF(left, 349.53f, left, 349.53f);
        return info;
    }

    /**
     * Fixed absolute coordinates with no width input: the ego icon spans ≈1520.48 to 1748.32, the
     * divider ends at ≈1808.86, and the text anchors start at ≈1860.81.
     */
    public static PhotoExportWatermarkInfo getParallelEyePhotoExportWatermarkInfo(String path) {
        PhotoExportWatermarkInfo info = new PhotoExportWatermarkInfo();
        float left = 210.46f;
        info.logoRect = new RectF(left, 107.23f, 771.30005f, 266.16f);
        left = info.logoRect.right + 749.18f;
        info.egoRect = new RectF(left, 136.53f, left + 227.84f, 311.78998f);
        info.lineColor = "#DEDFE1";
        left = info.egoRect.right + 51.88f;
        info.lineRect = new RectF(left, 111.89f, left + 8.66f, 314.35f);
        info.infoColor = "#110F0F";
        info.infoSize = 50.53f;
        info.fileInfo = getPhotoInfo(path);
        left = info.lineRect.right + 51.95f;
        info.infoRect = new RectF(left, 123.21f, left, 123.21f);
        info.dateColor = "#A1A1A1";
        info.dateSize = 50.53f;
        info.dateStr = getFileDate(path);
        info.dateRect = new RectF(left, 232.78f, left, 232.78f);
        return info;
    }

    /**
     * Takes the shooting time that FileUtils derives from the file name, not from file metadata,
     * and reformats it as "yyyy.MM.dd HH:mm".
     */
    private static String getFileDate(String path) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault(Locale.Category.FORMAT));
        File file = new File(path);
        String name = file.getName();
        String shootTime = String.valueOf(FileUtils.getShootTimeByFileName(name));
        return dateFormat.format(FileUtils.parseDate(shootTime, "yyyyMMddHHmmSS"));
    }

    /**
     * Builds "f/<F-number> 1/<n> ISO<value>" from EXIF; for example, an exposure of 0.008 s gives
     * "1/125". A missing F-number appends the text "null".
     */
    private static String getPhotoInfo(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            StringBuilder s = new StringBuilder();
            s.append("f/");
            s.append(exif.getAttribute(ExifInterface.TAG_F_NUMBER));
            double exposureTime = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            // A missing exposure time defaults to 0, and 1.0 / 0 is Infinity, which the int cast
            // turns into 2147483647.
            s.append(" 1/").append((int) (1.0 / exposureTime));
            String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED);
            // Falls back to the photographic sensitivity tag when the ISO speed tag is absent.
            s.append(" ISO").append(iso != null ? iso
                    : exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY));
            return s.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the method returns null, which getPhotoExportWatermark treats as
            // "no camera info".
            return null;
        }
    }

}
