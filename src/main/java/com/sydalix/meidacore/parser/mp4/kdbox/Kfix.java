/*
 * A box named "kfix" whose tags are all character strings, preloaded with four default entries;
 * addTagNodeString adds more or replaces one by name.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

public class Kfix extends AbstractTagNodeBox {

    public Kfix() {
        super();

        // Set after super() because the parent's field initializer has already given boxName its
        // default.
        boxName = "kfix";

        initCommonTag();
    }

    private void initCommonTag() {
        KdTagNode<String> product = new KdTagNode<>("PRODUCT", KdTagNode.KD_TAG_STR_CHAR);
        product.setData("QooCam");
        mNodeMap.put(product.getName(), product);

        KdTagNode<String> model = new KdTagNode<>("PROJECT", KdTagNode.KD_TAG_STR_CHAR);
        model.setData("RHINO");
        mNodeMap.put(model.getName(), model);

        KdTagNode<String> sn = new KdTagNode<>("SN", KdTagNode.KD_TAG_STR_CHAR);
        sn.setData("12345678901");
        mNodeMap.put(sn.getName(), sn);

        KdTagNode<String> reso = new KdTagNode<>("VIDEO_RESOLUTION", KdTagNode.KD_TAG_STR_CHAR);
        reso.setData("3840x1920@30");
        mNodeMap.put(reso.getName(), reso);
    }

    /**
     * Replacing an existing name keeps its original output position, as LinkedHashMap keeps order
     * on re-put.
     */
    public void addTagNodeString(String name, String val) {
        KdTagNode<String> product = new KdTagNode<>(name, KdTagNode.KD_TAG_STR_CHAR);
        product.setData(val);
        mNodeMap.put(product.getName(), product);
    }

}
