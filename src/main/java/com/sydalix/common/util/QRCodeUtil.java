/*
 * Turns a text string into a QR code bitmap using ZXing: the short overload fills in UTF-8, error
 * correction level H, a margin of 2 and black on white. The full overload builds encode hints,
 * gets a BitMatrix from QRCodeWriter and paints each matrix cell as one ARGB_8888 pixel. Empty
 * content, a non-positive size or an encoding failure all yield null.
 */
package com.sydalix.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    @Nullable
    public static Bitmap createQRCodeBitmap(String string, int widthPix, int heightPix) {
        // Each hint string is passed through as given; ZXing reads "H" as its highest error
        // correction level and reads "2" as the quiet-zone width in modules.
        return createQRCodeBitmap(string, widthPix, heightPix, "UTF-8", "H", "2",
                Color.BLACK, Color.WHITE);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
            @Nullable String characterSet, @Nullable String errorCorrectionLevel,
            @Nullable String margin,
            @ColorInt int colorBlack, @ColorInt int colorWhite) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>0
        if (width <= 0 || height <= 0) {
            // A zero width or height cannot form a bitmap, so it stops here as well.
            return null;
        }
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
                    height, hints);

            /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[width * height];
            // Row-major fill: with width 200, cell (x=3, y=2) lands at 2*200+3 = 403, the layout
            // that setPixels expects with a stride of width.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }

            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值 */
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here; the trace is printed and the method falls
            // through to the null return.
            e.printStackTrace();
        }
        return null;
    }
}
