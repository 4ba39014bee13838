/*
 * Declares the camera session contract the modules use: open it, check the Wi-Fi link, ask whether
 * it is usable, close it, and reach the underlying SDK session.
 */
package com.sydalix.xeme.sbc.session;

import com.lannotix.wificam.customer.ICatchWificamSession;

/**
 * The camera SDK session the XEME modules (preview, files, playback, options) work through.
 */
public interface ISDKSession {

    /** Opens the session; false when the camera does not answer. */
    boolean prepareSession();

    /** Whether the Wi-Fi link to the camera is still up. */
    boolean checkWifiConnection();

    void destroySession();

    boolean isSessionOK();

    ICatchWificamSession getSDKSession();
}
