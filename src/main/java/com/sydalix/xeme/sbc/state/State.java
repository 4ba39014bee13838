/*
 * Wraps a camera state client obtained through an SDK session that is held only weakly, and
 * answers whether a movie is recording. The client is fetched once in the constructor; if the
 * session is invalid then, it stays null and every later query reports false.
 */
package com.sydalix.xeme.sbc.state;

import com.lannotix.wificam.customer.ICatchWificamState;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.sydalix.xeme.sbc.session.ISDKSession;

import java.lang.ref.WeakReference;

public class State {
    private WeakReference<ISDKSession> mSDKSessionRef;
    private ICatchWificamState mCameraState;

    public State(ISDKSession sdkSession) {
        mSDKSessionRef = new WeakReference<ISDKSession>(sdkSession);
        try {
            mCameraState = mSDKSessionRef.get().getSDKSession()
                    .getStateClient();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
    }

    public boolean isMovieRecording() {
        // A cleared session reference or a missing state client both give false, as does an SDK
        // exception.
        if (mSDKSessionRef.get() != null && mCameraState != null) {
            try {
                return mCameraState.isMovieRecording();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
