/*
 * Decodes a secondary video track as a special effect and keeps it aligned with the main video
 * timeline. The effect renderer supplies a time point (start and end in video time), the source to
 * read and the surface to decode onto. Once the renderer reports its surface, the decoder builds
 * its extractor from that source, configures the codec and starts. Each decodeFrame call compares
 * the current video time with the effect start, switches the renderer's drawing flag and shifts
 * decoded timestamps into video time. Seeking turns a video time into an effect-relative time,
 * then moves the extractor and flushes the codec.
 */
package com.sydalix.meidacore.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.sydalix.meidacore.decoder.mini.Frame;
import com.sydalix.meidacore.decoder.mini.IEffectTrackDecoder;
import com.sydalix.meidacore.decoder.mini.MediaSyncTrackDecoder;
import com.sydalix.meidacore.parser.extractor.IExtractor;
import com.sydalix.meidacore.parser.extractor.MediaExtractorWrapper;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.transform.timepoint.TimePoint;

import java.io.IOException;

public class SpecialEffectDecoder extends MediaSyncTrackDecoder implements IEffectTrackDecoder {
    private static final String TAG = "SpecialEffectDecoder";

    private SpecialEffectRenderer mSpecialEffect;
    /**
     * -1 means unset; only values above zero cause a trimmed seek in setupAndStart.
     */
    private long mSourceStartTimeUs = -1;
    private volatile boolean isStarted = false;
    /**
     * Bound to the creating thread's looper; stays null when that thread has no looper, and the
     * public constructor never creates it.
     */
    private Handler mHandler;

    /**
     * Video-time pts of the last decoded effect frame; after onlySeekTo it holds the
     * effect-relative seek position until the next frame replaces it.
     */
    private long lastEffectPts;

    private SpecialEffectDecoder(IExtractor extractor, int trackId) {
        super(extractor, trackId);
        if (Looper.myLooper() != null) {
            mHandler = new Handler(Looper.myLooper());
        }
    }


    /**
     * Passes a null extractor; the real one is created later in setupAndStart from the renderer's
     * source.
     */
    public SpecialEffectDecoder(SpecialEffectRenderer renderer) {
        super((IExtractor) null, 0);
        setSpecialEffect(renderer);
    }

    private SpecialEffectDecoder(String path, int trackId) {
        super(path, trackId);
        if (Looper.myLooper() != null) {
            mHandler = new Handler(Looper.myLooper());
        }
    }

    @Override
    public long getLastPts() {
        return lastEffectPts;
    }

