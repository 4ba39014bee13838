package com.sydalix.unicorn.communicate.tcp;

/**
 * A packet queued before the socket or sender thread is ready; it is sent as soon as it is.
 */
public class TempCommand {
    private final byte[] bytes;
    private final int size;

    public TempCommand(byte[] bytes, int size) {
        this.bytes = bytes;
        this.size = size;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        return size;
    }
}
