/*
 * Extends Posture with a 16-float rotation matrix, a center shift and a fov value, starting at
 * identity, 0.5 and 90.
 */
package com.sydalix.meidacore.transform;

import com.sydalix.meidacore.transform.representation.Matrix;

import java.util.Arrays;

public class PlanetPosture extends Posture {
    /**
     * Allocated once and never replaced, so an array got from getRotateMatrix reflects later sets,
     * and writes to it change this posture.
     */
    private float[] rotateMatrix = new float[16];
    private float centerShift = .5f;
    private float fov = 90f;

    public PlanetPosture() {
        Matrix.setIdentityM(rotateMatrix, 0);
    }

    /**
     * Copies exactly 16 floats; a shorter array throws ArrayIndexOutOfBoundsException and extra
     * entries are ignored.
     */
    public void setRotateMatrix(float[] rotateMatrix) {
        // Do not copy the reference directly
        System.arraycopy(rotateMatrix, 0, this.rotateMatrix, 0, 16);
    }

    /**
     * Gets the direct reference of rotation matrix.
     *
     * @return the rotation matrix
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
