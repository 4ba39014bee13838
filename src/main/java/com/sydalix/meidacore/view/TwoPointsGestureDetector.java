/*
 * Tracks two fingers in a MotionEvent stream and reports their spacing and change of angle to one
 * listener. Each move with at least two pointers sends the current distance to onScale and, when
 * small, the angle change since the previous move to onRotate. ACTION_DOWN and ACTION_UP report
 * begin and end with the current distance. lastRota carries the previous angle between events and
 * is cleared at down and up.
 */
package com.sydalix.meidacore.view;

import android.view.MotionEvent;

public class TwoPointsGestureDetector {
    private final String TAG = "TwoPointsGestureDet";
    private float lastRota, lastDis;
    private ITwoPointsGestureListener mListener;

    public TwoPointsGestureDetector(ITwoPointsGestureListener listener) {
        mListener = listener;
    }

    public interface ITwoPointsGestureListener {
        void onBegin(MotionEvent event, float dis);

        void onEnd(MotionEvent event, float dis);

        void onScale(float dis);

        void onRotate(float dAng);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, MOVE and UP have cases; pointer-down and pointer-up events fall to default
        // and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRota = 0.0f;
                // The distance is zero while fewer than two pointers are present.
                lastDis = getSlideDis(event);
                if (mListener != null) {
                    mListener.onBegin(event, getSlideDis(event));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float dis = getSlideDis(event);
                    float rota = getRotation(event);
                    if (mListener != null) {
                        // Example: angles 30 then 33 give dAng -3, which is reported. Going from
                        // 179 to -179 gives 358, which is too large, so a wrap across ±180 is
                        // dropped. A lastRota of 0 also skips the first move after a reset.
                        float dAng = lastRota - rota;
                        if (lastRota != 0 && Math.abs(dAng) < 10) {
                            mListener.onRotate(dAng);
                        }
                        // Raw spacing is sent on every move; the listener works out the ratios.
                        mListener.onScale(dis);
                    }
                    lastRota = rota;
                    lastDis = dis;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    // With one pointer left, this distance is 0.
                    mListener.onEnd(event, getSlideDis(event));
                }
                lastRota = 0.0f;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 获取两点之间现在的角度值
     */
    private float getRotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 gives -180 to 180 degrees for the line from pointer 1 to pointer 0.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 获取两点间移动距离
     */
    private float getSlideDis(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }
}
