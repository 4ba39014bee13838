package com.sydalix.qoocam.ui.view.activity.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.TextView;

import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.presenter.activity.edit.Edit360VideoPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 28: the 360 video editor opens on a phone-album video, selected as the album selects it, and
 * plays it. GLSurfaceView has no render thread under Robolectric, so the test is the display: it
 * hands the editor's renderer its surface and draws a frame every 20 ms, as that thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class Edit360VideoActivityTest {

    @Test
    public void sampleVideoOpensAndPlays() throws Exception {
        ActivityController<Edit360VideoActivity> controller = openSample("VID_20240101_120000_000001.mp4");
        Edit360VideoActivity activity = controller.get();
        GLSurfaceView.Renderer renderer = renderer(activity);
        TextView time = activity.findViewById(R.id.text_kp_current_time);
        // The editor settles (its key points load, then its ratio is set, which pauses) before the
        // user taps play.
        draw(renderer, time, 50);

        activity.findViewById(R.id.btn_edit_play).performClick();
        draw(renderer, time, 500);
        assertEquals("00:02", time.getText().toString());
        controller.pause().stop().destroy();
    }

    /** Job 28: a trimmed export hands the converter speed points rebased to the cut and leaves the
     * editor's own points at their times, so the preview and a second export stay right. */
    @Test
    public void trimmedExportKeepsSpeedPointTimes() throws Exception {
        ActivityController<Edit360VideoActivity> controller = openSample("VID_20240101_120200_000001.mp4");
        Edit360VideoActivity activity = controller.get();
        GLSurfaceView.Renderer renderer = renderer(activity);
        draw(renderer, activity.findViewById(R.id.text_kp_current_time), 50);

        Edit360VideoPresenter presenter = ReflectionHelpers.getField(activity, "mPresenter");
        ReflectionHelpers.setField(presenter, "mStartTime", 1_000_000L);
        TimePoint speed = new TimePoint();
        speed.type = TimePoint.TYPE_SPEED;
        speed.timeus = 2_000_000L;
        presenter.getPoints().add(speed);
        presenter.exportMedia("", 200, false);
        assertEquals(2_000_000L, speed.timeus);
        VideoConverterNew converter = ReflectionHelpers.getField(presenter, "converter");
        for (int i = 0; i < 500 && converter.isConvertering(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controller.pause().stop().destroy();
    }

    /** Job 28: trimming a clip longer than 2^31 µs (about 35.8 min) to its whole length keeps its
     * exact end and turns the trim off. */
    @Test
    public void fullTrimOfLongClipKeepsItsEnd() throws Exception {
        ActivityController<Edit360VideoActivity> controller = openSample("VID_20240101_120300_000001.mp4");
        Edit360VideoPresenter presenter = ReflectionHelpers.getField(controller.get(), "mPresenter");
        long duration = 40L * 60 * 1_000_000 + 123;
        ReflectionHelpers.setField(presenter, "mDuration", duration);
        presenter.setTrimTime(0, duration / 1000 * 1000);
        assertEquals(duration, presenter.getEndTime());
        controller.pause().stop().destroy();
    }

    /** Opens the editor on the 3 s sample, selected as the album selects it. */
    private ActivityController<Edit360VideoActivity> openSample(String name) throws Exception {
        // Named as the camera names its files, which the editor's parser reads.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/media/sample-800x400.mp4")) {
            Files.copy(in, video.toPath());
        }
        // What Android's retriever reads from the 3 s sample; Robolectric's is told.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        GlobalSetting.getInstance().setCurSelectedMedia(FileManager.getInstance().fileToMedia(video));
        return Robolectric.buildActivity(Edit360VideoActivity.class).setup();
    }

    /** The editor's renderer, handed its surface as GLSurfaceView's render thread would. */
    private static GLSurfaceView.Renderer renderer(Edit360VideoActivity activity) {
        GLSurfaceView view = activity.findViewById(R.id.surfaceView);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        return renderer;
    }

    /** Job 40: another app hands a video over; the editor is open to it and opens on that video. */
    @Test
    public void videoFromAnotherAppOpensInEditor() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_20240101_120100_000001.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/sample-800x400.mp4")) {
            Files.copy(in, video.toPath());
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), Edit360VideoActivity.class.getName())
                .putExtra(Constants.FROM_THE_OUTSIDE, true).putExtra(Constants.OUTSIDE_MEDIA_PATH, video.getPath());
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).exported);
        Robolectric.buildActivity(Edit360VideoActivity.class, intent).setup();
        assertEquals(video.getPath(), GlobalSetting.getInstance().getCurSelectedMedia().getUri());
        GlobalSetting.getInstance().setFormOutside(false); // the flag lives as long as the process
    }

    /** Draws frames until the time shown reaches two seconds or the count runs out. */
    private static void draw(GLSurfaceView.Renderer renderer, TextView time, int frames) throws InterruptedException {
        for (int i = 0; i < frames && !"00:02".equals(time.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            renderer.onDrawFrame(null);
        }
    }
}
