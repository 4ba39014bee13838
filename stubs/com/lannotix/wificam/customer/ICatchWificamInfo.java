// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the camera's fixed information, read over the session.
package com.lannotix.wificam.customer;

public class ICatchWificamInfo {
    private final ICatchWificamSession mSession;

    ICatchWificamInfo(ICatchWificamSession session) {
        mSession = session;
    }

    public String getCameraFWVersion() {
        return mSession.request(ICatchWificamSession.CMD_INFO, "fwVersion");
    }

    public String getCameraProductName() {
        return mSession.request(ICatchWificamSession.CMD_INFO, "productName");
    }
}
