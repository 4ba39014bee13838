/*
 * Every public method builds a string map of attributes and hands it to onEvent. onEvent sends a
 * plain event, or a valued event when a non-negative number such as seconds or a count is given.
 * Events are dropped without notice while the app context is unavailable.
 */
package com.sydalix.qoocam.model.util;

import android.content.Context;

import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.Media;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events (埋点) of the screens, handed to the analytics SDK (MobclickAgent), which drops
 * them unless it has been initialised.
 */
public final class FillingPointUtil {

    private FillingPointUtil() {
    }

    /**
     * A button pressed: the event with one attribute, e.g. ("video_edit_click", "button_type",
     * "trim").
     */
    public static void addClickPoint(String event, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        // -1 marks an event that has no numeric value.
        onEvent(event, map, -1);
    }

    /**
     * Time spent on a screen or in a mode, in seconds.
     */
    public static void addStayPoint(String event, int seconds) {
        // Zero seconds is still sent as a valued event, since only negative values mean none.
        onEvent(event, new HashMap<>(), seconds);
    }

    public static void addPointForCameraParameters(int optionId, String value) {
        Map<String, String> map = new HashMap<>();
        map.put("option_id", String.valueOf(optionId));
        map.put("option_value", value);
        // The option id is sent as its decimal string, e.g. 5 becomes "5".
        onEvent("camera_parameter_click", map, -1);
    }

    /**
     * A download from the camera: media type (0 video, 1 photo), size in bytes and the seconds it
     * took.
     */
    public static void addPointForDownloadMeida(int mediaType, long size, int seconds) {
        Map<String, String> map = new HashMap<>();
        map.put("file_type", fileType(mediaType));
        map.put("file_size", String.valueOf(size));
        // The size goes in as an attribute string, while the seconds become the event's numeric
        // value.
        onEvent("download_media", map, seconds);
    }

    /**
     * Files deleted from an album: the event, the media type and how many.
     */
    public static void addPointForDelMedia(String event, int mediaType, int count) {
        Map<String, String> map = new HashMap<>();
        map.put("file_type", fileType(mediaType));
        // The count is the event's numeric value, not an attribute.
        onEvent(event, map, count);
    }

    /**
     * A share: the share type, whether the media is 3D and the platform (null for a local share).
     */
    public static void addPointForShare(int shareType, boolean is3DMedia, String onlineTag) {
        Map<String, String> map = new HashMap<>();
        map.put("share_type", String.valueOf(shareType));
        map.put("media", is3DMedia ? "3d" : "360");
        // Example: (2, false, null) sends share_type "2", media "360" and platform "local".
        map.put("platform", onlineTag == null ? "local" : onlineTag);
        onEvent("share_click", map, -1);
    }

    private static String fileType(int mediaType) {
        // Any type other than the video constant, unknown ones included, is recorded as "photo".
        return mediaType == Media.MEDIA_TYPE_VIDEO ? "video" : "photo";
    }

    private static void onEvent(String event, Map<String, String> map, int value) {
        Context context = Util.getContext();
        if (context == null) {
            return;
        }
        if (value >= 0) {
            MobclickAgent.onEventValue(context, event, map, value);
        } else {
            MobclickAgent.onEvent(context, event, map);
        }
    }
}
