/*
 * Runs the type-258 camera jobs from the program's screens against a XemeCameraStandIn reached
 * over the camera's own Wi-Fi AP. Each test starts the camera with an empty store, then joins the
 * AP directly or through connectFromHome. Teardown leaves the Wi-Fi, stops the camera and waits
 * for the app to see the loss. The tests cover connecting from home, taking a photo, listing it in
 * the camera album, and falling back to Wi-Fi choice when the camera does not answer.
 */
package com.sydalix.qoocam.camera;

import static com.sydalix.qoocam.camera.CameraJobsTest.await;
import static com.sydalix.qoocam.camera.CameraJobsTest.cameraButtonOpensConnectedPreview;
import static com.sydalix.qoocam.camera.CameraJobsTest.connectFromHome;
import static com.sydalix.qoocam.camera.CameraJobsTest.shutterTakesPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.sydalix.qoocam.HostWifi;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.camera.CameraStore;
import standin.camera.XemeCameraStandIn;

/**
 * The type-258 camera jobs, run from the program's screens against the type-258
 * camera stand-in: the phone is on the camera's Wi-Fi (an SSID that is neither 8K nor EGO), whose
 * gateway is the stand-in's address.
 */
@RunWith(RobolectricTestRunner.class)
public class XemeCameraJobsTest {

    /**
     * An SSID matching neither the 8K nor the EGO pattern, so the app does not treat this camera
     * as either of those.
     */
    private static final String AP = "QOOCAM-000001";
    private XemeCameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // Started with model "XEME" and serial QX000000001, then formatted so every test begins
        // with no files.
        camera = new XemeCameraStandIn("XEME", "QX000000001").start();
        camera.getStore().format();
    }

    @After
    public void stopCamera() throws Exception {
        HostWifi.leave();
        camera.stop();
        await(() -> !CameraManager.getInstance().checkCameraConnect());
    }

    @Test
    public void cameraButtonConnectsAndPreviewShowsConnected() throws Exception {
        HostWifi.joinCameraAp(AP);
        cameraButtonOpensConnectedPreview();
        // Type 258 confirms the app identified the camera correctly, not just that it connected.
        assertEquals(258, CameraManager.getInstance().getCameraType());
    }

    @Test
    public void photoAddsFileAndShutterReturnsToIdle() throws Exception {
        connectFromHome(AP);
        // The preview is built only after connecting, and the shared helper checks that a shutter
        // tap adds one file to this store.
        shutterTakesPhoto(Robolectric.buildActivity(PreviewActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivityNew.class)).setup().get(),
                camera.getStore());
    }

    @Test
    public void cameraAlbumListsPhoto() throws Exception {
        // The photo is made in the store before connecting, so the album's first load of the
        // camera's files already holds it.
        File photo = camera.getStore().takePhoto();
        connectFromHome(AP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("AlbumType", 1);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        GridView grid = controller.get().findViewById(R.id.grid_album);
        // a date header and the photo, once the list kept from an earlier connection is replaced
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && CameraStore.urlOf(photo)
                .equals(grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_thumbnail).getTag()));
        controller.destroy(); // leaving the album drops the camera's file list the program keeps
    }

    @Test
    public void cameraNotAnsweringGoesBackToWifiChoice() throws Exception {
        // Stopped before joining its AP, so the network is there but nothing answers the app.
        camera.stop();
        HostWifi.joinCameraAp(AP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra(TemplateActivity.IS_FIRST_START, false);
        Activity home = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        home.findViewById(R.id.img_camera_list).performClick();
        // Waits for the home screen to give up on the camera and start another screen.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SelectWifiActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The failed attempt must leave the app disconnected.
        assertFalse(CameraManager.getInstance().checkCameraConnect());
    }
}
