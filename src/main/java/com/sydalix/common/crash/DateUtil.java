/*
 * Each call builds a new formatter, so the methods share no formatter state between threads.
 */
package com.sydalix.common.crash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and time zones as text.
 */
public class DateUtil {

    /**
     * Local time of the instant: "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateFormatFormTimeMillis(long timeMillis) {
        // Uses the phone's default time zone. The US locale keeps the digits ASCII whatever the
        // user's language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * A zone offset in milliseconds as "+HH:mm": 28800000 gives "+08:00", -12600000 gives
     * "-03:30".
     */
    public static String getTimeZone(long offsetMillis) {
        // Minutes come from the absolute value, so the sign is taken from the original argument.
        // Integer division drops any leftover seconds.
        long minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", offsetMillis < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }
}
