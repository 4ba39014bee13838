package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;

/**
 * Header content of an audio packet (sessions 20/21): pts in milliseconds.
 */
public class AudioInfo implements IContent {
    private long mPts;

    @Override
    public long getSeq() {
        return 0;
    }

    public long getPts() {
        return mPts;
    }

    @Override
    public void write(ByteBuffer buffer) {
        buffer.putLong(mPts);
        buffer.putLong(0);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        mPts = buffer.getLong();
        buffer.getLong();
    }
}
