package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;

/**
 * The 16-byte content part of a packet header; which kind it is follows from the session
 * (see {@link PktHeader}).
 */
public interface IContent {
    int SIZE = 16;

    /** Command sequence number a reply is matched by, or 0 for stream packets. */
    long getSeq();

    void write(ByteBuffer buffer);

    void parse(ByteBuffer buffer);
}
