/*
 * A GLES 2.0 GLSurfaceView that turns touch input into view-angle changes sent to a
 * GestureListener. Single-finger drags go through GestureDetector and become yaw and pitch deltas,
 * remapped by a device orientation snapped to 0, 90, 180 or 270, plus angles accumulated in
 * rotation. Two-finger input goes to TwoPointsGestureDetector, which drives either pinch scale or
 * roll depending on mDoubleFingerScale. A timestamp set when a two-finger gesture ends blocks all
 * touch for 300 ms and drags for 500 ms.
 */
package com.sydalix.meidacore.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

/**
 * This simple implementation of a generic GLSurfaceView for rendering OpenGL graphics.
 * Certain input events such as a flick will make the camera rotate.
 */
public class RenderView extends GLSurfaceView {

    private static final String TAG = "RenderView";
    /**
     * Bounds for mScale, which starts at 0 and moves by the spacing ratio minus one on each pinch
     * step.
     */
    private static final float MAX_SCALE = 1.5f;
    private static final float MIN_SCALE = 0.0f;
    private GestureListener mGestureListener;
    private final MyGestureDetector mRotateGestureDetector = new MyGestureDetector();
    /**
     * Field initializers run after the super constructor and in declaration order, so getContext()
     * works and mRotateGestureDetector already exists here.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(getContext(), mRotateGestureDetector);
    private float mScale = 0.0f;
    /**
     * When false, multi-finger events are consumed without reaching any detector.
     */
    private boolean mAllowTowPointsTouch = true;

    /**
     * Finger spacing in pixels at the previous pinch step; 0 means there is no baseline yet.
     */
    private float newDist;
    private float oldDist;

    /**
     * True makes two fingers scale, false makes them roll; the two never fire together.
     */
    private boolean mDoubleFingerScale = true;

