package com.sydalix.qoocam.ui.view.activity.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.update.CheckUpdateNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

/** The cloud's content jobs (issue 16) against the cloud stand-in, on the program's API id 2. */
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
        chooseTestApiInSettings();
        Activity home = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        await(() -> shows(home, "Walking planet") && shows(home, "Tiny planet photo"));
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());
        await(() -> banner.getChildCount() == 1 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        // A tutorial's row shows its thumbnail.
        home.findViewById(R.id.btn_tutorial).performClick();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await(() -> list.getChildCount() == 3 && thumbnail(list, 0) && thumbnail(list, 1)); // and the load-more row
    }

    @Test
    public void templateDetailsDownloadItsFiles() throws Exception {
        deleteAll(new File(FileUtils.TEMPLATE_DIR));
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
        assertEquals(SelectMaterialActivity.class.getName(),
                shadowOf(detailsScreen).getNextStartedActivity().getComponent().getClassName());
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
