/*
 * Registers at most one SDK listener per event id on the camera's control client and turns each
 * notification into a Handler message. The SDK event id is looked up in EVENT_MAP, and ids that
 * are not mapped are dropped. Listeners are kept by event id so that delEventListener removes the
 * exact instance that was registered. Each message carries the event's first integer value in
 * arg1, with arg2 always 0.
 */
package com.sydalix.xeme.sbc.heartbeat;

import android.os.Handler;
import android.os.Message;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.sydalix.xeme.sbc.action.Action;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the camera SDK's events into messages on the given handler: msg.what is the app event
 * (see EVENT_MAP), msg.arg1 the event's first value.
 */
public class SbcEvent {
    /** SDK event id -> message code handled by Heartbeat and CameraUpgradeUtil. */
    private static final Map<Integer, Integer> EVENT_MAP = new HashMap<>();

    static {
        EVENT_MAP.put(36, 1);     // capture complete
        EVENT_MAP.put(74, 3);     // time-lapse stopped
        EVENT_MAP.put(65, 4);     // storage full
        EVENT_MAP.put(14081, 18); // camera state changed, value = pose
        // Two SDK ids can share one code: 19 and 80 both give 5, and 35 and 81 both give 9.
        EVENT_MAP.put(19, 5);     // video recording off
        EVENT_MAP.put(17, 17);    // SD card removed
        EVENT_MAP.put(96, 6);     // file added
        EVENT_MAP.put(82, 8);     // connection failure
        EVENT_MAP.put(35, 9);     // battery level changed
        EVENT_MAP.put(33, 10);    // server stream error
        EVENT_MAP.put(34, 16);    // SD card in
        EVENT_MAP.put(80, 5);     // video stream closed
        EVENT_MAP.put(81, 9);     // power changed
        EVENT_MAP.put(97, 19);    // firmware upgrading
        EVENT_MAP.put(99, 13);    // firmware upgrade done
        EVENT_MAP.put(100, 20);   // firmware upgrade failed
    }

    private final Action mAction;
    private final Handler mHandler;
    /**
     * Event id to the listener registered for it; one entry per id.
     */
    private final Map<Integer, ICatchWificamListener> mListeners = new HashMap<>();

    public SbcEvent(Action action, Handler handler) {
        mAction = action;
        mHandler = handler;
    }

    /**
     * Does nothing without a control client or when the id is already registered. For example,
     * addEventListener(36) sends what 1 with arg1 set to the event's value each time a capture
     * completes.
     */
    public void addEventListener(int eventId) {
        ICatchWificamControl control = mAction.getControlClient();
        if (control == null || mListeners.containsKey(eventId)) {
            return;
        }
        ICatchWificamListener listener = new ICatchWificamListener() {
            @Override
            public void eventNotify(ICatchEvent event) {
                // Looks up the event's own id, not the registered one, so registering an id that
                // is missing from EVENT_MAP produces no messages. For example, event 14081 gives
                // what 18 with arg1 set to the pose value.
                Integer what = EVENT_MAP.get(event.getEventID());
                if (what != null && mHandler != null) {
                    // obtainMessage takes a Message from the pool instead of allocating a new one.
                    Message msg = mHandler.obtainMessage(what, event.getIntValue1(), 0);
                    mHandler.sendMessage(msg);
                }
            }
        };
        control.addEventListener(eventId, listener);
        mListeners.put(eventId, listener);
    }

    public void delEventListener(int eventId) {
        // The map entry is removed even when no control client is found, so a later
        // addEventListener for this id registers a fresh listener.
        ICatchWificamListener listener = mListeners.remove(eventId);
        ICatchWificamControl control = mAction.getControlClient();
        if (listener != null && control != null) {
            control.delEventListener(eventId, listener);
        }
    }
}
