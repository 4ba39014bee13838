/*
 * Feeds one second of a 220 Hz, mono, 16-bit sine into Sonic at several speeds, with pitch and
 * rate fixed at 1. It checks that the byte count returned is about one second divided by the
 * speed.
 */
package com.sydalix.meidacore.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sonic changes the speed of the background and speed-ramped audio: the length scales by
 * 1 / speed.
 */
public class SonicTest {

    private static int processedBytes(float speed) {
        int sampleRate = 44100;
        Sonic sonic = new Sonic(sampleRate, 1);
        sonic.setSpeed(speed);
        sonic.setPitch(1.0f);
        sonic.setRate(1.0f);
        // Two bytes per sample, written little-endian: the low byte first, then the high byte from
        // s >> 8.
        byte[] pcm = new byte[sampleRate * 2];
        for (int i = 0; i < sampleRate; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 220 * i / sampleRate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        sonic.putBytes(pcm, pcm.length);
        // Three times the input leaves room for speed 0.5, which doubles the length to about twice
        // the input.
        byte[] out = new byte[pcm.length * 3];
        return sonic.receiveBytes(out, out.length);
    }

    @Test
    public void speedScalesTheLength() {
        int oneSecond = 44100 * 2;
        // At speed 1 the output matches the input length exactly, with nothing held back.
        assertEquals(oneSecond, processedBytes(1.0f));
        // The last few pitch periods stay buffered for the next input, hence the 5 % margin.
        assertEquals(oneSecond / 2.0, processedBytes(2.0f), oneSecond / 2.0 * 0.05);
        assertEquals(oneSecond * 2.0, processedBytes(0.5f), oneSecond * 2.0 * 0.05);
        assertEquals(oneSecond / 1.5, processedBytes(1.5f), oneSecond / 1.5 * 0.05);
    }
}
