/*
 * Writes and reads capture metadata for media files. Photos get one of three treatments: a
 * panorama XMP packet through the Sanselan JPEG rewriter, copied Exif fields through ExifData, or
 * a user comment, make, model and optional GPS written in place through ExifInterface. The posture
 * text stored in that comment can be read back with readPhonePostureInPhone. Video metadata and
 * photo-to-video metadata copying go to native methods, so the static block loads the native
 * library when the class is first initialized. Coordinate strings come from MetadataUtilExt.
 */
package com.sydalix.meidacore.util;

import android.media.ExifInterface;
import android.util.Log;

import com.sydalix.common.util.ExifData;
import com.sydalix.common.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

public class MetadataUtil {
    private static final String TAG = "MetadataUtil";

    /**
     * Projection modes passed unchanged as the mode argument to the native video writer; the
     * side-by-side 3D helper always passes VR_MODE_RECTANGULAR.
     */
    public static final int VR_MODE_VR360 = 0;
    public static final int VR_MODE_VR180 = 1;
    public static final int VR_MODE_RECTANGULAR = 2;

    /**
     * Shared by the posture writer and readPhonePostureInPhone. The reader returns everything
     * after the tag's first occurrence, so the writer appends the posture as the last part of the
     * comment.
     */
    private static final String PHONE_POSTURE_TAG = "phonePosture=";

    static {
        // Runs on class initialization, before any native method of this class can be called;
        // without it nativeWriteVideo and nativeInjectVideoFromPhotoMeta would throw
        // UnsatisfiedLinkError.
        NativeLibraries.loadMediaCoreLibrariesOnce();
    }

    /**
     * Copies the JPEG at inputImagePath to outputImagePath, rewriting its XMP with xmpXml. When
     * isVR360 is true, that packet marks the image as an equirectangular panorama with zero
     * initial heading, pitch and roll. Read and write failures propagate to the caller as
     * exceptions.
     */
    public static void writeImage(String inputImagePath, String outputImagePath, boolean isVR360) throws Exception {
        String xmpXml = isVR360 ? "<?xpacket begin='' id='W5M0MpCehiHzreSzNTczkc9d'?>"
                + "\t<x:xmpmeta xmlns:x='adobe:ns:meta/' x:xmptk='Image::VistaCam'>"
                + "\t<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
                + "\t\t\t <rdf:Description rdf:about='' xmlns:GPano='http://ns.google.com/photos/1.0/panorama/'>"
                + "    <GPano:UsePanoramaViewer>True</GPano:UsePanoramaViewer>"
                + "\t  <GPano:CaptureSoftware>VistaCam</GPano:CaptureSoftware>"
                + "\t  <GPano:StitchingSoftware>Acme</GPano:StitchingSoftware>"
                + "\t  <GPano:ProjectionType>equirectangular</GPano:ProjectionType>"
                + "    <GPano:InitialViewHeadingDegrees>0.0</GPano:InitialViewHeadingDegrees>"
                + "    <GPano:InitialViewPitchDegrees>0.0</GPano:InitialViewPitchDegrees>"
                + "    <GPano:InitialViewRollDegrees>0.0</GPano:InitialViewRollDegrees>"
                + "\t </rdf:Description>"
                + "\t</rdf:RDF>" + "\t</x:xmpmeta>" : "";

        JpegXmpRewriter rewriter = new JpegXmpRewriter();
        ByteSourceFile byteSource = new ByteSourceFile(new File(inputImagePath));
        // Arguments are evaluated before the call, so new FileOutputStream creates or truncates
        // the output file before the rewriter reads the input; passing the same path for both
        // would leave it reading an empty file.
        rewriter.updateXmpXml(byteSource, new BufferedOutputStream(new FileOutputStream(new File(outputImagePath))),
                xmpXml);
    }

    /**
     * Call function to write Metadata to YouTube 3D Video, SBS
     *
     * @param inputVideoPath  The input video path
     * @param outputVideoPath The output video path
     * @param videoWidth      The width of video
     * @param videoHeight     The height of video
     */
    public static void writeVideoYouTube3D(String inputVideoPath, String outputVideoPath, int videoWidth,
            int videoHeight) {
        // Marks the video as stereo in rectangular mode and forwards the real frame size, unlike
        // the public four-argument writeVideo, which passes 0 for both.
        writeVideo(inputVideoPath, outputVideoPath, true, VR_MODE_RECTANGULAR, videoWidth, videoHeight);
    }

    /**
     * Call function to write Metadata to Video
     *
     * @param stereo The value true means 3D video; the value false means 2D video
     */
    public static void writeVideo(String video, String newVideo, boolean stereo, int mode) {
        // Delegates with width and height of 0 for callers that do not supply a frame size.
        writeVideo(video, newVideo, stereo, mode, 0, 0);
    }

    private static void writeVideo(String video, String newVideo, boolean stereo, int mode, int videoWidth,
            int videoHeight) {
        File videoF = new File(video);
        // File.length() returns 0 for a missing or unreadable file, so in that case the native
        // writer receives a size of 0 rather than the caller getting an exception.
        long fileSize = videoF.length();
        Log.d(TAG, "writeVideo called. size: " + fileSize + " name: " + video + " output: " + newVideo);
        // Runs synchronously on the calling thread and returns no result or error to Java.
        nativeWriteVideo(video, newVideo, stereo, mode, fileSize, videoWidth, videoHeight);
    }

