/*
 * Reads and writes signed 16-bit little-endian samples in byte arrays. sample decodes one sample
 * and put clamps a value to 16 bits before storing it. The public methods step through the arrays
 * two bytes at a time to scale, duplicate into stereo or mix.
 */
package com.sydalix.meidacore.util;

/**
 * 16-bit little-endian PCM helpers for mixing the background music into the source audio.
 */
public class AudioJNIUtils {

    private static short sample(byte[] data, int index) {
        // Only the low byte is masked and the high byte keeps its sign, so bytes 0x34, 0xFF give
        // 0xFF34 = -204.
        return (short) ((data[index] & 0xff) | (data[index + 1] << 8));
    }

    private static void put(byte[] data, int index, int value) {
        // Values are clipped, not wrapped: a sample of 20000 at volume 2 gives 40000, which is
        // stored as 32767.
        if (value > Short.MAX_VALUE) {
            value = Short.MAX_VALUE;
        } else if (value < Short.MIN_VALUE) {
            value = Short.MIN_VALUE;
        }
        data[index] = (byte) value;
        data[index + 1] = (byte) (value >> 8);
    }

    /**
     * Writes src scaled by volume into dst, clipped to 16 bits; as many samples as both hold.
     */
    public static void amplifyPCMData(byte[] src, byte[] dst, float volume) {
        // Clearing the low bit drops an odd trailing byte, so an overlap of 5 bytes processes 4.
        int length = Math.min(src.length, dst.length) & ~1;
        for (int i = 0; i < length; i += 2) {
            put(dst, i, Math.round(sample(src, i) * volume));
        }
    }

    /**
     * Mono to stereo: each sample of mono is written twice (left, right) into stereo.
     */
    public static void byteMerger(byte[] mono, byte[] stereo) {
        // A mono array of 6 bytes and a stereo array of 8 bytes give min(3, 2) = 2 samples.
        int samples = Math.min(mono.length / 2, stereo.length / 4);
        for (int i = 0; i < samples; i++) {
            stereo[4 * i] = mono[2 * i];
            stereo[4 * i + 1] = mono[2 * i + 1];
            stereo[4 * i + 2] = mono[2 * i];
            stereo[4 * i + 3] = mono[2 * i + 1];
        }
    }

    /**
     * dst = src1 * volume1 + src2 * volume2, clipped to 16 bits, over the length of dst; a source
     * shorter than dst counts as silence past its end.
     */
    public static void audioMix(byte[] src1, byte[] src2, byte[] dst, float volume1, float volume2) {
        int length = dst.length & ~1;
        for (int i = 0; i < length; i += 2) {
            float a = i + 1 < src1.length ? sample(src1, i) * volume1 : 0;
            float b = i + 1 < src2.length ? sample(src2, i) * volume2 : 0;
            put(dst, i, Math.round(a + b));
        }
    }
}
