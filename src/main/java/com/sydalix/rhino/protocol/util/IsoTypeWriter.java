package com.sydalix.rhino.protocol.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes unsigned 32-bit values into record and box buffers.
 */
public class IsoTypeWriter {

    /** Writes the low 32 bits of u in the buffer's own byte order. */
    public static void writeUInt32(ByteBuffer bb, long u) {
        bb.putInt((int) u);
    }

    /** Writes the low 32 bits of u big-endian, whatever the buffer's order. */
    public static void writeUInt32BE(ByteBuffer bb, long u) {
        ByteOrder order = bb.order();
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt((int) u);
        bb.order(order);
    }
}
