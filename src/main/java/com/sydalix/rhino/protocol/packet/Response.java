package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;

/**
 * The camera's reply to a command (session 1): command code, the command's sequence number and an
 * error code (0 = success; for upgrade data the length of the chunk received).
 */
public class Response implements IContent {
    private int mCode;
    private int mSeq;
    private long mError;

    @Override
    public long getSeq() {
        return mSeq;
    }

    public long getError() {
        return mError;
    }

    @Override
    public void write(ByteBuffer buffer) {
        buffer.putInt(mCode);
        buffer.putInt(mSeq);
        buffer.putInt((int) mError);
        buffer.putInt(0);
    }

    @Override
    public void parse(ByteBuffer buffer) {
        mCode = buffer.getInt();
        mSeq = buffer.getInt();
        mError = buffer.getInt();
        buffer.getInt();
    }
}
