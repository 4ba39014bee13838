package com.sydalix.common.util;

/**
 * Guards against repeated taps.
 */
public class TimeTools {

    private static final int DEFAULT_CLICK_INTERVAL = 1000;
    private static long sLastClickTime = 0;
    private static long sLastIntervalClickTime = 0;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_CLICK_INTERVAL);
    }

    /**
     * True when this tap comes within interval ms of the last accepted one; an accepted tap
     * becomes the new reference.
     */
    public static boolean isFastClick(int interval) {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void setLastClickTime() {
        setLastClickTime(System.currentTimeMillis());
    }

    public static void setLastClickTime(long time) {
        sLastClickTime = time;
    }

    /**
     * True when this tap comes within interval ms of the previous tap, whatever that one gave.
     */
    public static boolean isFastIntervalClick(int interval) {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastIntervalClickTime < interval;
        sLastIntervalClickTime = now;
        return fast;
    }
}
