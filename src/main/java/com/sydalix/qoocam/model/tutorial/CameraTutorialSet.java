/*
 * Serializable container that pairs a total count with a list of tutorial entries; the list starts
 * empty, and mCountTotal is set separately, so it need not match the list's size.
 */
package com.sydalix.qoocam.model.tutorial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraTutorialSet implements Serializable {

    public int mCountTotal = 0;
    public List<CameraTutorialBean> mCameraTutorialList = null;

    public CameraTutorialSet() {
        mCameraTutorialList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "CameraTutorialSet{" +
                "mCountTotal=" + mCountTotal +
                ", mCameraTutorialList=" + mCameraTutorialList +
                '}';
    }
}
