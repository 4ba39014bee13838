/*
 * Turns decimal degrees into Exif GPS strings: a hemisphere letter taken from the sign, and a
 * rational degree/minute/second triple with whole-number parts.
 */
package com.sydalix.meidacore.util;

public class MetadataUtilExt {
    /**
     * Only strictly positive values give N or E, so 0 gives S here and W for longitude.
     */
    public static String getLatitudeRef(double latitude) {
        // P.S. 纬度，北纬N，南纬S 经度，东经E，西经W
        return latitude > 0 ? "N" : "S";
    }

    public static String getLongitudeRef(double longitude) {
        // P.S. 纬度，北纬N，南纬S 经度，东经E，西经W
        return longitude > 0 ? "E" : "W";
    }

    /**
     * 保存在Exif中时，保存的格式为“xx度/1,xx分/1,xx秒/1"，均为整数，故分母为1.
     *
     * @param gpsInfo 经度或纬度值
     * @return "xx/1,xx/1,xx/1"
     */
    public static String getGpsInfoCovert(double gpsInfo) {
        // Latitude is held to the same ±180 bound as longitude; NaN or out-of-range input gives an
        // empty string.
        if (gpsInfo < -180 || gpsInfo > 180 || Double.isNaN(gpsInfo)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        double value = Math.abs(gpsInfo);

        // 整数部分，度
        int degree = (int) Math.floor(value);
        sb.append(degree).append("/1").append(',');// 度 /1,


        // Example: 22.75 gives degree 22, minute 0.75*60 = 45 and second 0, so 22/1,45/1,0/1.
        // Seconds are floored, not rounded.
        double minute = (value - degree) * 60;
        int minuteValue = (int) Math.floor(minute);
        sb.append(minuteValue).append("/1").append(',');// 分/1,

        int secondValue = (int) Math.floor((minute - minuteValue) * 60);
        sb.append(secondValue).append("/1"); // 秒/1
        return sb.toString();
    }
}
