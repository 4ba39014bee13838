/*
 * Wraps the camera SDK session's control and property clients so that every camera action fails
 * softly. Each call looks the session up through a weak reference. A missing session, a missing
 * client or a RuntimeException yields false, 0 or null instead of an exception. SbcEvent uses
 * getControlClient to register its event listeners. Because the reference is weak, Action does not
 * keep the session alive; once the session is collected, every action reports failure.
 */
package com.sydalix.xeme.sbc.action;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.sydalix.common.util.LogU;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;

/**
 * Capture, record, time-lapse and format actions of the XEME camera. Each returns false (or 0 for
 * the counts) when the camera cannot be asked.
 */
public class Action {
    /** Property ids of the remaining photo count and recording time (seconds). */
    private static final int PROPERTY_REMAIN_IMAGE_NUM = 0xD7F0;
    private static final int PROPERTY_RECORDING_REMAIN_TIME = 0xD7F1;

    /**
     * Weak, so this object never keeps the session alive.
     */
    private final WeakReference<ISDKSession> mSDKSessionRef;

    public Action(ISDKSession session) {
        mSDKSessionRef = new WeakReference<>(session);
    }

    /** The control client events are registered on, or null without a session. */
    public ICatchWificamControl getControlClient() {
        try {
            ISDKSession session = mSDKSessionRef.get();
            // Null when the session has been collected; a RuntimeException from the SDK chain also
            // becomes null.
            return session == null ? null : session.getSDKSession().getControlClient();
        } catch (RuntimeException e) {
            LogU.e("Action", "no control client " + e);
            return null;
        }
    }

    public int getRemainImageNum() {
        return getProperty(PROPERTY_REMAIN_IMAGE_NUM);
    }

    public int getRecordingRemainTime() {
        return getProperty(PROPERTY_RECORDING_REMAIN_TIME);
    }

    public boolean capturePhoto() {
        ICatchWificamControl control = getControlClient();
        try {
            // Short-circuit: with no control client the camera is not asked and false is returned.
            // The other actions below follow the same pattern.
            return control != null && control.capturePhoto();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean startMovieRecord() {
        ICatchWificamControl control = getControlClient();
        try {
            return control != null && control.startMovieRecord();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stops the movie recording started by startMovieRecord.
     */
    public boolean stopVideoCapture() {
        ICatchWificamControl control = getControlClient();
        try {
            return control != null && control.stopMovieRecord();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean startTimeLapse() {
        ICatchWificamControl control = getControlClient();
        try {
            return control != null && control.startTimeLapse();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean stopTimeLapse() {
        ICatchWificamControl control = getControlClient();
        try {
            return control != null && control.stopTimeLapse();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean formatStorage() {
        ICatchWificamControl control = getControlClient();
        try {
            return control != null && control.formatStorage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 both for a real value of 0 and for any failure, so callers cannot tell an empty
     * count from an unreachable camera.
     */
    private int getProperty(int propertyId) {
        try {
            ISDKSession session = mSDKSessionRef.get();
            if (session == null) {
                return 0;
            }
            ICatchWificamProperty property = session.getSDKSession().getPropertyClient();
            // A null property client throws NullPointerException, a RuntimeException, which is
            // caught below and gives 0.
            return property.getCurrentPropertyValue(propertyId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
