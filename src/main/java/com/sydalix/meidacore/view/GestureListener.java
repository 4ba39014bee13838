/*
 * Callbacks RenderView raises for touch input: pinch scale, drag rotation with deltas and
 * accumulated angles, roll, first touch, drag end and tap.
 */
package com.sydalix.meidacore.view;

import android.view.MotionEvent;

public interface GestureListener {

    public float onScale(float scale, float factor);

    public void onRotate(float rotateYaw, float rotatePitch, float y, float p);

    public void onRotateRoll(float rollAngle);

    public void onDown();

    public void onRotateEnd(MotionEvent e);

    public void onSingleTapUp(float tapX, float tapY);

}