    @Override
    public boolean setup(Surface surface) {
        mSurface = surface;
        if (mFormat != null) {
            String mime = mFormat.getString(MediaFormat.KEY_MIME);
            try {
                mMediaCodec = MediaCodec.createDecoderByType(mime);
                mMediaCodec.configure(mFormat, surface, null, 0);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public long decodeFrame(long currentVideoTimeUs) {
        if (!isStarted || isEnd()) {
            return -1;
        }

        TimePoint timePoint = mSpecialEffect.getTimePoint();
        if (timePoint == null) {
            return -1;
        }
        if (timePoint.timeus > currentVideoTimeUs) {
            mSpecialEffect.setRenderer(false);
            return -1;
        }

        if (!mSpecialEffect.isRenderer()) {
            mSpecialEffect.setRenderer(true);
        }

        Frame frame = super.decodeFrame();
        if (frame != null) {
            // effect pts are relative to the effect start; shift them into video time
            frame.setPts(frame.getPts() + timePoint.timeus);
            lastEffectPts = frame.getPts();
        }

        // When the track runs out, drawing stops and the renderer is told the source has ended.
        if (isEnd()) {
            mSpecialEffect.setRenderer(false);
            mSpecialEffect.notifySourceEnd();
        }
        return frame == null ? -1 : frame.getPts();
    }

    public void seekToVideoTimeUs(long seekTimeUs) {
        Log.e(TAG, "seekToVideoTimeUs videoTimeUs " + seekTimeUs + " mFormat " + mFormat);

        if (mExtractor == null || mSpecialEffect == null) {
            return;
        }

        TimePoint p = mSpecialEffect.getTimePoint();
        if (p == null) {
            return;
        }

        // Example: effect start 3,000,000, seek to 3,500,000 gives 500,000 into the effect; if
        // that is within the end time, one frame is decoded at once so the effect shows.
        long effectSeekTime = seekTimeUs - p.timeus;

        if (effectSeekTime >= 0 && seekTimeUs <= p.end_timeus) {
            Log.e(TAG, "seekSpecialEffect: " + effectSeekTime);
            isEnd = false;
            onlySeekTo(effectSeekTime);
            decodeFrame(seekTimeUs);
        } else {
            mSpecialEffect.setRenderer(false);

            // Before the effect, rewind to its start so it plays from the beginning when reached;
            // past the end, mark it finished so decodeFrame returns -1.
            if (effectSeekTime < 0) {
                isEnd = false;
                onlySeekTo(0);
            } else if (seekTimeUs > p.end_timeus) {
                isEnd = true;
            }
        }
    }

    private void onlySeekTo(long effectSeekTime) {
        lastEffectPts = effectSeekTime;
        if (mExtractor != null) {
            mExtractor.seekTo(effectSeekTime, 0);
        }
        if (mMediaCodec != null) {
            try {
                // Flushing drops buffers queued from the old position; any exception is only
                // printed.
                mMediaCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getStartTimeUs() {
        if (mSpecialEffect != null && mSpecialEffect.getTimePoint() != null) {
            return mSpecialEffect.getTimePoint().timeus;
        }

        return -1;
    }

    public void setSpecialEffect(SpecialEffectRenderer specialEffect) {
        mSpecialEffect = specialEffect;
        if (mSpecialEffect != null) {
            mSpecialEffect.addTextureSurfaceListener(new SpecialEffectRenderer.TextureSurfaceListener() {
                @Override
                public void onSurfaceCreate(SpecialEffectRenderer renderer) {
                    Log.e(TAG, "onSurfaceCreate: " + Thread.currentThread().getName());
                    if (mHandler != null) {
                        // Runs setupAndStart on the handler's looper thread instead of the thread
                        // that delivered the surface callback.
                        mHandler.post(() -> setupAndStart());
                    } else {
                        setupAndStart();
                    }
                }
            });
        }
    }

    @Override
    public synchronized void setupAndStart() {
        if (mExtractor == null) {
            initExtractor();
        }

        if (isStarted || mSpecialEffect.getSurface() == null) {
            return;
        }
        if (!setup(mSpecialEffect.getSurface())) {
            return;
        }
        start();

        Log.e(TAG, "setupAndStart: " + Thread.currentThread().getName());
        if (mSourceStartTimeUs > 0) {
            TimePoint point = mSpecialEffect.getTimePoint();
            if (point != null) {
                // Example: source start 5,000,000 and effect start 2,000,000 seek 3,000,000 into
                // the effect with trimming on; if the effect starts later, no seek happens.
                long timeUs = mSourceStartTimeUs - point.timeus;
                Log.e(TAG, "setupAndStart timeUs: " + timeUs);
                if (timeUs > 0) {
                    setOption("trim_enable", true);
                    seekTo(timeUs);
                }
            }
        }

        Log.e(TAG, "setupAndStart mSourceStartTimeUs: " + mSourceStartTimeUs);

        // Set before notifying the renderer, so decodeFrame can produce frames as soon as the
        // renderer reacts.
        isStarted = true;
        mSpecialEffect.notifySourceSetup(true);
    }

    private void initExtractor() {
        MediaExtractorWrapper extractor = new MediaExtractorWrapper();
        try {
            extractor.setDataSource(mSpecialEffect.getSource());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The last video track found wins; with none, track 0 is used. A failed setDataSource is
        // only printed.
        int videoTrackIndex = 0;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                videoTrackIndex = i;
            }
        }

        mExtractor = extractor;

        mTrackId = videoTrackIndex;
        mExtractor.selectTrack(mTrackId);
        mFormat = mExtractor.getTrackFormat(mTrackId);
    }

    @Override
    public void release() {
        // Cleared before releasing so decodeFrame returns -1 rather than using a codec that is
        // being released.
        isStarted = false;
        super.release();
        Log.e(TAG, getClass().getSimpleName() + " release: " + Thread.currentThread().getName());
    }

    @Override
    public void setSourceStartTimeUs(long sourceStartTimeUs) {
        mSourceStartTimeUs = sourceStartTimeUs;
    }

}
