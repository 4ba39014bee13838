/*
 * Checks FileUtils' name parsers on fixed camera-style file names. These cover the shooting time
 * as the date and time digits joined into one long, the time-lapse mode read from the letter
 * before the extension, the photo-to-video flag, the HDR output name, and the EGO check, which
 * also needs the caller's media-group flag.
 */
package com.sydalix.qoocam.model.media.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The album sorts and groups camera files by what their names carry: shooting time, time-lapse
 * kind, HDR brackets and the EGO naming.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void cameraFileNameGivesShootTimeAndKind() {
        assertEquals(20170306115558L, FileUtils.getShootTimeByFileName("KDRaw_Q360_20170306_115558_000001.DNG"));
        assertEquals(2, FileUtils.getTimeLapseModeByFileName("KDVR_20170306_115558_00000P.mp4"));
        assertEquals(1, FileUtils.getTimeLapseModeByFileName("KDVR_20170306_115558_00012T.MOV"));
        assertEquals(1, FileUtils.getTimeLapseModeByFileName("KDVR_20170306_115558_00012H.mp4")); // not an HDR photo
        assertTrue(FileUtils.isPhoto2VideoMedia("/sdcard/KDVR_20170306_115558_00000S.mp4"));
        // The output name drops the directory and zeroes the bracket index before the H: 00001H
        // becomes 00000H.
        assertEquals("Q360_20170306_115558_00000H.JPG",
                FileUtils.getHdrPhotoOutputFileName("/dl/cam/Q360_20170306_115558_00001H.JPG"));
    }

    @Test
    public void egoFileMustMatchNameAndMediaGroup() {
        assertTrue(FileUtils.isEgoFile("/cloud/0001_20200101_120000.mp4", true));
        // The name still matches, but false for the media-group argument is enough to reject it.
        assertFalse(FileUtils.isEgoFile("/cloud/0001_20200101_120000.mp4", false));
        assertFalse(FileUtils.isEgoFile("/cloud/Q360_20200101_120000.mp4", true));
    }
}
