/*
 * Extends the base pose with a 4x4 rotation matrix, a center shift and a field of view, starting
 * at identity, 0.5 and 90. All three are plain stored values with getters and setters, and
 * toString prints them.
 */
package com.sydalix.apollo.sdk.transform;

import com.sydalix.apollo.sdk.transform.representation.Matrix;

import java.util.Arrays;

public class PlanetPosture extends Posture {

    private float[] rotateMatrix = new float[16];

    private float centerShift = 0.5f;

    private float fov = 90f;

    public PlanetPosture() {
        Matrix.setIdentityM(rotateMatrix, 0);
    }

    public void setRotateMatrix(float[] values) {
        // Copies the first 16 values, so a shorter array throws and later changes to the argument
        // do not affect this posture.
        System.arraycopy(values, 0, rotateMatrix, 0, 16);
    }

    /**
     * Returns the internal array itself, so writing into it changes the posture.
     */
    public final float[] getRotateMatrix() {
        return rotateMatrix;
    }

    public float getCenterShift() {
        return centerShift;
    }

    public void setCenterShift(float centerShift) {
        this.centerShift = centerShift;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    @Override
    public String toString() {
        return "PlanetPosture{" +
                "rotateMatrix=" + Arrays.toString(rotateMatrix) +
                ", centerShift=" + centerShift +
                ", fov=" + fov +
                '}';
    }
}
