/*
 * Drives the app's real screens under Robolectric against a CameraStandIn, covering the LAN
 * search, the ends of vlog and time-lapse, the bottom logo upload, the calibration album card, the
 * equipment setting and EGO video. Each test builds its activities, taps views, then polls with
 * the shared await helper until the camera's store or the UI reaches the expected state. Tests
 * that need another model or serial stop the 8K from setup and start their own in the same field,
 * so teardown always stops whichever camera is current. The helpers openPreview and openRow chain
 * the shared CameraJobsTest helpers into walks through the screens.
 */
package com.sydalix.qoocam.camera;

import static com.sydalix.qoocam.camera.CameraJobsTest.await;
import static com.sydalix.qoocam.camera.CameraJobsTest.connectFromHome;
import static com.sydalix.qoocam.camera.CameraJobsTest.row;
import static com.sydalix.qoocam.camera.CameraJobsTest.tapShootMode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sydalix.qoocam.HostWifi;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadVlogActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.CalibrationActivity;
import com.sydalix.qoocam.ui.view.activity.home.CameraParamsSettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.EditBottomLogoActivity;
import com.sydalix.qoocam.ui.view.activity.home.SecondSettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.qoocam.ui.view.customview.ScrollPickerView;
import com.sydalix.unicorn.camera.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.CameraStandIn;

