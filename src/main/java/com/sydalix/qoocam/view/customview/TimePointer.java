/*
 * Shows a draggable vertical marker drawable on a timeline and reports where the user moves it.
 * Callers move it with setStartX, for example from playback progress. A user drag or a limit clamp
 * goes through setStartXInternal instead, which notifies the listener and blocks setStartX for one
 * second so that outside updates do not pull the marker back. onDraw places the drawable and
 * rebuilds an enlarged touch rectangle from the same bounds, and onTouchEvent uses that rectangle
 * to decide whether a press grabs the marker. setLimitValues bounds both the marker and the
 * touches it accepts.
 */
package com.sydalix.qoocam.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;

public class TimePointer extends View{

    /**
     * Message that ends the one-second pause on outside position updates.
     */
    private static final int MSG_TRACK_PLAYER_PROCESS_ENABLE = 10;

    private Drawable mDrawable = null;

    /**
     * Drawn bounds of the marker: the left edge is its x, the width is the drawable's intrinsic
     * width, and the height is the view height when the bounds were set.
     */
    private Rect mRectBounds = new Rect();
    /**
     * Touch target, rebuilt from mRectBounds on each draw.
     */
    private Rect mRectTouchBounds = new Rect();

    private IonMoveListener mIonMoveListener = null;
    private boolean mSeekAble = true;

    /**
     * False while a user or clamped move is recent; setStartX ignores calls during that time.
     */
    private boolean mTrackPlayerProcessEnable = true;

    /**
     * The defaults of -1 and Integer.MAX_VALUE put every on-screen x inside the limits.
     */
    private int mLimitStart = -1;
    private int mLimitEnd = Integer.MAX_VALUE;

    /**
     * Bound to the looper of the thread that builds the view; its delayed message turns outside
     * updates back on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MSG_TRACK_PLAYER_PROCESS_ENABLE:
                    mTrackPlayerProcessEnable = true;
                    break;
            }
            return false;
        }
    });

    public TimePointer(Context context) {
        super(context);
        init();
    }

    public TimePointer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimePointer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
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
        mDrawable.setBounds(mRectBounds);
        setTouchRect(mRectBounds);
        mDrawable.draw(canvas);
    }

    /**
     * Has no effect during the pause started by setStartXInternal.
     */
    public void setStartX(int startX){
        if(mTrackPlayerProcessEnable) {
            mRectBounds.set(startX, 0, mDrawable.getIntrinsicWidth() + startX, getHeight());
            postInvalidate();
        }
    }

    public void setLimitValues(int start, int end){
        mLimitStart = start;
        mLimitEnd = end;
        // Compares the marker's x to the new limits.
        if(mRectBounds.left < mLimitStart){
            // Clamping counts as a move: it starts the pause and notifies the listener.
            setStartXInternal(mLimitStart);
        }
        if(mRectBounds.left > mLimitEnd){
            setStartXInternal(mLimitEnd);
        }
    }

    private void setStartXInternal(int startX){
        mRectBounds.set(startX, 0, mDrawable.getIntrinsicWidth() + startX, getHeight());
        postInvalidate();
        mTrackPlayerProcessEnable = false;
        // Removing the pending message restarts the one-second pause from now, so steady dragging
        // keeps outside updates blocked until one second after the last move.
        if(mHandler.hasMessages(MSG_TRACK_PLAYER_PROCESS_ENABLE)){
            mHandler.removeMessages(MSG_TRACK_PLAYER_PROCESS_ENABLE);
        }
        mHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAYER_PROCESS_ENABLE,1000);

        if(mIonMoveListener != null){
            mIonMoveListener.onMove(this,startX,getY());
        }
    }

    /**
     * Pads the marker bounds by 30 px on each side so a press near the thin marker still grabs it.
     */
    private void setTouchRect(Rect rect){
        mRectTouchBounds.set(rect);
        mRectTouchBounds.left = rect.left - 30;
        mRectTouchBounds.top = rect.top - 30;
        mRectTouchBounds.right = rect.right + 30;
        mRectTouchBounds.bottom = rect.bottom + 30;
    }

    public void setOnMoveListener(IonMoveListener listener){
        mIonMoveListener = listener;
    }

    public void setSeekAble(boolean seekAble){
        mSeekAble = seekAble;
    }

    private boolean mIsTouched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        LogU.d("TimePointer " + event.getX() + " Y " + event.getY() + " mLimitStart " + mLimitStart + " mLimitEnd " + mLimitEnd);
        // Touches outside the limits, and any touch while seeking is off, get only the default
        // handling. An up event still ends the drag, so a later move does not resume it.
        if(!mSeekAble || event.getX() < mLimitStart || event.getX() > mLimitEnd){
            if(event.getAction() == MotionEvent.ACTION_UP){
                mIsTouched = false;
            }
            return ret;
        }

        // Any touch inside the limits stops parent views, such as scrolling containers, from
        // taking over the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands within the padded marker area; the
                // marker then jumps to the finger's x.
                if(mRectTouchBounds.contains((int)event.getX(),(int)event.getY())){
                    setStartXInternal((int)event.getX());
                    mIsTouched = true;
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(mIsTouched){
                    setStartXInternal((int)event.getX());
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }
        return ret;
    }

    public interface IonMoveListener{
        void onMove(View v, float x, float y);
    }
}
