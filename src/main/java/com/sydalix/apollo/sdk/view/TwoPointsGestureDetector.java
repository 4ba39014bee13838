package com.sydalix.apollo.sdk.view;

import android.view.MotionEvent;

/**
 * Reports finger distance and angle changes for two-pointer gestures; the distance is taken
 * as zero when fewer than two pointers are present.
 */
public class TwoPointsGestureDetector {
	private final String TAG = "TwoPointsGestureDet";
	private float lastDis;
	private ITwoPointsGestureListener mListener = null;

	public TwoPointsGestureDetector(ITwoPointsGestureListener listener) {
		mListener = listener;
	}

	private float lastRota = 0;

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing lastRota stops a rotation being reported for the first move of a new
			// gesture.
			lastRota = 0;
			lastDis = getSlideDis(event);
			if (mListener != null) {
				mListener.onBegin(event, getSlideDis(event));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null) {
				mListener.onEnd(event, getSlideDis(event));
			}
			lastRota = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float dis = getSlideDis(event);
				float r = getRotation(event);
				if (mListener != null) {
					// Angle change since the last move, reported only under 10 degrees so a jump
					// across the atan2 wrap at ±180 is ignored.
					float rotationAdded = lastRota - r;
					if (lastRota != 0 && Math.abs(rotationAdded) < 10) {
						mListener.onRotate(rotationAdded);
					}
					mListener.onScale(dis);
				}
				lastRota = r;
				lastDis = dis;
			}
			break;
		}
		return true;
	}

	private float getRotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float)Math.toDegrees(radians);
	}

	private float getSlideDis(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float fx = event.getX(0) - event.getX(1);
		float fy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(fx * fx + fy * fy);
	}

	public interface ITwoPointsGestureListener {

		/**
		 * Called when two points gesture starts
		 */
		void onBegin(MotionEvent event, float distance);

		/**
		 * Called when points changes
		 */
		void onScale(float distance);

		/**
		 * Called on rotating
		 * @param rotation covered angle since last detection
		 */
		void onRotate(float rotation);

		/**
		 * Called when two points gesture ends
		 */
		void onEnd(MotionEvent event, float distance);
	}

}
