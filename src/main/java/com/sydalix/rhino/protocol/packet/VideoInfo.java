package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;

/**
 * Header content of a video frame (sessions 10/11): pts in milliseconds, the length of the IMU
 * samples appended to the frame and the sensor's exposure (shutter) time.
 */
public class VideoInfo implements IContent {
    private long mPts;
    private int mImuLen;
    private int mShutterTime;

    @Override
    public long getSeq() {
        return 0;
    }

    public long getPts() {
        return mPts;
    }

    public int getImuLen() {
        return mImuLen;
    }

    public int getShutterTime() {
        return mShutterTime;
    }

    @Override
    public void write(ByteBuffer buffer) {
        buffer.putLong(mPts);
        buffer.putInt(mImuLen);
        buffer.putInt(mShutterTime);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        mPts = buffer.getLong();
        mImuLen = buffer.getInt();
        mShutterTime = buffer.getInt();
    }
}
