/*
 * Drives the launcher activity through three kinds of start, each set up by writing
 * GlobalSetting's privacy and first-use flags before launch. The main looper is paused under
 * Robolectric, so idle moves its clock on by whole seconds to let delayed posts run, such as the
 * dialog countdown and the splash delay. Robolectric does not start the next activity, so each
 * test reads the started intent from the shadow and builds that activity itself. GlobalSetting is
 * a singleton shared across tests, so each test sets the flags it relies on.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.qoocam.ProgramStart;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.dialog.PrivacyPolicyDialog;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start: splash, privacy dialog, first-run guide or home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Android creates the manifest's content providers when the program starts. */
    @Before
    public void createProviders() throws Exception {
        ProgramStart.createProviders();
    }

    @Test
    public void firstStartAgreeOpensGuideThenHome() {
        GlobalSetting.getInstance().setAgreePrivacyPolicy(false);
        GlobalSetting.getInstance().setFirstUse(true);
        Activity splash = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        idle(3); // agree is enabled after its countdown
        View agree = dialog.findViewById(R.id.agree_btn);
        assertTrue(agree.isEnabled());
        agree.performClick();
        idle(1);
        assertTrue(UMConfigure.getInitStatus()); // lazyInit started the outside SDKs
        assertTrue(GlobalSetting.getInstance().isAgreePrivacyPolicy());
        assertFalse(GlobalSetting.getInstance().isFirstUse());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        // The guide: video pages, then the camera choice, then the photo page and home.
        List<MediaPlayer> players = new ArrayList<>();
        // The listener collects each MediaPlayer the guide creates, and the info provider gives
        // every source a 1000 ms length with no preparation delay, so prepare succeeds in the
        // shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // The assertions below rely on eight pages, with the camera choice at index 6 and the
        // photo page at 7.
        assertEquals(8, pager.getAdapter().getCount());
        TextureView video = guide.findViewById(R.id.guide_textureview);
        // The TextureView gets no real surface here, so the test calls its listener as the
        // framework would once a surface exists.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertTrue(players.get(0).isPlaying()); // the page's video plays once its surface is there
        // The experience button skips the video pages and goes straight to the camera choice at
        // index 6.
        guide.findViewById(R.id.btn_experience).performClick();
        idle(1);
        assertEquals(6, pager.getCurrentItem());
        guide.findViewById(R.id.btn_selected).performClick(); // the first model shown: EGO
        idle(1);
        assertEquals(3, GlobalSetting.getInstance().getCommonEquipmentType());
        assertEquals(7, pager.getCurrentItem());
        guide.findViewById(R.id.btn_home).performClick();
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOpensHomeAfterSplash() throws Exception {
        GlobalSetting.getInstance().setAgreePrivacyPolicy(true);
        GlobalSetting.getInstance().setFirstUse(false);
        Activity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Nothing has started yet because the splash waits out a delay, which the idle below lets
        // pass.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(1);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), home.getComponent().getClassName());

        // The home screen loads templates, tutorials and banners from the vendor cloud, which is
        // not reachable here: the loads fail and the screen stays.
        Activity template = Robolectric.buildActivity(TemplateActivity.class, home).setup().get();
        SwipeRefreshLayout loading = template.findViewById(R.id.swipe_fresh);
        // The home loads run on other threads, so real time passes in sleep while idle delivers
        // their results; 200 rounds of 100 ms cap the wait at about 20 s.
        for (int i = 0; i < 200 && loading.isRefreshing(); i++) {
            Thread.sleep(100);
            idle(1);
        }
        assertFalse(loading.isRefreshing());
        assertFalse(template.isFinishing());
    }

    @Test
    public void refuseFinishesSplash() {
        GlobalSetting.getInstance().setAgreePrivacyPolicy(false);
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
        idle(1);
        assertTrue(splash.isFinishing());
        assertFalse(GlobalSetting.getInstance().isAgreePrivacyPolicy());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, so the test fails if another activity
        // becomes the entry point.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void idle(long seconds) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
