package com.sydalix.rhino.protocol.packet;

/**
 * Error codes of the camera's command replies.
 */
public class Error {
    private static final int SUCCESS = 0;
    private static final int ERR_UNKNOWN_CMD = 1;
    private static final int ERR_INVALID_PARAM = 2;
    private static final int ERR_BUSY = 3;
    private static final int ERR_NO_STORAGE = 4;
    private static final int ERR_LOW_BATTERY = 5;
    private static final int ERR_UPDATE_FAILED = 6;
    private static final int ERR_DONE = 255;

    public static String getErrorMsg(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
            case ERR_DONE:
                return "success";
            case ERR_UNKNOWN_CMD:
                return "unknown command";
            case ERR_INVALID_PARAM:
                return "invalid parameter";
            case ERR_BUSY:
                return "camera busy";
            case ERR_NO_STORAGE:
                return "no storage";
            case ERR_LOW_BATTERY:
                return "low battery";
            case ERR_UPDATE_FAILED:
                return "update failed";
            default:
                return "error " + errorCode;
        }
    }
}
