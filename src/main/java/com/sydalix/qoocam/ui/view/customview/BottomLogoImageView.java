/*
 * Renders its image as a circle with a ring around it. onSizeChanged sets the radius and the
 * centred square bounds, so it must run before onDraw. onDraw works in an offscreen layer: it
 * shrinks the image inward by the border width and, when the view is selected, adds a faint
 * mask-colour tint and, if enabled, a white bottom band labelled with the edit string. It then
 * removes everything outside the circle, restores the layer, and strokes the ring, green when
 * selected and white otherwise.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class BottomLogoImageView extends AppCompatImageView {
    private int width;
    private int height;
    private float radius;
    /**
     * Picked by API level in the constructor; onDraw pairs it with a matching shape, the circle
     * for DST_IN or the rectangle minus the circle for DST_OUT.
     */
    private final Xfermode xfermode;
    private final RectF srcRectF = new RectF();
    private final Paint paint = new Paint();
    private final Path path = new Path();
    /**
     * Only created above O_MR1, and only used in onDraw's DST_OUT branch.
     */
    private Path srcPath;
    private final int borderWidth;
    private boolean isShowText;
    private int maskColor;//mask color
    private Path textBgPath = new Path();



    public BottomLogoImageView(Context context) {
        this(context, null);
    }

    public BottomLogoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            srcPath = new Path();
        }
        // Used both as the ring's stroke width and as the inset the image is scaled in by, so the
        // ring does not cover the picture.
        borderWidth = Util.dp2px(2.f);

        maskColor = context.getColor(R.color.xeme_green_light);
        // Renders this view in a software layer, which is where onDraw's saveLayer and xfermode
        // compositing take place.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        initSrcRectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.saveLayer(srcRectF, null, Canvas.ALL_SAVE_FLAG);
        // Shrinks about the centre by two border widths: a 100 px view with a 4 px border gives a
        // scale of 92/100 = 0.92.
        canvas.scale((width - borderWidth * 2) * 1.0f / width, (height - borderWidth * 2) * 1.0f / height, width / 2.f, height / 2.f);
        super.onDraw(canvas);
        //draw maskColor
        path.reset();
        path.addCircle(width / 2.f, height / 2.f, radius, Path.Direction.CCW);

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Alpha 25 of 255 gives a light tint of the mask colour over the circle; a mask colour of
        // 0 turns the tint off.
        if (isSelected() && maskColor != 0) {
            paint.setColor(maskColor);
            paint.setAlpha(25);
            canvas.drawPath(path, paint);
            paint.setAlpha(0xff & 100);
        }

        if (isShowText && isSelected()) {
            paint.setColor(Color.WHITE);
            textBgPath.reset();
            // Sweeps clockwise from 30° to 150°, which is the lower part of the circle; close()
            // joins the ends with a chord, giving a white segment at the bottom.
            textBgPath.addArc(srcRectF, 30.f, 120.f);
            textBgPath.close();
            canvas.drawPath(textBgPath, paint);

            paint.setTextSize(Util.sp2px(10));
            float txtWidth = paint.measureText(Util.getStringById(R.string.edit));

            paint.setColor(Color.parseColor("#767676"));
            // Centres the label horizontally using its measured width and sets its baseline at 93%
            // of the height, inside the bottom segment.
            canvas.drawText(Util.getStringById(R.string.edit), (getWidth() - txtWidth) / 2.f, getHeight() * 0.93f, paint);
        }
        
        paint.setXfermode(xfermode);
        // Older APIs draw the circle with DST_IN to keep only the layer inside it; newer APIs draw
        // the square minus the circle with DST_OUT to erase the corners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(path, paint);
        } else {
            srcPath.addRect(srcRectF, Path.Direction.CCW);
            srcPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(srcPath, paint);
        }

        paint.setXfermode(null);
        canvas.restore();
        drawBorders(canvas);
    }

    private void drawBorders(Canvas canvas) {
        if (borderWidth > 0) {
            int color = isSelected() ? getContext().getColor(R.color.xeme_green_light) : Color.WHITE;
            // Pulls the stroke centre in by half the width, so the ring's outer edge sits exactly
            // on the circle's radius.
            drawCircleBorder(canvas, borderWidth, color, radius - borderWidth / 2.0f);
        }
    }

    private void drawCircleBorder(Canvas canvas, int borderWidth, int color, float borderRadius) {
        initBorderPaint(borderWidth, color);
        path.addCircle(width / 2.0f, height / 2.0f, borderRadius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    private void initBorderPaint(int borderWidth, int color) {
        path.reset();
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    private void initSrcRectF() {
        // Uses the largest square centred in the view: 200×120 gives radius 60 and bounds (40, 0,
        // 160, 120).
        radius = Math.min(width, height) / 2.0f;
        srcRectF.set(width / 2.0f - radius, height / 2.0f - radius, width / 2.0f + radius, height / 2.0f + radius);
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    public void setShowText(boolean showText) {
        isShowText = showText;
        invalidate();
    }


}
