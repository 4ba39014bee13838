/*
 * Produces thumbnails for a video timeline, one per second, on a dedicated HandlerThread. Key
 * frames are pulled by time and cached in an LruCache, then reprojected through a stitch renderer
 * using a camera posture interpolated from a list of time points, and finally handed to a listener
 * by index. setDataSource must come first because it creates the thread and handler that setStab,
 * start and update post to, and setStab then builds the renderer on that thread. start queues the
 * first window of thumbnails, and later update calls queue those around a playback position.
 * release or setOnDestroyListener stop the work and send MSG_QUIT, which frees the extractor and
 * renderer and quits the looper.
 */
package com.sydalix.qoocam.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LruCache;

import com.sydalix.apollo.sdk.transform.PictureConverterFactory;
import com.sydalix.apollo.sdk.transform.PlanetPosture;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.module.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.qoocam.module.ffmpeg.KeyFrameExtractor;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.renderer.CommonStitchRender;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailExtractor {
    private final String TAG = "ThumbnailExtractor";
    private String mDataSource = null;
    /**
     * Set by setDataSource to the video's whole seconds and raised to 1 for shorter videos.
     */
    private int mThumbnailCount = 0;
    private int mThumbnailWidth = 320, mThumbnailHeight = 400;
    /**
     * mCancelled makes queued stitches return early and is cleared when an update starts; mStopped
     * marks release and makes the handler thread clear the cache and quit.
     */
    private boolean mCancelled = false;
    private boolean mStopped = false;
    private List<TimePoint> mListPoints = new ArrayList<TimePoint>();
    private long durationUs = 0;
    private Thread mThreadLoadFrames = null;
    KeyFrameExtractor mKeyFrameExtractor = new KeyFrameExtractor();
    PictureConverterFactory mPictureConverterFactory = null;
    /**
     * Input size handed to the stitch renderer; converted thumbnails come out at mThumbnailWidth x
     * mThumbnailHeight.
     */
    private int srcWidth = 800, srcHeight = 400;
    /**
     * Set once start has queued its first batch; update is ignored until then.
     */
    private boolean loadAllThumbnailFinish = false;
    /**
     * How many thumbnails fill the screen width; start queues half of it plus one, and update
     * never reaches further than this from the position.
     */
    private int mThumbnailCountPerWindow = 12;
    private CommonStitchRender mCommonStitchRender = null;
    private LruCache<String, Bitmap> mLocalLruCache;
    private QooCamStitcher mQooCamStitcher = null;
    private Handler mThumbnailHandler = null;
    private HandlerThread mHandlerThread = null;
    /**
     * True while stitchThumbnail runs, so release leaves clearing the cache to the handler thread
     * instead of clearing it under the running stitch.
     */
    private boolean isStitching = false;
    private final int MSG_QUIT = 10;
    private final int MSG_UPDATE = 11;
    private Context mContext = null;
    private ThumbnailExtractorListener mListener = null;
    private onDestroyListener mOnDestroyListener = null;

    public static interface ThumbnailExtractorListener {
        public void onThumbnailReady(int index, Bitmap bitmap);
    }

    public ThumbnailExtractor(Context context) {
        this.mContext = context;
    }

    public interface onDestroyListener {
        public void onDestroy();
    }

    public int setDataSource(String uri) {
        this.mDataSource = uri;
        LogU.d("video source file= " + mDataSource);
        // The format reader is needed only for the duration and is released right away.
        FFmpegReadVideoFormat format = new FFmpegReadVideoFormat(mDataSource);
        this.durationUs = format.getVideoDurationUs();
        format.release();

        mHandlerThread = new HandlerThread("thumbnail_thread");
        mHandlerThread.start();
        // All extraction, rendering and teardown run on this looper one task at a time in posting
        // order, so teardown never overlaps a running stitch.
        mThumbnailHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_QUIT:
                    LogU.d("MSG_QUIT ");
                    mKeyFrameExtractor.release();
                    if (mPictureConverterFactory != null) {
                        mPictureConverterFactory.release();
                        mPictureConverterFactory = null;
                    }
                    if (mOnDestroyListener != null) {
                        mOnDestroyListener.onDestroy();
                    }
                    LogU.d("mThumbnailHandler " + mThumbnailHandler);
                    // quitSafely still runs messages already due but drops later ones, so posts
                    // made after this point are not delivered.
                    mThumbnailHandler.getLooper().quitSafely();
                    break;
                case MSG_UPDATE:
                    // obj holds the boxed positionUs passed in by update.
                    long timeUs = (Long) msg.obj;
                    UpdateThumbnail(timeUs);
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        // Whole seconds, truncated: 12,700,000 us gives 12.
        mThumbnailCount = (int) (durationUs / 1000000);
        LogU.d("durationUs " + durationUs + " thumbnail_count " + mThumbnailCount);
        if (mThumbnailCount < 1) {
            mThumbnailCount = 1;
        }

        mKeyFrameExtractor.init(mDataSource);
        initLruCache();
        return mThumbnailCount;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setThumbnailSize(int width, int height) {
        LogU.d("thumbnail size " + width + " height " + height);
        // Rounds window width over thumbnail width to the nearest int: a 1080-pixel window with
        // 90-pixel thumbnails gives 12.0 + 0.5, cast to 12. The height is only logged, and the
        // render output size is left unchanged.
        mThumbnailCountPerWindow = (int) ((Util.getWindowWidth(Util.getContext()) * 1.0f / width) + 0.5);
    }

    public void setPoints(List<TimePoint> list) {
        mListPoints = list;
    }

    /********* LRU cache begin ***********/
    public void initLruCache() {
        // The budget is one eighth of the heap currently reserved by the runtime, in kilobytes: 64
        // MB gives 65,536 KB and a cache of 8,192 KB.
        long maxMemory = Runtime.getRuntime().totalMemory() / 1024;
        LogU.d("initLruCache " + maxMemory);
        int cacheSize = (int) maxMemory / 8;
        mLocalLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entry size is in kilobytes to match the budget's unit; integer division counts a
                // bitmap under 1 KB as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void clearCache() {
        if (mLocalLruCache != null) {
            mLocalLruCache.evictAll();
            // With the cache nulled, later get and add calls log and skip instead of caching.
            mLocalLruCache = null;
        }
    }

    private Bitmap getBitmapFromCache(int index) {
        Bitmap bitmap = null;
        if (mLocalLruCache == null) {
            LogU.e("cache is null");
            return bitmap;
        }
        // The key is the path followed by the index digits, so path /v.mp4 with index 3 gives
        // /v.mp43.
        String key = mDataSource + String.valueOf(index);
        bitmap = mLocalLruCache.get(key);
        LogU.d("getBitmapFromCache bitmap " + bitmap);
        return bitmap;
    }

    private void addBitmapToCache(int index, Bitmap bitmap) {
        if (mLocalLruCache == null) {
            LogU.e("cache is null");
            return;
        }
        String key = mDataSource + String.valueOf(index);
        if (index >= 0 && bitmap != null) {
            LogU.d(" add bitmap to cache " + key);
            mLocalLruCache.put(key, bitmap);
        } else {
            LogU.e("key invalid or bitmap is null");
        }
    }

    /********* LRU cache end ***********/
    public void start() {
        if (mDataSource == null) {
            throw new RuntimeException("No data source");
        }

        // Only queues work on the handler thread, so it returns before any thumbnail is ready.
        UpdateThumbnail();
    }

    private void initPictureConverterFactory() {
        mStopped = false;
        // Runs on the handler thread because setStab posts it, so the EGL context set up below is
        // created on the same thread that later runs every stitch.
        mCommonStitchRender = new CommonStitchRender(mContext, srcWidth, srcHeight);
        mCommonStitchRender.setFov(100.0f);
        mCommonStitchRender.setFlowEnable(false);
        File file = new File(mDataSource);
        // A KD3D file name selects 3D mono equirect input; otherwise the warping read from the
        // file name can select plain equirect input, and any other file keeps the renderer
        // defaults.
        if (file.getName().startsWith("KD3D")) {
            mCommonStitchRender.set3DEquiMono(true);
        } else if ("equi_360x180_sphere_mono".equals(FileUtils.getWarpingByFileName(file
                .getName()))) {
            mCommonStitchRender.setInputEqui(true);
        }
        mCommonStitchRender.setOutputType(0);
        mCommonStitchRender.setQooCamStitcher(mQooCamStitcher);
        mPictureConverterFactory = new PictureConverterFactory(mCommonStitchRender);
        mPictureConverterFactory.setOutputSize(mThumbnailWidth, mThumbnailHeight);
        mPictureConverterFactory.initEGLContext();
    }

    public void setStab(QooCamStitcher qooCamStitcher) {
        this.mQooCamStitcher = qooCamStitcher;
        // Posted so setup happens on the handler thread; stitches queued before this task find no
        // factory and return.
        this.mThumbnailHandler.post(new Runnable() {
            @Override
            public void run() {
                initPictureConverterFactory();
            }
        });
    }

    private boolean stitchThumbnail(int index) {
        if (mThumbnailCount < 1) {
            LogU.e("mThumbnailCount < 1");
            return false;
        }
        // Stop is checked before and again after the frame read, since release can set mStopped
        // while the extractor works; either way the cache is cleared on this thread and MSG_QUIT
        // is queued.
        if (mStopped) {
            clearCache();
            if (mThumbnailHandler != null) {
                mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
            }
            return false;
        }

        if (mCancelled) {
            return false;
        }
        this.isStitching = true;
        // Frame time in milliseconds, spreading indices evenly over the duration less 100 us:
        // 10,000,000 us with 10 thumbnails and index 3 gives 9,999,900*3/10/1000 = 2999 ms.
        long frameTime = (durationUs - 100) * index / mThumbnailCount / 1000L;
        LogU.d("frameTime " + frameTime + " i " + index + " durationUs " + durationUs);
        Bitmap bitmap = getBitmapFromCache(index);
        LogU.d(" index " + index + " getBitmapFromCache " + bitmap);
        // A cached frame skips the extractor; a new frame is read only once the extractor reports
        // it is initialised, and it is cached only when the read succeeds.
        if (bitmap == null && mKeyFrameExtractor.isInited()) {
            bitmap = mKeyFrameExtractor.getFrameAt(frameTime * 1000L);
            if (bitmap != null) {
                addBitmapToCache(index, bitmap);
            }
        }

        if (mStopped) {
            clearCache();
            if (mThumbnailHandler != null) {
                mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
            }
            return false;
        }

        if (bitmap == null) {
            LogU.e(" get bitmap failed index " + index);
            return false;
        }
        // Without a renderer, the frame is read and cached but nothing reaches the listener.
        if (mPictureConverterFactory != null) {

            // The posture is interpolated at the frame time in microseconds; with no result,
            // setPosture is skipped and the posture set for an earlier frame stays.
            TimePoint timePoint = TimePointUtil.interpolate(frameTime * 1000, mListPoints);
            LogU.d("stitchThumbnail frameIndex= " + index + " position " + timePoint);
            if (timePoint != null) {
                LogU.printFloatArray("ThumbnailExtractor", timePoint.rotate_matrix);
                PlanetPosture planetPosture = new PlanetPosture();
                planetPosture.setCenterShift(timePoint.center_shift);
                planetPosture.setFov(timePoint.fov);
                planetPosture.setRotateMatrix(timePoint.rotate_matrix);
                mPictureConverterFactory.getIShapeRender().setPosture(planetPosture);
            }
            Bitmap bm = mPictureConverterFactory.tansformBitmap(bitmap, frameTime);
            // A cancel that arrives during the transform drops the result.
            if (mListener != null && bm != null && !mCancelled) {
                mListener.onThumbnailReady(index, bm);
            }
        }
        this.isStitching = false;
        return true;
    }

    public void update(long positionUs) {
        LogU.d("update " + positionUs);
        if (!loadAllThumbnailFinish) {
            LogU.e(" has not load all thumbnails");
            return;
        }
        // Cancelling first makes stitch tasks still queued ahead of the new message return early;
        // the handler clears the flag when this update starts.
        cancel();
        // Only the latest position stays pending; an older unprocessed update is dropped.
        if (mThumbnailHandler.hasMessages(MSG_UPDATE)) {
            mThumbnailHandler.removeMessages(MSG_UPDATE);
        }
        Message mMsgUpdate = mThumbnailHandler.obtainMessage(MSG_UPDATE, positionUs);
        mThumbnailHandler.sendMessage(mMsgUpdate);
    }

    public void cancel() {
        this.mCancelled = true;
    }

    private void UpdateThumbnail() {
        if (mThumbnailCount < 2) {
            LogU.e("Thumbnail count must be at least 2.");
        }
        LogU.d("UpdateThumbnail ");
        // Only half a window plus one is queued: 12 per window gives indices 0 to 6, fewer when
        // the video has fewer thumbnails. The flag below is set once these are queued, not once
        // they are drawn.
        int total = mThumbnailCountPerWindow / 2 + 1;
        if (mThumbnailCount < total) {
            total = mThumbnailCount;
        }

        for (int i = 0; i < total; ++i) {
            if (mCancelled) {
                break;
            }
            handleStich(i);
        }
        loadAllThumbnailFinish = true;
    }

    /**
     * Runs on the handler thread from MSG_UPDATE. Times become milliseconds, then whole-second
     * indices, bounded by the time points just before and after the position, or by 0 and the
     * duration when there are none.
     */
    private synchronized void UpdateThumbnail(long positionUs) {
        this.mCancelled = false;
        long currentPosition = positionUs / 1000L;
        long startTime = 0;
        long endTime = durationUs / 1000L;
        TimePoint preTimePoint = TimePointUtil.getPrePoint(positionUs, mListPoints);
        TimePoint autoTimePoint = TimePointUtil.getNextPoint(positionUs, mListPoints);
        LogU.d(" prePoint " + preTimePoint);
        if (preTimePoint != null) {
            startTime = preTimePoint.timeus / 1000L;
        }
        LogU.d(" nextPoint " + autoTimePoint);
        if (autoTimePoint != null) {
            endTime = autoTimePoint.timeus / 1000L;
        }
        LogU.d(" currentPosition " + currentPosition + " startTime " + startTime + " endTime "
                + endTime);
        int currentFrameIndex = (int) (currentPosition / 1000L);
        int startFrameIndex = (int) (startTime / 1000L);
        int endFrameIndex = (int) (endTime / 1000L);

        // The radius reaches the farther bound: with start 2, end 10 and current 7, the midpoint 6
        // is below 7, so it is 1 + (7 - 2) = 6, then capped by mThumbnailCountPerWindow.
        final int updateRadius = 1 + (((startFrameIndex + endFrameIndex) / 2 < currentFrameIndex) ? currentFrameIndex
                - startFrameIndex
                : endFrameIndex - currentFrameIndex);
        int radius = updateRadius < mThumbnailCountPerWindow ? updateRadius
                : mThumbnailCountPerWindow;
        LogU.d("currentFrameIndex= " + currentFrameIndex + " startFrameIndex " + startFrameIndex
                + " endFrameIndex " + endFrameIndex + " updateRadius " + updateRadius);
        // The current index is queued first, then pairs moving outward, skipping indices below
        // start or at or above end; the example queues 7, 6, 8, 5, 9, 4, 3, 2.
        handleStich(currentFrameIndex);
        for (int i = 1; i < radius; ++i) {
            if (mStopped) {
                mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
                break;
            }
            if (mCancelled) {
                break;
            }
            int prevFrameIndex = currentFrameIndex - i;
            if (prevFrameIndex >= startFrameIndex) {
                handleStich(prevFrameIndex);
            }
            int nextFrameIndex = currentFrameIndex + i;
            if (nextFrameIndex < endFrameIndex) {
                handleStich(nextFrameIndex);
            }
        }
    }

    /**
     * When the renderer is not ready yet, the request is queued through the prepared listener.
     * Each queued index adds its own listener, and every added listener fires once prepared.
     */
    private void handleStich(final int stitchindex) {
        mThumbnailHandler.post(new Runnable() {
            @Override
            public void run() {
                // No renderer yet, because setStab's setup has not run, or already released by
                // MSG_QUIT: the index is dropped.
                if (mPictureConverterFactory == null) {
                    return;
                }
                if (!mPictureConverterFactory.ismRenderPreparedSuccess()) {
                    // Once the renderer reports ready, the stitch is posted back to this handler
                    // rather than run inside the callback.
                    mPictureConverterFactory.setListener(new PictureConverterFactory.PreparedListener() {
                        @Override
                        public void onRenderPrepared() {
                            mThumbnailHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stitchThumbnail(stitchindex);
                                }
                            });
                        }
                    });
                } else {
                    stitchThumbnail(stitchindex);
                }
            }
        });
    }

    public void setThumbnailExtractorListener(ThumbnailExtractorListener l) {
        mListener = l;
    }

    public void release() {
        LogU.d("release is working now " + isStitching);
        mStopped = true;
        // A running stitch clears the cache itself when it sees mStopped; MSG_QUIT then releases
        // the extractor and renderer.
        if (!isStitching) {
            clearCache();
        }
        if (mThumbnailHandler != null) {
            mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    public void setOnDestroyListener(onDestroyListener onDestroyListener) {
        // Registering the listener also shuts the extractor down: work is cancelled and MSG_QUIT
        // is queued unless one is already pending, and onDestroy is then called from the handler
        // thread during quit.
        mCancelled = true;
        this.mOnDestroyListener = onDestroyListener;
        if (!isStitching) {
            clearCache();
        }
        if (mThumbnailHandler != null && !mThumbnailHandler.hasMessages(MSG_QUIT)) {
            mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

}
