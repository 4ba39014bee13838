/*
 * A box named "kvar" that starts empty and takes string or raw-byte tags.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

public class Kvar extends AbstractTagNodeBox {

    public Kvar() {
        super();
        boxName = "kvar";
    }

    /**
     * Raw bytes are typed U8 with the count taken from the array length.
     */
    public void addTagNodeByteArray(String name, byte[] dataArray) {
        KdTagNode<byte []> product = new KdTagNode<>(name, KdTagNode.KD_TAG_STR_UINT8);
        product.setData(dataArray, dataArray.length);
        mNodeMap.put(product.getName(), product);
    }

    public void addTagNodeString(String name, String val) {
        KdTagNode<String> product = new KdTagNode<>(name, KdTagNode.KD_TAG_STR_CHAR);
        product.setData(val);
        mNodeMap.put(product.getName(), product);
    }
}
