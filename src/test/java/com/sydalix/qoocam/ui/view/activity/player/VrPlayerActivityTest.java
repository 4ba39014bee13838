/*
 * Robolectric tests that copy a sample JPEG into the app cache directory, make it the selected
 * media through GlobalSetting, then drive the VR player. One test clicks the panorama editor's VR
 * button and checks that the started intent targets VrPlayerActivity. It then builds the player
 * from that intent and checks the play button is hidden. The other test builds the player directly
 * and checks that displayShareDialog shows a ShareDialog.
 */
package com.sydalix.qoocam.ui.view.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * Job 27 on a photo: the photo editor's VR button opens the VR player, which offers no play
 * control for a photo (there is no player to start).
 */
@RunWith(RobolectricTestRunner.class)
public class VrPlayerActivityTest {

    @Test
    public void photoShowsNoPlayControl() throws Exception {
        // Both tests use the same file name, so REPLACE_EXISTING lets each copy overwrite whatever
        // the other left behind.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Q360_20240101_120000_000001.JPG");
        try (InputStream in = getClass().getResourceAsStream("/media/sample.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The selected media is set before setup() runs any activity lifecycle in the test.
        GlobalSetting.getInstance().setCurSelectedMedia(FileManager.getInstance().fileToMedia(photo));
        PanoramaActivity editor = Robolectric.buildActivity(PanoramaActivity.class).setup().get();
        shadowOf(editor).getNextStartedActivity(); // its storage permission request
        // The click goes to the inner layout_content view of the img_photo_vr view, not to the
        // outer view itself.
        editor.findViewById(R.id.img_photo_vr).findViewById(R.id.layout_content).performClick();
        // This returns the VR intent only because the permission request was already taken off the
        // queue above.
        Intent vr = shadowOf(editor).getNextStartedActivity();
        assertEquals(VrPlayerActivity.class.getName(), vr.getComponent().getClassName());

        // Building from the captured intent hands the player the extras the editor sent.
        VrPlayerActivity player = Robolectric.buildActivity(VrPlayerActivity.class, vr).setup().get();
        // Advancing the main looper clock by a second lets posted and delayed UI work run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.findViewById(R.id.btn_play).isShown());
    }

    @Test
    public void showsTheShareDialogForAnExportedPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Q360_20240101_120000_000001.JPG");
        try (InputStream in = getClass().getResourceAsStream("/media/sample.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GlobalSetting.getInstance().setCurSelectedMedia(FileManager.getInstance().fileToMedia(photo));
        // Unlike the first test, the player here is built without an intent.
        VrPlayerActivity player = Robolectric.buildActivity(VrPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // What the presenter asks once the photo is in the album.
        player.displayShareDialog(photo.getPath(), Media.MEDIA_TYPE_PHOTO, ShareHelper.SHARE_PICTURE_MODE, true);
        // getLatestDialog returns the most recently created dialog.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertTrue(share.isShowing());
    }
}
