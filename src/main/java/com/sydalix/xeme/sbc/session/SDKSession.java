/*
 * Wraps one ICatchWificamSession opened at the Wi-Fi gateway address. prepareSession creates it
 * and stores the prepare result; isSessionOK needs both that stored result and a live connection
 * check, so after destroySession it reports false until the next prepare.
 */
package com.sydalix.xeme.sbc.session;

import com.blankj.utilcode.util.Utils;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;

/**
 * SDK session with the XEME camera at its access-point address, the Wi-Fi's gateway.
 */
public class SDKSession implements ISDKSession {
    private ICatchWificamSession mSession;
    private boolean mSessionPrepared = false;

    @Override
    public boolean prepareSession() {
        String cameraIp = NetworkUtil.getGatewayIp(Utils.getApp());
        // Each call builds a new SDK object and replaces mSession, so getSDKSession returns the
        // latest one.
        mSession = new ICatchWificamSession();
        mSessionPrepared = mSession.prepareSession(cameraIp);
        LogU.d("prepareSession " + cameraIp + " " + mSessionPrepared);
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
        // Clearing the flag makes isSessionOK return false, whatever checkWifiConnection would
        // answer on the kept object.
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
