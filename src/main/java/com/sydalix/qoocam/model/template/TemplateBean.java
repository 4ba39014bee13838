/*
 * Serializable template record kept in public fields. String fields default to empty strings,
 * except mAudioUrl, which starts null, and numeric fields default to zero.
 */
package com.sydalix.qoocam.model.template;

import java.io.Serializable;

/**
 * 模板
 */
public class TemplateBean implements Serializable {
    public String mDotUrl = "";
    public long mDuration = 0L;
    public String mSampleUrl = "";
    public String mThumbnailUrl = "";
    public String mGuideUrl = "";
    public String mTemplateName = "";
    public String mTag = "";
    public int mId = 0;
    public String mShootEquipment = "";
    public String mShootScene = "";
    public String mShootMethod = "";
    public int mTemplateVersion = 0;
    // 模板的背景音乐
    public int mAudioId = 0;
    public String mAudioUrl = null;

    public TemplateBean() {
    }

    /**
     * Sets only the sample and thumbnail URLs, and the guide URL reuses the sample URL, so both
     * point at the same address until one is reassigned. Name, tag, id and the other fields keep
     * their defaults.
     */
    public TemplateBean(String cymaticsSampleUrl, String cymaticsThumbnailUrl) {
        mSampleUrl = cymaticsSampleUrl;
        mThumbnailUrl = cymaticsThumbnailUrl;
        mGuideUrl = cymaticsSampleUrl;
    }

    @Override
    public String toString() {
        // Prints every field except mTemplateVersion, quoting string values; an unset mAudioUrl
        // appears as 'null'.
        return "TemplateBean{" +
                ", mDotUrl='" + mDotUrl + '\'' +
                ", mDuration='" + mDuration + '\'' +
                ", mSampleUrl='" + mSampleUrl + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mGuideUrl='" + mGuideUrl + '\'' +
                ", mTemplateName='" + mTemplateName + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mId=" + mId +
                ", mShootEquipment='" + mShootEquipment + '\'' +
                ", mShootScene='" + mShootScene + '\'' +
                ", mShootMethod='" + mShootMethod + '\'' +
                ", mAudioId=" + mAudioId +
                ", mAudioUrl='" + mAudioUrl + '\'' +
                '}';
    }
}
