package com.sydalix.qoocam.ui.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.google.android.material.tabs.TabLayout;
import com.sydalix.qoocam.ProgramStart;
import com.sydalix.qoocam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Job 14: the live settings screen, opened as the preview screen's live button opens it
 * (PreviewActivityNew.startLiveDeploymentActivity). That button is enabled only while a camera is
 * connected, so without one the screen is opened with the button's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDeploymentActivityTest {

    @Test
    public void opensAndStartsFacebookSignIn() throws Exception {
        ProgramStart.createProviders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDeploymentActivity.class)
                .putExtra("live_mode_value", 0);
        LiveDeploymentActivity screen = Robolectric.buildActivity(LiveDeploymentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        TabLayout platforms = screen.findViewById(R.id.live_platform_tab);
        platforms.getTabAt(0).select();
        assertEquals(screen.getString(R.string.str_facebook), platforms.getTabAt(0).getText().toString());
        screen.findViewById(R.id.view_go_binding).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
