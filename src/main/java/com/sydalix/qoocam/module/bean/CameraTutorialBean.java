/*
 * Serializable tutorial entry with an id, video and thumbnail URLs, a name, a tag and a
 * description. All string fields default to empty strings.
 */
package com.sydalix.qoocam.module.bean;

import java.io.Serializable;

/**
 * 新手教程数据
 */
public class CameraTutorialBean implements Serializable {
    public int mId = 0;
    public String mTutorialVideoUrl = "";//视频的url
    public String mTutorialThumbnailUrl = "";//视频的缩略图的url
    public String mTutorialName = "";//教程显示的名称
    public String mTag = "";//视频的标签类型
    /**
     * Only reachable through the public field, since neither constructor sets it.
     */
    public String mDescription = "";

    public CameraTutorialBean() {
    }

    /**
     * Sets only the two URLs, so the name, tag and description stay empty and mId stays 0 until
     * they are assigned.
     */
    public CameraTutorialBean(String tutorialVideoUrl, String tutorialThumbnailUrl) {
        mTutorialVideoUrl = tutorialVideoUrl;
        mTutorialThumbnailUrl = tutorialThumbnailUrl;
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
