/*
 * Shows a bitmap under a dimmed mask with a clear circular window and cuts out the circular part
 * as a separate bitmap. The caller sets the image with setBitmap, then moves it with translate,
 * setScale and setRotateDegree; each call triggers a redraw. onSizeChanged sizes the view and
 * places the circle, and myDraw fits, offsets, scales and rotates the bitmap before painting the
 * mask. isCropAreaValid checks whether the image still covers the circle, using the rectangle from
 * the last draw. getCropBmp reruns myDraw off screen and copies the circle into a bitmap with
 * transparent corners.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sydalix.qoocam.R;

/**
 * Custom view which can crop circle area of an image.
 */
public class CropCircleImageView extends View {

    private Bitmap mBmp;
    /**
     * Drag offset in view pixels, accumulated by translate and added to the fitted rectangle
     * before scaling.
     */
    private float mX;
    private float mY;
    private int mHeight;
    private int mWidth;
    /**
     * Zoom factor applied around the center of the offset rectangle; 1 keeps the fitted size.
     */
    private float mScale = 1.0f;
    private int mDegrees;
    private final RectF mRectF = new RectF();
    private final RectF mCircleRectF = new RectF();
    /**
     * Where the bitmap was last drawn, before rotation; isCropAreaValid reads it, so it reflects
     * the most recent draw.
     */
    private final RectF mBmpDstRect = new RectF();
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private final Path mCirclePath = new Path();
    private final Rect mBmpSrcRect = new Rect();
    /**
     * Shared by myDraw (scaling) and isCropAreaValid (rotation); each use starts with a set call,
     * so nothing carries over between them.
     */
    private final Matrix mMatrix = new Matrix();

    public CropCircleImageView(Context context) {
        this(context, null);
    }

