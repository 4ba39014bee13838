/*
 * Posts integer-coded text messages on the process-wide default EventBus, behind a static switch
 * that lets any caller mute all such posts. sendEvent wraps a code and a message in a
 * MessageEvent. ObjectEvent is a separate string-keyed carrier for an arbitrary payload, and
 * sendEvent does not post it.
 */
package com.sydalix.common.util;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    /**
     * Shared by every caller in the process; it starts true, so messages flow until closeEvent is
     * called and stop until openEvent runs.
     */
    private static boolean isEventEnabled = true;

    public static void closeEvent() {
        isEventEnabled = false;
    }

    public static void openEvent() {
        isEventEnabled = true;
    }

    public static void sendEvent(int msgcode, String message) {
        // While disabled, messages are dropped rather than queued, so nothing sent in that window
        // reaches subscribers later.
        if (!isEventEnabled)
            return;

        EventBus.getDefault().post(new MessageEvent(msgcode, message));
    }

    /**
     * Subscribers tell messages apart by comparing getMessageCode with the constants below; the
     * message text is stored unchecked and may be null.
     */
    public static class MessageEvent {
        public static final int WECHAT_CODE = 201;
        public static final int CODE_FIRMWARE_UPDATE = 202;//固件升级
        public static final int CODE_APP_UPDATE = 203;//app升级
        public static final int CODE_USER_INFO_LOGIN_OUT = 1001;
        public static final int IN_VIDEO_FPS = 100;
        public static final int IN_AUDIO_FPS = 101;
        public static final int OUT_VIDEO_FPS = 102;
        public static final int OUT_AUDIO_FPS = 103;
        public static final int OUT_RENDER_FRAME_AVAILABLE_FPS = 104;

        private int msgCode;
        private final String message;

        public MessageEvent(int msgcode, String message) {
            this.message = message;
            msgCode = msgcode;
        }

        public String getMessage() {
            return message;
        }

        public int getMessageCode() {
            return msgCode;
        }
    }

    public static class ObjectEvent {
        public final String event;
        public final Object obj;

        public ObjectEvent(String event, Object obj) {
            this.event = event;
            this.obj = obj;
        }

        public ObjectEvent(String event) {
            this.event = event;
            this.obj = null;
        }

        /**
         * True after the one-argument constructor, and also when null was passed explicitly as the
         * payload.
         */
        public boolean isEmpty() {
            return obj == null;
        }
    }
}
