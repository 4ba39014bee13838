package com.sydalix.rhino.imu;

/**
 * One phone posture sample: a 4x4 rotation matrix and its time stamp in microseconds.
 */
public class PhoneImuBean {
    public float[] matrix;
    public long imuPts;

    public PhoneImuBean(float[] matrix, long imuPts) {
        this.matrix = matrix;
        this.imuPts = imuPts;
    }
}
