/*
 * Reads and writes GPS coordinates in image EXIF metadata, and checks whether any location
 * provider is on. Writing turns decimal degrees into whole degree/minute/second rationals plus a
 * hemisphere letter. Reading parses those rationals back into signed decimal degrees through
 * Dms2D. Reading also stores the shot time and a has-coordinates flag in static fields of
 * LocationUtils, so callers read those fields after getLongitudeLatitudeByFile returns. On Android
 * Q and later the file is opened through a content URI from getUri rather than by path.
 */
package com.sydalix.qoocam.model.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPSUtil {

    /**
     * 判断是否开启了GPS或AGPS
     */
    public static final boolean isGpsOPen(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either the GPS or the network provider is enabled; location permission is not
        // checked here.
        return gpsProvider || networkProvider;
    }

    /**
     * Converts an EXIF value of three comma-separated rationals (degrees, minutes, seconds) to
     * decimal degrees, negated for ref S or W. For example, "22/1,30/1,0/1" with "S" gives -(22 +
     * 30/60 + 0/3600) = -22.5. With fewer than three parts the result is 0. On a
     * NumberFormatException the trace is printed and the sum reached before the bad part is
     * returned.
     */
    private static double Dms2D(String s, String ref) {
        double d = 0;
        try {
            String[] split = s.split(",");
            if (split != null && split.length >= 3) {
                String[] degreeParts = split[0].split("/");
                d = Double.parseDouble(degreeParts[0].trim()) / Double.parseDouble(degreeParts[1].trim());

                String[] minuteParts = split[1].split("/");
                d += (Double.parseDouble(minuteParts[0].trim()) / Double.parseDouble(minuteParts[1].trim())) / 60;

                String[] secondParts = split[2].split("/");
                d += (Double.parseDouble(secondParts[0].trim()) / Double.parseDouble(secondParts[1].trim())) / 3600;

                if (ref.equals("S") || ref.equals("W")) {
                    d = -d;
                }
            }
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Writes the coordinates into the file's EXIF GPS tags and saves them in place. The result is
     * true in every case; any exception is only printed.
     */
    public static boolean setLongitudeLatitudeToFile(double longitude, double latitude, String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // Location.convert with FORMAT_SECONDS yields "degrees:minutes:seconds" with
            // fractional seconds, e.g. 22.5 gives "22:30:0" plus decimals. The absolute value is
            // used because the sign goes into the ref tag.
            String latStr = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
            String[] lats = latStr.split(":");
            // Splitting on either '.' or ',' handles both decimal separators that the formatted
            // seconds may carry. Only the whole seconds are kept, so 22.5 is stored as
            // "22/1,30/1,0/1".
            String[] latSec = lats[2].split("[.,]");
            String LatSeconds = (latSec.length == 0) ? lats[2] : latSec[0];    //seconds字段 去掉小数部分
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lats[0] + "/1," + lats[1] + "/1," + LatSeconds + "/1");
            // 纬度参考系 N代表北纬 S代表南纬
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            // 计算经度 度/分/秒
            String lonStr = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
            String[] lons = lonStr.split(":");
            String[] lonSec = lons[2].split("[.,]");
            String LonSeconds = (lonSec.length == 0) ? lons[2] : lonSec[0];
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lons[0] + "/1," + lons[1] + "/1," + LonSeconds + "/1");
            // A value of exactly 0 gets W here, just as a zero latitude gets S above.
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // 保存Exifinterface

            exifInterface.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Parses an EXIF date such as "2015:04:24 18:37:38" in the device's default time zone and
     * returns Unix epoch seconds. Null, blank or unparseable input gives 0.
     */
    public static long getSecondsFromDate(String strDateTime) {
        if (strDateTime == null || strDateTime.trim().equals(""))
            return 0;
        //exif 日期格式 2015:04:24 18:37:38
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        try {
            Date reulstDate = simpleDateFormat.parse(strDateTime);
            return reulstDate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Uri getUri(Context context, String filePath) {
        Uri imageUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
            } else {
                imageUri = Uri.parse("file://" + filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Returns {longitude, latitude} in signed decimal degrees read from the file's EXIF. It
     * returns {0, 0} when the path is null, a GPS tag is missing or an IOException occurs. It sets
     * LocationUtils.mExistGpsInfo from the tags, which is left unchanged on IOException. When a
     * date tag exists it also sets LocationUtils.mCurFileShootTime.
     */
    public static double[] getLongitudeLatitudeByFile(Context context, String filePath) {
        double[] locations = new double[]{0, 0};
        double longitude = 0;
        double latitude = 0;
        if (null == filePath) return locations;
        try {
            Log.i("GPSUtils", "--------------------------filePath=====" + filePath);
            ExifInterface exifInterface;
            InputStream iStream = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = getUri(context, filePath);
                // setRequireOriginal asks MediaStore for the unredacted bytes so that location
                // tags are not stripped from what the stream returns.
                uri = MediaStore.setRequireOriginal(uri);
                Log.i("GPSUtils", "--------------------------Uri=====" + uri);
                iStream = context.getContentResolver().openInputStream(uri);
                exifInterface = new ExifInterface(iStream);
            } else {
                exifInterface = new ExifInterface(filePath);
            }

            Log.i("GPSUtils", "--------------------------exif");
            String strLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String strLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String strLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String strLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String imageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String strDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);

            // ExifInterface parses the stream when it is constructed, so all attributes above are
            // already in memory when it is closed.
            if (null != iStream)
                iStream.close();

            // If the date tag is absent, mCurFileShootTime keeps the value from an earlier call.
            if (null != strDateTime) {
                LocationUtils.mCurFileShootTime = getSecondsFromDate(strDateTime);
                Log.i("GPSUtils", "--------------------------strDateTime");
            }
            Log.i("GPSUtils", "--------------------------strLongitude=" + strLongitude + ",strLongitudeRef=" + strLongitudeRef + ",strLatitude=" + strLatitude + ",strLatitudeRef=" + strLatitudeRef + ",imageLength=" + imageLength);
            // All four tags must be present; otherwise the flag is cleared and {0, 0} is returned.
            if (null != strLongitude && null != strLongitudeRef && null != strLatitude && null != strLatitudeRef) {
                Log.i("GPSUtils", "--------------------------mExistGpsInfo = true");
                LocationUtils.mExistGpsInfo = true;
                longitude = Dms2D(strLongitude, strLongitudeRef);
                latitude = Dms2D(strLatitude, strLatitudeRef);
                locations[0] = longitude;
                locations[1] = latitude;
            } else
                LocationUtils.mExistGpsInfo = false;

            Log.i("GPSUtils", "--------------------------strLongitude");
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return locations;
    }

}
