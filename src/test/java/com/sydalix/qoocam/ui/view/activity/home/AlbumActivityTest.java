package com.sydalix.qoocam.ui.view.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.PermissionFragment;
import com.sydalix.common.AppConstant;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.thumbnail.ThumbnailExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Job: the phone album, opened as the preview screen opens it, scans the camera's download folder
 * once the user allows storage, and lists the sample photo and video with their thumbnails, the
 * video with its duration and a thumbnail decoded from the video (FFmpeg, sydalix_mediacore). It
 * runs under the start command's graphics (NATIVE, real image decoding), in a test JVM of its own
 * (app.xml), so that the program's native libraries bind to this one sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActivityTest {

    @Test
    public void phoneAlbumListsPhotoAndVideoWithThumbnails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An already stitched (equirectangular) photo and video, whose thumbnails are their own
        // pictures: the samples carry no lens parameters to stitch with.
        File dir = new File(AppConstant.ROOT_DIR_PATH + FileUtils.PROJECT_DIR + "/Download");
        dir.mkdirs();
        File photo = copy("/media/sample.jpg", new File(dir, "EquiKD3D_20240315_101400_000001.JPG"));
        File video = copy("/media/sample.mp4", new File(dir, "EquiKD3D_20240315_101500_000001.mp4"));
        // Robolectric's MediaMetadataRetriever reads no file: it is told the duration a phone's
        // would read, here read from the file by the program's FFmpeg reader.
        FFmpegReadVideoFormat format = new FFmpegReadVideoFormat(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(format.getVideoDurationUs() / 1000));
        format.release();

        Activity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        idle(1);
        allowStorage(album);
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (scan.getName().equals("loadMediaList")) {
                scan.join(10000);
            }
        }
        TabLayout tabs = album.findViewById(R.id.tl_tab);
        GridView grid = album.findViewById(R.id.grid_album);
        tabs.getTabAt(1).select();
        View row = rowOf(grid, video.getPath());
        assertEquals("00:03", ((Button) row.findViewById(R.id.btn_duration)).getText().toString());
        assertEquals(320, thumbnailOf(row).getHeight());
        assertTrue(new File(FileUtils.THUMBNAIL_DIR, video.getName() + ".thumb").exists());

        tabs.getTabAt(0).select();
        assertEquals(BitmapFactory.decodeFile(photo.getPath()).getHeight(), thumbnailOf(rowOf(grid, photo.getPath())).getHeight());
    }

    /**
     * The edit screen's seek bar thumbnails are read from a video over the same FFmpeg natives:
     * released before any thumbnail is made, the extractor's worker thread ends.
     */
    @Test
    public void thumbnailExtractorReleasedBeforeAnyThumbnailEndsItsThread() throws Exception {
        File video = copy("/media/sample.mp4", new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "EquiKD3D_20240315_101600_000001.mp4"));
        Set<Thread> before = thumbnailThreads();
        ThumbnailExtractor extractor = new ThumbnailExtractor(RuntimeEnvironment.getApplication());
        extractor.setDataSource(video.getPath());
        Set<Thread> started = thumbnailThreads();
        started.removeAll(before);
        assertEquals(1, started.size());

        extractor.release();
        Thread worker = started.iterator().next();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    private static Set<Thread> thumbnailThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("thumbnail_thread") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private File copy(String resource, File file) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The thumbnail a row shows once it is loaded. */
    private static Bitmap thumbnailOf(View row) throws InterruptedException {
        ImageView thumbnail = row.findViewById(R.id.img_thumbnail);
        Drawable placeholder = thumbnail.getBackground();
        for (int i = 0; i < 200 && thumbnail.getBackground() == placeholder; i++) {
            Thread.sleep(50);
            idle(0.1);
        }
        return ((BitmapDrawable) thumbnail.getBackground()).getBitmap();
    }

    /** The user allows the storage access the album asks for. */
    private static void allowStorage(Activity album) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        for (Fragment request : album.getFragmentManager().getFragments()) {
            if (request instanceof PermissionFragment) {
                request.onRequestPermissionsResult(0x5850, storage,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        }
    }

    /** Binds the grid's rows as the grid does and returns the one showing the file. */
    private static View rowOf(GridView grid, String path) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            ImageView thumbnail = row.findViewById(R.id.img_thumbnail);
            if (thumbnail != null && path.equals(thumbnail.getTag())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    private static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }
}
