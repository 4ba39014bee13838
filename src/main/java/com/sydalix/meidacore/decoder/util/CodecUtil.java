/*
 * Walks the platform codec list to collect codec names that handle a MIME type, split into
 * decoders and encoders. For video types it logs each match's largest supported width and height
 * and its color formats. The software-name helpers take the decoder or encoder list and return the
 * first name with one of two prefixes, or null.
 */
package com.sydalix.meidacore.decoder.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.sydalix.common.util.LogU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media Codec Util
 *
 */

public class CodecUtil {
    /**
     * 获取系统支持的所有的解码器列表
     */
    public static List<String> getDecoderNameListFromMime(String mime) {
        // Names come out in MediaCodecList index order. The list is empty when no codec of the
        // right direction matches.
        List<String> decoderList = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                // The MIME match ignores case, but getCapabilitiesForType below is given the
                // caller's string as passed in.
                if (types[j].equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
                    // For audio codecs there are no video capabilities, so this value is only used
                    // inside the video check below.
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    LogU.d(" decoder= " + codecInfo.getName());
                    if (mime.startsWith("video/")) {
                        LogU.i(" supported-size="+ videoCapabilities.getSupportedWidths().getUpper()
                                + ", "+videoCapabilities.getSupportedHeights().getUpper()
                                + " color-formats=" + Arrays.toString(capabilities.colorFormats));
                    }
                    // A name is added once for each supported-type entry that matches.
                    decoderList.add(codecInfo.getName());
                }
            }
        }
        return decoderList;
    }

    /**
     * 获取系统支持的所有的编码器列表
     */
    public static List<String> getEncoderNameListFromMime(String mime) {
        // Same walk as the decoder list, but only encoders are kept.
        List<String> encoderList = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    LogU.d(" decoder= " + codecInfo.getName());
                    if (mime.startsWith("video/")) {
                        LogU.i(" supported-size="+ videoCapabilities.getSupportedWidths().getUpper()
                                + ", "+videoCapabilities.getSupportedHeights().getUpper()
                                + " color-formats=" + Arrays.toString(capabilities.colorFormats));
                    }
                    encoderList.add(codecInfo.getName());
                }
            }
        }
        return encoderList;
    }
    /** 获取软件解码器的名称*/
    public static String getSoftWareDecoderName(String mime) {
        // Order decides the result: the first decoder in list order with a matching prefix is
        // returned. Null is returned when the list is empty or no name matches.
        List<String> decoderList = getDecoderNameListFromMime(mime);
        for(String name : decoderList) {
            if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
                return name;
            }
        }
        return null;
    }
    /** 获取软件编码器的名称*/
    public static String getSoftWareEncoderName(String mime) {
        // Works like the decoder version over the encoder list: first match wins, and null is
        // returned when nothing matches.
        List<String> decoderList = getEncoderNameListFromMime(mime);
        for(String name : decoderList) {
            if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
                return name;
            }
        }
        return null;
    }
}
