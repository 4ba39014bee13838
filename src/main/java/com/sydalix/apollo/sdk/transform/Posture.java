/*
 * Plain mutable pose: three axis offsets plus yaw, pitch and roll angles, all public and zero
 * after the no-argument constructor.
 */
package com.sydalix.apollo.sdk.transform;

/**
 * 姿态
 */
public class Posture {

    /**
     * 沿着X轴的偏移
     */
    public float xOffset;

    /**
     * 沿着Y轴的偏移
     */
    public float yOffset;

    /**
     * 沿着Z轴的偏移
     */
    public float zOffset;

    /**
     * 偏航角
     */
    public float yaw;

    /**
     * 俯仰角
     */
    public float pitch;

    /**
     * 翻滚角
     */
    public float roll;

    public Posture() {
    }

    public Posture(float xOffset, float yOffset, float zOffset, float yaw, float pitch, float roll) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zOffset = zOffset;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    @Override
    public String toString() {
        // Each value is printed with %f, six decimals in the default locale's number format.
        return String.format("xOffset=%f yOffset=%f zOffset=%f yaw=%f pitch=%f roll=%f",
                xOffset, yOffset, zOffset, yaw, pitch, roll);
    }

}
