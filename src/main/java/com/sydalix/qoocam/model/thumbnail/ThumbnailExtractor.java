/*
 * Produces thumbnails at whole-second steps through a video and delivers them to a listener by
 * index. setDataSource must run first: it reads the duration, sizes the thumbnail count,
 * initialises the key-frame extractor and LRU cache, and starts a single handler thread on which
 * all decoding, cropping and stitching run. Plain thumbnails go through handleStitchInThread and
 * cropThumbnail; stitched ones are queued in mPreLoadThumbnailQueue and drained by
 * circulationGetThumbnail, which needs the converter built by initPictureConverterFactory. The
 * volatile-free flags mCancelled, mStopped and isStitching are shared between caller threads and
 * the worker, and MSG_QUIT tears everything down.
 */
package com.sydalix.qoocam.model.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.LruCache;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.converter.PictureConverterFactory;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.meidacore.ffmpeg.KeyFrameExtractor;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThumbnailExtractor {
    private final String TAG = ThumbnailExtractor.class.getSimpleName();
    /**
     * Also the prefix of every cache key, so entries from one source never match another source's
     * lookups.
     */
    private String mDataSource = null;
    private int mThumbnailCount = 0;
    private int mThumbnailWidth = 320;
    private int mThumbnailHeight = 400;
    private boolean mCancelled = false;
    private boolean mStopped = false;
    private List<TimePoint> mListPoints = new ArrayList<TimePoint>();
    private long durationUs = 0;
    private Thread mThreadLoadFrames = null;
    KeyFrameExtractor mKeyFrameExtractor = new KeyFrameExtractor();
    PictureConverterFactory mPictureConverterFactory = null;
    private int srcWidth = 800;
    private int srcHeight = 400;
    private boolean loadAllThumbnailFinish = false;
    /**
     * How many thumbnails fit across the window; it caps both the load batch in setNeedLoadCount
     * and the refresh radius in UpdateThumbnail(long).
     */
    private int mThumbnailCountPerWindow = 12;
    private CommonStitchRender mCommonStitchRender = null;
    private QooCamStitcher mQooCamStitcher = null;
    private Handler mThumbnailHandler = null;
    private HandlerThread mHandlerThread = null;
    private LruCache<String, Bitmap> mLocalLruCache;
    private boolean isStitching = false;
    private final int MSG_QUIT = 10;
    private final int MSG_UPDATE = 11;
    private final int START_LOAD = 12;
    private Context mContext = null;
    private boolean mAllLoad = false;
    private int mCurLoadCount = 0;
    /**
     * Indices waiting for the stitch path; filled by addThumbnail on any thread and drained on the
     * worker.
     */
    private ConcurrentLinkedQueue mPreLoadThumbnailQueue = new ConcurrentLinkedQueue();
    private final boolean forbiddenStitch = true;

    public void setLeftAndRight(boolean leftAndRight) {
        isLeftAndRight = leftAndRight;
    }

    private boolean isLeftAndRight = false;

    public ThumbnailExtractor(Context context) {
        this.mContext = context;
    }

    public interface ThumbnailExtractorListener {
        void onThumbnailReady(int index, Bitmap thumbNail);
    }

    /**
     * Returns the thumbnail count, one per whole second of video with a minimum of one; for
     * example 12,500,000 µs gives 12.
     */
    public int setDataSource(String dataSourcePath) {
        mDataSource = dataSourcePath;
        LogU.d("video source file= " + mDataSource);
        FFmpegReadVideoFormat mediaFormat = new FFmpegReadVideoFormat(mDataSource);
        durationUs = mediaFormat.getVideoDurationUs();
        int srcWidth = mediaFormat.getWidth();
        int srcHeight = mediaFormat.getHeight();
        mediaFormat.release();
        mHandlerThread = new HandlerThread("thumbnail_thread");
        mHandlerThread.start();
        // Every message below, and every Runnable posted through handleStitchInThread or
        // handleStitch, runs in order on this one thread.
        mThumbnailHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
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
                        // quitSafely lets already-due messages run, then the loop ends; removing
                        // further MSG_QUIT keeps a duplicate from running after teardown.
                        mThumbnailHandler.getLooper().quitSafely();
                        mThumbnailHandler.removeMessages(MSG_QUIT);
                        break;
                    case MSG_UPDATE:
                        long targetTime = (Long) message.obj;
                        UpdateThumbnail(targetTime);
                        break;
                    case START_LOAD:
                         circulationGetThumbnail();
                         break;
                    default:
                        break;
                }
                return false;
            }

        });
        mThumbnailCount = (int) (durationUs / 1000000);
        LogU.d("durationUs " + durationUs + " thumbnail_count " + mThumbnailCount);
        if (mThumbnailCount < 1) {
            mThumbnailCount = 1;
        }
        // The extractor's output size comes from the file's own dimensions read just above.
        mKeyFrameExtractor.setOutputSize(srcWidth, srcHeight);
        mKeyFrameExtractor.init(mDataSource);
        initLruCache();
        return mThumbnailCount;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public void setThumbnailSize(int width, int height) {
        LogU.d("thumbnail size " + width + " height " + height);
        // Only the width matters here; the result is rounded to the nearest whole count, so a
        // 1080-pixel window and 100-pixel thumbnails give 10.8 + 0.5, truncated to 11.
        mThumbnailCountPerWindow = (int) (1.0f * Util.getWindowWidth(Util.getContext()) / width
                + 0.5);
    }

    public void setPoints(List<TimePoint> listPoints) {
        mListPoints = listPoints;
    }

    public void setAllLoad(boolean allLoad) {
        this.mAllLoad = allLoad;
    }


    /**
     * Capacity and sizeOf are both in kilobytes; with 64 MB of heap the cache holds 65,536 KB, and
     * a 320x400 bitmap at 4 bytes per pixel counts as 500 KB.
     */
    public void initLruCache() {
        long maxMemory = Runtime.getRuntime().totalMemory();
        maxMemory /= 1024;
        LogU.d("initLruCache " + maxMemory);
        mLocalLruCache = new LruCache<String, Bitmap>((int) maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Sets the cache to null, so later lookups and inserts just log an error until setDataSource
     * runs initLruCache again.
     */
    public void clearCache() {
        if (mLocalLruCache != null) {
            LogU.d("clearCache ");
            mLocalLruCache.evictAll();
            mLocalLruCache = null;
        }
    }

    /**
     * get cache
     *
     * @param key
     * @return
     */
    private Bitmap getBitmapFromCache(int key) {
        Bitmap value = null;
        if (mLocalLruCache == null) {
            LogU.e("cache is null");
            return value;
        }
        String cacheKey = mDataSource + String.valueOf(key);
        value = mLocalLruCache.get(cacheKey);
        return value;
    }

    /**
     * set cache
     *
     * @param key
     * @param bitmap
     */
    private void addBitmapToCache(int key, Bitmap bitmap) {
        if (mLocalLruCache == null) {
            LogU.e("cache is null");
            return;
        }

        String cacheKey = mDataSource + String.valueOf(key);
        if (key < 0 || bitmap == null) {
            LogU.e("key invalid or bitmap is null");
        } else {
            mLocalLruCache.put(cacheKey, bitmap);
        }
    }

    /**
     * Loads thumbnails lazily as the view scrolls: with 12 per window, 12 already queued and
     * startIndex 5, 5 + 12 > 12, so indices 12 to 23 are queued (capped at the thumbnail count)
     * and mCurLoadCount becomes 24.
     */
    public void setNeedLoadCount(int startIndex) {
        if ((startIndex + mThumbnailCountPerWindow) > mCurLoadCount) {
            int fromIndex = mCurLoadCount;
            int toIndex = mCurLoadCount + mThumbnailCountPerWindow;
            toIndex = toIndex > mThumbnailCount ? mThumbnailCount : toIndex;
            mCurLoadCount = toIndex;
            addThumbnail(fromIndex, toIndex);
        }
    }

    /**
     * Runs on the caller's thread but only posts work to the worker.
     */
    public void start() {
        if (mDataSource == null) {
            throw new RuntimeException("No data source");
        }

        UpdateThumbnail();
    }

    /**
     * Resets mStopped so a converter rebuilt after release can run again. Names starting with KD3D
     * or EquiKD3D switch the renderer to 3D mono; otherwise a warping of equi_360x180_sphere_mono
     * marks the input as equirectangular. Output is the thumbnail size.
     */
    final void initPictureConverterFactory() {
        mStopped = false;
        mCommonStitchRender = new CommonStitchRender(mContext, srcWidth, srcHeight);
        mCommonStitchRender.setFov(100);

        RenderConfig renderConfig = new RenderConfig();
        renderConfig.flowEnable = false;
        renderConfig.projectionOutputType = 0;
        renderConfig.panoramaLogoPath = null;
        renderConfig.planeWatermark = false;

        File file = new File(mDataSource);
        if (file.getName().startsWith("KD3D") || file.getName().startsWith("EquiKD3D")) {
            mCommonStitchRender.set3DEquiMono(true);
        } else if ("equi_360x180_sphere_mono"
                .equals(FileUtils.getWarpingByFileName(file.getName()))) {
            renderConfig.isInputEquirectangular = true;
        }
        mCommonStitchRender.setRenderConfig(renderConfig);
        mCommonStitchRender.setQooCamStitcher(mQooCamStitcher);
        mPictureConverterFactory = new PictureConverterFactory(mCommonStitchRender);
        mPictureConverterFactory.setOutputSize(mThumbnailWidth, mThumbnailHeight);
        mPictureConverterFactory.initEGLContext();
    }

    /**
     * Ignores its argument and only logs, so mQooCamStitcher stays as it was.
     */
    public void setStab(QooCamStitcher QooCamStiterCamera) {
        LogU.i("no need stitch ");
    }

    /**
     * @param index into thumnail which you want to extract
     * @return true if success or false if failed
     */
    private boolean cropThumbnail(int index) {
        // Runs on the worker; a cache hit skips decoding. Returns true also when the extractor is
        // not inited, though then no thumbnail reaches the listener.
        if (mThumbnailCount < 1) {
            LogU.e("mThumbnailCount < 1");
            return false;
        }

        // mStopped is checked before and after the decode, because release may be called while the
        // decode is in progress.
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

        // The value is in milliseconds, despite the suffix: with 10,000,000 µs, 10 thumbnails and
        // index 3, (9,999,900 × 3 / 10) / 1000 = 2999 ms, passed to the extractor as 2,999,000 µs.
        long thumbnailTimeUs = ((durationUs - 100) * index / mThumbnailCount) / 1000L;
        Bitmap frame = null;
        frame = getBitmapFromCache(index);
        if (frame == null) {
            if (mKeyFrameExtractor.isInited()) {
                frame = mKeyFrameExtractor
                        .getSrcSizeFrameAt(1000L * thumbnailTimeUs);
                if (mStopped) {
                    clearCache();
                    if (mThumbnailHandler != null) {
                        mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
                    }
                    return false;
                }

                if (frame == null) {
                    LogU.e(" get bitmap failed index " + index);
                    return false;
                } else {
                    LogU.d(" width= " + frame.getWidth() + " height= " + frame.getHeight());
                    Bitmap newFrame = null;
                    // For side-by-side sources only the right half is kept.
                    if (isLeftAndRight) {
                        newFrame = Bitmap.createBitmap(frame, frame.getWidth() / 2, 0, frame.getWidth() / 2, frame
                                .getHeight());
                        if (!frame.isRecycled()) {
                            frame.recycle();
                        }
                        frame = newFrame;
                    }
                    // Centre crop; only left and top of the Rect are used. The frame must be at
                    // least 320x400, or the offsets go negative and createBitmap throws.
                    int cropX = (frame.getWidth() - mThumbnailWidth) / 2;
                    int cropY = (frame.getHeight() - mThumbnailHeight) / 2;
                    Rect crop = new Rect(cropX, cropY, mThumbnailWidth, mThumbnailHeight);
                    newFrame = Bitmap.createBitmap(frame,
                            crop.left, crop.top, mThumbnailWidth, mThumbnailHeight);
                    if (!frame.isRecycled()) {
                        frame.recycle();
                    }
                    frame = newFrame;
                    if (frame != null) {
                        // The cropped thumbnail is cached, not the decoded frame.
                        addBitmapToCache(index, frame);
                    }
                }
            }
        }
        //listener is for view
        if (mListener != null && frame != null && !mCancelled) {
            mListener.onThumbnailReady(index, frame);
        }

        return true;
    }

    /**
     * @param index into thumnail which you want to extract
     * @return true if success or false if failed
     */
    private boolean stitchThumbnail(int index) {
        if (mThumbnailCount < 1) {
            LogU.e("mThumbnailCount < 1");
            return false;
        }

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

        // Same millisecond timing as cropThumbnail.
        long thumbnailTimeUs = ((durationUs - 100) * index / mThumbnailCount) / 1000L;
        LogU.d("frameTime " + thumbnailTimeUs + " i " + index + " durationUs " + durationUs);
        Bitmap frame = null;
        frame = getBitmapFromCache(index);
        LogU.d(" index " + index + " getBitmapFromCache " + frame);
        if (frame == null) {
            if (mKeyFrameExtractor.isInited()) {
                frame = mKeyFrameExtractor
                        .getSrcSizeFrameAt(1000L * thumbnailTimeUs);
                if (frame != null) {
                    // Unlike cropThumbnail this caches the full decoded frame. Both paths share
                    // the same keys, so whichever path runs first decides what the other finds.
                    addBitmapToCache(index, frame);
                }

            }
        }
        if (mStopped) {
            clearCache();
            if (mThumbnailHandler != null) {
                mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
            }
            return false;
        }

        if (frame == null) {
            LogU.e(" get bitmap failed index " + index);
            return false;
        }

        if (mPictureConverterFactory != null) {

            // The camera posture is interpolated from the key points at this frame's time, so each
            // stitched thumbnail follows the edited view path.
            TimePoint point = TimePointUtil.interpolate(1000L * thumbnailTimeUs, mListPoints);
            LogU.d("stitchThumbnail frameIndex= " + index + " position " + point);
            if (point != null) {
                PlanetPosture posture = new PlanetPosture();
                posture.setCenterShift(point.center_shift);
                posture.setFov(point.fov);
                posture.setRotateMatrix(point.rotate_matrix);
                mPictureConverterFactory.getIShapeRender().setPosture(posture);
            }

            Bitmap atUsThumbNail = mPictureConverterFactory
                    .tansformBitmap(frame, thumbnailTimeUs);
            if (mListener != null && atUsThumbNail != null && !mCancelled) {
                mListener.onThumbnailReady(index, atUsThumbNail);
            }

        }
        return true;
    }

    /**
     * Ignored until the initial batch has been posted. Setting mCancelled stops any running
     * refresh loop, and removing pending MSG_UPDATE keeps only the newest target; the handler's
     * UpdateThumbnail(long) clears mCancelled again.
     */
    public void update(long targetTime) {
        LogU.d("update " + targetTime);

        if (!loadAllThumbnailFinish) {
            LogU.e(" has not load all thumbnails");
            return;
        }
        cancel();
        if (mThumbnailHandler.hasMessages(MSG_UPDATE)) {
            mThumbnailHandler.removeMessages(MSG_UPDATE);
        }
        Message msg = mThumbnailHandler.obtainMessage(MSG_UPDATE, targetTime);
        mThumbnailHandler.sendMessage(msg);
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * loadAllThumbnailFinish becomes true once the work is posted, not when it has finished.
     */
    private void UpdateThumbnail() {
        if (mThumbnailCount < 2) {
            LogU.e("Thumbnail count must be at least 2.");
        }
        LogU.d("UpdateThumbnail ");
        // Queues the first window for stitching and also posts crops for the same indices.
        if (mAllLoad) {
            mCurLoadCount = Math.min(mThumbnailCount, mThumbnailCountPerWindow);
            addThumbnail(0, mCurLoadCount);
            for (int i = 0; i < mCurLoadCount; i++) {
                if (mCancelled) {
                    break;
                } else {
                    handleStitchInThread(i);
                }
            }
            loadAllThumbnailFinish = true;
        } else {
            // With 12 per window this posts crops for indices 0 to 6.
            int lastIndex = Math.min((mThumbnailCountPerWindow/2 + 1), mThumbnailCount);
            for (int i = 0; i < lastIndex; i++) {
                if (mCancelled) {
                    break;
                } else {
                    handleStitchInThread(i);
                }
            }
            loadAllThumbnailFinish = true;
        }
    }

    /**
     * A cancel leaves the remaining indices in the queue for the next START_LOAD.
     */
    private void circulationGetThumbnail(){
        while (!mPreLoadThumbnailQueue.isEmpty()){
            if (mCancelled) {
                break;
            } else {
                int index = (Integer) mPreLoadThumbnailQueue.poll();
                handleStitch(index);
            }

        }
    }

    /**
     * Runs on the worker with targetTime in microseconds. It refreshes thumbnails around the
     * target, limited to the span between the neighbouring key points (or the whole video).
     */
    private synchronized void UpdateThumbnail(long targetTime) {
        mCancelled = false;
        long targetTimeMs = targetTime / 1000L;
        long startTime = 0L;
        long endTime = durationUs / 1000L;
        TimePoint prePoint = TimePointUtil.getPrePoint(targetTime, mListPoints);
        TimePoint nextPoint = TimePointUtil.getNextPoint(targetTime, mListPoints);
        if (prePoint != null) {
            startTime = prePoint.timeus / 1000L;
        }
        if (nextPoint != null) {
            endTime = nextPoint.timeus / 1000L;
        }

        LogU.d(" currentPosition " + targetTimeMs + " startTime " + startTime + " endTime " + endTime);
        int currentFrameIndex = (int) (targetTimeMs / 1000L);
        currentFrameIndex = Math.min(currentFrameIndex, mThumbnailCount - 1);
        int startFrameIndex = (int) (startTime / 1000L);
        int endFrameIndex = (int) (endTime / 1000L);
        // Worked example: a 60 s video, target 20 s, key points at 10 s and 40 s give current 20,
        // start 10 and end 40. Since 15 < 10 is false, the radius is 40 - 20 = 20, then 21, then
        // capped to 12. The loop posts 20, then 19 to 11 and 21 to 31.
        int updateRadius = (endFrameIndex - startFrameIndex) / 2 < currentFrameIndex - startFrameIndex
                ? (currentFrameIndex - startFrameIndex) : (endFrameIndex - currentFrameIndex);
        updateRadius += 1;

        int updateRadiusUse = updateRadius < mThumbnailCountPerWindow
                ? updateRadius
                : mThumbnailCountPerWindow;
        LogU.d("currentFrameIndex= " + currentFrameIndex + " startFrameIndex " + startFrameIndex
                + " endFrameIndex " + endFrameIndex + " updateRadius " + updateRadius);
        // These crops are posts to this same thread, so they run only after this method returns.
        handleStitchInThread(currentFrameIndex);
        for (int i = 1; i < updateRadiusUse; i++) {
            if (mStopped) {
                mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
                return;
            }
            if (mCancelled) {
                return;
            }
            if (currentFrameIndex - i >= startFrameIndex) {
                handleStitchInThread(currentFrameIndex - i);
            }
            if ((currentFrameIndex + i) < endFrameIndex) {
                handleStitchInThread(currentFrameIndex + i);
            }
        }
    }

    /**
     * isStitching lets release and setOnDestroyListener avoid clearing the cache while a crop is
     * running.
     */
    private void handleStitchInThread(final int stitchIndex){
        mThumbnailHandler.post(new Runnable() {
            @Override
            public void run() {
                isStitching = true;
                cropThumbnail(stitchIndex);
                isStitching = false;
            }
        });
    }

    /**
     * Does nothing until initPictureConverterFactory has built the converter. If the renderer is
     * not ready yet, the stitch is deferred to its prepared callback and posted back to the
     * worker.
     */
    private void handleStitch(final int stitchIndex) {
        if (mPictureConverterFactory == null) {
            return;
        }
        if (mPictureConverterFactory.ismRenderPreparedSuccess()) {
            stitchThumbnail(stitchIndex);
        } else {
            mPictureConverterFactory.setListener(new PictureConverterFactory.PreparedListener() {
                @Override
                public void onRenderPrepared() {
                    mThumbnailHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stitchThumbnail(stitchIndex);
                        }
                    });
                }
            });
        }
    }

    /**
     * Enqueues startIndex up to but excluding endIndex. Calling this before setDataSource fails,
     * because the handler is still null.
     */
    public void addThumbnail(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            mPreLoadThumbnailQueue.offer(i);
        }
        mThumbnailHandler.sendEmptyMessage(START_LOAD);
    }

    private ThumbnailExtractorListener mListener = null;

    public void setThumbnailExtractorListener(ThumbnailExtractorListener listener) {
        mListener = listener;
    }

    /**
     * Clears the cache directly when idle, otherwise the worker clears it at its next stop check;
     * either way MSG_QUIT releases the extractor and converter and ends the worker thread.
     */
    public void release() {
        LogU.d("release is working now " + isStitching);
        mStopped = true;
        if (!isStitching){
            clearCache();
        }
        if (mThumbnailHandler != null) {
            mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
        }
    }

    private onDestroyListener mOnDestroyListener = null;

    public interface onDestroyListener {
        void onDestroy();
    }

    /**
     * Registering a listener also cancels work and starts teardown. MSG_QUIT is only sent if one
     * is not already pending, and the listener is called from the worker during MSG_QUIT.
     */
    public void setOnDestroyListener(onDestroyListener onDestroyListener) {
        mCancelled = true;
        mOnDestroyListener = onDestroyListener;
        if (!isStitching){
            clearCache();
        }
        if (mThumbnailHandler != null && !mThumbnailHandler.hasMessages(MSG_QUIT)) {
            mThumbnailHandler.sendEmptyMessage(MSG_QUIT);
        }
    }
}
