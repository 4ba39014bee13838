/*
 * Draws a vertical marker drawable at an x position and lets the user drag it within a
 * configurable range. The host moves it from playback through setStartX, while touch drags and
 * limit clamps go through setStartXInternal, which reports each move to the listener. Each
 * internal move blocks setStartX for one second via a delayed handler message, so playback updates
 * do not snap the marker back while the user is dragging. onDraw recomputes the touch area from
 * the drawn bounds, so hit testing follows the position from the last draw.
 */
package com.sydalix.qoocam.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;

public class TimePointer extends View {

	private Drawable mDrawable = null;

	/**
	 * Where the drawable is drawn: left is the marker x, the width is the drawable's intrinsic
	 * width and the height is the view height.
	 */
	private Rect mRectBounds = new Rect();

	/**
	 * Hit area for starting a drag: the drawn bounds grown by 30 px on every side, refreshed in
	 * each onDraw.
	 */
	private Rect mRectTouchBounds = new Rect();

	private IonMoveListener mIonMoveListener = null;

	private boolean mSeekAble = true;

	/**
	 * While false, setStartX ignores positions from playback; it is cleared by each internal move
	 * and set again one second after the last move.
	 */
	private boolean mTrackPlayerProcessEnable = true;

	/**
	 * With the defaults -1 and Integer.MAX_VALUE, any touch x from -1 upward counts as in range
	 * until setLimitValues is called.
	 */
	private int mLimitStart = -1;

	private int mLimitEnd = Integer.MAX_VALUE;

	/**
	 * Runs on the looper of the thread that constructs the view and only turns tracking back on
	 * when the delayed message arrives.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_TRACK_PLAYER_PROCESS_ENABLE) {
				mTrackPlayerProcessEnable = true;
			}
			return false;
		}
	});

	private static final int MSG_TRACK_PLAYER_PROCESS_ENABLE = 10;

	public TimePointer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TimePointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePointer(Context context) {
		super(context);
		init();
	}

	private void init() {
		mDrawable = getResources().getDrawable(R.drawable.icon_frame_directrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are applied before drawing, and the touch rect is taken from the same bounds so
		// the hit area matches what is visible.
		mDrawable.setBounds(mRectBounds);
		setTouchRect(mRectBounds);
		mDrawable.draw(canvas);
	}

	public void setStartX(int left) {
		if (mTrackPlayerProcessEnable) {
			// For example, with left 120, a drawable 10 px wide and a height of 80, the bounds
			// become (120, 0, 130, 80); postInvalidate allows this call from a non-UI thread.
			mRectBounds.set(left, 0, left + mDrawable.getIntrinsicWidth(), this.getHeight());
			postInvalidate();
		}
	}

	/**
	 * Stores the allowed range, then moves the marker into it if the marker's x lies outside.
	 */
	public void setLimitValues(int start, int end) {
		this.mLimitStart = start;
		this.mLimitEnd = end;

		// Only the left edge is checked: with limits 0 to 500, a marker at 620 is moved to 500.
		if (mRectBounds.left < mLimitStart) {
			setStartXInternal(mLimitStart);
		}
		if (mRectBounds.left > mLimitEnd) {
			setStartXInternal(mLimitEnd);
		}
	}

	/**
	 * Unlike setStartX, this ignores the tracking flag, then turns tracking off and notifies the
	 * listener with the new left and the view's y.
	 */
	private void setStartXInternal(int left) {
		mRectBounds.set(left, 0, left + mDrawable.getIntrinsicWidth(), this.getHeight());

		postInvalidate();
		mTrackPlayerProcessEnable = false;
		// Dropping the pending message restarts the one-second wait, so tracking resumes one
		// second after the last move rather than the first.
		if (mHandler.hasMessages(MSG_TRACK_PLAYER_PROCESS_ENABLE)) {
			mHandler.removeMessages(MSG_TRACK_PLAYER_PROCESS_ENABLE);
		}
		mHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAYER_PROCESS_ENABLE, 1 * 1000);
		if (mIonMoveListener != null) {
			mIonMoveListener.onMove(this, left, this.getY());
		}
	}

	private void setTouchRect(Rect rectInbounds) {
		int offset = 30;
		mRectTouchBounds.set(rectInbounds);
		mRectTouchBounds.left = rectInbounds.left - offset;
		mRectTouchBounds.top = rectInbounds.top - offset;
		mRectTouchBounds.right = rectInbounds.right + offset;
		mRectTouchBounds.bottom = rectInbounds.bottom + offset;
	}

	public interface IonMoveListener {
		public void onMove(View view, float x, float y);
	}

	public void setOnMoveListener(IonMoveListener moveListener) {
		mIonMoveListener = moveListener;
	}

	public void setSeekAble(boolean seekAble) {
		mSeekAble = seekAble;
	}

	private boolean mIsTouched = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		handled = super.onTouchEvent(event);
		LogU.d("TimePointer " + event.getX() + " Y " + event.getY() + " mLimitStart " + mLimitStart + " mLimitEnd " + mLimitEnd);
		// Touches out of range, or any touch while seeking is off, return only super's result;
		// ACTION_UP still clears the drag so it cannot stay active.
		if (!mSeekAble || event.getX() < mLimitStart || event.getX() > mLimitEnd) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mIsTouched = false;
			}
			return handled;
		}
		// Once a touch is in range, the parent may not take over the gesture, for example by
		// scrolling.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag starts only if the down event lands in the enlarged touch rect; a press
			// anywhere else does nothing here.
			if (!mRectTouchBounds.contains((int) event.getX(), (int) event.getY())) {
				break;
			}
			setStartXInternal((int) event.getX());
			mIsTouched = true;
			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves follow the finger only after a down event grabbed the marker.
			if (mIsTouched) {
				setStartXInternal((int) event.getX());
				handled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			mIsTouched = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		return handled;
	}

}
