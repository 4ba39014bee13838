package com.sydalix.meidacore.audio;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Sonic changes the speed of the background and speed-ramped audio: the length scales by
 * 1 / speed.
 */
public class SonicTest {

    private static byte[] oneSecondOfTone(int sampleRate) {
        byte[] pcm = new byte[sampleRate * 2];
        for (int i = 0; i < sampleRate; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 220 * i / sampleRate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static int processedBytes(float speed) {
        int sampleRate = 44100;
        Sonic sonic = new Sonic(sampleRate, 1);
        sonic.setSpeed(speed);
        sonic.setPitch(1.0f);
        sonic.setRate(1.0f);
        byte[] pcm = oneSecondOfTone(sampleRate);
        sonic.putBytes(pcm, pcm.length);
        byte[] out = new byte[pcm.length * 3];
        return sonic.receiveBytes(out, out.length);
    }

    /** One second fed as a decoder does, 4096 bytes at a time, then flushed. */
    private static int bytesFedInBuffers(float speed) {
        int sampleRate = 44100;
        Sonic sonic = new Sonic(sampleRate, 1);
        sonic.setSpeed(speed);
        byte[] pcm = oneSecondOfTone(sampleRate);
        byte[] out = new byte[pcm.length * 3];
        int received = 0;
        for (int at = 0; at < pcm.length; at += 4096) {
            sonic.putBytes(Arrays.copyOfRange(pcm, at, Math.min(at + 4096, pcm.length)),
                    Math.min(4096, pcm.length - at));
            received += sonic.receiveBytes(out, out.length);
        }
        sonic.flush();
        return received + sonic.receiveBytes(out, out.length);
    }

    @Test
    public void speedHoldsAcrossBuffersAndAboveTwice() {
        int oneSecond = 44100 * 2;
        // The last few pitch periods pass the flush unstretched, hence the 5 % margin.
        for (float speed : new float[] {3.0f, 1.05f, 0.95f}) {
            assertEquals("speed " + speed, oneSecond / speed, bytesFedInBuffers(speed),
                    oneSecond / speed * 0.05);
        }
    }

    @Test
    public void speedScalesTheLength() {
        int oneSecond = 44100 * 2;
        assertEquals(oneSecond, processedBytes(1.0f));
        // The last few pitch periods stay buffered for the next input, hence the 5 % margin.
        assertEquals(oneSecond / 2.0, processedBytes(2.0f), oneSecond / 2.0 * 0.05);
        assertEquals(oneSecond * 2.0, processedBytes(0.5f), oneSecond * 2.0 * 0.05);
        assertEquals(oneSecond / 1.5, processedBytes(1.5f), oneSecond / 1.5 * 0.05);
    }
}
