/*
 * Pairs one audio buffer with its pts. The constructor keeps the caller's array itself, not a
 * copy.
 */
package com.sydalix.bean;

/**
 * One audio packet of the preview stream with its presentation time.
 */
public class AudioPacket {
    public byte[] data;
    public long pts;

    public AudioPacket(byte[] data, long pts) {
        this.data = data;
        this.pts = pts;
    }
}
