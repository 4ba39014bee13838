/*
 * Writes a one-line lens file into the app's cache and passes its path to
 * LensUtil.getLensParamsFromFile. The output list should then hold the global camera's lens params
 * for indexes 0, 1 and 2, in that order.
 */
package com.sydalix.qoocam.model.camera;

import static org.junit.Assert.assertEquals;

import com.sydalix.qoocam.model.configure.GlobalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LensUtilTest {

    @Test
    public void shortLensFileGivesTheCamerasThreeLenses() throws Exception {
        File lens = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lens.txt");
        // A single line, fewer entries than the three lenses.
        Files.write(lens.toPath(), "only-one-line\n".getBytes());
        List<String> params = new ArrayList<>();
        // The result is written into the list passed in.
        LensUtil.getLensParamsFromFile(lens.getPath(), params);
        Camera camera = GlobalSetting.mCamera;
        assertEquals(Arrays.asList(camera.getLensParams(0), camera.getLensParams(1), camera.getLensParams(2)), params);
    }
}
