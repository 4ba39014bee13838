package com.sydalix.xeme.sbc.session;

import com.lannotix.wificam.customer.ICatchWificamSession;
import com.sydalix.common.util.LogU;

/**
 * SDK session with the XEME camera at its access-point address.
 */
public class SDKSession implements ISDKSession {
    private static final String CAMERA_IP = "192.168.1.1";

    private ICatchWificamSession mSession;
    private boolean mSessionPrepared = false;

    @Override
    public boolean prepareSession() {
        mSession = new ICatchWificamSession();
        mSessionPrepared = mSession.prepareSession(CAMERA_IP);
        LogU.d("prepareSession " + CAMERA_IP + " " + mSessionPrepared);
        return mSessionPrepared;
    }

    @Override
    public boolean checkWifiConnection() {
        return mSession != null && mSession.checkConnection();
    }

    @Override
    public void destroySession() {
        if (mSession != null) {
            mSession.destroySession();
        }
        mSessionPrepared = false;
    }

    @Override
    public boolean isSessionOK() {
        return mSessionPrepared && checkWifiConnection();
    }

    @Override
    public ICatchWificamSession getSDKSession() {
        return mSession;
    }
}
