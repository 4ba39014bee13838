/*
 * Serializes a map of tag nodes into one box: a size, a four-character name, a tag count, then
 * each node's header followed by its data bytes. Subclasses set boxName and fill mNodeMap, and
 * entries are written in insertion order.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

import com.coremedia.iso.IsoTypeWriter;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractTagNodeBox {

    protected String boxName = "knod";
    protected Map<String, KdTagNode> mNodeMap = new LinkedHashMap<>();

    public ByteBuffer write() {
        if (boxName.length() != 4) {
            throw new RuntimeException("invalid box name " + boxName);
        }
        // Example: one node holding "RHINO" gives 44 header + 5 data + 4 count = 53 from
        // getNodesSize, plus 8 for size and name = 61.
        int dataSize = getNodesSize() + 8;
        ByteBuffer dataBuf = ByteBuffer.allocate(dataSize);
        dataBuf.position(0);
        IsoTypeWriter.writeUInt32(dataBuf, dataSize);  //write box size
        byte[] dstBytes = boxName.getBytes();
        dataBuf.put(dstBytes, 0, 4);
        //write tag counter
        IsoTypeWriter.writeUInt32BE(dataBuf, mNodeMap.size());

        for (Map.Entry<String, KdTagNode> entry : mNodeMap.entrySet()) {
            entry.getValue().write(dataBuf);
            dataBuf.put(entry.getValue().getDataByteArray());
        }

        // The buffer comes back with its position at the end of the written bytes, not flipped.
        return dataBuf;
    }

    private int getNodesSize() {
        int tagNodeSize = mNodeMap.size() * KdTagBean.TAG_HEAD_SIZE;
        int valueCount = 0;
        for (Map.Entry<String, KdTagNode> entry : mNodeMap.entrySet()) {
            valueCount += entry.getValue().u32TypeCount;
        }
        int counterSize = 4;
        return tagNodeSize + valueCount + counterSize;
    }
}
