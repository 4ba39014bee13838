/*
 * Writes panorama metadata into finished media. JPEGs are rewritten in Java through Sanselan's XMP
 * rewriter. Video writing and copying a photo's metadata into a video go to native functions in
 * the sydalix-apollo library, which the static initializer loads when the class is first used.
 * Every public method takes an input path and writes its result to an output path.
 */
package com.sydalix.apollo.sdk.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.sanselan.common.byteSources.ByteSourceFile;
import org.apache.sanselan.formats.jpeg.xmp.JpegXmpRewriter;

public class MetadataUtil {

    private static final String TAG = "MetadataUtil";

    /**
     * When isPhoto_sphere is false, the XMP text passed to the rewriter stays empty. When it is
     * true, the text declares an equirectangular projection with initial heading, pitch and roll
     * of 0 degrees and asks for a panorama viewer.
     */
    public static void writeImage(String input, String output, boolean isPhoto_sphere) throws Exception {
       String xmlTemplate="";
         if(isPhoto_sphere) {
            xmlTemplate = "<?xpacket begin='' id='W5M0MpCehiHzreSzNTczkc9d'?>"
                    + "\t<x:xmpmeta xmlns:x='adobe:ns:meta/' x:xmptk='Image::QooCam'>"
                    + "\t<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
                    + "\t\t\t <rdf:Description rdf:about='' xmlns:GPano='http://ns.google.com/photos/1.0/panorama/'>"
                    + "    <GPano:UsePanoramaViewer>True</GPano:UsePanoramaViewer>"
                    + "\t  <GPano:CaptureSoftware>QooCam</GPano:CaptureSoftware>"
                    + "\t  <GPano:StitchingSoftware>Kandao</GPano:StitchingSoftware>"
                    + "\t  <GPano:ProjectionType>equirectangular</GPano:ProjectionType>"
                    + "    <GPano:InitialViewHeadingDegrees>0.0</GPano:InitialViewHeadingDegrees>"
                    + "    <GPano:InitialViewPitchDegrees>0.0</GPano:InitialViewPitchDegrees>"
                    + "    <GPano:InitialViewRollDegrees>0.0</GPano:InitialViewRollDegrees>"
                    + "\t </rdf:Description>"
                    + "\t</rdf:RDF>"
                    + "\t</x:xmpmeta>";
        }

        File src = new File(input);
        File desc = new File(output);
        JpegXmpRewriter rewrite = new JpegXmpRewriter();
        // FileOutputStream truncates the output file when it opens, before the source is read, so
        // output must be a different path from input.
        rewrite.updateXmpXml(new ByteSourceFile(src),new BufferedOutputStream(new FileOutputStream(desc)), xmlTemplate);
    }


    public static void writeVideo(String input, String output, boolean isXemeCamera, boolean isPhoto_sphere) {

        File f = new File(input);

        Log.d(TAG, "writeVideo called." + " size: " + f.length() + " name: " + input + " output: "+ output);

        // The input's length is measured on the Java side with File.length() and passed to native
        // code; that length is 0 when the file does not exist.
        nativeWriteVideo(input, output, isXemeCamera, isPhoto_sphere, f.length());
    }

    private static native void nativeWriteVideo(String input, String output, boolean isXemeCamera, boolean isPhoto_sphere, long size);

    public static void injectVideoFromPhotoMeta(String photo, String video, String output) {
        Log.d(TAG, "injectVideoFromPhotoMeta called");
        nativeInjectVideoFromPhotoMeta(photo, video, output);
    }
    private static native void nativeInjectVideoFromPhotoMeta(String photo, String video, String output);

    static {
        // Runs once when the class initializes, before any native method here can be called; a
        // missing library makes initialization fail with UnsatisfiedLinkError.
        System.loadLibrary("sydalix-apollo");
    }


}
