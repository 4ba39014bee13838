/*
 * Converts a rotation between matrix and quaternion form and blends two rotations. setColumnMajor
 * fills the fields from a column-major matrix, slerp writes a blend of this and another quaternion
 * into a third, and getMatrix4x4 writes the rotation out as a row-major Matrix. Both setters end
 * in normalize, so the fields stay a unit quaternion.
 */
package com.sydalix.meidacore.transform.representation;

/**
 * A rotation as a unit quaternion (x, y, z, w).
 */
public class Quaternion {
    private float x;
    private float y;
    private float z;
    /**
     * With x, y and z at 0 and w at 1, a new Quaternion is the identity rotation.
     */
    private float w = 1.0f;

    /**
     * Reads the rotation part of a column-major 4x4 matrix (as android.opengl.Matrix keeps it).
     */
    public void setColumnMajor(float[] m) {
        // m[col * 4 + row]
        float m00 = m[0], m10 = m[1], m20 = m[2];
        float m01 = m[4], m11 = m[5], m21 = m[6];
        float m02 = m[8], m12 = m[9], m22 = m[10];
        float trace = m00 + m11 + m22;
        // Each branch divides by s built from the largest of the trace and the diagonal entries,
        // which keeps s away from 0. For the identity matrix the trace is 3, so s = sqrt(4) * 2 =
        // 4, giving w = 1 and x = y = z = 0.
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1.0) * 2;
            w = 0.25f * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1.0 + m00 - m11 - m22) * 2;
            w = (m21 - m12) / s;
            x = 0.25f * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1.0 + m11 - m00 - m22) * 2;
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25f * s;
            z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1.0 + m22 - m00 - m11) * 2;
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25f * s;
        }
        normalize();
    }

    private void normalize() {
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (len > 0) {
            x /= len;
            y /= len;
            z /= len;
            w /= len;
        }
    }

    /**
     * Spherical interpolation from this rotation (t = 0) to end (t = 1), written into out, along
     * the shorter arc.
     */
    public void slerp(Quaternion end, Quaternion out, float t) {
        float ex = end.x, ey = end.y, ez = end.z, ew = end.w;
        float cos = x * ex + y * ey + z * ez + w * ew;
        // q and -q are the same rotation, so flipping end on a negative dot product makes the
        // blend take the shorter arc.
        if (cos < 0) {
            cos = -cos;
            ex = -ex;
            ey = -ey;
            ez = -ez;
            ew = -ew;
        }
        float k0;
        float k1;
        // When the rotations are nearly equal, sin(angle) is close to 0, so linear weights are
        // used and normalize fixes the length. For cos = 0: angle = pi/2, sin = 1, and at t = 0.5
        // both weights are sin(pi/4), about 0.707.
        if (cos > 0.9995f) {
            k0 = 1 - t;
            k1 = t;
        } else {
            double angle = Math.acos(cos);
            double sin = Math.sin(angle);
            k0 = (float) (Math.sin((1 - t) * angle) / sin);
            k1 = (float) (Math.sin(t * angle) / sin);
        }
        out.x = k0 * x + k1 * ex;
        out.y = k0 * y + k1 * ey;
        out.z = k0 * z + k1 * ez;
        out.w = k0 * w + k1 * ew;
        out.normalize();
    }

    /**
     * The rotation as a row-major 4x4 matrix.
     */
    public Matrix getMatrix4x4() {
        // Starting from identity keeps the translation entries at 0 and m[15] at 1. Only the 3x3
        // rotation block is written.
        Matrix ret = new Matrix();
        float[] m = ret.matrix;
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - z * w);
        m[2] = 2 * (x * z + y * w);
        m[4] = 2 * (x * y + z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z - x * w);
        m[8] = 2 * (x * z - y * w);
        m[9] = 2 * (y * z + x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        return ret;
    }
}
