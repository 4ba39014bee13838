package com.sydalix.qoocam.ui.view.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.customview.AutoVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

/** The cloud's content jobs against the cloud stand-in, on the program's API id 2. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityCloudTest {

    private CloudStandIn cloud;

    @Before
    public void startCloud() {
        // OkGo replays a cached reply when a request fails; no earlier case may answer for the server.
        deleteAll(new File(RuntimeEnvironment.getApplication().getCacheDir(), "okgo"));
        cloud = CloudStandIn.start();
        // A tall screen, so that the list lays out the banner and both templates' rows at once.
        RuntimeEnvironment.setQualifiers("+h2000dp");
    }

    @After
    public void stopCloud() {
        cloud.stop();
        GlobalSetting.getInstance().setApiId(0);
        EventBusUtil.openEvent(); // as a new start of the program has it
    }

    @Test
    public void homeListsTemplatesBannerAndTutorials() {
        installBrowser();
        chooseTestApiInSettings();
        Activity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        await(() -> shows(home, "Walking planet") && shows(home, "Tiny planet photo"));
        assertTrue(shows(home, "00:03") && shows(home, "00:10")); // the rows' lengths
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        await(() -> banner.getChildCount() == 1 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        banner.getChildAt(0).performClick(); // opens its link in the browser
        assertBrowserOpens(home, "http://cms-test.vendor.example/files/new_templates.html");

        // A tutorial's row shows its thumbnail; the web one opens in the browser.
        home.findViewById(R.id.btn_tutorial).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() == 4 && thumbnail(list, 0) && thumbnail(list, 2)); // and the load-more row
        list.getChildAt(2).performClick();
        assertBrowserOpens(home, "http://cms-test.vendor.example/files/shooting_guide.html");
    }

    @Test
    public void templateDetailsAndExperience() throws Exception {
        deleteAll(new File(FileUtils.TEMPLATE_DIR));
        // The phone album holds the 3 s sample video, downloaded from a camera before.
        File sample = new File(FileUtils.getCameraDownloadDir(), "VID_20240101_120000_000001.mp4");
        sample.getParentFile().mkdirs();
        Files.copy(Paths.get("src/test/resources/media/sample.mp4"), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // What Android's retriever reads from the sample; Robolectric's is told.
        ShadowMediaMetadataRetriever.addMetadata(sample.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        FileManager.getInstance().changeFileList(sample.getPath(), 100); // as the camera download adds it
        chooseTestApiInSettings();
        Activity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        File script = new File(FileUtils.TEMPLATE_DIR, "walking_planet.template");
        await(script::isFile); // the list fetches each template's script and music
        SwipeRefreshLayout loading = home.findViewById(R.id.swipe_fresh);
        await(() -> !loading.isRefreshing());
        RecyclerView list = home.findViewById(R.id.recyclerview);
        TimeTools.setLastClickTime(0); // the user's last tap, in an earlier test, is not a second ago
        list.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the banner
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateDetailsActivity.class.getName(), details.getComponent().getClassName());

        Activity detailsScreen = Robolectric.buildActivity(TemplateDetailsActivity.class, details).setup().get();
        assertTrue(shows(detailsScreen, "Walk forward slowly"));
        File mask = new File(FileUtils.TEMPLATE_MASK_DIR, "sample.jpg"); // the script's filter mask
        await(mask::isFile);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/media/sample.jpg")), Files.readAllBytes(mask.toPath()));
        detailsScreen.findViewById(R.id.btn_experience).performClick();
        Intent pick = shadowOf(detailsScreen).getNextStartedActivity();
        assertEquals(SelectMaterialActivity.class.getName(), pick.getComponent().getClassName());

        // "Experience": the user picks the sample, which is as long as the template, and goes on.
        Activity select = Robolectric.buildActivity(SelectMaterialActivity.class, pick).setup().get();
        pick(select.findViewById(R.id.select_grid_album), sample.getPath());
        select.findViewById(R.id.select_next).performClick();
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(LoadTemplateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(sample.getPath(), TemplateSampleManager.getInstance().getCurSelectMedia().getUri());
        // The editor opens on it, with the template's length (its render and export need GL and
        // Android's codecs, which this host lacks). Robolectric's player is told the music's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<LoadTemplateActivity> editor = Robolectric.buildActivity(LoadTemplateActivity.class, edit).setup();
        assertTrue(shows(editor.get(), "3s"));
        editor.pause().stop().destroy();
    }

    /** A muted video row (the home list's) ends its player thread once its surface is gone. */
    @Test
    public void mutedVideoRowEndsItsThreadWithItsSurface() throws Exception {
        AutoVideoView video = new AutoVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        HandlerThread thread = ReflectionHelpers.getField(video, "mHandlerThread");
        video.onSurfaceTextureDestroyed(new SurfaceTexture(0)); // as the row leaves the window
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void appUpdateCheckOffersNewerVersion() {
        // A start of the program after API id 2 was stored: the update prompt of this process is
        // still to come, and its messages are on (choosing the id in Settings mutes them).
        SettingSharedPreferences.setApiId(2);
        EventBusUtil.openEvent();
        CheckUpdateNew.getInstance().setAppUpgrade(false);
        Robolectric.buildActivity(TemplateActivity.class).setup();
        await(() -> dialogShows("1.0.1"));
    }

    @Test
    public void firmwareCheckDownloadsFirmware() throws Exception {
        chooseTestApiInSettings();
        GlobalSetting.getInstance().setCommonEquipmentType(1); // a QooCam 8K has been connected
        CheckUpdateNew.getInstance().setUpdateReminded(false);
        Robolectric.buildActivity(TemplateActivity.class).setup();
        await(() -> dialogShows("1.2.0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick(); // download

        await(() -> dialogShows(RuntimeEnvironment.getApplication().getString(R.string.download_successfully)));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/cloud/data/files/Unicorn_1.2.0.uni")),
                Files.readAllBytes(Paths.get(CheckUpdateNew.getInstance().getFirmwareSavePath())));
    }

    /** A browser, for the links that the program opens outside. */
    private static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, http);
    }

    private static void assertBrowserOpens(Activity screen, String link) {
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    /** Settings' hidden developer option: six quick taps on the title, then the password. */
    private static void chooseTestApiInSettings() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            settings.findViewById(R.id.setting_title).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("testapi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, SettingSharedPreferences.getApiID());
    }

    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 150; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("not within 15 s");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the grid's cell that shows the file. */
    private static void pick(GridView grid, String path) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View thumbnail = grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_thumbnail);
            if (thumbnail != null && path.equals(thumbnail.getTag())) {
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no cell for " + path);
    }

    private static boolean thumbnail(RecyclerView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.tutorials_thumbnail)).getDrawable() != null;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }
}
