package com.sydalix.rhino.imu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks the phone's posture with the rotation vector sensor and reports each sample as a 4x4
 * rotation matrix with its wall-clock time in milliseconds.
 */
public class PhoneImuManager implements SensorEventListener {

    public interface IPhoneImuCallBack {
        void onPhoneImuChange(float[] matrix, long timeStamp);
    }

    private final SensorManager mSensorManager;
    private IPhoneImuCallBack mCallBack;
    private boolean mTracking = false;

    public PhoneImuManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setImuCallBack(IPhoneImuCallBack callBack) {
        mCallBack = callBack;
    }

    public void startPhoneImu() {
        if (mTracking || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (sensor != null) {
            mTracking = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopPhoneImu() {
        if (mTracking) {
            mSensorManager.unregisterListener(this);
            mTracking = false;
        }
    }

    public boolean isTracking() {
        return mTracking;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        if (mCallBack != null) {
            mCallBack.onPhoneImuChange(matrix, System.currentTimeMillis());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
