/*
 * Serializable data holder for one tutorial entry: an id, a type code, video and thumbnail URLs,
 * and display text. Every field is public and starts at 0 or an empty string, so text fields are
 * never null unless a caller passes or assigns null.
 */
package com.sydalix.qoocam.model.tutorial;

import java.io.Serializable;

public class CameraTutorialBean implements Serializable {

    public static final int VODEO_TYPE = 0;
    public static final int PAGE_TYPE  = 1;
    public static final int LINK_TYPE  = 2;

    public int mId = 0;

    /**
     * Meant to hold one of the three type constants above; nothing here checks the value, and
     * toString leaves it out.
     */
    public int mMimeType = 0;

    public String mTutorialVideoUrl = "";
    public String mTutorialThumbnailUrl = "";

    public String mTutorialName = "";
    public String mTag = "";
    public String mDescription = "";


    public CameraTutorialBean() {

    }

    public CameraTutorialBean(String mTutorialVideoUrl, String mTutorialThumbnailUrl) {
        this.mTutorialVideoUrl = mTutorialVideoUrl;
        this.mTutorialThumbnailUrl = mTutorialThumbnailUrl;
    }

    @Override
    public String toString() {
        return "CameraTutorialBean{" +
                "mId=" + mId +
                ", mTutorialVideoUrl='" + mTutorialVideoUrl + '\'' +
                ", mTutorialThumbnailUrl='" + mTutorialThumbnailUrl + '\'' +
                ", mTutorialName='" + mTutorialName + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mDescription='" + mDescription + '\'' +
                '}';
    }
}