    /**
     * Copies the Exif data of a photo to another photo, clearing ISO speed and exposure time.
     */
    public static void writeMetaDataToPhoto(String inputPhoto, String outputPhoto) {
        // ISO speed and exposure time are blanked after reading from the input, and the modified
        // set is then written to the output photo.
        ExifData mExifData = ExifData.readExitData(inputPhoto);
        mExifData.FISOSpeedRatings = "";
        mExifData.FExposureTime = "";
        ExifData.writeExitData(outputPhoto, mExifData);
    }

    /**
     * Stamps the photo in place. The user comment holds product, project, lens as
     * calibName_latestLensId, and the gyro bytes as hex text. Make and model are set too, and GPS
     * is added only when isGps is true.
     */
    public static void writeMetadataToRhinoPhoto(String photoPath, String calibName, String latestLensId,
            byte[] gyroData, boolean isGps, double longitude, double latitude) {
        //UserComment
        String comment = "PRODUCT=VISTACAM MINI";
        comment += " PROJECT=RHINO";
        comment += "LENS=" + calibName + "_" + latestLensId;
        comment += "IMUHEX=" + StringUtil.toHexString(gyroData);
        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, comment);
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, "Acme");
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, "VistaCam Mini");

            //GPS
            if (isGps) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        MetadataUtilExt.getGpsInfoCovert(longitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                        MetadataUtilExt.getLongitudeRef(longitude));

                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, MetadataUtilExt.getGpsInfoCovert(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, MetadataUtilExt.getLatitudeRef(latitude));
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis())));
            }

            // Nothing reaches the file until saveAttributes. An IOException from here or from the
            // constructor is printed and not rethrown, so the method returns normally either way.
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * write device posture info into the photo's user comment.
     *
     * @param photoPath     photo path.
     * @param calibName     Lens calibration name.
     * @param latestLensId  Lens id
     * @param postureString Device posture.
     * @param isGps         is write GPS location
     * @param longitude     GPS longitude
     * @param latitude      GPS latitude
     */
    public static void writeMetadataToRhinoPhoto(String photoPath, String calibName, String latestLensId,
            String postureString, boolean isGps, double longitude, double latitude) {
        // Builds the same comment as the gyro overload but ends it with PHONE_POSTURE_TAG and the
        // posture text, which is where readPhonePostureInPhone looks for it.
        String comment = "PRODUCT=VISTACAM MINI";
        comment += " PROJECT=RHINO";
        comment += "LENS=" + calibName + "_" + latestLensId;
        comment += PHONE_POSTURE_TAG + postureString;

        try {
            ExifInterface exifInterface = new ExifInterface(photoPath);
            exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, comment);
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, "Acme");
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, "VistaCam Mini");

            if (isGps) {
                String gpsLongInfo = MetadataUtilExt.getGpsInfoCovert(longitude);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongInfo);
                String gpsLongReferenceInfo = MetadataUtilExt.getLongitudeRef(longitude);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsLongReferenceInfo);

                String gpsLatInfo = MetadataUtilExt.getGpsInfoCovert(latitude);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatInfo);
                String gpsReferenceInfo = MetadataUtilExt.getLatitudeRef(latitude);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsReferenceInfo);

                // Same local-time Exif date format as the other overload, set only when GPS is
                // written.
                String dateTimeForExif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis()));
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateTimeForExif);
            }
            exifInterface.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read device posture info from the photo's user comment.
     * @param photoPath photo path.
     * @return null if there is no posture or error.
     */
    public static String readPhonePostureInPhone(String photoPath) {
        String userComment = ExifData.readUserComment(photoPath);
        if (userComment != null) {
            int index = userComment.indexOf(PHONE_POSTURE_TAG);
            // Example: a comment ending in phonePosture=12,3 gives 12,3. A comment that ends right
            // at the tag gives null, because the length check requires at least one character
            // after it. Everything after the first tag is returned.
            if (index >= 0 && index + PHONE_POSTURE_TAG.length() < userComment.length()) {
                return userComment.substring(index + PHONE_POSTURE_TAG.length());
            }
        }
        return null;
    }

    /**
     * Write metadata information from a photo into a video
     *
     * @param video       The video path
     * @param photo       The photo path
     * @param newVideoOut new video path
     */
    public static void injectVideoFromPhotoMeta(String video, String photo, String newVideoOut) {
        Log.d(TAG, "injectVideoFromPhotoMeta called");
        nativeInjectVideoFromPhotoMeta(video, photo, newVideoOut);
    }

    /**
     * Native entry points made available by the static block; fileSize comes from File.length() in
     * the Java wrapper.
     */
    private static native void nativeWriteVideo(String video, String newVideo, boolean stereo, int mode,
            long fileSize, int videoWidth, int videoHeight);

    private static native void nativeInjectVideoFromPhotoMeta(String video, String photo, String newVideoOut);

}
