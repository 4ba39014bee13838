/*
 * A page of music entries plus a total count; the list starts empty rather than null, and
 * mTotalCount is kept apart from its size.
 */
package com.sydalix.qoocam.model.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表
 */
public class MusicSet implements Serializable {
    public int mTotalCount = 0;
    public List<MusicBean> mListMusic = new ArrayList<MusicBean>();

    @Override
    public String toString() {
        return "MusicSet{" +
                "mTotalCount=" + mTotalCount +
                ", mListMusic=" + mListMusic +
                '}';
    }
}
