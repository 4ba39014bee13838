/*
 * Frames one transfer unit as an 8-byte header (size int, session short, flag byte, type byte)
 * followed by a payload kept in a direct ByteBuffer. Serialization and parsing are done by native
 * functions from a library loaded when the class initializes. The Java side copies heap buffers
 * into direct ones before handing them over, since the native code works on direct buffers.
 * Outgoing packets are built from a session's state bits and a payload, and incoming ones from a
 * received header and payload or through the native parsers.
 */
package com.sydalix.unicorn.communicate.base;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class KdPacket {
    private static final String TAG = "KdPacket";

    //pkt head size:     int(4)+short(2)+flags(1)+type(1)=8
    private static final int KD_PACKET_HEADER_SIZE = 8;

    public static final int TYPE_MSG = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_VIDEO_WITH_PTS = 5;

    public static final int STATE_START_AND_END = 0xa0;
    public static final int STATE_START = 0x80;
    public static final int STATE_END = 0x20;
    public static final int STATE_UPDATE = 0x40;

    static {
        // Runs once at class initialization; every native method below depends on it.
        System.loadLibrary("sydalix-unicorn");
    }

    //flag bit of the seventh byte of pkt
    private int start;
    //flag bit of the seventh byte of pkt
    private int update;
    //flag bit of the seventh byte of pkt
    private int end;
    //eighth byte of pkt
    private int type;
    //fifth byte - sixth byte of pkt
    private short sessionId;
    //pkt size
    private int size;

    /**
     * Payload, held in a direct buffer when present; it stays null when the header-and-bytes
     * constructor gets null data.
     */
    private ByteBuffer data;


    /**
     * A heap buffer's remaining bytes are copied into a new direct buffer first, because the
     * native parser takes direct buffers.
     */
    public static KdPacket parseFromData(ByteBuffer data) {
        KdPacket pkt;
        if (data.isDirect()) {
            pkt = nativeParseFromData(data);
        } else {
            ByteBuffer directBuffer = ByteBuffer.allocateDirect(data.limit());
            directBuffer.order(ByteOrder.nativeOrder());
            directBuffer.position(0);
            directBuffer.put(data);
            pkt = nativeParseFromData(directBuffer);
        }
        return pkt;
    }

    public static ByteBuffer getTansportBuffer(KdPacket pkt) {
        // Sized to header plus payload and filled by the native writer.
        ByteBuffer returnBuffer = ByteBuffer.allocateDirect(pkt.size);
        returnBuffer.order(ByteOrder.nativeOrder());
        returnBuffer.position(0);
        nativeGetTransportBuffer(pkt, returnBuffer);
        return returnBuffer;
    }

    private static native KdPacket nativeParseFromData(ByteBuffer data);

    private static native boolean nativeGetTransportBuffer(KdPacket pkt, ByteBuffer returnBuffer);

    /**
     * Reads the leading size int in native byte order; on a little-endian device the bytes 58 00
     * 00 00 give 88. Fewer than 4 bytes throws BufferUnderflowException.
     */
    public static int getPacketSize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.nativeOrder());
        return byteBuffer.getInt();
    }

    private static native KdPacket nativeParsePacketHeader(ByteBuffer data);

    /**
     * Like parseFromData, but the native side parses only the header.
     */
    public static KdPacket getPacketHeader(ByteBuffer data) {
        KdPacket pkt;
        if (data.isDirect()) {
            pkt = nativeParsePacketHeader(data);
        } else {
            ByteBuffer directBuffer = ByteBuffer.allocateDirect(data.limit());
            directBuffer.order(ByteOrder.nativeOrder());
            directBuffer.position(0);
            directBuffer.put(data);
            pkt = nativeParsePacketHeader(directBuffer);
        }
        return pkt;
    }

    public KdPacket(short sessionId, int state, int type, ByteBuffer data) {
        // size counts the header too: an 80-byte payload gives 88.
        size = data.limit() + KD_PACKET_HEADER_SIZE;

        this.sessionId = sessionId;
        this.type = type;
        // State bits 0x80, 0x40 and 0x20 become 0/1 flags; for STATE_START_AND_END (0xa0) start is
        // 1, update is 0 and end is 1.
        this.start |= (state & STATE_START) >> 7;
        this.update |= (state & STATE_UPDATE) >> 6;
        this.end |= (state & STATE_END) >> 5;

        if (data.isDirect()) {
            this.data = data;
        } else {
            this.data = ByteBuffer.allocateDirect(data.limit());
            this.data.order(ByteOrder.nativeOrder());
            this.data.position(0);
            this.data.put(data);
        }
    }

    /**
     * The received flag byte uses low bits instead of the state constants: 0x04 end, 0x02 update,
     * 0x01 start, so head[6] = 0x05 gives end 1, update 0 and start 1.
     */
    public KdPacket(byte[] head, byte[] data) {
        ByteBuffer headBuffer = ByteBuffer.wrap(head).order(ByteOrder.nativeOrder());
        size = headBuffer.getInt();
        sessionId = headBuffer.getShort();
        end |= (head[6] & 0x04) >> 2;
        update |= (head[6] & 0x02) >> 1;
        start |= head[6] & 0x01;
        // head[7] is a signed byte, so 0x80 would become -128.
        type = head[7];
        if (data != null) {
            ByteBuffer dataBuffer = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            dataBuffer.put(data);
            dataBuffer.position(0);
            this.data = dataBuffer;
        }
    }

    public int getSize() {
        return size;
    }

    public short getSessionId() {
        return sessionId;
    }

    public int getStart() {
        return start;
    }

    public int getUpdate() {
        return update;
    }

    public int getEnd() {
        return end;
    }

    public int getType() {
        return type;
    }

    public ByteBuffer getData() {
        return data;
    }

    /**
     * Copies the bytes and rewinds, so readers start at the first payload byte.
     */
    public void setData(byte[] source) {
        ByteBuffer dataTemp = ByteBuffer.allocateDirect(source.length);
        dataTemp.order(ByteOrder.nativeOrder());
        dataTemp.position(0);
        dataTemp.put(source);
        dataTemp.position(0);
        this.data = dataTemp;
    }

    @Override
    public String toString() {
        Charset.forName("utf-8");
        // Integer.toHexString sign-extends the short: 100 prints as 0x64, but (short) 0x8001
        // prints as 0xffff8001.
        return " sessionId=" + " 0x" + Integer.toHexString(sessionId) + " size=" + " " + size + " start=" + " " + start + " update=" + " " + update + " end=" + " " + end + " type=" + type;
    }


    /**
     * Round-trips one message packet through the native writer and parser and logs both, so the
     * two printouts can be compared field by field.
     */
    public static void testKdPacket() {

        String dataStr = "Hello word, I am testing KdPacket!  abcdefghjklmnopqrstuvwxyz1234567890,(){}<>.";
        ByteBuffer data = ByteBuffer.wrap(dataStr.getBytes());
        KdPacket pkt = new KdPacket((short) 100, KdPacket.STATE_START_AND_END, KdPacket.TYPE_MSG, data);

        Log.d(TAG, "origin pkt  " + pkt);

        ByteBuffer tansportBuffer = KdPacket.getTansportBuffer(pkt);
        Log.d(TAG, "buffer isDirect " + tansportBuffer.isDirect());                             //client need check this , because buffer need direct
        tansportBuffer.position(0);

        KdPacket pktParse = KdPacket.parseFromData(tansportBuffer);
        Log.d(TAG, " pktParse " + pktParse);
    }

}
