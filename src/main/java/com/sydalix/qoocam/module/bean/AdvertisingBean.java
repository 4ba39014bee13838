/*
 * Serializable promotion entry holding an id, a name, a thumbnail URL and a target URL.
 */
package com.sydalix.qoocam.module.bean;

import java.io.Serializable;

/**
 * 推广信息
 */
public class AdvertisingBean implements Serializable {
    public int mId = 0;
    public String mName = "";
    public String mThumbnailUrl = "";
    public String mPopularizeUrl = "";

    /**
     * The only constructor takes the two URLs, so mId stays 0 and mName stays empty unless they
     * are assigned afterwards.
     */
    public AdvertisingBean(String thumbnailUrl, String popularizeUrl) {
        mThumbnailUrl = thumbnailUrl;
        mPopularizeUrl = popularizeUrl;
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
