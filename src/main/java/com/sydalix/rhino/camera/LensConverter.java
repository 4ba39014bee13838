/*
 * Converts a hex-encoded 144-byte lens calibration record into two hex strings, one per lens. It
 * reads 35 big-endian floats after skipping 2 bytes and packs chosen ones into a 92-byte
 * little-endian layout. The same buffer is reused for the second lens by overwriting from offset
 * 12, and each result is wrapped in a fixed prefix and suffix.
 */
package com.sydalix.rhino.camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LensConverter {
    public static final String[] apolloToKandao(String lensInfo) {
        byte[] data = hexToBytes(lensInfo);
        // Any other decoded length yields null rather than a partial result.
        if (data.length != 144) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        // 35 floats of 4 bytes read bytes 2..141, leaving the last 2 unread; ByteBuffer defaults
        // to big-endian.
        buffer.position(2);
        float[] lens = new float[35];
        for (int i = 0; i < lens.length; i++)
            lens[i] = buffer.getFloat();

        // Width and height are stored as floats and truncated toward zero.
        int bufferWidth = (int) lens[0];
        int bufferHeight = (int) lens[1];
        String[] lenses = new String[2];
        // left
        byte[] newLens = new byte[92];
        ByteBuffer kandaobufferLeftTemp = ByteBuffer.wrap(newLens).order(ByteOrder.LITTLE_ENDIAN);
        kandaobufferLeftTemp.putInt(bufferWidth);
        kandaobufferLeftTemp.putInt(bufferHeight);

        kandaobufferLeftTemp.putFloat(lens[2]);// cx0
        kandaobufferLeftTemp.putFloat(lens[3]);// cy0
        kandaobufferLeftTemp.putFloat(lens[4]);// distCenterx0
        // lens values 31..34
        for (int i = 31; i <= 34; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);
        // up.distx0, up.disty0, up.down.distx0, down.disty0, left.distx0, left.disty0, right.distx0, right.disty0 --- 7,8,9,10,11,12,13,14,15
        for (int i = 7; i <= 15; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);
        // theta, xi, gamma --- 25, 26, 27
        for (int i = 25; i <= 27; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);
        // extX0, extY0
        kandaobufferLeftTemp.putInt(200);
        kandaobufferLeftTemp.putInt(0);

        lenses[0] = "14b614e44614f43406d455261e0313200" + bytesToHex(newLens, newLens.length) + "ffffffff00"; // full version.

        // Prints 227: a 33-character prefix, 184 hex digits and a 10-character suffix.
        System.out.println("lens = " + lenses[0].length());

        // right
        kandaobufferLeftTemp.position(12);

        kandaobufferLeftTemp.putFloat(lens[5]);// cx0
        kandaobufferLeftTemp.putFloat(lens[6]);// cy0
        for (int i = 31; i <= 34; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);
        // up.distx0, up.disty0, up.down.distx0, down.disty0, left.distx0, left.disty0, right.distx0, right.disty0
        for (int i = 16; i <= 24; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);
        // theta, xi, gamma --- 28, 29, 30
        for (int i = 28; i <= 30; i++)
            kandaobufferLeftTemp.putFloat(lens[i]);


        lenses[1] = "24b614e44614f43406d455261e0313201" + bytesToHex(newLens, newLens.length) + "ffffffff00"; // full version.

        return lenses;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each of the first length bytes becomes two uppercase digits, high nibble first; for example,
     * 0x3C becomes "3C".
     */
    public static final String bytesToHex(byte[] bytes, int length) {
        char[] hexChars = new char[length * 2];
        int v;
        for ( int j = 0; j < length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Two characters make one byte, so "3c" gives (3<<4)+12 = 60; an odd length throws
     * StringIndexOutOfBoundsException on the last charAt, and a non-hex character contributes -1.
     */
    public static final byte[] hexToBytes(final String hexStr) {
        final int len = hexStr.length();

        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                    + Character.digit(hexStr.charAt(i + 1), 16));
        }
        return data;
    }
}
