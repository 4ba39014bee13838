package com.sydalix.qoocam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.template.TemplateSampleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

/**
 * The host's part: starts the program as Android would, under Robolectric. It launches the
 * launcher activity of the manifest, lets the main looper run, follows each activity that the
 * program starts by itself (and taps "agree" on the privacy dialog of a first start), prints each
 * screen's class and writes a PNG of each under target/screens/. The stand-ins run meanwhile: the
 * cloud on the API id that Settings' hidden developer option ("testapi") sets, and the camera on
 * the Wi-Fi the phone has joined; a first start walks the guide to the home screen, which lists the
 * cloud's templates and banner.
 * Before the launcher it creates the manifest's content providers, as Android does at start.
 * The host's USB part (UsbHost) runs too, with no USB device plugged in.
 * Run: mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * Caps the number of launched activities, so the loop ends even if the program keeps starting
     * new ones.
     */
    private static final int MAX_SCREENS = 6;
    /**
     * A relative path, so the PNGs land under the working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * Incremented before each print, so files are named 1.png, 2.png and so on; dialogs share the
     * numbering.
     */
    private int shot;
    /**
     * Set by start(), the only test, and stopped in stopCloud.
     */
    private CloudStandIn cloud;
    private CameraStandIn camera;

    /** The camera: an 8K whose Wi-Fi the phone has joined, so the home screen connects to it. */
    @Before
    public void startCamera() throws Exception {
        camera = new CameraStandIn(Constants.QOOCAM_8K_CODE, "QS000000001").start();
        HostWifi.joinCameraAp("QOOCAM 8K-000001");
        System.out.println("Camera stand-in: " + Constants.QOOCAM_8K_CODE + " on " + CameraStandIn.ADDRESS + ":"
                + CameraStandIn.PORT);
    }

    @After
    public void stopCamera() throws Exception {
        // Resets the Wi-Fi state in the program's kept Context, which outlives this test's
        // Application.
        HostWifi.leave();
        camera.stop();
    }

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        cloud = CloudStandIn.start();
        GlobalSetting.getInstance().setApiId(2); // as Settings' developer option "testapi" does
        // Clears stored template data, so the templates shown come from this run.
        TemplateSampleManager.getInstance().clearTemplateData();
        // The providers must exist before the launcher activity starts, as on a device.
        createProviders();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry for the package.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // Stops when no further activity is started, or after MAX_SCREENS launches.
        for (int i = 0; intent != null && i < MAX_SCREENS; i++) {
            Activity activity = launch(intent);
            // getLatestDialog is the most recently created dialog, which may belong to an earlier
            // screen; isShowing skips one already dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
                // A dialog without agree_btn is printed but left showing.
                View agree = dialog.findViewById(R.id.agree_btn);
                if (agree != null) {
                    agree.performClick();
                }
                // Idles after the click so anything the agree handler starts is queued before
                // getNextStartedActivity.
                idle();
            }
            // getNextStartedActivity takes the intent off the queue, so each started activity is
            // followed once.
            intent = shadowOf(activity).getNextStartedActivity();
            // No activity was started but the guide pager is on screen: press the guide's three
            // buttons in order, idling after each, to reach the home screen.
            if (intent == null && activity.findViewById(R.id.guide_viewpager) != null) {
                for (int button : new int[] {R.id.btn_experience, R.id.btn_selected, R.id.btn_home}) {
                    activity.findViewById(button).performClick();
                    idle();
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        // At most five idles of two seconds, ten seconds in all, stopping as soon as the camera
        // reports connected.
        for (int i = 0; i < 5 && !CameraManager.getInstance().checkCameraConnect(); i++) {
            idle(); // the home screen's silent connect to the camera
        }
        // Only printed, not asserted, so a failed connect still lets the test pass.
        System.out.println("Camera connected: " + CameraManager.getInstance().checkCameraConnect());
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Creates the content providers that the manifest declares, as Android does when the program
     * starts (Robolectric creates them only when asked). Tests that start the program call it too.
     */
    public static void createProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            // Each provider class must be on the test class path; create(provider) hands over the
            // manifest's authority and metadata.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        // The intent's explicit component names the activity class.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the view is laid out
        // before print.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        print("activity " + type.getName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** Two seconds, in real time too, so that the stand-ins' replies arrive meanwhile. */
    private void idle() throws InterruptedException {
        // Twenty steps of 100 ms: the looper's clock advances 2 s while the thread also sleeps 2
        // s, so replies posted from other threads run on a later step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private void print(String what, View view) throws Exception {
        System.out.println("Screen " + (++shot) + ": " + what);
        // At least 1x1, because createBitmap rejects a zero size, which an unmeasured view has.
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, shot + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