    private final TwoPointsGestureDetector mTwoPointsGestureDetector =
            new TwoPointsGestureDetector(new TwoPointsGestureDetector.ITwoPointsGestureListener() {
                @Override
                public void onBegin(MotionEvent event, float dis) {
                    // Seeds both spacings so the first move compares against the starting
                    // distance.
                    newDist = dis;
                    oldDist = dis;
                }

                @Override
                public void onEnd(MotionEvent event, float dis) {
                    // Stamps when the two-finger gesture ended; onTouchEvent and onScroll use it
                    // to drop input right after.
                    mScaleGestureTime = System.currentTimeMillis();
                }

                @Override
                public void onScale(float dis) {
                    if (mDoubleFingerScale) {
                        // A missing baseline, or a jump over 50 px between steps, only re-seeds
                        // the spacing and reports nothing.
                        if ((newDist == 0) || (oldDist == 0) || ((Math.abs((dis - oldDist))) > 50)) { //reset
                            newDist = dis;
                            oldDist = dis;
                            return;
                        }
                        newDist = dis;
                        // Example: spacing going from 200 to 210 gives a ratio of 1.05, raising
                        // mScale by 0.05; going from 200 to 190 lowers it by 0.05. The ratio is
                        // step to step, so oldDist moves forward each time.
                        float spacingRatio = newDist / oldDist;
                        oldDist = newDist;
                        mScale += (spacingRatio - 1);

                        // Clamped to [0, 1.5] before the listener sees it, while the unclamped
                        // ratio is passed as the factor.
                        if (mScale < MIN_SCALE) {
                            mScale = MIN_SCALE;
                        } else if (mScale > MAX_SCALE) {
                            mScale = MAX_SCALE;
                        }

                        if (mGestureListener != null) {
                            mGestureListener.onScale(mScale, spacingRatio);
                        }
                    }
                }

                @Override
                public void onRotate(float dAng) {
                    // Roll is reported only when pinch scaling is off.
                    if (!mDoubleFingerScale) {
                        if ((mGestureListener != null)) {
                            mGestureListener.onRotateRoll(dAng);
                        }
                    }
                }
            });
    private OrientationEventListener mOrientationListener;
    private int mOrientation = 0;
    // The rotation of lookat
    private float[] rotation = {0, 0};
    private static final int THRESHOLD = 30;// 初始化值为30度，允许识别误差值
    /**
     * Set in setRenderer so getRenderer can return it.
     */
    private Renderer mRenderer = null;

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Accumulated drag pixels per full turn: a 1000 px drag maps to 1000 / 4000 * 360 = 90
         * degrees.
         */
        private static final int mFactor = 4000;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mGestureListener != null) {
                float tapX = e.getX();
                // The event's y is already relative to the view's top.
                float tapY = e.getY();
                mGestureListener.onSingleTapUp(tapX, tapY);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Drags within 500 ms of a two-finger gesture ending are consumed but ignored.
            if ((System.currentTimeMillis() - mScaleGestureTime) < 500) {
                return true;
            }
            // Marks a drag so the next single-finger ACTION_UP reports onRotateEnd.
            mScrolling = true;
            if (mGestureListener != null) {
                float rotateYaw, rotatePitch;
                // Axes are swapped or negated by orientation. At 90, distanceX becomes pitch and
                // negated distanceY becomes yaw; at 180 both are negated; 0 uses them as given.
                if (mOrientation == 90) {
                    rotateYaw = -distanceY;
                    rotatePitch = distanceX;
                } else if (mOrientation == 270) {
                    rotateYaw = distanceY;
                    rotatePitch = -distanceX;
                } else if (mOrientation == 180) {
                    rotateYaw = -distanceX;
                    rotatePitch = -distanceY;
                } else {
                    rotateYaw = distanceX;
                    rotatePitch = distanceY;
                }

                // Accumulated in pixels; only the last two onRotate arguments are converted to
                // degrees.
                rotation[0] += rotateYaw;
                rotation[1] += rotatePitch;
                mGestureListener.onRotate(rotateYaw, rotatePitch, rotation[0] / (float) mFactor * 360, rotation[1] / (float) mFactor * 360);
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            if (mGestureListener != null) {
                mGestureListener.onDown();
            }
            return true;
        }

    }

    public RenderView(Context context) {
        super(context);
        init();
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDoubleFingerScale(boolean enabled) {
        this.mDoubleFingerScale = enabled;
    }

    private void init() {
        setEGLContextClientVersion(2);
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Snaps to the nearest quarter turn within 30 degrees. For 75 the remainder is
                // above 60, giving 90; 350 gives (350 - 80 + 90) % 360 = 0; 40 falls in neither
                // band and keeps the previous value. ORIENTATION_UNKNOWN (-1) has remainder -1 and
                // so sets 0.
                int remainder = rotation % 90;
                if (remainder < THRESHOLD) {
                    mOrientation = (rotation - remainder) % 360;
                } else if (remainder > 90 - THRESHOLD) {
                    mOrientation = (rotation - remainder + 90) % 360;
                }
            }
        };
        // Enabled at construction; closeOrientationListener turns it off again.
        mOrientationListener.enable();
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // The cast that follows requires a com.sydalix.meidacore.renderer.Renderer; any other
        // renderer throws ClassCastException after GLSurfaceView has already taken it.
        super.setRenderer(renderer);
        ((com.sydalix.meidacore.renderer.Renderer) renderer).setSurfaceView(this);
        mRenderer = renderer;
    }

    public void closeOrientationListener() {
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.disable();
        }
        // With orientation back at 0, drags map without any axis swap.
        mOrientation = 0;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public void resetViewAngle() {
        if (rotation != null) {
            rotation[0] = 0;
            rotation[1] = 0;
            if (mGestureListener != null) {
                // Tells the listener the accumulated angles are back to 0, with -1 passed as both
                // deltas.
                mGestureListener.onRotate(-1, -1, 0, 0);
            }
        }
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.mGestureListener = gestureListener;
    }

    private long mScaleGestureTime = 0;
    private boolean mScrolling = false;
    private boolean mTwoPointsTouching = false;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new first touch clears two-finger mode so the single-finger path is used again.
            mTwoPointsTouching = false;
        }
        // All input within 300 ms of a two-finger gesture ending is consumed and dropped.
        if ((System.currentTimeMillis() - mScaleGestureTime) < 300) {
            return true;
        }
        // After a second finger appears, the remaining events, including the final ACTION_UP, stay
        // with the two-point detector until the next ACTION_DOWN. That last ACTION_UP is what
        // calls onEnd and stamps the gesture time.
        if (e.getPointerCount() == 1 && !mTwoPointsTouching) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // onRotateEnd fires only once a scroll has started; mScrolling is cleared here.
                if (mGestureListener != null && mScrolling) {
                    mGestureListener.onRotateEnd(e);
                }
                mScrolling = false;
            }
            return mGestureDetector.onTouchEvent(e);
        }
        if (mAllowTowPointsTouch) {
            mTwoPointsTouching = true;
            return mTwoPointsGestureDetector.onTouchEvent(e);
        } else {
            return true;
        }
    }

    public void setAllowTowPointsTouch(boolean enable) {
        mAllowTowPointsTouch = enable;
    }

}
