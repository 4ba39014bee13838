/*
 * Holds a tag id, IFD and value in final fields. The package-private constructor leaves creation
 * to this package. The value array is stored and returned as given, and getValueAsString decodes
 * it as US-ASCII.
 */
package com.sydalix.meidacore.exif2;

import java.nio.charset.StandardCharsets;

/**
 * One Exif tag: its id, the IFD it belongs to and its value.
 */
public class ExifTag {
    private final short mTagId;
    private final int mIfd;
    private final byte[] mValue;

    ExifTag(short tagId, int ifd, byte[] value) {
        mTagId = tagId;
        mIfd = ifd;
        mValue = value;
    }

    public short getTagId() {
        return mTagId;
    }

    int getIfd() {
        return mIfd;
    }

    public byte[] getValueAsBytes() {
        return mValue;
    }

    String getValueAsString() {
        return new String(mValue, StandardCharsets.US_ASCII);
    }
}
