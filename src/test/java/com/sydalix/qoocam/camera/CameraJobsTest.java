package com.sydalix.qoocam.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.google.android.material.tabs.TabLayout;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.ScanDeviceTool;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.HostWifi;
import com.sydalix.qoocam.ProgramStart;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.presenter.activity.home.TemperaturePresenter;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.WirelessConnectHolder;
import com.sydalix.qoocam.ui.view.activity.connect.CameraListActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.LiveDeploymentActivity;
import com.sydalix.qoocam.ui.view.activity.home.RemoteControlSettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingAntiShakeActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingTemperatureActivity;
import com.sydalix.qoocam.ui.view.activity.home.StartCameraPreview;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateDetailsActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;
import com.sydalix.unicorn.camera.Camera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import standin.camera.CameraStandIn;
import standin.camera.CameraStore;
import standin.cloud.CloudStandIn;

/**
 * The camera jobs, run from the program's screens against the camera stand-in on this
 * machine: the phone is on the camera's Wi-Fi, whose gateway is the stand-in's address, or that
 * address is typed as the remote-control address.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private static final String AP_8K = "QOOCAM 8K-000001";
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QS000000001").start();
        camera.getStore().format();
        CameraManager.getInstance().destroyCamera(); // as a new start of the program has it
    }

    @After
    public void stopCamera() throws Exception {
        GlobalSetting.getInstance().setRemoteControlEnable(false);
        GlobalSetting.getInstance().setVlogModeOn(false); // a new preview would start in vlog
        HostWifi.leave();
        camera.stop();
        await(() -> !CameraManager.getInstance().checkCameraConnect());
    }

    @Test
    public void cameraButtonConnectsAndPreviewShowsConnected() throws Exception {
        HostWifi.joinCameraAp(AP_8K);
        cameraButtonOpensConnectedPreview();
    }

    @Test
    public void photoAddsFileAndShutterReturnsToIdle() throws Exception {
        shutterTakesPhoto(openPreview(), camera.getStore()); // the camera starts in photo mode
    }

    /** 8K HDR after a photo: the preview's HDR count ends at the shot's three brackets. */
    @Test
    public void hdrShotAfterPhotoCountsItsBrackets() throws Exception {
        PreviewActivityNew preview = openPreview();
        shutterTakesPhoto(preview, camera.getStore());
        tapShootMode(preview, 6); // HDR, six right of photo
        await(() -> "superhdr".equals(camera.getStore().getOption("captureMode")));
        idle(2);
        preview.findViewById(R.id.btn_record).performClick();
        await(() -> camera.getStore().listFiles().size() == 4);
        await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
        long polled = System.currentTimeMillis() + 2000; // the camera's state polls after the shot
        await(() -> System.currentTimeMillis() > polled);
        assertEquals("3", ((TextView) preview.findViewById(R.id.hdr_photo_count)).getText().toString());
    }

    @Test
    public void recordStartsAndStops() throws Exception {
        PreviewActivityNew preview = openPreview();
        tapShootMode(preview, 1); // video, right of photo
        await(() -> "video".equals(camera.getStore().getOption("captureMode")));
        idle(2);
        preview.findViewById(R.id.btn_record).performClick();
        await(() -> camera.getStore().isShooting());
        View stop = preview.findViewById(R.id.btn_recording);
        await(() -> stop.getVisibility() == View.VISIBLE);
        idle(2);
        stop.performClick();
        await(() -> !camera.getStore().isShooting());
        await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
        assertTrue(camera.getStore().listFiles().get(0).getName().endsWith(".MOV"));
    }

    @Test
    public void exposureModeChangesCameraOption() throws Exception {
        PreviewActivityNew preview = openPreview();
        assertEquals("2", camera.getStore().getOption("exposureProgram")); // auto
        chooseInPanel(preview, R.id.btn_exposure_mode, R.id.btn_manual);
        await(() -> "1".equals(String.valueOf(camera.getStore().getOption("exposureProgram"))));
        idle(1);
        shutterTakesPhoto(preview, camera.getStore()); // the camera's replies are still heard
    }

    @Test
    public void settingsShowTemperatureModeAndFormatStorage() throws Exception {
        camera.stop();
        camera = new CameraStandIn(Camera.EGO_MODEL, "QG000000001").start();
        camera.getStore().takePhoto();
        camera.getStore().setOption("_temperature", "Boost");
        connectFromHome("QOOCAM EGO-000001");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.camera_setting);
        int temperature = row(list, settings.getString(R.string.auto_stop_rec_temp));
        String boost = settings.getString(R.string.temp_high);
        await(() -> texts(list.getAdapter().getView(temperature, null, list)).contains(boost));

        int format = row(list, settings.getString(R.string.str_format_sd));
        list.performItemClick(list.getAdapter().getView(format, null, list), format, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        await(() -> camera.getStore().listFiles().isEmpty());
        await(() -> notices(settings).contains(settings.getString(R.string.str_format_success)));
    }

    /** A camera refusing the temperature mode (it answers on its reply thread): the waiting closes. */
    @Test
    public void refusedTemperatureModeClosesWaiting() throws Exception {
        ReflectionHelpers.setField(CameraManager.getInstance(), "mCurCamera", Proxy.newProxyInstance(
                ICamera.class.getClassLoader(), new Class<?>[] {ICamera.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setOptionValue")) {
                        new Thread(() -> ((ICommandCallBack) args[2]).onResult(-1, 0, null)).start();
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        ActivityController<SettingTemperatureActivity> screen =
                Robolectric.buildActivity(SettingTemperatureActivity.class).create(); // the app stays as it was
        ReflectionHelpers.<TemperaturePresenter>getField(screen.get(), "mPresenter").setTemperate("Boost");
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        await(() -> !waiting.isShowing());
        screen.destroy();
        CameraManager.getInstance().destroyCamera();
    }

    @Test
    public void cameraAlbumShowsThumbnailDownloadsAndDeletes() throws Exception {
        camera.getStore().takePhoto();
        camera.getStore().takePhoto();
        connectFromHome(AP_8K);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("AlbumType", 1);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        Activity album = controller.get();
        GridView grid = album.findViewById(R.id.grid_album);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3); // a date header, 2 photos
        View first = grid.getAdapter().getView(1, null, grid);
        View thumbnail = first.findViewById(R.id.img_thumbnail);
        Drawable placeholder = thumbnail.getBackground();
        await(() -> thumbnail.getBackground() != placeholder && thumbnail.getBackground() instanceof BitmapDrawable);

        album.findViewById(R.id.btn_menu).performClick();
        grid.performItemClick(first, 1, 0);
        album.findViewById(R.id.btn_download).performClick();
        File[] downloaded = new File[1];
        await(() -> (downloaded[0] = find(new File(FileUtils.DOWNLOAD_DIR), camera.getStore().listFiles())) != null);
        assertEquals(new File(FileUtils.DOWNLOAD_DIR, "QS000000001"), downloaded[0].getParentFile()); // the camera's folder
        assertArrayEquals(Files.readAllBytes(camera.getStore().getFile(downloaded[0].getName()).toPath()),
                Files.readAllBytes(downloaded[0].toPath()));
        await(() -> notices(album).contains(album.getString(R.string.download_success))); // the queue is done

        album.findViewById(R.id.btn_cancel).performClick();
        album.findViewById(R.id.btn_menu).performClick();
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        album.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        await(() -> camera.getStore().listFiles().size() == 1);
        assertEquals(downloaded[0].getName(), camera.getStore().listFiles().get(0).getName());
        // the album's own reload ends while the camera is there: a listing left pending would time
        // out in a later test and list that test's camera before its phone is on the Wi-Fi
        await(() -> grid.getAdapter().getCount() == 2);
        controller.destroy(); // leaving the album drops the camera's file list the program keeps
    }

    /**
     * HDR merge: an HDR shot's three brackets, downloaded and not played, list in the phone album
     * (opened again) as one photo, the first bracket holding the three; a tap there merges them.
     */
    @Test
    public void downloadedHdrShotIsMergedInPhoneAlbum() throws Exception {
        List<File> brackets = camera.getStore().takeHdrPhoto();
        // the room the phone album asks of the phone before a merge
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 20, 1 << 20);
        connectFromHome(AP_8K);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("AlbumType", 1);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        Activity album = controller.get();
        GridView grid = album.findViewById(R.id.grid_album);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2); // a date header, the HDR shot
        album.findViewById(R.id.btn_menu).performClick();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        album.findViewById(R.id.btn_download).performClick();
        await(() -> notices(album).contains(album.getString(R.string.download_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_cancel).performClick(); // not played now
        controller.destroy();

        // the phone album opened anew, its thumbnails no longer in memory
        controller = Robolectric.buildActivity(AlbumActivity.class, intent.putExtra("AlbumType", 0)).setup();
        GridView phone = controller.get().findViewById(R.id.grid_album);
        idle(1);
        String first = new File(FileUtils.DOWNLOAD_DIR, "QS000000001/" + brackets.get(0).getName()).getPath();
        assertTrue(shown(phone).contains(first + "|")); // earlier tests' downloads may list beside it
        assertFalse(shown(phone).contains(brackets.get(1).getName())); // the brackets as one photo
        int row = 0;
        while (!first.equals(tag(phone, row))) {
            row++;
        }
        phone.performItemClick(phone.getAdapter().getView(row, null, phone), row, 0);
        String merged = new File(FileUtils.DOWNLOAD_DIR, "QS000000001/"
                + FileUtils.getHdrPhotoOutputFileName(brackets.get(0).getPath())).getPath();
        await(() -> shown(phone).contains(merged + "|") && !shown(phone).contains(first + "|"));
        assertEquals(640, BitmapFactory.decodeFile(merged).getWidth()); // as wide as the brackets
        controller.destroy();
    }

    @Test
    public void remoteControlAtTypedAddressOpensPreview() throws Exception {
        Activity remote = Robolectric.buildActivity(RemoteControlSettingActivity.class).setup().get();
        EditText address = remote.findViewById(R.id.camera_ip_edit);
        address.setText(CameraStandIn.ADDRESS);
        remote.findViewById(R.id.remote_connect).performClick();
        await(() -> shadowOf(remote).peekNextStartedActivity() != null);
        assertEquals(PreviewActivityNew.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CameraManager.getInstance().checkCameraConnect());
    }

    /** Back while the typed address connects: the camera's later answer opens no preview. */
    @Test
    public void remoteControlLeftWhileConnectingOpensNoPreview() throws Exception {
        // created, not started: the app's going to the back would drop the camera on its own
        ActivityController<RemoteControlSettingActivity> remote =
                Robolectric.buildActivity(RemoteControlSettingActivity.class).create();
        ((EditText) remote.get().findViewById(R.id.camera_ip_edit)).setText(CameraStandIn.ADDRESS);
        remote.get().findViewById(R.id.remote_connect).performClick();
        idle(1); // the connect is under way
        remote.destroy();
        await(() -> CameraManager.getInstance().checkCameraConnect());
        long answered = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(null, shadowOf(remote.get()).peekNextStartedActivity());
    }

    /**
     * Remote control on with no address kept: the camera button's start goes on to Wi-Fi
     * selection. A plain screen hosts it: a Settings screen, left open or closed here, disturbs
     * the camera of the later cases in this shared sandbox.
     */
    @Test
    public void remoteControlWithoutAddressOpensWifiSelection() throws Exception {
        int equipment = GlobalSetting.getInstance().getCommonEquipmentType();
        GlobalSetting.getInstance().setRemoteControlIp("");
        GlobalSetting.getInstance().setRemoteControlEnable(true);
        Activity host = Robolectric.buildActivity(Activity.class).get();
        new StartCameraPreview(host).startPreview();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectWifiActivity.class.getName(), next.getComponent().getClassName());
        GlobalSetting.getInstance().setCommonEquipmentType(equipment); // the remote path set its own
    }

    @Test
    public void cameraClosingConnectionShowsDisconnected() throws Exception {
        PreviewActivityNew preview = openPreview();
        camera.stop();
        await(() -> !preview.findViewById(R.id.btn_record).isEnabled());
        assertTrue(notices(preview).contains(preview.getString(R.string.notice_disconnected)));
    }

    /** The app going to the back drops the Wi-Fi camera; back at the front, it connects again. */
    @Test
    public void appToBackDisconnectsAndToFrontReconnects() throws Exception {
        ActivityController<TemplateActivity> home = connectFromHome(AP_8K);
        home.pause().stop();
        await(() -> !CameraManager.getInstance().checkCameraConnect());
        home.start();
        await(() -> CameraManager.getInstance().checkCameraConnect());
    }

    /** Live: the preview's live button (shown in a live shoot mode) opens the live settings. */
    @Test
    public void liveButtonOpensLiveSettings() throws Exception {
        ProgramStart.createProviders(); // the Facebook SDK of the live platforms starts from one
        PreviewActivityNew preview = openPreview();
        View live = preview.findViewById(R.id.btn_live_deploy);
        for (int i = 0; i < 8 && live.getVisibility() != View.VISIBLE; i++) {
            tapShootMode(preview, 1);
            idle(2);
        }
        live.performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(LiveDeploymentActivity.class.getName(), next.getComponent().getClassName());
        LiveDeploymentActivity screen = Robolectric.buildActivity(LiveDeploymentActivity.class, next).setup().get();
        idle(1);
        TabLayout platforms = screen.findViewById(R.id.live_platform_tab);
        platforms.getTabAt(0).select();
        assertEquals(screen.getString(R.string.str_facebook), platforms.getTabAt(0).getText().toString());
        screen.findViewById(R.id.view_go_binding).performClick();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Live Pro on an 8K Enterprise: the live button opens the camera's live settings, an empty
     * address is not saved, the address typed under Other goes to the camera, and the shutter
     * starts and stops the camera's live.
     */
    @Test
    public void liveProSendsOtherAddressToCameraAndRunsItsLive() throws Exception {
        camera.stop();
        camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QE000000001").start();
        ProgramStart.createProviders();
        PreviewActivityNew preview = openPreview();
        tapLiveModeRightOfVideo(preview, preview.findViewById(R.id.rg_live_pro_mode_switch)); // Live Pro
        LiveDeploymentActivity screen = openLiveSettingsOnOther(preview, 1);
        saveAddress(screen, "");
        idle(1);
        assertTrue(notices(screen).contains(screen.getString(R.string.save_live_parameter_fail)));
        Thread.sleep(1000); // taps less than a second apart count as one (TimeTools.isFastClick)
        String url = "rtmp://127.0.0.1:1935/live/cam1";
        saveAddress(screen, url);
        await(screen::isFinishing);
        JSONObject live = (JSONObject) camera.getStore().getOption("_liveProParam");
        assertEquals(url, live.getJSONObject(live.getString("curPlatform")).getString("_liveProUrl"));

        preview.findViewById(R.id.btn_record).performClick();
        await(() -> camera.getStore().isShooting());
        View stop = preview.findViewById(R.id.btn_recording);
        await(() -> stop.getVisibility() == View.VISIBLE);
        stop.performClick();
        await(() -> !camera.getStore().isShooting());
    }

    /**
     * Live from the phone, with the camera on a router (STA mode) joined at its address: the live
     * mode stays chosen over the camera's state reports ("video"), the shutter publishes the
     * stream key typed under Other to an RTMP peer, Debian's ffmpeg (which warns of a stream name
     * other than its own), and stop ends the live (after StreamPublisher's wait for an encoder
     * that, with no GL picture here, never started).
     */
    @Test
    public void phoneLiveInStaModePublishesToRtmpPeer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "rtmp://127.0.0.1:" + port + "/live/cam1";
        File log = new File("target/rtmp-peer.log");
        Process peer = new ProcessBuilder("ffmpeg", "-hide_banner", "-listen", "1", "-i", url, "-f", "null", "-")
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            await(() -> listens(port));
            ProgramStart.createProviders();
            HostWifi.joinCameraAp("HOME ROUTER"); // the router the camera joined in Settings, work mode
            WirelessConnectHolder holder = new WirelessConnectHolder(); // as the LAN search hands it on
            ScanDeviceTool.DeviceInfo found = new ScanDeviceTool.DeviceInfo();
            found.Ip = CameraStandIn.ADDRESS;
            found.sn = camera.getStore().getSerial();
            holder.setListDevice(List.of(found));
            GlobalSetting.getInstance().setParamsSetHolder(holder);
            Activity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
            ListView cameras = list.findViewById(R.id.list_camera);
            cameras.performItemClick(cameras.getAdapter().getView(0, null, cameras), 0, 0);
            await(() -> shadowOf(list).peekNextStartedActivity() != null);
            ActivityController<PreviewActivityNew> controller = Robolectric.buildActivity(PreviewActivityNew.class,
                    shadowOf(list).getNextStartedActivity()).setup();
            PreviewActivityNew preview = controller.get();
            idle(2);
            tapLiveModeRightOfVideo(preview, preview.findViewById(R.id.btn_live_deploy));
            LiveDeploymentActivity screen = openLiveSettingsOnOther(preview, 0);
            controller.pause().stop();
            saveAddress(screen, url);
            await(screen::isFinishing);
            controller.restart().start().resume();

            preview.findViewById(R.id.btn_record).performClick();
            TextView time = preview.findViewById(R.id.text_record_time);
            await(() -> time.getText().toString().endsWith(":01")); // the peer took the stream
            assertFalse(new String(Files.readAllBytes(log.toPath())).contains("Unexpected stream"));
            preview.findViewById(R.id.btn_recording).performClick();
            await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
        } finally {
            GlobalSetting.getInstance().setStaModeEnable(false);
            peer.destroy();
        }
    }

    @Test
    public void selfTimerPhotoShowsCountdown() throws Exception {
        PreviewActivityNew preview = openPreview();
        chooseInPanel(preview, R.id.btn_timer_photo, R.id.btn_timer_5s);
        await(() -> "5".equals(String.valueOf(camera.getStore().getOption("exposureDelay"))));
        TextView countDown = preview.findViewById(R.id.photo_count_down);
        preview.findViewById(R.id.btn_record).performClick();
        await(() -> countDown.getVisibility() == View.VISIBLE && "5".contentEquals(countDown.getText()));
        await(() -> camera.getStore().listFiles().size() == 1);
        await(() -> countDown.getVisibility() == View.GONE);
    }

    @Test
    public void sportReachesTheCamera() throws Exception {
        PreviewActivityNew preview = openPreview();
        chooseInPanel(preview, R.id.btn_exposure_mode, R.id.btn_sport);
        await(() -> "1".equals(String.valueOf(camera.getStore().getOption("_sportModeType")))); // the preset
        assertEquals("2", String.valueOf(camera.getStore().getOption("exposureProgram")));
    }

    /** Stabilization On in an EGO's settings turns on the anti-shake that the video editor reads. */
    @Test
    public void stabilizationOnInSettingsTurnsEditorAntiShakeOn() throws Exception {
        camera.stop();
        camera = new CameraStandIn(Camera.EGO_MODEL, "QG000000001").start();
        connectFromHome("QOOCAM EGO-000001");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.camera_setting);
        int stabilization = row(list, settings.getString(R.string.str_stablization));
        list.performItemClick(list.getAdapter().getView(stabilization, null, list), stabilization, 0);
        Activity choices = Robolectric.buildActivity(SettingAntiShakeActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle(1);
        RecyclerView rows = choices.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).equals("On|")) {
                rows.getChildAt(i).performClick();
            }
        }
        assertTrue(Util.isOpenAntiShake());
    }

    /** 8K time-lapse: the camera shoots, and stop ends it with the shutter idle again. */
    @Test
    public void timeLapseStopReturnsShutterToIdle() throws Exception {
        PreviewActivityNew preview = openPreview();
        tapShootMode(preview, 2); // time-lapse, two right of photo
        await(() -> "interval".equals(camera.getStore().getOption("captureMode")));
        idle(2);
        preview.findViewById(R.id.btn_record).performClick();
        View stop = preview.findViewById(R.id.btn_recording);
        await(() -> camera.getStore().isShooting() && stop.getVisibility() == View.VISIBLE);
        idle(2);
        stop.performClick();
        await(() -> !camera.getStore().isShooting());
        await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
    }

    /** The camera going away while the preview, in vlog with its sub-menu, is under Settings. */
    @Test
    public void cameraGoingAwayWithPreviewUnderSettingsThrowsNothing() throws Exception {
        connectFromHome(AP_8K);
        ActivityController<PreviewActivityNew> controller = Robolectric.buildActivity(PreviewActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class)).setup();
        PreviewActivityNew preview = controller.get();
        idle(2);
        FragmentManager fragments = preview.getSupportFragmentManager();
        for (int i = 0; i < 10 && fragments.findFragmentById(R.id.fragment_sub) == null; i++) {
            tapShootMode(preview, 1); // on to vlog, whose sub-menu the preview shows
            Thread.sleep(500); // the camera's answer to the mode change
            idle(2);
        }
        assertTrue(fragments.findFragmentById(R.id.fragment_sub) != null);
        preview.findViewById(R.id.btn_settings).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup();
        controller.pause().stop();
        camera.stop();
        await(() -> !CameraManager.getInstance().checkCameraConnect());
        idle(2); // the preview's shoot state on the disconnect, its sub-menu shown again
        settings.pause().stop().destroy(); // as the user leaves them, so later cameras find neither
        controller.destroy();
    }

    /**
     * A template's "learn to shoot": the preview records in guided mode, its time runs,
     * the stop offers the shot's download, and the downloaded shot opens the template editor.
     */
    @Test
    public void learnToShootsGuidedShotReachesTemplateEditor() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        try {
            Activity details = goShootFromHome(1, "walking_planet.template"); // Walking planet, a 3 s video
            ActivityController<PreviewActivityNew> previewController = Robolectric.buildActivity(
                    PreviewActivityNew.class, shadowOf(details).getNextStartedActivity()).setup();
            PreviewActivityNew preview = previewController.get();
            // GLSurfaceView has no render thread under Robolectric: the test is the display.
            GLSurfaceView view = preview.findViewById(R.id.playView);
            ReflectionHelpers.<GLSurfaceView.Renderer>getField(view, "mRenderer").onSurfaceCreated(null, null);
            await(() -> "video".equals(camera.getStore().getOption("captureMode")));
            idle(2);

            preview.findViewById(R.id.btn_record).performClick();
            TextView time = preview.findViewById(R.id.text_record_time);
            await(() -> time.getText().toString().endsWith(":04")); // longer than the template
            preview.findViewById(R.id.btn_recording).performClick();
            await(() -> preview.findViewById(R.id.btn_record).getVisibility() == View.VISIBLE);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
            await(() -> shadowOf(preview).peekNextStartedActivity() != null);
            Intent edit = shadowOf(preview).getNextStartedActivity();
            assertEquals(LoadTemplateActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(camera.getStore().listFiles().get(0).getName(),
                    new File(TemplateSampleManager.getInstance().getCurSelectMedia().getUri()).getName());
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // the music's length
            ActivityController<LoadTemplateActivity> editor = Robolectric.buildActivity(LoadTemplateActivity.class, edit).setup();
            assertTrue(texts(editor.get().getWindow().getDecorView()).contains("|3s|")); // the template's length
            assertFalse(ReflectionHelpers.<Dialog>getField(preview, "mDownloadDialog").isShowing()); // the download's dialog, closed as the editor opened
            editor.pause().stop().destroy();
            boolean[] heard = {false}; // the download's end leaves the camera's replies heard
            CameraManager.getInstance().getCamera().getOptionValue((code, value, obj) -> heard[0] = true, 55327);
            await(() -> heard[0]);
            previewController.pause().stop().destroy(); // its display would start later cameras' players
        } finally {
            TemplateSampleManager.getInstance().setToShoot(false);
            GlobalSetting.getInstance().setApiId(0);
            EventBusUtil.openEvent();
            cloud.stop();
        }
    }

    /**
     * A photo template's "learn to shoot": the photo's download is offered once, and
     * taking it brings the camera's photo to the phone for the editor's video (that conversion
     * needs an encoder's input surface, which this host's MediaCodec lacks).
     */
    @Test
    public void learnToShootsGuidedPhotoOffersItsDownloadOnce() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        try {
            Activity details = goShootFromHome(2, "tiny_planet.template"); // Tiny planet photo
            ActivityController<PreviewActivityNew> previewController = Robolectric.buildActivity(
                    PreviewActivityNew.class, shadowOf(details).getNextStartedActivity()).setup();
            PreviewActivityNew preview = previewController.get();
            GLSurfaceView view = preview.findViewById(R.id.playView); // the test is the display
            ReflectionHelpers.<GLSurfaceView.Renderer>getField(view, "mRenderer").onSurfaceCreated(null, null);
            await(() -> "image".equals(camera.getStore().getOption("captureMode")));
            idle(2);
            String offer = preview.getString(R.string.str_choose_download);
            Supplier<List<Dialog>> offers = () -> ShadowDialog.getShownDialogs().stream().filter(dialog ->
                    dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(offer)).collect(Collectors.toList());
            preview.findViewById(R.id.btn_record).performClick();
            await(() -> !offers.get().isEmpty());
            long polled = System.currentTimeMillis() + 2000; // the camera's state polls after the shot
            await(() -> System.currentTimeMillis() > polled);
            assertEquals(1, offers.get().size());
            offers.get().get(0).findViewById(R.id.style_button_ok).performClick();
            await(() -> ReflectionHelpers.getField(preview, "mDownloadDialog") != null); // the conversion's
            File photo = new File(FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance()
                    .getCamera().getName(), camera.getStore().listFiles().get(0).getName());
            assertTrue(photo.isFile());
            assertTrue(offers.get().isEmpty());
            previewController.pause().stop().destroy(); // details stays started: the app gone to the
            // background would leave a download listener (AppFrontBackHelper) that disconnects a later test's camera
        } finally {
            TemplateSampleManager.getInstance().setToShoot(false);
            GlobalSetting.getInstance().setApiId(0);
            EventBusUtil.openEvent();
            cloud.stop();
        }
    }

    /** On the cloud's test line, home's template in that row, its script fetched, "Go shoot". */
    private Activity goShootFromHome(int row, String script) throws Exception {
        GlobalSetting.getInstance().setApiId(2); // the test line, as Settings' "testapi" chooses it
        TemplateSampleManager.getInstance().clearTemplateData();
        ActivityController<TemplateActivity> homeController = connectFromHome(AP_8K);
        TemplateActivity home = homeController.get();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        await(() -> new File(FileUtils.TEMPLATE_DIR, script).isFile() && list.getAdapter().getItemCount() > row);
        list.scrollToPosition(row);
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        TimeTools.setLastClickTime(0);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity details = Robolectric.buildActivity(TemplateDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.btn_go_shoot).performClick();
        assertTrue(home.isFinishing());
        homeController.pause().stop().destroy(); // as Android ends a finished screen
        return details;
    }

    /** The home screen's camera button, with the phone on a camera's access point. */
    static void cameraButtonOpensConnectedPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra(TemplateActivity.IS_FIRST_START, false);
        Activity home = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        home.findViewById(R.id.img_camera_list).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(CameraManager.getInstance().checkCameraConnect());

        PreviewActivityNew preview = Robolectric.buildActivity(PreviewActivityNew.class, next).setup().get();
        idle(2);
        assertFalse(notices(preview).contains(preview.getString(R.string.notice_disconnected)));
        assertTrue(preview.findViewById(R.id.btn_record).isEnabled());
        assertTrue(preview.findViewById(R.id.btn_antishake).getVisibility() != View.VISIBLE); // the FUN's alone
    }

    /** The shutter in photo mode: a new photo on the card, and the shutter ready again. */
    static void shutterTakesPhoto(PreviewActivityNew preview, CameraStore store) throws Exception {
        View shutter = preview.findViewById(R.id.btn_record);
        shutter.performClick();
        await(() -> store.listFiles().size() == 1);
        await(() -> shutter.getVisibility() == View.VISIBLE && shutter.isEnabled());
        assertTrue(store.listFiles().get(0).getName().endsWith(".JPG"));
    }

    /** The home screen's silent auto-connect, with the phone on the camera's access point. */
    static ActivityController<TemplateActivity> connectFromHome(String ssid) throws Exception {
        HostWifi.joinCameraAp(ssid);
        Intent home = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra(TemplateActivity.IS_FIRST_START, true);
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, home).setup();
        await(() -> CameraManager.getInstance().checkCameraConnect());
        return controller;
    }

    private PreviewActivityNew openPreview() throws Exception {
        connectFromHome(AP_8K);
        PreviewActivityNew preview = Robolectric.buildActivity(PreviewActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class)).setup().get();
        idle(2);
        return preview;
    }

    /** Taps the shoot mode picker the given number of items away from the selected one. */
    static void tapShootMode(Activity activity, int items) {
        View picker = activity.findViewById(R.id.picker_shoot_mode);
        float x = picker.getWidth() / 2f + items * 80 * activity.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Taps video, then the mode two right of it (a live mode), until that mode shows this view. */
    private void tapLiveModeRightOfVideo(PreviewActivityNew preview, View shown) throws Exception {
        tapShootMode(preview, 1);
        await(() -> "video".equals(camera.getStore().getOption("captureMode")));
        idle(2);
        tapShootMode(preview, 2);
        await(() -> shown.getVisibility() == View.VISIBLE);
    }

    /** The live button's settings, in a mode (0 the phone's push, 1 the camera's), on the Other tab. */
    private static LiveDeploymentActivity openLiveSettingsOnOther(PreviewActivityNew preview, int mode) {
        preview.findViewById(R.id.btn_live_deploy).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(mode, next.getIntExtra("live_mode_value", -1));
        LiveDeploymentActivity screen = Robolectric.buildActivity(LiveDeploymentActivity.class, next).setup().get();
        TabLayout platforms = screen.findViewById(R.id.live_platform_tab);
        platforms.getTabAt(platforms.getTabCount() - 1).select();
        return screen;
    }

    /** Types the push address under Other and taps done. */
    private static void saveAddress(LiveDeploymentActivity screen, String url) {
        ((EditText) screen.findViewById(R.id.live_description)).setText(url);
        screen.findViewById(R.id.live_done).performClick();
    }

    /** Whether a server listens on 127.0.0.1 at the port, as the kernel's /proc/net/tcp tells. */
    private static boolean listens(int port) {
        try {
            String listening = String.format("0100007F:%04X 00000000:0000 0A", port);
            return Files.readString(Paths.get("/proc/net/tcp")).contains(listening);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The position of the list row whose texts start with this title. */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).startsWith(title + "|")) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String notices(Activity activity) {
        return texts(activity.findViewById(R.id.lv_noticetion));
    }

    /** The texts a view shows, each followed by "|", its list items included. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                texts.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** A downloaded file under dir that has the name of one of the camera's files. */
    private static File find(File dir, List<File> cameraFiles) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? find(files[i], cameraFiles) : null;
            for (File cameraFile : cameraFiles) {
                if (found == null && files[i].getName().equals(cameraFile.getName())) {
                    found = files[i];
                }
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The paths of the photos an album grid shows, each followed by "|". */
    private static String shown(GridView grid) {
        String shown = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown += tag(grid, i) == null ? "" : tag(grid, i) + "|"; // a photo's row, not a date header
        }
        return shown;
    }

    /** The file path that a row's thumbnail shows, null for a date header. */
    private static Object tag(GridView grid, int position) {
        View thumbnail = grid.getAdapter().getView(position, null, grid).findViewById(R.id.img_thumbnail);
        return thumbnail == null ? null : thumbnail.getTag();
    }

    /** The preview's settings button, then one of its panels, then a choice in that panel. */
    private static void chooseInPanel(PreviewActivityNew preview, int panel, int choice) {
        preview.findViewById(R.id.btn_set).performClick();
        idle(1);
        preview.findViewById(panel).performClick();
        idle(1);
        preview.findViewById(choice).performClick();
    }

    /** Lets the main looper run until the condition holds (the camera answers on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }
}
