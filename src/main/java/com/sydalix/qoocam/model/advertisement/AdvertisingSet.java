/*
 * Groups advertisement entries into a public list of AdvertisingBean objects with a separate total
 * count, both of which callers fill directly.
 */
package com.sydalix.qoocam.model.advertisement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertisingSet implements Serializable {

    public int mCountTotal = 0;
    public List<AdvertisingBean> mListAdvertisingData = null;

    /**
     * The list starts empty rather than null, so callers can add to it at once; mCountTotal is not
     * tied to the list size and stays 0 unless it is set.
     */
    public AdvertisingSet() {
        mListAdvertisingData = new ArrayList<>();
    }


    @Override
    public String toString() {
        return "AdvertisingSet{" +
                "mCountTotal=" + mCountTotal +
                ", mListAdvertisingData=" + mListAdvertisingData +
                '}';
    }
}
