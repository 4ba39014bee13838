/*
 * Holds one media frame's data and timing: a private copy of the bytes plus a size, presentation
 * and decode times, and flags, each set independently by its own setter.
 */
package com.sydalix.meidacore.ffmpeg;

public class KdFrame {

    private int flags = 0;
    private int frameSize;
    private long presentationTime;
    private long decodeTime;
    private byte[] buffer;
    private int type;

    public KdFrame() {
    }

    public void setBuffer(byte[] buffer) {
        setBuffer(buffer, 0, buffer.length);
    }

    /**
     * Copies source[offset] through source[offset + length - 1] into a new array, so later writes
     * to source do not show in this frame; frameSize is not updated here.
     */
    public void setBuffer(byte[] source, int offset, int length) {
        buffer = new byte[length];
        System.arraycopy(source, offset, buffer, 0, length);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int size) {
        frameSize = size;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    public void setPresentationTime(long presentationTime) {
        this.presentationTime = presentationTime;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    /**
     * Leaves out the buffer, decode time and flags.
     */
    @Override
    public String toString() {
        return "type= " + type + " frameSize= " + frameSize + " presentationTime= " + presentationTime;
    }
}
