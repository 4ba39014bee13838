/*
 * A single Robolectric test: after SkyEngineKit.init with a fresh VoipEvent, startOutCall to
 * room_1 returns false and leaves getCurrentSession null.
 */
package com.sydalix.webrtc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.sydalix.webrtc.socket.VoipEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyEngineKitTest {

    /** Panoramic call: without a working WebRTC media engine the out-call fails and no session is left. */
    @Test
    public void outCallFailsWithoutMediaEngine() {
        SkyEngineKit.init(new VoipEvent());
        SkyEngineKit kit = SkyEngineKit.Instance();

        assertFalse(kit.startOutCall(RuntimeEnvironment.getApplication(), "room_1", "", false));
        assertNull(kit.getCurrentSession());
    }
}
