/*
 * Holds a tag's name, type and length; TAG_HEAD_SIZE is the per-node header size that box sizing
 * adds once per node.
 */
package com.sydalix.meidacore.parser.mp4.kdbox;

public class KdTagBean {
    public static final int TAG_HEAD_SIZE = 44;
    public String tagName;
    public String tagType;
    public int tagLen;

    public KdTagBean(String tagName, String tagType, int tagLen) {
        this.tagName = tagName;
        this.tagType = tagType;
        this.tagLen = tagLen;
    }
}
