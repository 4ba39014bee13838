/*
 * Animates a renderer's view from one planet posture to another over 1000 ms, with a
 * CountDownTimer that ticks every 20 ms. Each tick turns the time left into an elapsed fraction.
 * It linearly interpolates field of view, center shift and rotation matrix into one reused posture
 * object, then pushes all three to the renderer. The renderer is held weakly, so ticks do nothing
 * once it is gone. The timer is not stored, so a running animation cannot be cancelled from here.
 */
package com.sydalix.qoocam.model.vlog;

import android.os.CountDownTimer;

import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.timepoint.LinearInterpolation;

import java.lang.ref.WeakReference;

public class ProjectionAnimation {
    
    private static final int ANIMATION_DURATION = 1000;
    private static final int ANIMATION_INTERVAL = 20;

    /**
     * Weak, so a running timer does not keep the renderer alive.
     */
    private WeakReference<MonoRender> mRenderRef = null;
    /**
     * Scratch posture overwritten on every tick; its values are only meaningful right after a
     * tick.
     */
    private PlanetPosture mCurPlanetPosture = new PlanetPosture();

    public ProjectionAnimation(MonoRender render) {
        mRenderRef = new WeakReference<>(render);
    }

    public void startAnimation(PlanetPosture srcPlanetPosture, PlanetPosture dstPlanetPosture) {
        CountDownTimer timer = new CountDownTimer(ANIMATION_DURATION, ANIMATION_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                MonoRender render = mRenderRef.get();
                if (render != null) {
                    // Fraction of the animation elapsed, from near 0 up to 1. Example:
                    // 600 ms left gives (1000 - 600) / 1000 = 0.4.
                    float percent = (ANIMATION_DURATION - millisUntilFinished) / (float) ANIMATION_DURATION;

                    // Called with the same src and dst objects on every tick, so callers must not
                    // change them while the animation runs.
                    float newFov = LinearInterpolation.interpolateFloat(srcPlanetPosture.getFov(), dstPlanetPosture.getFov(), percent);
                    mCurPlanetPosture.setFov(newFov);

                    float newCenterShift = LinearInterpolation.interpolateFloat(srcPlanetPosture.getCenterShift(), dstPlanetPosture.getCenterShift(), percent);
                    mCurPlanetPosture.setCenterShift(newCenterShift);

                    LinearInterpolation.interpolateRotateMatrix(mCurPlanetPosture.getRotateMatrix(),
                            srcPlanetPosture.getRotateMatrix(), dstPlanetPosture.getRotateMatrix(), percent);

                    render.setFov(mCurPlanetPosture.getFov());
                    render.setGlobeCenterShift(mCurPlanetPosture.getCenterShift());
                    render.setOrientationMatrix(mCurPlanetPosture.getRotateMatrix());
                }
            }

            @Override
            public void onFinish() {
                // Passing 0 makes percent exactly 1, so the view lands on the destination posture
                // even if the last regular tick came before the end.
                onTick(0);

            }
        };
        timer.start();
    }
}
