/*
 * A plain response record. It holds status strings, error keys and integer status codes as
 * constants, and public fields for a reply's name, state, id, results, error and progress, with a
 * toString for logging.
 */
package com.sydalix.response;

public class Result {

    public static final String STATUS_DONE = "done";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_IN_PROGRESS = "inProgress";

    public static final String NO_SDCARD_ERROR = "no_sdcard_error";
    public static final String RECORDING_ERROR = "recording_error";
    public static final String NO_CAMERA_STATUS_ERROR = "no_camera_status_error";
    public static final String LOW_BATTERY_ERROR = "low_battery";
    public static final String TRANSPORT_ERROR = "transport_error";
    public static final String SD_CARD_IS_FULL = "sd card is full";
    public static final String MEMORY_NOT_ENOUGH = "memery not enough";

    /**
     * Zero is success, 1 in progress, -1 error and -2 time-out. The codes from 8193 upward form a
     * separate group of status values.
     */
    public static final int STATUS_CODE_SUCCESS = 0;

    public static final int STATUS_CODE_START = 8193;
    public static final int STATUS_CODE_FINISH = 8194;
    public static final int STATUS_CODE_PREVIEW_AUDIO = 8195;
    public static final int STATUS_CODE_PREVIEW_EXP = 8196;
    public static final int STATUS_CODE_PREVIEW_IMU = 8197;
    public static final int STATUS_CODE_NEED_CAPTURE = 8198;
    public static final int STATUS_CODE_RECORD_IN_PHONE = 8199;
    public static final int STATUS_CODE_PHONE_IMU = 8200;
    public static final int STATUS_CODE_VIDEO_SIZE_CHANGED = 8201;
    public static final int STATUS_CODE_VIDEO_PREPARED = 8208;

    public static final int STATUS_CODE_IN_PROGRESS = 1;
    public static final int STATUS_CODE_TIME_OUT = -2;
    public static final int STATUS_CODE_ERROR = -1;

    public String name;
    public String state;
    public String id;
    /**
     * results, error and progress are typed Object, so any payload fits. toString prints each one
     * through its own toString, or "null" when it is unset.
     */
    public Object results;
    public Object error;
    public Object progress;

    @Override
    public String toString() {
        // The String fields are wrapped in single quotes and the Object fields are not, which
        // tells them apart in log output.
        return "Result{" +
                "name='" + name + '\'' +
                ", state='" + state + '\'' +
                ", id='" + id + '\'' +
                ", results=" + results +
                ", error=" + error +
                ", progress=" + progress +
                '}';
    }
}
