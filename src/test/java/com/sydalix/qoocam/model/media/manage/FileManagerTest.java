/*
 * Covers two ways an export can end: the album save given a finished mp4, and the converter's
 * failure path given a truncated input. The first test copies a bundled sample into the cache
 * under a camera-style name and passes it to FileManager's save with a callback that records the
 * result code. It then checks the saved copy's duration through FFmpeg and looks for the spherical
 * box in its bytes. The second test gives VideoConverterNew only the first kilobyte of the sample
 * and waits on a latch for its completion callback, expecting it to report not finished.
 */
package com.sydalix.qoocam.model.media.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalix.common.AppConstant;
import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.meidacore.renderer.CommonStitchRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job: export of a 360 video ends, as the video editor ends it, by saving the converter's mp4 into
 * the app's album with its 360 metadata (MetadataUtil, FFmpeg in sydalix_mediacore). The converter
 * itself decodes and encodes through MediaCodec and OpenGL, which do no media work under
 * Robolectric, so the sample stands for its output.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void exportedVideoIsSavedToAlbumAsA360Mp4() throws Exception {
        FileUtils.setRootDir(AppConstant.ROOT_DIR_PATH); // the folders, as the app's start makes them
        File exported = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_20240315_101500_000001_20Mbps.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/sample.mp4")) {
            Files.copy(in, exported.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The one-element array lets the anonymous callback write the code; the starting value is
        // one the test never expects, so a callback that never ran cannot pass as 0.
        int[] result = {-2};
        // Nothing waits for the callback, so the assertion below needs onFinish to have run before
        // savePanoramaMediaToSystemAlbum returns.
        FileManager.getInstance().savePanoramaMediaToSystemAlbum(RuntimeEnvironment.getApplication(),
                exported.getPath(), new FileManager.CopyFileCallBack() {
                    @Override
                    public void onFinish(int code, Object data) {
                        result[0] = code;
                    }

                    @Override
                    public void showCopyProgress(int percent) {
                    }
                }, 0, true);

        assertEquals(0, result[0]);
        // The saved copy keeps the exported file's name and sits in QOOCAM_DIR_DCIM_PRIVATE, which
        // setRootDir prepared.
        File saved = new File(FileUtils.QOOCAM_DIR_DCIM_PRIVATE, exported.getName());
        FFmpegReadVideoFormat format = new FFmpegReadVideoFormat(saved.getPath());
        // 3000000 microseconds is the sample's 3 s length; an equal duration shows the whole
        // stream was copied.
        assertEquals(3000000, format.getVideoDurationUs());
        format.release();
        // The spherical video box (sv3d) marks it as 360 for players.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("sv3d"));
    }

    /** An export of a video cut short (its copy ended early) ends, reported as failed. */
    @Test
    public void exportOfVideoCutShortEndsAsFailed() throws Exception {
        File cut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_20240315_101600_000001.mp4");
        try (InputStream in = getClass().getResourceAsStream("/media/sample.mp4")) {
            // Arrays.copyOf keeps only the first 1024 bytes, giving a file with an mp4 name but
            // too little content to decode.
            Files.write(cut.toPath(), Arrays.copyOf(in.readAllBytes(), 1024));
        }
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_20240315_101600_000001_20Mbps.mp4");
        // The renderer's 3840 by 1920 matches the EncodeFormat passed to start below.
        VideoConverterNew converter = new VideoConverterNew(RuntimeEnvironment.getApplication(), cut.getPath(),
                out.getPath(), new CommonStitchRender(RuntimeEnvironment.getApplication(), 3840, 1920));
        CountDownLatch done = new CountDownLatch(1);
        // It starts true, so only an onComplete(false) can satisfy the final assertion.
        boolean[] result = {true};
        converter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progressPercent) {
            }

            @Override
            public void onComplete(boolean isFinished) {
                result[0] = isFinished;
                // onComplete may run off the test thread; the latch signals it and also makes the
                // write to result visible to the waiting thread.
                done.countDown();
            }
        });
        converter.start(new EncodeFormat(3840, 1920, 20000000));
        // Ten seconds bounds the wait, so a converter that never calls onComplete fails here
        // instead of hanging the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(result[0]);
    }
}
