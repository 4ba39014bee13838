/*
 * Holds a set of EXIF tag values as strings and moves them between image files through
 * android.media.ExifInterface. readExitData fills a new instance from a file's tags, and
 * writeExitData writes the tag fields into a file and saves it. copyExifData chains the two to
 * copy one file's tags onto another with the user comment blanked. readUserComment fetches only
 * the user comment tag.
 */
package com.sydalix.common.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifData {
    /**
     * Each field starts as an empty string, but readExitData overwrites it with whatever
     * getAttribute returns, which is null for a tag the file lacks.
     */
    public String Manufacturer = "";	//制造商
    public String FModel = "";		//Camera Model
    public String Software = "";		//软件版本
    public String FFNumber = "";		//光圈值
    public String FExposureTime = "";      //曝光时间 速度
	public String ExposureCompensation = "";			//曝光补偿
	public String ColorSpace = "";					    //色彩空间
	public String FFocalLength = "";					//镜头焦距
	public String FISOSpeedRatings = "";				//感光度
	public String FWhiteBalance = "";					//白平衡
	public String FDateTime = "";						//时间
	public String UserComment = "";
	public String TagMakerNote="";
	public String GpsLatitude = "";					//纬度
	public String GpsLatitudeRef = "";					//纬度 参照物
	public String GpsLongitude = "";						//经度
	public String GpsLongitudeRef = "";					//经度 参照物

    /**
     * Returns null for a null path or when opening the file with ExifInterface throws; otherwise
     * each field below is assigned the string form of its tag.
     */
    public static ExifData readExitData(String path) {
        if(path == null) {
            return null;
        }
        // Stays null unless the ExifInterface constructor succeeds, which is how a read failure
        // reaches the caller.
        ExifData data = null;
        try {
            ExifInterface exif = new android.media.ExifInterface(path);
            data = new ExifData();
            data.Manufacturer = exif.getAttribute(ExifInterface.TAG_MAKE);
            data.FModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            data.Software = exif.getAttribute(ExifInterface.TAG_SOFTWARE);
            data.FFNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            data.FExposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            data.ExposureCompensation = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            data.ColorSpace = exif.getAttribute(ExifInterface.TAG_COLOR_SPACE);
			data.FFocalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            data.FISOSpeedRatings = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            data.FWhiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            data.FDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            data.UserComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
			data.GpsLatitude =  exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			data.GpsLatitudeRef=  exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			data.GpsLongitude =  exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			data.GpsLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sets sixteen tag fields on the file's EXIF data in memory, then has saveAttributes rewrite
     * the file; returns false for a null path or null data.
     */
    public static boolean writeExitData(String path, ExifData exifData) {
        if (path == null || exifData == null) {
            return false;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_MAKE,exifData.Manufacturer);
            exif.setAttribute(ExifInterface.TAG_MODEL,exifData.FModel);
            exif.setAttribute(ExifInterface.TAG_SOFTWARE,exifData.Software);
            exif.setAttribute(ExifInterface.TAG_F_NUMBER,exifData.FFNumber);

            exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE,exifData.ExposureCompensation);
			exif.setAttribute(ExifInterface.TAG_COLOR_SPACE,exifData.ColorSpace);
			exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH,exifData.FFocalLength);
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS,exifData.FISOSpeedRatings);
            exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME,exifData.FExposureTime);
            exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE,exifData.FWhiteBalance);
            exif.setAttribute(ExifInterface.TAG_DATETIME,exifData.FDateTime);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT,exifData.UserComment);

			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,exifData.GpsLatitude);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,exifData.GpsLatitudeRef);

			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,exifData.GpsLongitude);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,exifData.GpsLongitudeRef);

            // Nothing reaches the file until this call, because the setAttribute calls above
            // change only the in-memory tag set.
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns an empty string for a null path or for an IOException while opening the file, but
     * returns null when the file has no user comment tag, since getAttribute returns null in that
     * case.
     */
    public static String readUserComment(String path) {
        if (path == null) {
            return "";
        }
        String jsonStr = "";
        try {
            ExifInterface exif = new ExifInterface(path);
            jsonStr = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public static void copyExifData(String fromPath, String toPath) {
        if (fromPath == null || toPath == null) {
            return;
        }

        // A null result means the source could not be read, so the target file is left untouched.
        ExifData exifData = readExitData(fromPath);
        if (exifData == null) {
            return;
        }
        // Blanking the comment gives the target an empty user comment in place of the source's,
        // while the other tags are copied as read.
        exifData.UserComment = "";
        writeExitData(toPath, exifData);
    }

    @Override
    public String toString() {
        // Fields that readExitData set to null print as the word null, following Java string
        // concatenation.
        return "ExifData{" +
                "Manufacturer='" + Manufacturer + '\'' +
                ", FModel='" + FModel + '\'' +
                ", Software='" + Software + '\'' +
                ", FFNumber='" + FFNumber + '\'' +
                ", FExposureTime='" + FExposureTime + '\'' +
                ", ExposureCompensation='" + ExposureCompensation + '\'' +
                ", ColorSpace='" + ColorSpace + '\'' +
                ", FFocalLength='" + FFocalLength + '\'' +
                ", FISOSpeedRatings='" + FISOSpeedRatings + '\'' +
                ", FWhiteBalance='" + FWhiteBalance + '\'' +
                ", FDateTime='" + FDateTime + '\'' +
                ", UserComment='" + UserComment + '\'' +
                ", GpsLatitude='" + GpsLatitude + '\'' +
                ", GpsLatitudeRef='" + GpsLatitudeRef + '\'' +
                ", GpsLongitude='" + GpsLongitude + '\'' +
                ", GpsLongitudeRef='" + GpsLongitudeRef + '\'' +
                '}';
    }
}
