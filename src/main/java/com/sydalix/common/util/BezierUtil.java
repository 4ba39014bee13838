/*
 * Evaluates quadratic and cubic Bezier curves at a parameter t, either on 2D points or on a single
 * scalar coordinate, and uses the scalar cubic form as an easing curve that maps a linear time
 * fraction to an eased progress value.
 */
package com.sydalix.common.util;

import android.graphics.PointF;

public class BezierUtil {


    /**
     * 二阶贝塞尔
     *
     * t的取值范围为 0->1.0
     */
    public static PointF CalculateBezierPointForQuadratic(float t, PointF p0,
                                                          PointF p1, PointF p2) {
        PointF point = new PointF();
        // temp is (1 - t), so t=0 returns p0 and t=1 returns p2.
        float temp = 1 - t;
        point.x = temp * temp * p0.x + 2 * t * temp * p1.x + t * t * p2.x;
        point.y = temp * temp * p0.y + 2 * t * temp * p1.y + t * t * p2.y;
        return point;
    }

    /**
     * 三阶贝塞尔
     */
    public static PointF CalculateBezierPointForCubic(float t, PointF p0,
                                                      PointF p1, PointF p2, PointF p3) {
        PointF point = new PointF();
        float temp = 1 - t;
        point.x = temp * temp * temp * p0.x + 3 * t * temp * temp * p1.x + 3
                * t * t * temp * p2.x + t * t * t * p3.x;
        point.y = temp * temp * temp * p0.y + 3 * t * temp * temp * p1.y + 3
                * t * t * temp * p2.y + t * t * t * p3.y;
        return point;
    }

    /**
     * With control values 0, 0, 1, 1 only the last two terms are nonzero, giving an ease-in-out
     * curve; t=0.25 gives 3*0.0625*0.75 + 0.015625 = 0.15625, and t=0.5 gives 0.5.
     */
    public static float getBezierProgress(float time) {
        return CalculateBezierPointForCubic(time, 0f, 0f, 1f, 1f);
    }

    public static float CalculateBezierPointForCubic(float t, float x0,
                                                     float x1, float x2, float x3) {
        float temp = 1 - t;
        return temp * temp * temp * x0 + 3 * t * temp * temp * x1 + 3
                * t * t * temp * x2 + t * t * t * x3;
    }

}
