/*
 * Holds one 4x4 float matrix that starts as identity. setIdentityM zeroes the 16 floats from
 * offset, then sets every fifth one (indices 0, 5, 10, 15) to 1, which is the diagonal.
 */
package com.sydalix.meidacore.transform.representation;

/**
 * A 4x4 matrix of floats, stored row by row in {@link #matrix}.
 */
public class Matrix {
    public final float[] matrix = new float[16];

    public Matrix() {
        setIdentityM(matrix, 0);
    }

    /**
     * Sets the 16 floats of m starting at offset to the identity matrix.
     */
    public static void setIdentityM(float[] m, int offset) {
        for (int i = 0; i < 16; i++) {
            m[offset + i] = 0;
        }
        for (int i = 0; i < 16; i += 5) {
            m[offset + i] = 1.0f;
        }
    }
}
