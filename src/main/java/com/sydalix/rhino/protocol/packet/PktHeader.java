package com.sydalix.rhino.protocol.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 32-byte header of every USB packet, in native byte order:
 * sync word (4) | session (4) | payload length (4) | reserved (4) | content (16).
 * Session 0 and 3 carry app commands ({@link Command}), 1 the camera's replies ({@link Response}),
 * 10/11 video frames ({@link VideoInfo}) and 20/21 audio ({@link AudioInfo}). The payload follows
 * the header.
 */
public class PktHeader {
    public static final int HEADER_LEN = 32;
    public static final int SYNC_WORD = 0x4B445048;

    private int mSession;
    private long mPayloadLen;
    private IContent mContent;
    private ByteBuffer mPayload;

    public PktHeader() {
    }

    public PktHeader(int session, IContent content) {
        mSession = session;
        mContent = content;
    }

    public static byte[] write(PktHeader header) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LEN).order(ByteOrder.nativeOrder());
        buffer.putInt(SYNC_WORD);
        buffer.putInt(header.mSession);
        buffer.putInt((int) header.mPayloadLen);
        buffer.putInt(0);
        if (header.mContent != null) {
            header.mContent.write(buffer);
        }
        return buffer.array();
    }

    /**
     * Reads a header; false when the buffer is too short or does not start with the sync word.
     */
    public boolean parse(ByteBuffer buffer) {
        if (buffer.remaining() < HEADER_LEN || buffer.getInt() != SYNC_WORD) {
            return false;
        }
        mSession = buffer.getInt();
        mPayloadLen = buffer.getInt() & 0xFFFFFFFFL;
        buffer.getInt();
        mContent = createContent(mSession);
        mContent.parse(buffer);
        return true;
    }

    private static IContent createContent(int session) {
        switch (session) {
            case 1:
                return new Response();
            case 10:
            case 11:
                return new VideoInfo();
            case 20:
            case 21:
                return new AudioInfo();
            default:
                return new Command(0, 0);
        }
    }

    public int getSession() {
        return mSession;
    }

    public IContent getContent() {
        return mContent;
    }

    public long getPayloadLen() {
        return mPayloadLen;
    }

    public void setPayloadLen(long payloadLen) {
        mPayloadLen = payloadLen;
    }

    public ByteBuffer getPayload() {
        return mPayload;
    }

    public void setPayload(ByteBuffer payload) {
        mPayload = payload;
    }
}
