package com.sydalix.common.util;

/**
 * Play positions in milliseconds as clock text.
 */
public class TimeUtil {

    /**
     * 65000 gives "01:05"; an hour or more gives "01:02:05".
     */
    public static String generateTime(long millisecond) {
        return ConvertTools.secondsToMinuteOrHours((int) (millisecond / 1000));
    }

    public static String millisecondToMinuteOrHours(int millisecond) {
        return generateTime(millisecond);
    }
}
