/*
 * Runs USB camera jobs from the home screen: a test plugs a camera into the host's USB, taps
 * home's camera button, and checks that the preview connects and shoots.
 * cameraButtonOpensUsbPreview is shared, package-visible, with FunCameraJobsTest, and teardown
 * unplugs whatever device a test plugged in.
 */
package com.sydalix.qoocam.camera;

import static com.sydalix.qoocam.camera.CameraJobsTest.await;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.UsbHost;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.CameraStandIn;

/** The USB cameras, plugged into the phone through the host's USB part. */
@RunWith(RobolectricTestRunner.class)
public class UsbCameraJobsTest {

    /**
     * Stays null when a test plugs nothing in, which the teardown guard handles.
     */
    private UsbDevice device;

    @Before
    public void newStart() {
        CameraManager.getInstance().destroyCamera(); // as a new start of the program has it
    }

    @After
    public void unplug() throws Exception {
        if (device != null) {
            UsbHost.unplug(device);
        }
        await(() -> !CameraManager.getInstance().checkCameraConnect());
    }

    /** The 8K on USB: home's camera button opens the preview, which connects; the shutter shoots. */
    @Test
    public void usb8kCameraButtonConnectsAndTakesPhoto() throws Exception {
        CameraStandIn camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QS000000002");
        camera.getStore().format();
        // The 8K reaches the host through usbLink, using the same bulk interface shape as the FUN.
        device = UsbHost.plug(0x12D1, 0x4323, camera.usbLink(), UsbHost.bulkInterface(0, 1, 0xF0));
        PreviewActivityNew preview = cameraButtonOpensUsbPreview();
        await(() -> CameraManager.getInstance().checkCameraConnect() && preview.findViewById(R.id.btn_record).isEnabled());
        // Reuses the shared check that a shutter tap adds a file to this store.
        CameraJobsTest.shutterTakesPhoto(preview, camera.getStore());
    }

    /** Home's camera button with a USB camera plugged in: the preview screen, told of the device. */
    static PreviewActivityNew cameraButtonOpensUsbPreview() {
        // IS_FIRST_START is set to false, as for a start that is not the program's first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra(TemplateActivity.IS_FIRST_START, false);
        Activity home = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        home.findViewById(R.id.img_camera_list).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails unless the preview intent carries the USB-insert extra, the device the preview is
        // told of.
        assertNotNull(next.getParcelableExtra(PreviewActivityNew.EXTRA_FROM_USB_INSERT));
        return Robolectric.buildActivity(PreviewActivityNew.class, next).setup().get();
    }
}
