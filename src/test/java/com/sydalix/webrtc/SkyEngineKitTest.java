package com.sydalix.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.view.View.MeasureSpec;

import com.sydalix.webrtc.socket.VoipEvent;
import com.sydalix.webrtc.view.TextureViewRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.webrtc.RendererCommon;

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

    /** A call's video view with the fit scaling type takes the 4:3 frame's shape in a square space. */
    @Test
    public void fitScalingShapesTheVideoView() {
        TextureViewRenderer view = new TextureViewRenderer(RuntimeEnvironment.getApplication());
        view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        view.onFrameResolutionChanged(640, 480, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        view.measure(spec, spec);
        assertEquals(750, view.getMeasuredHeight());
    }
}
