/*
 * A Google VR view that turns touch input into viewing gestures and passes them to one
 * GestureListener. One-finger drags become accumulated rotation angles, and taps become tap
 * coordinates. Pinches become a zoom factor, clamped to 1..3 before the listener sees it.
 * Single-pointer events go to a GestureDetector and multi-pointer events go to a
 * ScaleGestureDetector. The two share mScaleGestureTime, so a drag that comes right after a pinch
 * is dropped. Construction also sets the EGL config and hides the stock VR overlays.
 */
package com.sydalix.qoocam.model.gvr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.vr.sdk.base.GvrView;
import com.sydalix.common.util.LogU;

public class KdVrView extends GvrView  {
    private String TAG = "KDvrView";
    private GestureListener mGestureListener;
    private MyGestureDetector mRotateGestureDetector = new MyGestureDetector();
    /**
     * Field initializers run after the GvrView super constructor returns, so getContext() already
     * holds the context here.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), mRotateGestureDetector);
    private ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyScaleGestureListener());
    /**
     * Accumulated scroll distance in pixels, x then y; the angles sent to the listener are derived
     * from these totals on each scroll.
     */
    private float[] rotation = new float[]{0.0F, 0.0F};
    /**
     * Time of the last pinch step in milliseconds; onScroll ignores drags that come within 500 ms
     * of it.
     */
    private long mScaleGestureTime = 0;

    public KdVrView(Context context) {
        super(context);
        this.init();
    }

    public KdVrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogU.d("onLayout " + left + " top " + top + " right " + right + " bottom " + bottom);
        super.onLayout(changed,left, top,right,bottom);
    }

    private void init() {
        // 8 bits per RGBA channel, a 16-bit depth buffer and an 8-bit stencil buffer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        this.setTransitionViewEnabled(false);
        this.setAlignmentMarkerEnabled(false);
        this.setSettingsButtonEnabled(false);
        this.setOnCardboardTriggerListener(new Runnable() {
            public void run() {
                LogU.d("setOnCardboardTriggerListener ");
            }
        });

    }

    public void setVrMode(boolean enable) {
        this.setVRModeEnabled(enable);
    }

    public boolean getVrModeEnable() {
        return this.getVRMode();
    }

    public void setGestureListener(GestureListener listener) {
        this.mGestureListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // One pointer goes to tap and drag handling, and two or more go to pinch handling, so one
        // event never feeds both detectors.
        return event.getPointerCount() == 1 ? this.mGestureDetector.onTouchEvent(event) : this.mScaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Zeroes the accumulated rotation and tells the listener with distances of -1, -1 and angles
     * of 0, 0.
     */
    public void resetViewAngle() {
        if (rotation != null) {
            this.rotation[0] = 0.0F;
            this.rotation[1] = 0.0F;
            if (mGestureListener != null){
                mGestureListener.onRotate(-1, -1,0,0);
            }
        }
    }


    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int mFactor = 4000;

        MyGestureDetector() {
        }

        /**
         * Returning true on down keeps the detector tracking the gesture, so later scroll and tap
         * callbacks arrive; a view that returns false on ACTION_DOWN gets no further events for
         * that gesture.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            if (mGestureListener != null) {
                if (e.getAction() != MotionEvent.ACTION_UP )  {
                    return super.onSingleTapUp(e);
                }
                // The y value is already relative to this view when it reaches the listener.
                float y = e.getY();
                mGestureListener.onSingTapUp(e.getX(), y);
            }

            return super.onSingleTapUp(e);
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Both times come from System.currentTimeMillis, so the gap is in milliseconds.
            long interval = System.currentTimeMillis() - mScaleGestureTime;

            // ignore scrolling shortly after a pinch gesture
            if (interval < 500) return  true;

            if (mGestureListener != null) {
                // Rotation only accumulates while a listener is set. Each angle is total distance
                // / 4000 * 360, so 4000 px is a full turn; for example, 1000 px of accumulated x
                // scroll gives 90 degrees.
                KdVrView.this.rotation[0] += distanceX;
                KdVrView.this.rotation[1] += distanceY;
                mGestureListener.onRotate(distanceX, distanceY, KdVrView.this.rotation[0] / 4000.0F * 360.0F, KdVrView.this.rotation[1] / 4000.0F * 360.0F);
            }

            return true;
        }
    }

    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private static final float MAX_SCALE = 3.0F;
        private static final float MIN_SCALE = 1.0F;
        private float mScale = 2.0F;
        private float oldDist;
        private float newDist;

        MyScaleGestureListener() {
        }

        /**
         * Multiplies mScale by the ratio of the current finger span to the previous one, clamps it
         * to 1..3, then lets the listener replace it. Example: with mScale 2, a span going from
         * 200 to 300 gives ratio 1.5 and a scale of 3.0; a next step from 300 to 100 gives ratio
         * 0.33 and a scale of 1.0.
         */
        public boolean onScale(ScaleGestureDetector detector) {
            newDist = detector.getCurrentSpan();
            float scale = newDist / oldDist;
            oldDist = newDist;
            mScale *= scale;
            if(mScale < MIN_SCALE ) mScale = MIN_SCALE;
            if(mScale > MAX_SCALE ) mScale = MAX_SCALE;
            if (mGestureListener != null) {
                // The listener's return value becomes the new mScale with no further clamping.
                mScale = mGestureListener.onScale(mScale, scale);
            }
            mScaleGestureTime = System.currentTimeMillis();
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Both spans start at the begin span, so the first onScale ratio is measured from
            // where the pinch started.
            oldDist = detector.getCurrentSpan();
            newDist = detector.getCurrentSpan();

            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }


    public interface GestureListener {
        void onRotate(float distanceX, float distanceY, float angleX, float angleY);
        float onScale(float scale, float factor);
        void onSingTapUp(float x, float y);
    }
}
