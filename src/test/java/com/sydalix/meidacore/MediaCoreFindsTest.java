package com.sydalix.meidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.os.Handler;

import com.sydalix.meidacore.converter.FishEyeImageSetsToEquiVideoEncoder;
import com.sydalix.meidacore.player.SpecialEffectPlayer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * The media core's converters, players, composers and encoders on plain input.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCoreFindsTest {

    /** A panorama photo already at the video's size is uploaded as decoded, not recycled. */
    @Test
    public void photoAtTheVideoSizeIsNotRecycled() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pano-3840x1920.png");
        ImageIO.write(new BufferedImage(3840, 1920, BufferedImage.TYPE_INT_RGB), "png", photo);
        Bitmap bitmap = ReflectionHelpers.callInstanceMethod(new FishEyeImageSetsToEquiVideoEncoder(), "decode",
                ClassParameter.from(Object.class, photo.getPath()));
        assertEquals(3840, bitmap.getWidth());
        assertFalse(bitmap.isRecycled());
    }

    /** An effect player released right after a reset still ends its thread. */
    @Test
    public void releaseAfterResetEndsTheEffectThread() throws Exception {
        SpecialEffectPlayer player = ReflectionHelpers.callConstructor(SpecialEffectPlayer.class,
                ClassParameter.from(SpecialEffectRenderer.class, null));
        Handler handler = ReflectionHelpers.getField(player, "mHandler");
        // Holds the player's thread so that the reset is still queued when release is called.
        CountDownLatch held = new CountDownLatch(1);
        handler.post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        player.reset(0);
        player.release();
        held.countDown();
        Thread thread = handler.getLooper().getThread();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
