/*
 * A single static conversion from signed decimal degrees to a hemisphere letter plus unsigned
 * degrees, minutes and seconds.
 */
package com.sydalix.common.util;

import java.util.Locale;

/**
 * Coordinates in the degrees-minutes-seconds text that the cameras take.
 */
public class GPSUtil {

    /**
     * Decimal degrees as "D°M'S\"H" with the hemisphere letter: 113.5 as a longitude gives
     * "113°30'0.00\"E", -22.25 as a latitude gives "22°15'0.00\"S".
     */
    public static String D2Dms(double degrees, boolean isLongitude) {
        String ref = isLongitude ? (degrees < 0 ? "W" : "E") : (degrees < 0 ? "S" : "N");
        double abs = Math.abs(degrees);
        // Degrees and minutes are truncated, not rounded. Seconds keep two decimals, and 0 gives N
        // or E.
        int d = (int) abs;
        double minutes = (abs - d) * 60;
        int m = (int) minutes;
        double s = (minutes - m) * 60;
        return String.format(Locale.US, "%d°%d'%.2f\"%s", d, m, s, ref);
    }
}
