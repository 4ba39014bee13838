/*
 * One background music entry; its fields start as 0 or empty strings, so none is null unless
 * assigned, and toString prints all four.
 */
package com.sydalix.qoocam.model.template;

import java.io.Serializable;

/**
 * 背景音乐（/qoocamtemplate/v1/music 的一项）
 */
public class MusicBean implements Serializable {
    public int mId = 0;
    public String mName = "";
    public String mUrl = "";
    public long mDuration = 0L;

    @Override
    public String toString() {
        return "MusicBean{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mDuration=" + mDuration +
                '}';
    }
}
