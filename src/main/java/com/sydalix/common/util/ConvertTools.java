/*
 * Formats whole seconds as zero-padded clock text; both methods treat negative input as zero.
 */
package com.sydalix.common.util;

import java.util.Locale;

/**
 * Durations in seconds as clock text.
 */
public class ConvertTools {

    /**
     * Always hours, minutes and seconds: 3725 gives "01:02:05".
     */
    public static String secondsToHours(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not capped at 24 and can exceed two digits: 360000 gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Minutes and seconds, with hours only when there are any: 65 gives "01:05", 3725 gives
     * "01:02:05".
     */
    public static String secondsToMinuteOrHours(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // The longer form starts at one hour, so 3599 gives "59:59" and 3600 gives "01:00:00".
        if (seconds >= 3600) {
            return secondsToHours(seconds);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
