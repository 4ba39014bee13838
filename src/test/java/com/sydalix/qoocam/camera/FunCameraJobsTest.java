/*
 * Runs the FUN camera jobs over the phone's USB port: before each test a RhinoCameraStandIn is
 * plugged in as a USB device, and after it is unplugged while the test waits for CameraManager to
 * drop the connection. connectedPreview reuses UsbCameraJobsTest's home-screen path and then waits
 * for the connection and an enabled record button. open walks the settings lists by their row
 * titles, checking which screen each tap starts.
 */
package com.sydalix.qoocam.camera;

import static com.sydalix.qoocam.camera.CameraJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.UsbHost;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.activity.home.ImuCalibrateActivity;
import com.sydalix.qoocam.ui.view.activity.home.SecondSettingActivity;
import com.sydalix.qoocam.ui.view.activity.home.SettingActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.camera.RhinoCameraStandIn;

/** The FUN (type 260) on the phone's USB port, through the host's USB part. */
@RunWith(RobolectricTestRunner.class)
public class FunCameraJobsTest {

    private RhinoCameraStandIn camera;
    /**
     * Kept so teardown can unplug the same device that setup plugged in.
     */
    private UsbDevice device;

    @Before
    public void plugCamera() {
        CameraManager.getInstance().destroyCamera(); // as a new start of the program has it
        camera = new RhinoCameraStandIn("QF0000000001");
        // Plugs the camera in under the vendor and product IDs from RhinoCameraStandIn, with a
        // bulk interface for its traffic.
        device = UsbHost.plug(RhinoCameraStandIn.VENDOR_ID, RhinoCameraStandIn.PRODUCT_ID, camera,
                UsbHost.bulkInterface(0, 1, 0xF0));
    }

    @After
    public void unplugCamera() throws Exception {
        UsbHost.unplug(device);
        // Waits until the app has seen the unplug, so the next test starts disconnected.
        await(() -> !CameraManager.getInstance().checkCameraConnect());
    }

    /** Home's camera button opens the preview told of the FUN, which connects to it. */
    @Test
    public void cameraButtonConnectsFun() throws Exception {
        connectedPreview();
        // The connected camera's name equals the serial given to RhinoCameraStandIn, so the app is
        // talking to this device.
        assertEquals(camera.getStore().getSerial(), CameraManager.getInstance().getCamera().getName());
    }

    /** Settings → photo settings → gyro calibration: the camera calibrates, the screen says done. */
    @Test
    public void gyroCalibrationRunsOnCamera() throws Exception {
        connectedPreview();
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity photoSettings = open(settings, R.id.camera_setting, R.string.str_phloto_set, SecondSettingActivity.class);
        Activity calibrate = open(photoSettings, R.id.list_second_set_params, R.string.str_gyro_correction,
                ImuCalibrateActivity.class);
        calibrate.findViewById(R.id.btn_start).performClick();
        // layout_three becoming visible is the screen's done state.
        await(() -> calibrate.findViewById(R.id.layout_three).getVisibility() == View.VISIBLE);
        // Exactly one calibration shows the tap reached the camera once.
        await(() -> camera.getImuCalibrations() == 1);
    }

    /** Home's camera button, the FUN plugged in: the preview screen, connected. */
    private static void connectedPreview() throws Exception {
        PreviewActivityNew preview = UsbCameraJobsTest.cameraButtonOpensUsbPreview();
        // Record being enabled, besides the connect flag, shows the preview is ready for use.
        await(() -> CameraManager.getInstance().checkCameraConnect() && preview.findViewById(R.id.btn_record).isEnabled());
    }

    /** Taps the list's row of that title and opens the screen it starts. */
    private static Activity open(Activity screen, int list, int title, Class<? extends Activity> next) {
        ListView rows = screen.findViewById(list);
        int row = CameraJobsTest.row(rows, screen.getString(title));
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // Unlike openRow in CameraLanJobsTest, this checks the class started before building it.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
