package com.sydalix.meidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.composer.DefaultAudioComposerFactory;
import com.sydalix.meidacore.composer.IAudioComposer;
import com.sydalix.meidacore.converter.FishEyeImageSetsToEquiVideoEncoder;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.decoder.CombineVideoDecoder;
import com.sydalix.meidacore.decoder.VideoTrackDecoder;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.encoder.IMediaMuxer;
import com.sydalix.meidacore.encoder.KdEncodeFrameInfo;
import com.sydalix.meidacore.encoder.pipeline.PCMToAACEncoder;
import com.sydalix.meidacore.player.MixMediaPlayer;
import com.sydalix.meidacore.player.SpecialEffectPlayer;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.PanoRender;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.transform.RenderConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

/**
 * The media core's converters, players, composers and encoders on plain input.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCoreTest {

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

    /** An MP3 background track sets up, encoded to AAC. */
    @Test
    public void mp3BackgroundAudioSetsUp() throws Exception {
        File music = new File(RuntimeEnvironment.getApplication().getCacheDir(), "background.mp3");
        assertTrue(music.exists() || music.createNewFile());
        MediaFormat mp3 = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        mp3.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), mp3, new byte[4096]);
        IAudioComposer composer = new DefaultAudioComposerFactory.Builder()
                .backgroundAudioUrl(music.getPath()).backgroundAudioVolume(1f).isMute(true).build()
                .createComposer(null, -1, null);
        try {
            assertTrue(composer.setup(3_000_000L));
        } finally {
            composer.release();
        }
    }

    /** Audio still queued when a recording stops is encoded and written before the encoder goes. */
    @Test
    public void stopWritesTheQueuedAudio() {
        EncodeFormat format = new EncodeFormat();
        format.channels = 2;
        format.sampleRate = 44100;
        format.audioBitrate = 128000;
        CountingMuxer muxer = new CountingMuxer();
        PCMToAACEncoder encoder = new PCMToAACEncoder(format);
        encoder.setMediaMuxer(muxer);
        encoder.start();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20; i++) {
            KdEncodeFrameInfo frame = new KdEncodeFrameInfo(i * 1451L, new float[16], i * 1451L);
            frame.data = new byte[256];
            encoder.handleFrameAvailable(frame);
        }
        encoder.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20 * 256, muxer.bytes);
    }

    /** An output type asked for before the renderer is up is the one it starts with. */
    @Test
    public void outputTypeSetBeforeInitIsApplied() {
        CommonStitchRender render = new CommonStitchRender(RuntimeEnvironment.getApplication(), 3840, 1920);
        render.setRenderConfig(new RenderConfig());
        render.setOutputType(StitchRenderer.OUTPUT_PLANET);
        render.onSurfaceCreated();
        StitchRenderer renderer = ReflectionHelpers.getField(render, "mStitchRenderer");
        assertEquals(StitchRenderer.OUTPUT_PLANET, renderer.getOutputType());
        render.release();
    }

    /** A viewport set before the surface is sized is taken, not a crash. */
    @Test
    public void viewportSetBeforeSizingIsTaken() {
        new PanoRender(RuntimeEnvironment.getApplication()).setViewport(new Rect(0, 0, 640, 360));
    }

    /** A sync decoder whose codec is missing reports the failure, not a frame. */
    @Test
    public void syncDecodeWithoutCodecReturnsFalse() {
        assertFalse(new VideoTrackDecoder(true).decodeFrame());
    }

    /** An animation type set before play is kept for the play thread instead of throwing. */
    @Test
    public void animationTypeBeforePlayDoesNotThrow() {
        new MixMediaPlayer(null).setAnimationType(0, Animation.ANIMATION_TYPE.DISSOLVE);
    }

    /** The player's total is its clips' lengths, less a second for a dissolve chosen later. */
    @Test
    public void playerTotalCountsClipsAndChosenDissolve() {
        InputMedia first = new InputMedia("first.mp4");
        first.mDuration = 3000;
        InputMedia second = new InputMedia("second.mp4");
        second.mDuration = 2000;
        MixMediaPlayer player = new MixMediaPlayer(null);
        player.setMediaList(Arrays.asList(first, second));
        assertEquals(5000, player.getDuration());
        ReflectionHelpers.setField(player, "mCombineVideoDecoder", new CombineVideoDecoder()); // as play's setup does
        player.setAnimationType(0, Animation.ANIMATION_TYPE.DISSOLVE);
        assertEquals(4000, player.getDuration());
    }

    /** Counts the bytes of the samples written. */
    private static class CountingMuxer implements IMediaMuxer {
        boolean started;
        int bytes;

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public boolean start() {
            started = true;
            return true;
        }

        @Override
        public void stop() {
            started = false;
        }

        @Override
        public int addTrack(MediaFormat mediaFormat) {
            return 0;
        }

        @Override
        public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            bytes += bufferInfo.size;
        }
    }
}