/**
 * The camera jobs, run from the program's screens against the camera stand-in: the LAN
 * search, the ends of vlog and time-lapse, the Enterprise's bottom logo, the calibration cards and
 * the equipment of Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLanJobsTest {

    /**
     * Reassigned by tests that need an EGO or another serial, which is why teardown reads the
     * field rather than keeping the first camera.
     */
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // The search test relies on this serial, QS000000001, being the end of the SSID it lists.
        camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QS000000001").start();
        // Every test starts on an empty store, so file counts taken later and listFiles().get(0)
        // see only files that test made.
        camera.getStore().format();
        // CameraManager is a singleton shared by all tests, so any connection left over from an
        // earlier test is dropped first.
        CameraManager.getInstance().destroyCamera();
    }

    @After
    public void stopCamera() throws Exception {
        // Station mode and the host Wi-Fi are global settings, so both are reset before the camera
        // goes away.
        GlobalSetting.getInstance().setStaModeEnable(false);
        HostWifi.leave();
        camera.stop();
        // Blocks until the app has noticed the camera is gone, so the next test does not begin
        // while it still reports a connection.
        await(() -> !CameraManager.getInstance().checkCameraConnect());
    }

    /** Search camera, on a router's Wi-Fi, lists the camera there; tapping it connects. */
    @Test
    public void searchFindsStaCameraAndConnects() throws Exception {
        // The phone is on a router's network, not the camera's own, so only the LAN search can
        // find the camera.
        HostWifi.joinRouter("Router");
        Activity screen = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
        screen.findViewById(R.id.btn_search_camera).performClick();
        ListView found = screen.findViewById(R.id.list_sta_wifi);
        // Passes only when exactly one camera is listed and its row's SSID text ends with the
        // serial given in setup.
        await(() -> found.getAdapter().getCount() == 1 && ((TextView) found.getAdapter().getView(0, null, found)
                .findViewById(R.id.text_ssid)).getText().toString().endsWith("QS000000001"));
        // Drains every intent the screen has already started, so the next read returns only the
        // one caused by tapping the camera.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // the settings the screen asks to have GPS on in
        }
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // peek leaves the intent queued, so the following get still returns it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PreviewActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(CameraManager.getInstance().checkCameraConnect());
    }

    /** Vlog on the 8K counts its two minutes down past the first second, then makes the vlog. */
    @Test
    public void vlogRecordsPastFirstSecondAndEnds() throws Exception {
        PreviewActivityNew preview = openPreview("QOOCAM 8K-000001", 5); // vlog
        preview.findViewById(R.id.btn_record).performClick();
        TextView time = preview.findViewById(R.id.text_record_time);
        // Vlog counts down from two minutes, so 00:02:00 less three seconds shows as 00:01:57,
        // proof the timer ran past its first second.
        await(() -> "00:01:57".contentEquals(time.getText()));
        assertTrue(camera.getStore().isShooting());
        // btn_recording is the stop control shown while recording; tapping it ends the vlog.
        preview.findViewById(R.id.btn_recording).performClick();
        String confirm = preview.getString(R.string.vlog_generate_confirm);
        // A missing dialog or content view keeps the poll going instead of throwing, until the
        // latest dialog shows the vlog confirm text.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(R.id.style_dialog_content);
            return message != null && dialog.isShowing() && confirm.contentEquals(message.getText());
        });
        // By the time the confirm dialog is up the camera has already stopped shooting.
        assertFalse(camera.getStore().isShooting());
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        // Read at once after the OK tap, with no await, so the start of LoadVlogActivity must
        // happen inside that click.
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(LoadVlogActivity.class.getName(), next.getComponent().getClassName());
        // mPresenter is private, so it is read by reflection; the poll below then watches its
        // converter field.
        Object vlog = ReflectionHelpers.getField(Robolectric.buildActivity(LoadVlogActivity.class, next).setup().get(),
                "mPresenter");
        await(() -> ReflectionHelpers.getField(vlog, "converter") != null); // downloaded, stitcher set up, exporting
    }

    /**
     * A time-lapse on the EGO, which reports its shooting, ends when the camera stops; the app
     * still hears the camera after it: the next mode, photo, lands in the app, and takes a photo.
     */
    @Test
    public void timeLapsePhotoReturnsShutterToIdle() throws Exception {
        // Stops the 8K from setup and puts an EGO in the field, so teardown stops the EGO.
        camera.stop();
        camera = new CameraStandIn(Camera.EGO_MODEL, "QG000000001").start();
        PreviewActivityNew preview = openPreview("QOOCAM EGO-000001", 2); // time-lapse
        await(() -> "interval".equals(camera.getStore().getOption("captureMode"))); // the picker's set has landed
        preview.findViewById(R.id.btn_record).performClick();
        View stop = preview.findViewById(R.id.btn_recording);
        // Waits for both the stop control and the app's own state from getState(null), so stop is
        // tapped only after the app has registered the start.
        await(() -> stop.getVisibility() == View.VISIBLE
                && CameraManager.getInstance().getCamera().getState(null).isShooting); // the app saw it start
        stop.performClick();
        // The record button coming back shows the app has left the recording state.
        await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
        // Moves the picker two positions back from time-lapse at position 2, which lands on
        // position 0.
        tapShootMode(preview, -2); // photo
        await(() -> "image".equals(camera.getStore().getOption("captureMode")));
        // Lets the mode change settle before the file count is taken.
        CameraJobsTest.idle(2);
        View shutter = preview.findViewById(R.id.btn_record);
        // Counted before the shot, so one new photo makes the store hold files + 1.
        int files = camera.getStore().listFiles().size();
        shutter.performClick();
        await(() -> camera.getStore().listFiles().size() == files + 1);
        // A visible and enabled shutter shows it has gone back to idle after the photo.
        await(() -> shutter.getVisibility() == View.VISIBLE && shutter.isEnabled());
    }

    /** An Enterprise's Settings: the bottom logo chosen for the camera is uploaded and set. */
    @Test
    public void enterpriseLogoReachesCamera() throws Exception {
        // Restarts the 8K with serial QE000000001 in place of the one from setup.
        camera.stop();
        camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QE000000001").start();
        connectFromHome("QOOCAM 8K-000001");
        // storage allowed: the program then sets its files up, the default logos among them
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // init runs only after the grant, so it can set up its files, the default logos among
        // them.
        FileManager.getInstance().init();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity logoSettings = openRow(settings, R.id.camera_setting, R.string.vr_watermark_switch,
                SecondSettingActivity.class);
        Activity logo = openRow(logoSettings, R.id.list_second_set_params, R.string.apply_to_camera,
                EditBottomLogoActivity.class);
        // Gives the bottom-logo popup time to show before it is read.
        CameraJobsTest.idle(1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewPager pages = popup.getContentView().findViewById(R.id.view_pager_bottom_logo);
        // Each page of the pager is found by its tag, here the default page's title.
        RecyclerView defaults = pages.findViewWithTag(logo.getString(R.string.str_default));
        // Creates and binds the holder for position 1 directly through the adapter, then clicks
        // its item view as a user tap would.
        RecyclerView.ViewHolder first = defaults.getAdapter().createViewHolder(defaults,
                defaults.getAdapter().getItemViewType(1));
        defaults.getAdapter().bindViewHolder(first, 1);
        first.itemView.performClick();
        // The camera's _isLogoOn option turning "on" shows the chosen logo was uploaded and set.
        await(() -> "on".equals(camera.getStore().getOption("_isLogoOn")));
    }

    /** The calibration screen's album card opens the camera album to pick one photo. */
    @Test
    public void calibrationCardOpensAlbumSelectMode() throws Exception {
        // No camera is connected here; only the screen's navigation is checked.
        Activity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        calibration.findViewById(R.id.cd_album).performClick();
        Intent next = shadowOf(calibration).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        Activity album = Robolectric.buildActivity(AlbumActivity.class, next).setup().get();
        // Lets the album screen finish starting up before the calibration button's visibility is
        // read.
        CameraJobsTest.idle(1);
        assertEquals(View.VISIBLE, album.findViewById(R.id.btn_calibration).getVisibility());
    }

    /** Settings' equipment list: the EGO is type 3. */
    @Test
    public void settingsEquipmentEgoStoresType3() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity general = openRow(settings, R.id.camera_setting, R.string.str_general_set,
                SecondSettingActivity.class);
        Activity models = openRow(general, R.id.list_second_set_params, R.string.common_equipment,
                CameraParamsSettingActivity.class);
        ListView list = models.findViewById(R.id.list_params);
        // row finds the list position whose row shows the EGO model name.
        int ego = row(list, Camera.EGO_MODEL);
        list.performItemClick(list.getAdapter().getView(ego, null, list), ego, 0);
        // Type 3 is checked straight after the tap, so the setting must be stored inside the
        // click.
        assertEquals(3, GlobalSetting.getInstance().getCommonEquipmentType());
    }

    /** EGO video from the preview starts and ends, its battery and card read on the EGO's scales. */
    @Test
    public void egoVideoFromPreviewStartsAndEnds() throws Exception {
        camera.stop();
        camera = new CameraStandIn(Camera.EGO_MODEL, "QG000000001").start();
        camera.getStore().format();
        PreviewActivityNew preview = openPreview("QOOCAM EGO-000001", 1); // video
        await(() -> "video".equals(camera.getStore().getOption("captureMode")));
        TextView card = preview.findViewById(R.id.sd_remain);
        await(() -> card.getText().toString().endsWith("GB"));
        assertEquals("80%", ((TextView) preview.findViewById(R.id.electricity_percentage)).getText().toString());
        preview.findViewById(R.id.btn_record).performClick();
        await(() -> camera.getStore().isShooting());
        View stop = preview.findViewById(R.id.btn_recording);
        await(() -> stop.getVisibility() == View.VISIBLE);
        stop.performClick();
        await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
        assertTrue(camera.getStore().listFiles().get(0).getName().endsWith(".MOV"));
    }

    /** Taps the row of a screen's settings list with that title and opens the screen it starts. */
    private static Activity openRow(Activity screen, int listId, int title, Class<? extends Activity> type) {
        ListView list = screen.findViewById(listId);
        // row looks up the position by the title's string, so the walk follows the visible text
        // rather than a fixed index.
        int position = row(list, screen.getString(title));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Fails here if the tap started nothing; the class started is not checked, the activity is
        // built as the given type.
        assertNotNull(next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The phone on the camera's Wi-Fi, its preview with the shoot mode at that position. */
    private PreviewActivityNew openPreview(String ssid, int mode) throws Exception {
        // Connects first, so the preview is built with a plain intent and finds the camera already
        // connected.
        connectFromHome(ssid);
        PreviewActivityNew preview = Robolectric.buildActivity(PreviewActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class)).setup().get();
        CameraJobsTest.idle(2);
        ScrollPickerView<?> picker = preview.findViewById(R.id.picker_shoot_mode);
        // Steps forward one position at a time, at most ten taps, so a picker that never reaches
        // the mode stops the loop and the assert fails instead of hanging; from position 0, vlog
        // at 5 takes five taps.
        for (int i = 0; i < 10 && picker.getSelectedPosition() != mode; i++) {
            tapShootMode(preview, 1);
            CameraJobsTest.idle(2);
        }
        assertEquals(mode, picker.getSelectedPosition());
        return preview;
    }
}
