/*
 * Plain JUnit checks of PktHeader. A header for session 0 carrying Command(32768, 7) with payload
 * length 12 is written and parsed back field by field. A buffer of 32 zero bytes must be refused.
 * Both buffers use native byte order, as the receiver reads them.
 */
package com.sydalix.rhino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalix.rhino.protocol.packet.Command;
import com.sydalix.rhino.protocol.packet.PktHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class PktHeaderTest {

    /** Connect: a command header written for USB is read back with its session, payload and sequence. */
    @Test
    public void commandHeaderRoundTrip() {
        PktHeader header = new PktHeader(0, new Command(32768, 7));
        header.setPayloadLen(12);
        byte[] data = PktHeader.write(header);
        // write emits the header alone: 32 bytes, with no payload appended even though the length
        // field says 12.
        assertEquals(32, data.length);

        PktHeader parsed = new PktHeader();
        assertTrue(parsed.parse(ByteBuffer.wrap(data).order(ByteOrder.nativeOrder())));
        assertEquals(0, parsed.getSession());
        assertEquals(12, parsed.getPayloadLen());
        assertEquals(7, parsed.getContent().getSeq());
    }

    /** Bytes without the sync word are not taken for a header (the receiver skips them). */
    @Test
    public void garbageIsRejected() {
        // An all-zero buffer of header size gives false rather than throwing.
        assertFalse(new PktHeader().parse(ByteBuffer.wrap(new byte[32]).order(ByteOrder.nativeOrder())));
    }
}
