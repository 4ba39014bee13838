// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// SDK-wide settings; the preview cache is kept for the preview streams opened afterwards.
package com.lannotix.wificam.customer;

public class ICatchWificamConfig {
    private static final ICatchWificamConfig INSTANCE = new ICatchWificamConfig();
    private int mCacheTime;
    private int mCacheInterval;

    public static ICatchWificamConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @param cacheTime ms of stream buffered before frames are handed out
     * @param interval  ms between cache checks
     */
    public boolean setPreviewCacheParam(int cacheTime, int interval) {
        if (cacheTime < 0 || interval <= 0) {
            return false;
        }
        mCacheTime = cacheTime;
        mCacheInterval = interval;
        return true;
    }

    int getPreviewCacheTime() {
        return mCacheTime;
    }
}
