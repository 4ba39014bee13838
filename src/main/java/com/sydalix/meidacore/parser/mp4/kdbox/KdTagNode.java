/*
 * One named, typed tag value for a box: the name, type string and a byte count go into a fixed
 * header, while the value's bytes are fetched separately. The count comes from setData and must
 * match the bytes getDataByteArray returns, because the enclosing box is sized from the count.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

import com.coremedia.iso.IsoTypeWriter;

import java.nio.ByteBuffer;

public class KdTagNode<T> {

    public static final String KD_TAG_STR_CHAR = "CHAR";
    public static final String KD_TAG_STR_SINT8 = "S8";
    public static final String KD_TAG_STR_UINT8 = "U8";
    public static final String KD_TAG_STR_SINT16 = "S16";
    public static final String KD_TAG_STR_UINT16 = "U16";
    public static final String KD_TAG_STR_SINT32 = "S32";
    public static final String KD_TAG_STR_UINT32 = "U32";
    public static final String KD_TAG_STR_SINT64 = "S64";
    public static final String KD_TAG_STR_UINT64 = "U64";
    public static final String KD_TAG_STR_BOOL = "BOOL";
    public static final String KD_TAG_STR_FLOAT = "FLOAT";
    public static final String KD_TAG_STR_DOUBLE = "DOUBLE";

    String chTagName;
    String strType;

    T data; // n * 1 byte
    /**
     * Byte count written into the header and summed into the enclosing box's size.
     */
    long u32TypeCount; // data length

    public String getName() {
        return chTagName;
    }

    public KdTagNode(String tagName, String tag_t) {
        chTagName = tagName;
        strType = tag_t;
    }

    public T getData() {
        return data;
    }

    /**
     * Only String and byte[] values yield bytes; any other type returns null.
     */
    public byte[] getDataByteArray() {
        if (data instanceof String) {
            return ((String) data).getBytes();
        } else if (data instanceof byte[]) {
            return (byte[]) data;
        }
        return null;
    }

    public void setData(T data, int len) {
        this.data = data;
        u32TypeCount = len;
    }

    /**
     * Only a String sets the count here, as its default-charset byte length; other types keep the
     * prior count, which is zero on a new node.
     */
    public void setData(T data) {
        this.data = data;
        if (data instanceof String) {
            u32TypeCount = ((String) data).getBytes().length;
        }
    }

    /**
     * Header layout: name zero-padded to 32 bytes, type zero-padded to 8, then the count; these
     * widths must stay in line with KdTagBean.TAG_HEAD_SIZE. The copy length is the character
     * count, so a name over 32 characters or a type over 8 throws.
     */
    public boolean write(ByteBuffer buf) {
        //write tag name by bytes
        byte[] dstBytes = new byte[32];

        System.arraycopy(chTagName.getBytes(), 0, dstBytes, 0, chTagName.length());
        buf.put(dstBytes);

        //write type string
        dstBytes = new byte[8];
        System.arraycopy(strType.getBytes(), 0, dstBytes, 0, strType.length());
        buf.put(dstBytes);

        //write type count
        IsoTypeWriter.writeUInt32BE(buf, u32TypeCount);

        return true;
    }

    @Override
    public String toString() {
        return "name " + chTagName + " type " + strType + " count " + u32TypeCount;
    }
}
