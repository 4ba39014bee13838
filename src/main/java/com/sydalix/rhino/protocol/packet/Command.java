package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;

/**
 * A command sent to the camera: command code and sequence number (the reply carries the same
 * sequence number).
 */
public class Command implements IContent {
    private int mCode;
    private int mSeq;

    public Command(int code, int seq) {
        mCode = code;
        mSeq = seq;
    }

    @Override
    public long getSeq() {
        return mSeq;
    }

    @Override
    public void write(ByteBuffer buffer) {
        buffer.putInt(mCode);
        buffer.putInt(mSeq);
        buffer.putLong(0);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        mCode = buffer.getInt();
        mSeq = buffer.getInt();
        buffer.getLong();
    }
}
