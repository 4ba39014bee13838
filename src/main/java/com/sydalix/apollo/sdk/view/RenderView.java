/*
 * A GLES 2 surface view that turns touch input into camera-style callbacks on a GestureListener. A
 * one-finger drag becomes accumulated rotation angles, adjusted for the device's snapped
 * orientation. Two fingers give either a pinch scale clamped to [1,3] or a roll, depending on
 * mDoubleFingerScale. After a two-finger gesture ends, touches are swallowed for 300 ms and
 * scrolls for 500 ms, so a finger lifting late does not register as a drag.
 */
package com.sydalix.apollo.sdk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

public class RenderView extends GLSurfaceView {
    @SuppressWarnings("unused")
    private static final String TAG = "RenderView";
    private com.sydalix.apollo.sdk.view.RenderView.GestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private MyGestureDetector mRotateGestureDetector = new MyGestureDetector();
    private static final int THRESHOLD = 30;
    /**
     * This value is only ever assigned from the orientation listener, and is then used to swap the
     * scroll axes.
     */
    private int mOrientation; // 0,90, 180,270
    /**
     * Accumulated drag distance in pixels on x and y. It is converted to angles in onScroll and
     * zeroed by resetViewAngle.
     */
    private float[] rotation = new float[]{0, 0};
    /**
     * Time at which the last two-finger gesture ended. Touch and scroll handling are blocked for a
     * short time after it.
     */
    private long mScaleGestureTime = 0;
    private boolean mScrolling; // if user is scrolling the screen
    private TwoPointsGestureDetector mTwoPointsGestureDetector;
    private float newDist;

    private float oldDist;

    private static final float MIN_SCALE = 1;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Current pinch scale, starting at 2 and kept between MIN_SCALE and MAX_SCALE before the
     * listener may adjust it.
     */
    private float mScale = 2;
    private boolean mAllowTowPointsTouch = true;
    private boolean mDoubleFingerScale = true;
    private OrientationEventListener mOrientationListener;

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RenderView(Context context) {
        super(context);
        init();
    }

