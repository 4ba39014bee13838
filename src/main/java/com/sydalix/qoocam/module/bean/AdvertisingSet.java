/*
 * Serializable wrapper for a count and a list of AdvertisingBean. Construction swaps the null list
 * default for an empty ArrayList.
 */
package com.sydalix.qoocam.module.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvertisingSet implements Serializable {
    /**
     * Set on its own; nothing here keeps it equal to the list's size.
     */
    public int mCountTotal = 0;
    public List<AdvertisingBean> mListAdvertisingData = null;

    public AdvertisingSet() {
        mListAdvertisingData = new ArrayList<AdvertisingBean>();
    }

    @Override
    public String toString() {
        return "AdvertisingSet{" +
                        "mCountTotal=" + mCountTotal +
                        ", mListAdvertisingData=" + mListAdvertisingData +
                        '}';
    }
}
