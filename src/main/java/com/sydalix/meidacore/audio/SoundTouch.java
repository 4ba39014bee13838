package com.sydalix.meidacore.audio;

import java.nio.ByteBuffer;

/**
 * Tempo, pitch and rate change of 16-bit PCM in the SoundTouch manner (tempo keeps the pitch),
 * done by Sonic.
 */
public class SoundTouch {
    private final Sonic mSonic;

    public SoundTouch(int sampleRate, int channels) {
        mSonic = new Sonic(sampleRate, channels);
    }

    public void setParams(float tempo, float pitch, float rate) {
        mSonic.setSpeed(tempo);
        mSonic.setPitch(pitch);
        mSonic.setRate(rate);
    }

    /**
     * Processes size bytes from the start of input and writes what is ready to the start of
     * output, as much as fits.
     *
     * @return bytes written to output
     */
    public int processSamples(ByteBuffer input, int size, ByteBuffer output) {
        byte[] in = new byte[size];
        ByteBuffer src = input.duplicate();
        src.position(0);
        src.get(in, 0, size);
        mSonic.putBytes(in, size);
        byte[] out = new byte[Math.min(mSonic.availableBytes(), output.capacity())];
        int received = mSonic.receiveBytes(out, out.length);
        output.clear();
        output.put(out, 0, received);
        return received;
    }

    public void release() {
        mSonic.close();
    }
}