    public void setDoubleFingerScale(boolean on) {
        mDoubleFingerScale = on;
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), mRotateGestureDetector);
        mTwoPointsGestureDetector = new TwoPointsGestureDetector(new TwoPointsGestureDetector.ITwoPointsGestureListener() {
            @Override
            public void onBegin(MotionEvent event, float dis) {
                newDist = oldDist = dis;

            }

            @Override
            public void onEnd(MotionEvent event, float dis) {
                mScaleGestureTime = System.currentTimeMillis();
            }

            @Override
            public void onScale(float dis) {
                if (mDoubleFingerScale) {
                    // A zero baseline or a change of more than 50 px since the last event only
                    // resets the baseline. This keeps a pointer jump from causing a sudden zoom.
                    if (newDist == 0 || oldDist == 0 || Math.abs(dis - oldDist) > 50) {
                        newDist = oldDist = dis;
                        return;
                    }

                    newDist = dis;

                    // Scale changes by the ratio between successive distances. For example, going
                    // from 200 to 220 gives ratio 1.1, so a scale of 2 becomes 2.2.
                    float ratio = newDist / oldDist;
                    oldDist = newDist;
                    mScale *= ratio;

                    if (mScale < MIN_SCALE) {
                        mScale = MIN_SCALE;
                    }
                    if (mScale > MAX_SCALE) {
                        mScale = MAX_SCALE;
                    }

                    if (mGestureListener != null) {
                        // The listener's returned scale replaces mScale, so the listener may
                        // override the clamp.
                        mScale = mGestureListener.onScale(mScale, ratio);
                    }
                }
            }

            @Override
            public void onRotate(float dis) {
                // Roll is reported only when pinch scaling is off, so the two modes never both act
                // on one gesture.
                if (!mDoubleFingerScale) {
                    if (mGestureListener != null) {
                        mGestureListener.onRotateRoll(dis);
                    }
                }
            }
        });
        setEGLContextClientVersion(2);
        mOrientationListener = new OrientationEventListener(
                getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Within 30 degrees of a multiple of 90 the value snaps down, and above 60 it
                // snaps up. Between 30 and 60 the old value is kept. For example, 75 gives 90, 350
                // gives 0, and 40 leaves the value unchanged.
                int remainder = orientation % 90;
                if (remainder < THRESHOLD) {
                    mOrientation = (orientation - remainder) % 360;
                } else if (remainder > 60) {
                    mOrientation = (orientation - remainder + 90) % 360;
                }
            }
        };
        mOrientationListener.enable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is enabled again on every attach because onDetachedFromWindow disables it.
        mOrientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        mOrientationListener.disable();
        super.onDetachedFromWindow();
    }

    /**
     * The renderer must be a com.sydalix.sdk.renderer.Renderer, or the cast throws.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        ((com.sydalix.sdk.renderer.Renderer) renderer).setSurfaceView(this);
    }

    public void resetViewAngle() {
        if (rotation != null) {
            rotation[0] = 0;
            rotation[1] = 0;
            if (mGestureListener != null) {
                // Zeroed angles are sent with distances of -1, -1.
                mGestureListener.onRotate(-1, -1, 0, 0);
            }
        }
    }

    public void setGestureListener(com.sydalix.apollo.sdk.view.RenderView.GestureListener l) {
        mGestureListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long now = System.currentTimeMillis();
        // While this window is open, every event is consumed here and neither detector sees it.
        if (now - mScaleGestureTime < 300) {
            return true;
        }
        if (event.getPointerCount() == 1) {
            // onRotateEnd fires only when the lift ends a drag, not when it ends a tap.
            if (event.getAction() == MotionEvent.ACTION_UP && mGestureListener != null && mScrolling) {
                mGestureListener.onRotateEnd(event);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mScrolling = false;
            }
            return mGestureDetector.onTouchEvent(event);
        }
        if (mAllowTowPointsTouch) {
            // Events with two or more pointers go here. If two-point touch is disabled they are
            // consumed and ignored.
            return mTwoPointsGestureDetector.onTouchEvent(event);
        } else {
            return true;
        }
    }

    public interface GestureListener {
        /**
         * @param x
         *            , x of the tap
         * @param y
         *            , y of the tap relative to the top of the view
         */
        void onSingTapUp(float x, float y);

        /**
         * @param distanceX
         *            , delta x of scrolling
         * @param distanceY
         *            , delta y of scrolling
         * @param xRotationAngle
         *            , rotation along x axis(vertical),
         * @param yRotationAngle
         *            , rotation along y axis(horizontal),
         */
        void onRotate(float distanceX, float distanceY, float xRotationAngle,
                      float yRotationAngle);

        void onDown();

        /**
         * @param event
         *            , the motion event causing the scroll end
         */
        void onRotateEnd(MotionEvent event);

        /**
         * @param scale
         * @param added
         * @return calibrated scale
         */
        float onScale(float scale, float added);

        void onRotateRoll(float roll);

    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Number of accumulated drag pixels that make one full 360-degree turn.
         */
        private static final int mFactor = 4000;

        @Override
        public boolean onDown(MotionEvent e) {
            if (mGestureListener != null) {
                mGestureListener.onDown();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            long now = System.currentTimeMillis();
            if (now - mScaleGestureTime < 500) {
                return true;
            }

            mScrolling = true;
            if (mGestureListener != null) {

                // The deltas are rotated into the snapped device orientation. At 90 degrees, for
                // example, x becomes -distanceY and y becomes distanceX.
                if (mOrientation == 90) {
                    float temp = distanceX;
                    distanceX = -distanceY;
                    distanceY = temp;
                } else if (mOrientation == 270) {
                    float temp = distanceX;
                    distanceX = distanceY;
                    distanceY = -temp;
                } else if (mOrientation == 180) {
                    distanceX = -distanceX;
                    distanceY = -distanceY;
                }
                rotation[0] += distanceX;
                rotation[1] += distanceY;
                // Angles come from the total accumulated drag, not the delta. For example, 1000 px
                // gives 1000/4000*360 = 90 degrees.
                float angleX = rotation[0] / mFactor * 360;
                float angleY = rotation[1] / mFactor * 360;

                mGestureListener.onRotate(distanceX, distanceY, angleX, angleY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mGestureListener != null) {
                float x = e.getX();
                // The event's y is already relative to the view's top.
                float y = e.getY();

                mGestureListener.onSingTapUp(x, y);
            }
            return super.onSingleTapUp(e);
        }
    }

    public void setAllowTowPointsTouch(boolean allow) {
        mAllowTowPointsTouch = allow;
    }
}
