/*
 * Holds one advertisement entry: an id and a name that start as 0 and "" and are set through the
 * public fields, plus two URLs passed in at construction; the class is Serializable.
 */
package com.sydalix.qoocam.model.advertisement;

import java.io.Serializable;

public class AdvertisingBean implements Serializable {

    public int mId = 0;
    public String mName = "";
    public String mThumbnailUrl;
    public String mPopularizeUrl;

    /**
     * Only the two URLs are set here, so mId and mName keep their defaults until a caller assigns
     * them.
     */
    public AdvertisingBean(String passThumbUrl,String passPopulariz) {
        mThumbnailUrl = passThumbUrl;
        mPopularizeUrl = passPopulariz;
    }

    @Override
    public String toString() {
        return "AdvertisingBean{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mPopularizeUrl='" + mPopularizeUrl + '\'' +
                '}';
    }
}