    public CropCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        myDraw(canvas);
    }

    /**
     * Shared by onDraw and getCropBmp, so the exported crop matches what is on screen.
     */
    private void myDraw(Canvas canvas) {
        if (mBmp != null) {
            canvas.save();
            final float dstLeft;
            final float dstTop;
            final float dstRight;
            final float dstBottom;
            // A bitmap that fits in the view is centered at its natural size; otherwise it is
            // shrunk by the larger ratio so both sides fit while keeping its aspect ratio.
            if (mBmpSrcRect.width() <= mWidth && mBmpSrcRect.height() <= mHeight) {
                dstLeft = (mWidth - mBmpSrcRect.width()) / 2;
                dstTop = (mHeight - mBmpSrcRect.height()) / 2;
                dstRight = (mWidth + mBmpSrcRect.width()) / 2;
                dstBottom = (mHeight + mBmpSrcRect.height()) / 2;
            } else {
                final float scaleWidth = mBmpSrcRect.width() * 1.0f / mWidth;
                final float scaleHeight = mBmpSrcRect.height() * 1.0f / mHeight;
                // Example: a 4000x3000 bitmap in a 1080x1920 view gives ratios 3.70 and 1.56, so
                // 3.70 wins, the bitmap is drawn 1080x810, and the top edge sits at (1920-810)/2 =
                // 555.
                final float scale = Math.max(scaleWidth, scaleHeight);
                final int bmpDstWidth = (int) (mBmpSrcRect.width() / scale);
                final int bmpDstHeight = (int) (mBmpSrcRect.height() / scale);
                dstLeft = (mWidth - bmpDstWidth) / 2;
                dstTop = (mHeight - bmpDstHeight) / 2;
                dstRight = (mWidth + bmpDstWidth) / 2;
                dstBottom = (mHeight + bmpDstHeight) / 2;
            }
            mBmpDstRect.set(dstLeft + mX, dstTop + mY, dstRight + mX, dstBottom + mY);
            mMatrix.setScale(mScale, mScale, mBmpDstRect.centerX(), mBmpDstRect.centerY());
            // Scaling maps the rectangle around its own center, so zoom leaves the image centered
            // where the drag offset put it.
            mMatrix.mapRect(mBmpDstRect);
            if (mDegrees != 0) {
                // Rotating the canvas, not the rectangle, keeps mBmpDstRect axis-aligned;
                // isCropAreaValid applies the same rotation separately.
                canvas.rotate(mDegrees, mBmpDstRect.centerX(), mBmpDstRect.centerY());
            }
            canvas.drawBitmap(mBmp, mBmpSrcRect, mBmpDstRect, null);
            // Restoring here keeps the mask below from being rotated with the image.
            canvas.restore();
        }

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getContext().getColor(R.color.half_transparent));
        mPath.reset();
        mCirclePath.reset();
        mPath.addRect(mRectF, Path.Direction.CCW);
        mCirclePath.addOval(mCircleRectF, Path.Direction.CCW);
        // The full view rectangle minus the circle leaves the whole view dimmed except the
        // circular window.
        mPath.op(mCirclePath, Path.Op.DIFFERENCE);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Example: a 1080x1920 view gives radius 270, so the circle spans x 270..810 and y
        // 288..828.
        final int outSideCircleRadius = Math.min(mWidth, mHeight) / 4;
        mRectF.set(0, 0, mWidth, mHeight);
        mCircleRectF.set(mWidth / 2 - outSideCircleRadius,
                mHeight * 0.15f,
                mWidth / 2 + outSideCircleRadius,
                mHeight * 0.15f + outSideCircleRadius * 2);
    }

    public void translate(float dx, float dy) {
        mX += dx;
        mY += dy;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        mBmp = bitmap;
        // The bitmap must be non-null; its full bounds become the source rectangle.
        mBmpSrcRect.set(0, 0, mBmp.getWidth(), mBmp.getHeight());
        invalidate();
    }

    public boolean isCropAreaValid() {
        boolean isValid = true;
        // With rotation, the image is a tilted quadrilateral, so a rectangle comparison would not
        // be enough.
        if (mDegrees != 0) {
            mMatrix.setRotate(mDegrees, mBmpDstRect.centerX(), mBmpDstRect.centerY());

            // The top, right, bottom and left extremes of the circle are tested; all four must lie
            // inside the rotated image.
            PointF[] bulletPoints = new PointF[4];
            PointF topPoint = new PointF(mCircleRectF.centerX(), mCircleRectF.top);
            PointF rightPoint = new PointF(mCircleRectF.right, mCircleRectF.centerY());
            PointF bottomPoint = new PointF(mCircleRectF.centerX(), mCircleRectF.bottom);
            PointF leftPoint = new PointF(mCircleRectF.left, mCircleRectF.centerY());
            bulletPoints[0] = topPoint;
            bulletPoints[1] = rightPoint;
            bulletPoints[2] = bottomPoint;
            bulletPoints[3] = leftPoint;

            // The image corners are rotated around the same center the canvas used in myDraw.
            PointF leftTopPoint = getMapPoint(mMatrix, mBmpDstRect.left, mBmpDstRect.top);
            PointF rightTopPoint = getMapPoint(mMatrix, mBmpDstRect.right, mBmpDstRect.top);
            PointF leftBottomPoint = getMapPoint(mMatrix, mBmpDstRect.left, mBmpDstRect.bottom);
            PointF rightBottomPoint = getMapPoint(mMatrix, mBmpDstRect.right, mBmpDstRect.bottom);

            for (int i = 0; i < 4; i++) {
                isValid &= isPointInRect(bulletPoints[i], leftTopPoint, rightTopPoint, leftBottomPoint, rightBottomPoint);
            }

        } else {
            // Without rotation, the image rectangle must enclose the circle's bounding box on all
            // four sides.
            isValid = mBmpDstRect.top <= mCircleRectF.top
                    && mBmpDstRect.left <= mCircleRectF.left
                    && mBmpDstRect.bottom >= mCircleRectF.bottom
                    && mBmpDstRect.right >= mCircleRectF.right;
        }
        return isValid;
    }

    public void setScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public void setRotateDegree(int degrees) {
        mDegrees = degrees;
        invalidate();
    }

    private PointF getMapPoint(Matrix matrix, float x, float y) {
        final float[] xy = new float[]{x, y};
        matrix.mapPoints(xy);
        return new PointF(xy[0], xy[1]);
    }

    /**
     * Ray casting: counts how many edges of the quadrilateral a horizontal ray running right from
     * the point crosses; the corners are listed in order around the shape so consecutive pairs
     * form its edges.
     */
    private boolean isPointInRect(PointF point, PointF leftTopPoint, PointF rightTopPoint,
                                  PointF leftBottomPoint, PointF rightBottomPoint) {
        PointF[] pointFS = new PointF[4];
        pointFS[0] = leftTopPoint;
        pointFS[1] = leftBottomPoint;
        pointFS[2] = rightBottomPoint;
        pointFS[3] = rightTopPoint;

        int intersectionCounter = 0;
        for (int i = 0; i < 4; i++) {
            PointF pointA = pointFS[i];
            PointF pointB = pointFS[(i + 1) % 4];
            // Horizontal edges are skipped because they are parallel to the ray and would cause a
            // division by zero below.
            if (pointA.y == pointB.y) {
                continue;
            }
            if (point.y < Math.min(pointA.y, pointB.y)) {
                continue;
            }
            if (point.y > Math.max(pointA.y, pointB.y)) {
                continue;
            }
            // The x where the edge crosses the point's y, from linear interpolation between the
            // two corners.
            double x = (point.y - pointA.y) * (pointB.x - pointA.x) / (pointB.y - pointA.y)
                    + pointA.x;
            if (x >= point.x) {
                // point is on the left side of the line from pointA to pointB
                intersectionCounter++;
            }
        }
        // An odd number of crossings means the point is inside.
        return intersectionCounter % 2 == 1;
    }

    /**
     * The view must already be sized, because Bitmap.createBitmap throws on a zero width or
     * height.
     */
    public Bitmap getCropBmp() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The black background fills any part of the circle the image does not cover.
        canvas.drawColor(Color.BLACK);
        myDraw(canvas);

        Bitmap outBitmap = Bitmap.createBitmap((int) mCircleRectF.width(),
                (int) mCircleRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(outBitmap);

        outputCanvas.drawColor(Color.TRANSPARENT);

        // Copies the circle's bounding square out of the rendered view; the circle area is not
        // under the dimming mask.
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
                (int) mCircleRectF.left,
                (int) mCircleRectF.top,
                (int) mCircleRectF.width(),
                (int) mCircleRectF.height());

        final BitmapShader shader = new BitmapShader(cropBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        // Drawing a circle with a shader of the square keeps only the circle; the corners stay
        // transparent.
        outputCanvas.drawCircle(outputCanvas.getWidth() / 2,
                outputCanvas.getHeight() / 2,
                Math.min(outputCanvas.getWidth(), outputCanvas.getHeight()) / 2,
                paint);

        return outBitmap;
    }
}
