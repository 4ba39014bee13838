/*
 * Converts raw video frames between planar I420 and interleaved NV21 layouts, and converts 4-byte
 * RGB pixels into I420. It also moves bytes between arrays and ByteBuffers. The methods are
 * independent static helpers that share no state.
 */
package com.sydalix.webrtc.utils;

import java.nio.ByteBuffer;

public class YuvUtils {

    /**
     * Copies the Y plane as is, then writes V and U alternately. V is read from the second
     * quarter-size plane and U from the first. For a 4x2 frame, Y is bytes 0..7, U is 8..9 and V
     * is 10..11, so the output from byte 8 is V0, U0, V1, U1. The input must hold at least
     * width*height*3/2 bytes.
     */
    public static byte[] I420Tonv21(byte[] data, int width, int height) {
        byte[] nv21 = new byte[30000000];
        int startIndexYuv = width * height;
        int lengthYuv = startIndexYuv / 4;
        ByteBuffer ybuf = ByteBuffer.wrap(nv21, 0, startIndexYuv);
        // A ByteBuffer wrapped with an offset starts its position at that offset. Puts therefore
        // land directly after the Y bytes.
        ByteBuffer vubf = ByteBuffer.wrap(nv21, startIndexYuv, startIndexYuv / 2);
        ybuf.put(data, 0, startIndexYuv);
        for (int i = 0; i < lengthYuv; i++) {
            vubf.put(data[startIndexYuv + lengthYuv + i]);
            vubf.put(data[startIndexYuv + i]);
        }
        return nv21;
    }

    /**
     * Undoes the NV21 interleaving: each V,U pair is split into the V plane (after U) and the U
     * plane (right after Y). The loop runs to data.length, so data must be exactly
     * width*height*3/2 bytes. Extra bytes overflow the quarter-size planes with
     * BufferOverflowException.
     */
    public static byte[] nv21ToI420(byte[] data, int width, int height) {
        byte[] ret = new byte[data.length];
        int total = width * height;

        ByteBuffer bufferY = ByteBuffer.wrap(ret, 0, total);
        ByteBuffer bufferU = ByteBuffer.wrap(ret, total, total / 4);
        ByteBuffer bufferV = ByteBuffer.wrap(ret, total + total / 4, total / 4);

        bufferY.put(data, 0, total);
        for (int i = total; i < data.length; i += 2) {
            bufferV.put(data[i]);
            bufferU.put(data[i + 1]);
        }

        return ret;
    }

    // 4-byte pixels -> i420, the first three bytes of each pixel are taken as R, G, B
    public static byte[] conver_argb_to_i420(byte[] data, int width, int height) {
        byte[] dst = new byte[30000000];
        int len = width * height;
        int si = 0;
        int ui = len;
        // The U plane is len/4 bytes long, so V starts at len*5/4. For a 4x2 frame, U starts at 8
        // and V at 10.
        int vi = (len * 5) / 4;
        int yy, uu, vv;
        int r, g, b;
        int index;

        index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                r = data[index + 0] & 0xff;
                g = data[index + 1] & 0xff;
                b = data[index + 2] & 0xff;

                // well known RGB to YUV algorithm
                yy = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                // Worked example: white (255,255,255) gives Y = (56228>>8)+16 = 235. The U and V
                // weights each sum to 0, so both become 128.
                uu = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                vv = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // I420: a full Y plane, then U and V planes each sampled
                // every other pixel and every other row
                dst[si++] = (byte) ((yy < 0) ? 0 : ((yy > 255) ? 255 : yy));
                // The top-left pixel of each 2x2 block alone supplies that block's U and V; no
                // averaging is done.
                if (j % 2 == 0 && i % 2 == 0) {
                    dst[ui++] = (byte) ((uu < 0) ? 0 : ((uu > 255) ? 255 : uu));
                    dst[vi++] = (byte) ((vv < 0) ? 0 : ((vv > 255) ? 255 : vv));
                }

                // Advancing by 4 skips the fourth byte of each pixel, so data needs width*height*4
                // bytes.
                index += 4;
            }
        }
        return dst;
    }

    /**
     * The buffer shares the array, so a write through either one is seen by the other.
     */
    public static ByteBuffer byte2Byffer(byte[] input) {
        return ByteBuffer.wrap(input);
    }

    /**
     * Copies from the buffer's position to its limit. Afterward the position equals the limit, so
     * a second call on the same buffer returns an empty array.
     */
    public static byte[] bytebuffer2ByteArray(ByteBuffer buffer) {
        int remaining = buffer.remaining();
        byte[] out = new byte[remaining];
        buffer.get(out);
        return out;
    }
}
