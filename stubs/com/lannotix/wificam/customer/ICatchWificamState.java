// Stand-in for the outside Wi-Fi camera SDK (com.lannotix.wificam.customer), which cannot be had:
// the camera's run state, read over the session.
package com.lannotix.wificam.customer;

public class ICatchWificamState {
    private final ICatchWificamSession mSession;

    ICatchWificamState(ICatchWificamSession session) {
        mSession = session;
    }

    public boolean isMovieRecording() {
        return "1".equals(mSession.request(ICatchWificamSession.CMD_STATE, "movieRecording"));
    }
}
