/*
 * Holds a pose as public mutable fields, three offsets plus yaw, pitch and roll; the empty
 * constructor leaves all six at zero.
 */
package com.sydalix.meidacore.transform;

public class Posture {
    public float xOffset, yOffset, zOffset;
    public float yaw, pitch, roll;

    public Posture() {

    }

    public Posture(float xOffset, float yOffset, float zOffset,
                   float yaw, float pitch, float roll) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.zOffset = zOffset;

        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator varies; each value prints with six
        // decimals.
        return String.format("xOffset=%f yOffset=%f zOffset=%f " +
                                "yaw=%f pitch=%f roll=%f",
                xOffset, yOffset, zOffset,
                yaw, pitch, roll);
    }
}
