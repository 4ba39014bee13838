/*
 * Serializable wrapper for a count and a list of CameraTutorialBean. The constructor gives it an
 * empty ArrayList in place of the null default.
 */
package com.sydalix.qoocam.module.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraTutorialSet implements Serializable {
    /**
     * Set separately; it is not derived from the list size.
     */
    public int mCountTotal = 0;
    public List<CameraTutorialBean> mCameraTutorialList = null;

    public CameraTutorialSet() {
        mCameraTutorialList = new ArrayList<CameraTutorialBean>();
    }

    @Override
    public String toString() {
        return "CameraTutorialSet{" +
                        "mCountTotal=" + mCountTotal +
                        ", mCameraTutorialList=" + mCameraTutorialList +
                        '}';
    }
}
