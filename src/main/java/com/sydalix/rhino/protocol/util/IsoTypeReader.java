package com.sydalix.rhino.protocol.util;

import java.nio.ByteBuffer;

/**
 * Reads values from the camera's reply payloads.
 */
public class IsoTypeReader {

    /**
     * Reads a UTF-8 string up to a terminating zero byte or the end of the buffer.
     */
    public static String readString(ByteBuffer byteBuffer) {
        int start = byteBuffer.position();
        int end = start;
        while (end < byteBuffer.limit() && byteBuffer.get(end) != 0) {
            end++;
        }
        byte[] bytes = new byte[end - start];
        byteBuffer.get(bytes);
        if (byteBuffer.hasRemaining()) {
            byteBuffer.get();
        }
        return Utf8.convert(bytes);
    }
}
