/*
 * Blends two camera states by a fraction. Plain floats are blended linearly, and 4x4 rotation
 * matrices by spherical interpolation between the quaternions they are converted to.
 */
package com.sydalix.meidacore.transform.timepoint;

import android.opengl.Matrix;

import com.sydalix.meidacore.transform.representation.Quaternion;

public class LinearInterpolation {
    static public boolean interpolateRotateMatrix(float[] dstMatrix, float[] prev, float[] next, float alpha) {
        boolean ret = true;
        //prev quaternion
        Quaternion q1 = new Quaternion();
        q1.setColumnMajor(prev);
        //  next quaternion
        Quaternion q2 = new Quaternion();
        q2.setColumnMajor(next);
        Quaternion q = new Quaternion();
        q1.slerp(q2, q, alpha);
        Matrix.transposeM(dstMatrix, 0, q.getMatrix4x4().matrix, 0);
        return ret;
    }

    /**
     * alpha 0 gives prev and 1 gives next; prev 10, next 20 and alpha 0.25 give 12.5. Values of
     * alpha outside 0..1 extrapolate.
     */
    static public float interpolateFloat(float prev, float next, float alpha) {
        return prev + (next - prev) * alpha;
    }
}
