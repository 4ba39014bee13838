// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// a caller-owned buffer the SDK copies one audio or video frame into.
package com.lannotix.wificam.customer.type;

import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;

public class ICatchFrameBuffer {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    public ICatchFrameBuffer(int size) {
        buffer = new byte[size];
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getFrameSize() {
        return frameSize;
    }

    /** In seconds. */
    public double getPresentationTime() {
        return presentationTime;
    }

    /**
     * Copies a received frame in.
     *
     * @throws IchBufferTooSmallException when the frame does not fit the buffer
     */
    public void fill(byte[] data, double pts) {
        if (buffer == null || data.length > buffer.length) {
            throw new IchBufferTooSmallException("frame of " + data.length + " bytes");
        }
        System.arraycopy(data, 0, buffer, 0, data.length);
        frameSize = data.length;
        presentationTime = pts;
    }
}
