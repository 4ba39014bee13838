/*
 * Builds a "udta" box as plain text pairs: after the size and name, each entry is written as its
 * key, an equals sign, the value bytes and a space, in insertion order. Four default entries are
 * preset, and setTag adds or replaces any of them, so the box can be written at once.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

import com.coremedia.iso.IsoTypeWriter;
import com.sydalix.common.util.LogU;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class UdtaBox {

    private final String boxName = "udta";
    protected Map<String, Object> mNodeMap = new LinkedHashMap<>();
    private byte CH_EQUAL = 0x3d;  // "="
    private byte CH_END = 0x20;   // space char

    public UdtaBox() {
        super();
        initCommonTag();
    }

    private void initCommonTag() {
        mNodeMap.put("PRODUCT", "QooCam Fun");
        mNodeMap.put("PROJECT", "RHINO");
        mNodeMap.put("SN", "12345678901");
        mNodeMap.put("VIDEO_RESOLUTION", "3840x1920@30");
    }

    /**
     * Values other than String or byte[] contribute only the key, equals sign and space, in both
     * sizing and writing.
     */
    public void setTag(String tagName, Object val) {
        mNodeMap.put(tagName, val);
    }

    public ByteBuffer write() {
        // Example: the entry PRODUCT=QooCam Fun takes 7 + 10 + 2 = 19 bytes; the extra 8 covers
        // the size and the name.
        int contentLen = getNodesSize() + 8;
        ByteBuffer dataBuf = ByteBuffer.allocate(contentLen);
        IsoTypeWriter.writeUInt32(dataBuf, contentLen);  //write box size
        byte[] dstBytes = boxName.getBytes();
        dataBuf.put(dstBytes, 0, 4);

        for (Map.Entry<String, Object> entry : mNodeMap.entrySet()) {
            // Keys are counted by character length both here and in getNodesSize, which matches
            // the byte length only while keys use single-byte characters.
            dataBuf.put(entry.getKey().getBytes(), 0, entry.getKey().length());
            dataBuf.put(CH_EQUAL);
            if (entry.getValue() instanceof String) {
                dataBuf.put(((String) entry.getValue()).getBytes(), 0, ((String) entry.getValue()).getBytes().length);
            } else if (entry.getValue() instanceof byte[]) {
                dataBuf.put((byte[]) entry.getValue(), 0, ((byte[]) entry.getValue()).length);
            }
            dataBuf.put(CH_END);
        }
        return dataBuf;
    }

    private int getNodesSize() {
        int tagNodeSize = 0;
        for (Map.Entry<String, Object> entry : mNodeMap.entrySet()) {
            tagNodeSize += 2; // = and end tag
            tagNodeSize += entry.getKey().length(); // name size
            if (entry.getValue() instanceof String) {
                tagNodeSize += ((String) entry.getValue()).getBytes().length;
            } else if (entry.getValue() instanceof byte[]) {
                tagNodeSize += ((byte[]) entry.getValue()).length;
            }
        }
        LogU.d(" node size " + tagNodeSize);
        return tagNodeSize;
    }

}
