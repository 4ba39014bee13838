/*
 * Finds, builds, caches and displays thumbnail bitmaps for media items. A lookup tries an
 * in-memory LruCache first, then a file under FileUtils.THUMBNAIL_DIR; both use the media name
 * plus FILE_POSTFIX as the key. If both miss, a LoadThumbnailAsyncTask is only queued in
 * mAsyncTaskList; loadThumbnail() starts the head of the queue on a three-thread pool, and each
 * finished task polls and starts the next one. A task decodes the source from a phone file or the
 * connected camera, and usually stitches it through fisheyeToPlane. It then writes the result to
 * cache and disk, and sets it as the ImageView background only if the view's tag still equals the
 * media URI.
 */
package com.sydalix.qoocam.model.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.LimitQueue;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.common.util.ViewUtils;
import com.sydalix.file.IFile;
import com.sydalix.meidacore.converter.PictureConverterThread;
import com.sydalix.meidacore.ffmpeg.KeyFrameExtractor;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;
import com.sydalix.meidacore.parser.IParser;
import com.sydalix.meidacore.parser.mp4.Mp4Util;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.transform.PlanetPosture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.RenderConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton. Every caller shares the one cache, the one pending-task queue and the
 * static executor.
 */
public class ThumbnailManager {
    private static final String TAG = ThumbnailManager.class.getName();
    /**
     * Created on the first getInstance call. getInstance is not synchronized.
     */
    private static ThumbnailManager instance;

    /**
     * Stays null until initLruCache runs, and getBitmapFromCache triggers that on its first
     * lookup. Keys are thumbnail file names, and entries are sized in bytes by sizeOf.
     */
    private LruCache<String, Bitmap> mLocalLruCache;// 缩略图缓存
    /**
     * The most recently polled task, replaced each time loadThumbnail or onPostExecute starts
     * another one.
     */
    private LoadThumbnailAsyncTask curAsyncTask;
    /**
     * Pending tasks offered by the set*Thumbnail methods. The capacity is 1 until
     * setItemCountPerPage replaces the queue with one of the given size.
     */
    private LimitQueue<LoadThumbnailAsyncTask> mAsyncTaskList;

    /**
     * Appended to media names. The resulting string is both the LruCache key and the file name on
     * disk, so one name indexes both stores.
     */
    private final String FILE_POSTFIX = ".thumb";
    /**
     * The 4:3 ratio passed to cropCenterMaxBitmap before a bitmap is shown as a background.
     */
    private double defaultRatio = 4d / 3d;


    private ThumbnailManager() {
        mAsyncTaskList = new LimitQueue<>(1);
    }

    public static ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }

    /**
     * cancel(false) does not interrupt a task whose doInBackground is already running. The old
     * queue is then discarded, so every task still pending in it is dropped.
     */
    public void setItemCountPerPage(int itemCountPerPage) {
        for (LoadThumbnailAsyncTask asyncTask : mAsyncTaskList) {
            asyncTask.cancel(false);
        }
        this.mAsyncTaskList = new LimitQueue<>(itemCountPerPage);
    }

    /**
     * 从本地中载入缩略图，（缓存不存在，本地也不存在则加载本地）
     */
    public void setLocalThumbnail(Media media, ImageView ImgThumbnail) {
        // Lookup chain: cache, then disk, then a queued FORM_PHONE task. The queued task does not
        // run until loadThumbnail is called. When a bitmap is found here, it is cropped to 4:3 and
        // applied only while the view's tag equals the media URI, so a view reused for another
        // item keeps its own picture.
        LogU.d(TAG, "bitmapFactory11  setLocalThumbnail --00=" + media.getName());
        String mThumbnailSavePath = media.getName() + FILE_POSTFIX;
        Bitmap bitmap = getBitmapFromCache(mThumbnailSavePath);
        if (bitmap == null) {
            LogU.d(TAG, "bitmapFactory11  setLocalThumbnail -11=");
            bitmap = getBitmapFromLocal(mThumbnailSavePath);
            if (bitmap == null) {
                LogU.d(TAG, "bitmapFactory11  setLocalThumbnail -22=");
                LoadThumbnailAsyncTask mLoadThumbnailFromLocalAsync = new LoadThumbnailAsyncTask(media, ImgThumbnail,
                        LoadThumbnailAsyncTask.FORM_PHONE, null);
                // Only enqueued; nothing is executed here.
                mAsyncTaskList.offer(mLoadThumbnailFromLocalAsync);
            }
        }
        if (bitmap != null) {
            // A disk hit is promoted into memory, and re-putting a cache hit refreshes its LRU
            // position.
            addBitmapToCache(mThumbnailSavePath, bitmap);
            Bitmap finalBitmap = ViewUtils.cropCenterMaxBitmap(bitmap, defaultRatio);
            if (ImgThumbnail.getTag() != null && ImgThumbnail.getTag().equals(media.getUri())) {
                BitmapDrawable drawable = new BitmapDrawable(Util.getContext().getResources(), finalBitmap);
                ImgThumbnail.setBackground(drawable);
            }
        } else {
            LogU.e("setLocalThumbnail failed 2222 " + media.getName());
        }
    }

    /**
     * For media whose warping is "_90x90_flat_lr", keeps only the right half and recycles the
     * source. For example, 1280x640 gives the region from x=640 with width 640, so the result is
     * 640x640. Any other warping, or a null media, returns the input unchanged. If createBitmap
     * throws, the original bitmap is returned and not recycled.
     */
    private Bitmap egoClipBitmap(Media media, Bitmap bitmap) {
        try {
            if (media != null && "_90x90_flat_lr".equals(media.getWarping())) {
                Bitmap finalBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2,
                        bitmap.getHeight());
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = finalBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 从本地中载入编辑后的缩略图，（缓存不存在，本地也不存在则加载本地）
     */
    public void setEditedThumbnail(Media media, ImageView ImgThumbnail) {
        // Same cache/disk/queue chain as setLocalThumbnail, but it queues a FORM_EDITED task. A
        // hit is set with setImageBitmap directly, with no crop and no tag check.
        String mThumbnailSavePath = media.getName() + FILE_POSTFIX;
        LogU.d(TAG, "bitmapFactory11  setEditedThumbnail =" + mThumbnailSavePath);
        Bitmap bitmap = getBitmapFromCache(mThumbnailSavePath);
        if (bitmap == null) {
            bitmap = getBitmapFromLocal(mThumbnailSavePath);
            if (bitmap == null) {
                LoadThumbnailAsyncTask mLoadThumbnailFromLocalAsync = new LoadThumbnailAsyncTask(media, ImgThumbnail,
                        LoadThumbnailAsyncTask.FORM_EDITED, null);
                mAsyncTaskList.offer(mLoadThumbnailFromLocalAsync);
            }
        }
        if (bitmap != null) {
            addBitmapToCache(mThumbnailSavePath, bitmap);
            ImgThumbnail.setImageBitmap(bitmap);
        }

    }

    /**
     * Chooses by case-insensitive suffix; any other extension yields null. Because
     * getImageThumbnail swaps dimensions to match the source, a portrait JPG comes back as 320x640
     * and a landscape one as 640x320.
     */
    private Bitmap getBitmapByFilePath(String filePath) {
        if (filePath.toUpperCase().endsWith("JPG")) {
            return getImageThumbnail(filePath, 640, 320);
        } else if (filePath.toUpperCase().endsWith("MOV") || filePath.toUpperCase().endsWith("MP4")) {
            return getVideoThumbnail(filePath, 640, 320, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return null;
    }

    /**
     * Decodes JPGs at full resolution with no sampling. Videos use the frame from
     * MediaMetadataRetriever, and neither path resizes.
     */
    private Bitmap getEgoBitmapByFilePath(String filePath) {
        if (filePath.toUpperCase().endsWith("JPG")) {
            return BitmapFactory.decodeFile(filePath);
        } else if (filePath.toUpperCase().endsWith("MOV") || filePath.toUpperCase().endsWith("MP4")) {
            return getVideoFrame(filePath);
        }
        return null;
    }

    /**
     * Square 320x320 variant used for edited items and as the multi-track fallback.
     */
    private Bitmap getSquareBitmapByFilePath(String filePath) {
        if (filePath.toUpperCase().endsWith("JPG")) {
            return getImageThumbnail(filePath, 320, 320);
        } else if (filePath.toUpperCase().endsWith("MOV") || filePath.toUpperCase().endsWith("MP4")) {
            return getVideoThumbnail(filePath, 320, 320, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return null;
    }


    /**
     * Reads two payloads from the file's "kfix" data under the tag names VIDEO_THUMBNAIL and
     * VIDEO_THUMBNAIL_TWO. It drops the first 8 bytes of each before decoding, and a payload must
     * be longer than 10 bytes to be tried. Both images must decode, or the method returns null. On
     * success the two are stacked vertically and both sources are recycled.
     */
    private Bitmap get8KVideoThumbnailByFilePath(String filePath) {
        Bitmap imgLeft = null,imgRight = null;
        byte[] thumb = Mp4Util.readTagData("kfix", "VIDEO_THUMBNAIL",filePath);
        if (thumb != null && thumb.length > 10) {
            byte[] byteStream = new byte[thumb.length-8];
            System.arraycopy(thumb, 8, byteStream, 0, byteStream.length);
            imgLeft = BitmapFactory.decodeByteArray(byteStream, 0,byteStream.length);
        }
        thumb = Mp4Util.readTagData("kfix", "VIDEO_THUMBNAIL_TWO",filePath);
        if (thumb != null && thumb.length > 10) {
            byte[] byteStream = new byte[thumb.length-8];
            System.arraycopy(thumb, 8, byteStream, 0, byteStream.length);
            imgRight = BitmapFactory.decodeByteArray(byteStream, 0,byteStream.length);
        }

        if(imgLeft != null && imgRight != null) {
            Bitmap bitmap = addBitmap(imgLeft, imgRight);
            imgLeft.recycle();
            imgRight.recycle();
            return bitmap;
        }
        return null;
    }

    /**
     * Output width is the wider of the two and height is their sum. For example, 640x320 over
     * 600x320 gives 640x640, with the second image drawn at y=320 and a 40-pixel transparent strip
     * to its right.
     */
    private Bitmap addBitmap(Bitmap first, Bitmap second) {
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = first.getHeight() + second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0f, 0f, null);
        canvas.drawBitmap(second, 0f, first.getHeight(), null);
        return result;
    }

    /**
     * Saves under fileName exactly as given, without adding FILE_POSTFIX, and returns that path
     * even when the source produced no bitmap.
     */
    public String getThumbnail(String path, String fileName) {
        String thumbnailPath = "";
        Bitmap bitmap = getBitmapByFilePath(path);
        thumbnailPath = saveThumbnailToLocal(bitmap, fileName);
        return thumbnailPath;
    }

    public String getThumbnailName(Media entity) {
        return entity.getName() + FILE_POSTFIX;
    }

    /**
     * Adds FILE_POSTFIX to match how thumbnails are named elsewhere. A missing file or a failed
     * delete is ignored.
     */
    public void deleteThumbnailByFileName(String fileName) {
        try {
            String mThumbnailSavePath = fileName + FILE_POSTFIX;
            String path = FileUtils.THUMBNAIL_DIR + "/" + mThumbnailSavePath;
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String saveThumbnailToLocal(Bitmap bitmap, String fileName) {
        String localThumbnailPath = "";
        try {
            // The path is built before saving, so it is returned whether or not saveImage
            // succeeds.
            localThumbnailPath = FileUtils.THUMBNAIL_DIR + "/" + fileName;
            FileUtils.saveImage(bitmap, localThumbnailPath, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localThumbnailPath;
    }


    /**
     * Decodes as RGB_565, which uses 2 bytes per pixel instead of 4 and drops alpha. Returns null
     * when the file is absent or decoding fails.
     */
    public Bitmap getBitmapFromLocal(String mThumbnailSavePath) {
        LogU.d(TAG, "bitmapFactory11  getBitmapFromLocal " + mThumbnailSavePath);
        try {
            File file = new File(FileUtils.THUMBNAIL_DIR, mThumbnailSavePath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the thumbnail file only if it already exists on disk; otherwise returns null.
     */
    public File getFileThumbFromLocal(Media entity) {
        File file = null;
        String mThumbnailSavePath = entity.getName() + FILE_POSTFIX;
        file = new File(FileUtils.THUMBNAIL_DIR, mThumbnailSavePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * Builds the path without checking whether the file exists.
     */
    public String getThumbPathFromLocal(Media entity) {
        String mThumbnailSavePath = entity.getName() + FILE_POSTFIX;
        return FileUtils.THUMBNAIL_DIR + "/" + mThumbnailSavePath;
    }

    /**
     * Gives the cache one eighth of the maximum heap, measured in bytes because sizeOf returns
     * getByteCount. For example, a 256 MB heap gives a 32 MB cache. Calling this again replaces
     * the cache and discards all entries.
     */
    public void initLruCache() {
        final long lMaxMemory = Runtime.getRuntime().maxMemory();
        LogU.d("initLruCache " + lMaxMemory);
        final int cacheSize = (int) (lMaxMemory / 8);
        mLocalLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void clearCache() {

        // Pending tasks are removed without being cancelled. A task already running still finishes
        // and then polls the now-empty queue.
        if (mAsyncTaskList != null && mAsyncTaskList.size() > 0) {
            mAsyncTaskList.clear();
        }

        if (mLocalLruCache != null) {
            if (mLocalLruCache.size() > 0) {
                try {
                    // The cache object is kept, so later lookups do not re-initialize it. An
                    // IllegalStateException from evictAll is swallowed.
                    mLocalLruCache.evictAll();
                } catch (IllegalStateException e) {

                }
            }
        }

    }

    /**
     * Read-only lookup. A disk hit is not added to the cache, and nothing is queued on a miss.
     */
    public Bitmap getThumbnail(String fileName) {
        Bitmap bitmap = null;
        String mThumbnailSavePath = fileName + FILE_POSTFIX;
        bitmap = getBitmapFromCache(mThumbnailSavePath);
        if (bitmap == null) {
            bitmap = getBitmapFromLocal(mThumbnailSavePath);
        }
        return bitmap;
    }

    public void setRemoteThumbnail(Media media, ImageView ImgThumbnail) {
        setRemoteThumbnail(media, ImgThumbnail, null);
    }

    /**
     * Cache-then-disk lookup that promotes a disk hit into the cache but never queues a task. It
     * returns null when both miss.
     */
    public Bitmap getBitmapFromLocal(Media media){
        Bitmap bitmap = null;

        LogU.d(TAG, "bitmapFactory11  setRemoteThumbnail =" + media.getName());
        String mThumbnailSavePath = media.getName() + FILE_POSTFIX;
        bitmap = getBitmapFromCache(mThumbnailSavePath);
        if (bitmap == null) {
            bitmap = getBitmapFromLocal(mThumbnailSavePath);
        }
        if (bitmap != null) {
            addBitmapToCache(mThumbnailSavePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Queues a FORM_CAMERA task on a double miss. A hit is cropped and applied through the UI
     * thread without a tag check, and the listener is notified at once. When a task is queued, the
     * task calls the listener instead.
     */
    public void setRemoteThumbnail(Media media, ImageView ImgThumbnail, LoadThumbnailStatusListener loadThumbnailStatusListener){
        Bitmap bitmap = null;

        LogU.d(TAG, "bitmapFactory11  setRemoteThumbnail =" + media.getName());
        String mThumbnailSavePath = media.getName() + FILE_POSTFIX;
        bitmap = getBitmapFromCache(mThumbnailSavePath);
        if (bitmap == null) {
            bitmap = getBitmapFromLocal(mThumbnailSavePath);
            if (bitmap == null) {
                LoadThumbnailAsyncTask mLoadThumbnailFromCameraAsync =
                        new LoadThumbnailAsyncTask(media, ImgThumbnail, LoadThumbnailAsyncTask.FORM_CAMERA,
                                loadThumbnailStatusListener);
                mAsyncTaskList.offer(mLoadThumbnailFromCameraAsync);
            }

        }

        if (bitmap != null) {
            addBitmapToCache(mThumbnailSavePath, bitmap);
            Bitmap finalBitmap = ViewUtils.cropCenterMaxBitmap(bitmap, defaultRatio);
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BitmapDrawable drawable = new BitmapDrawable(Util.getContext().getResources(), finalBitmap);
                    ImgThumbnail.setBackground(drawable);
                }
            });
            if (loadThumbnailStatusListener != null){
                loadThumbnailStatusListener.downloadFinish();
            }
        }
    }

    /**
     * Returns null for null inputs without touching the bitmap. Otherwise the input bitmap is
     * always recycled after the transform and the stitcher released, so callers must not reuse the
     * bitmap they pass in.
     */
    public Bitmap fisheyeToPlane(Media mMedia, Bitmap bitmap, boolean isEqui, boolean bFromCamera) {
        if(mMedia ==null || bitmap == null){
            return null;
        }
        CommonStitchRender mRender = new CommonStitchRender(null, bitmap.getWidth(), bitmap.getHeight());
        RenderConfig mConfig = null;
        if (isEqui) {
            mConfig = RenderConfigUtil.getEquiConfig(mMedia);
        } else {
            mConfig = RenderConfigUtil.getPlaneConfig(mMedia);
        }
        // The flags are set on the RenderConfig returned from RenderConfigUtil, before it is
        // handed to the renderer.
        mConfig.flowEnable = true;
        mConfig.panoramaLogoPath = null;
        mConfig.planeWatermark = false;
        mRender.setRenderConfig(mConfig);
        QooCamStitcher mQooCamStitcher = getQooCamStitcher(mMedia, !isEqui, bFromCamera);
        mRender.setQooCamStitcher(mQooCamStitcher);
        PictureConverterThread figConverter = new PictureConverterThread(bitmap, mRender);
        // Non-equi path: output type 4, a 140-degree field of view, and a posture rotated -90
        // degrees about the X axis with centre shift 1. The output is a square whose side is the
        // input height, so a 640x320 input yields 320x320. The equi path keeps the converter's
        // default output size.
        if (!isEqui) {
            mRender.setOutputType(4);
            mRender.setFov(140);
            PlanetPosture posture = new PlanetPosture();
            posture.setCenterShift(1f);
            float[] rotation = new float[16];
            Matrix.setIdentityM(rotation, 0);
            Matrix.rotateM(rotation, 0, -90, 1f, 0, 0);
            posture.setRotateMatrix(rotation);
            posture.setFov(140);
            mRender.setPosture(posture);
            figConverter.setOutputSize(bitmap.getHeight(), bitmap.getHeight());
        }

        Bitmap ret = figConverter.tansformBitmap(false);

        bitmap.recycle();
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
        }
        return ret;
    }

    /**
     * File media take lens parameters from LensUtil and a mode from the parsed layout: FB or TB
     * equi layouts give 0, and everything else, including LR equi or missing info, gives 1. params
     * must hold at least three entries, since get(0) to get(2) throw otherwise. Camera media take
     * all three lens strings and the mode from the connected camera. fisheyeToPlane passes
     * bAddEffect as !isEqui.
     */
    private QooCamStitcher getQooCamStitcher(Media mMedia, boolean bAddEffect, boolean bFromCamera) {
        LogU.d("setupQooCamStitcher ");
        QooCamStitcher mQooCamStitcher = new QooCamStitcher();
        List<String> params = new ArrayList<>();
        if (bFromCamera == false) {
            LensUtil.getLensParams(mMedia.getMediaType(), mMedia.getUri(), params);
            IParser parser = new BaseParser(mMedia.getUri());
            LogU.d(" mMediaParser " + parser + " info " + parser.getInfo());
            int mode = 1;
            if (parser.getInfo() != null) {
                String layout = parser.getInfo().getLayout();
                if (BasicInfo.LAYOUT_FISHEYE_FB_EQUI.equals(layout) || BasicInfo.LAYOUT_FISHEYE_TB_EQUI.equals(layout)) {
                    mode = 0;
                } else if (BasicInfo.LAYOUT_FISHEYE_LR_EQUI.equals(layout)) {
                    mode = 1;
                }
            }
            mQooCamStitcher.setLensParams(0, 0, params.get(0), mode);
            mQooCamStitcher.setLensParams(1, 1, params.get(1), mode);
            mQooCamStitcher.setLensParams(2, 2, params.get(2), mode);
        } else {
            String leftfrontLensParams = CameraManager.getInstance().getCamera().getLensParams(0, false);
            String rightfrontLensParams = CameraManager.getInstance().getCamera().getLensParams(1, false);
            String upcenterLensParams = CameraManager.getInstance().getCamera().getLensParams(2, false);
            int mode = CameraManager.getInstance().getCamera().getCalibrationMode();
            mQooCamStitcher.setLensParams(0, 0, leftfrontLensParams, mode);
            mQooCamStitcher.setLensParams(1, 1, rightfrontLensParams, mode);
            mQooCamStitcher.setLensParams(2, 2, upcenterLensParams, mode);
        }
        mQooCamStitcher.setMediaWarppingType(bAddEffect);
        mQooCamStitcher.setStablizationEnable(GlobalSetting.getInstance().isStablizationSwitch());
        return mQooCamStitcher;
    }

    /**
     * The rotated bitmap is assigned only to the local variable, so the caller's reference stays
     * unrotated. That is why onPostExecute applies convertQooFunBitmap again before display. The
     * disk file name equals the cache key.
     */
    private void addToCacheAndMemory(String mThumbnailSavePath, Bitmap finalBitmap) {

        finalBitmap = convertQooFunBitmap(finalBitmap);
        addBitmapToCache(mThumbnailSavePath, finalBitmap);
        saveThumbnailToLocal(finalBitmap, mThumbnailSavePath);
    }

    // 相机类型 260 的图片需要旋转 180 度
    private Bitmap convertQooFunBitmap(Bitmap finalBitmap) {
        if (CameraManager.getInstance().getCameraType() == CameraManager.RHINO_CAMERA) {
            finalBitmap = BitmapTools.adjustPhotoRotation(finalBitmap, 180);
        }
        return finalBitmap;
    }

    /**
     * 从缩存中取.
     */
    private Bitmap getBitmapFromCache(String path) {
        if (mLocalLruCache != null) {
            return mLocalLruCache.get(path);
        } else {
            initLruCache();
            return null;
        }
    }


    /**
     * 处理8k视频封面，先旋转90度，再裁掉顶部和左侧各200像素
     */
    private Bitmap process8kVideoThumbnails(Bitmap bitmap) {
        // createBitmap takes the region starting at x=200, y=200 of size (w-200)x(h-200) and
        // applies the 90-degree rotation to it. For example, 640x1280 becomes a 440x1080 region
        // and a 1080x440 result. Both dimensions must exceed 200. The input is recycled.
        if(bitmap == null){
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cover_max_width = 200;
        int cover_max_height = 200;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(90, w / 2, h / 2);
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, cover_max_height, cover_max_width, w - cover_max_height,
                h - cover_max_width, matrix, false);
        bitmap.recycle();
        return finalBitmap;
    }

    /**
     * 加入缓存.
     */
    private void addBitmapToCache(String path, Bitmap bitmap) {
        // Skips silently when the cache has not been initialized yet.
        if (path == null || bitmap == null) {
            return;
        }
        if (mLocalLruCache != null) {
            mLocalLruCache.put(path, bitmap);
        }
    }

    /**
     * 异步加载图片的AsyncTask
     */
    public class LoadThumbnailAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Origin codes that choose the source in doInBackground: a phone file, an edited item
         * rendered square without stitching, or the connected camera.
         */
        public static final int FORM_PHONE = 0;
        public static final int FORM_EDITED = 1;
        public static final int FORM_CAMERA = 2;
        private int mOrigin = FORM_PHONE;

        private Media media;
        String uri = null;//用于区别正确的图片，防止图片因呈现顺序与内存更新不准更新到错误的view上
        ImageView mImgThumbnail = null;
        private String mThumbnailSavePath = null;
        private LoadThumbnailStatusListener loadThumbnailStatusListener;

        /**
         * Computes the save path the same way the manager's lookups do, so a finished task writes
         * where later lookups read.
         */
        public LoadThumbnailAsyncTask(Media media, ImageView ImgThumbnail, int origin,
                                      LoadThumbnailStatusListener loadThumbnailStatusListener) {
            this.media = media;
            this.uri = media.getUri();
            this.mImgThumbnail = ImgThumbnail;
            this.mThumbnailSavePath = media.getName() + FILE_POSTFIX;
            this.loadThumbnailStatusListener = loadThumbnailStatusListener;
            this.mOrigin = origin;
            LogU.i(TAG, "bitmapFactory11  ---1-1-- media=" + media.toString());
            LogU.i(TAG, "bitmapFactory11  ---1-1-- mImgThumbnail=" + mImgThumbnail);
            LogU.i(TAG, "bitmapFactory11  ---1-1-- mThumbnailSavePath=" + mThumbnailSavePath);
            LogU.i(TAG, "bitmapFactory11  ---1-1-- mOrigin=" + mOrigin);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            boolean bNeedSplice = false;
            // bEqui selects the equirectangular config in fisheyeToPlane. bNeedSplice is decided
            // later from the warping alone.
            boolean bEqui = false;
            LogU.i(TAG, "bitmapFactory11  --33--");
            if (media != null) {
                if (mOrigin == FORM_CAMERA) {
                    bitmap = getThumbnailFromCamera();

                    LogU.i(TAG, "bitmapFactory11  --44--=" + bitmap);
                    String warp = media.getWarping();
                    // For camera media, only the "_180x180_sphere_lr" warping is stitched as equi.
                    if (warp.equals("_180x180_sphere_lr")) {
                        bEqui = true;
                    } else {
                        bNeedSplice = false;
                        bEqui = false;
                    }
                } else {
                    LogU.i(TAG, "bitmapFactory11  --55--=");
                    IParser mMediaParser = new BaseParser(media.getUri());
                    BasicInfo basicInfo = mMediaParser.getInfo();

                    // Unparseable media still notify the listener, so waiters are not left
                    // hanging.
                    if (basicInfo == null) {
                        downloadFinish(loadThumbnailStatusListener);
                        return null;
                    }

                    LogU.i(TAG, "bitmapFactory11  --66--media=" + media.toString());
                    LogU.i(TAG, "bitmapFactory11  --77--info=" + basicInfo.toString());

                    // Proxy files other than ".template" get a 320x640 video thumbnail.
                    // ".template" files get null and end in the failure branch below.
                    if (media.isProxyFile()) {
                        if (!media.getUri().endsWith(".template")) {
                            bEqui = false;
                            bitmap = getVideoThumbnail(media.getUri(), 640 / 2, 640, MediaStore.Images.Thumbnails.MINI_KIND);
                        } else {  //短视频
                            bitmap = null;
                            bEqui = false;
                        }
                    } else {
                        // Edited items return early: square thumbnail, right-half clip where that
                        // applies, then cache and disk, with no stitching.
                        if (mOrigin == FORM_EDITED) {
                            LogU.i(TAG, "bitmapFactory11  --88--info=");
                            Bitmap square = getSquareBitmapByFilePath(media.getUri());
                            bitmap = egoClipBitmap(media, square);
                            addToCacheAndMemory(mThumbnailSavePath, bitmap);
                            downloadFinish(loadThumbnailStatusListener);
                            return bitmap;
                        } else {

                            // With more than one video track, the two embedded thumbnails are used
                            // when present and continue to stitching. Without them, the square
                            // thumbnail is rotated 90 degrees and returned directly with no
                            // stitching.
                            if (basicInfo.getVideoTrackCount() > 1) {//多视频轨：展示上下拼接的两张封面
                                LogU.i(TAG, "bitmapFactory11  --99--info=");
                                bitmap = get8KVideoThumbnailByFilePath(media.getUri());
                                if (bitmap == null) {//没有内嵌封面时，从文件生成并旋转
                                    Bitmap square = getSquareBitmapByFilePath(media.getUri());
                                    if (square != null) {
                                        bitmap = BitmapTools.adjustPhotoRotation(square, 90);
                                        square.recycle();
                                        addToCacheAndMemory(mThumbnailSavePath, bitmap);
                                        downloadFinish(loadThumbnailStatusListener);
                                        return bitmap;
                                    }
                                }
                            } else {
                                LogU.i(TAG, "bitmapFactory11  --110--info=");
                                if (media != null && "_90x90_flat_lr".equals(media.getWarping())) {
                                    bitmap = getEgoBitmapByFilePath(media.getUri());
                                } else {
                                    bitmap = getBitmapByFilePath(media.getUri());
                                }

                                // Names starting with "EquiKD3D" are stored as decoded and
                                // returned without stitching. Names starting with "KD3D" are
                                // stitched as equi, and all others as plane.
                                if (media.getName().startsWith("EquiKD3D")) {
                                    addToCacheAndMemory(mThumbnailSavePath, bitmap);
                                    downloadFinish(loadThumbnailStatusListener);
                                    return bitmap;
                                } else if (media.getName().startsWith("KD3D")) {
                                    bEqui = true;
                                } else {
                                    bEqui = false;
                                }
                            }


                        }
                    }
                }
            } else {
                LogU.e(" you should  set a source media at least!");
            }

            if (bitmap == null) {
                LogU.e(" get bm failed !");
                downloadFinish(loadThumbnailStatusListener);
                return null;
            }

            // Every warping except "_90x90_flat_lr" goes through fisheyeToPlane. That one warping
            // is only clipped to its right half.
            if (media == null || !"_90x90_flat_lr".equals(media.getWarping())) {
                bNeedSplice = true;
            }

            if (bNeedSplice) {
                LogU.i(TAG, "bitmapFactory11  --120--bNeedSplice=");
                Bitmap finalBitmap = fisheyeToPlane(media, bitmap, bEqui, mOrigin == FORM_CAMERA ? true : false);
                // A failed stitch returns null and nothing is stored, but the listener is still
                // notified.
                if (finalBitmap != null) {
                    addToCacheAndMemory(mThumbnailSavePath, finalBitmap);
                }
                // The listener is invoked from the worker thread, not the UI thread.
                downloadFinish(loadThumbnailStatusListener);
                return finalBitmap;
            } else {
                LogU.i(TAG, "bitmapFactory11  --130--not bNeedSplice=");
                Bitmap finalBitmap = egoClipBitmap(media, bitmap);
                addToCacheAndMemory(mThumbnailSavePath, finalBitmap);
                downloadFinish(loadThumbnailStatusListener);
                return finalBitmap;
            }
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. The bitmap is applied only if the view's tag still matches
            // this task's URI. Whatever the result, the next queued task is then polled and
            // started, and this chaining is what drains the queue after loadThumbnail starts the
            // first task.
            LogU.i(TAG, "doInBackground  --99--=:" + (bitmap == null));
            if (bitmap != null) {
                LogU.d("camera thumbnail w= " + bitmap.getWidth() + " h= " + bitmap.getHeight());
                if (mImgThumbnail != null && mImgThumbnail.getTag() != null && mImgThumbnail.getTag().equals(uri)) {
                    Log.d("lzh", uri);
                    bitmap = convertQooFunBitmap(bitmap);  //QooFun相机Bitmap需要进行旋转180度
                    Bitmap finalBitmap = ViewUtils.cropCenterMaxBitmap(bitmap, defaultRatio);
                    BitmapDrawable drawable = new BitmapDrawable(Util.getContext().getResources(), finalBitmap);
                    mImgThumbnail.setBackground(drawable);
                }
            }
            if (mAsyncTaskList != null && mAsyncTaskList.size() > 0) {
                curAsyncTask = mAsyncTaskList.poll();
                curAsyncTask.executeOnExecutor(LIMITED_TASK_EXECUTOR_3);
            }
        }

        /**
         * Returns null when the camera is not connected. The "_90x90_flat_lr" warping requests
         * size 0,0 and everything else requests 320x640.
         */
        private Bitmap getThumbnailFromCamera() {
            Bitmap bm;
            if (CameraManager.getInstance().checkCameraConnect()) {
                IFile file = CameraManager.getInstance().getCamera().getFileInfoConverter().backward(media);
                if ("_90x90_flat_lr".equals(media.getWarping())) {
                    bm = CameraManager.getInstance().getCamera().getThumbnail(file, 0, 0);
                } else {
                    bm = CameraManager.getInstance().getCamera().getThumbnail(file, 320, 640);
                }
            } else {
                bm = null;
            }
            if (bm == null) {
                LogU.e("bitmap is null ");
                return null;
            }
            return bm;
        }

        /**
         * 下载完成
         */
        private void downloadFinish(LoadThumbnailStatusListener loadThumbnailStatusListener) {
            if (loadThumbnailStatusListener != null) {
                loadThumbnailStatusListener.downloadFinish();
            }
        }
    }

    /**
     * Shared fixed pool of three threads. Each chain runs one task at a time, so three threads are
     * used only when more than one chain is active.
     */
    public static ExecutorService LIMITED_TASK_EXECUTOR_3 = Executors.newFixedThreadPool(3);

    /**
     * Starts only the head of the queue, and later tasks follow through onPostExecute. Calling
     * this again while a chain is running starts a second, parallel chain.
     */
    public synchronized void loadThumbnail() {
        LogU.i(TAG, "doInBackground  ----loadThumbnail00--=");
        if (mAsyncTaskList != null && mAsyncTaskList.size() > 0) {
            curAsyncTask = mAsyncTaskList.poll();
            LogU.i(TAG, "doInBackground  ----loadThumbnail-11-=");
            curAsyncTask.executeOnExecutor(LIMITED_TASK_EXECUTOR_3);
        }
    }

    /**
     * 根据条件获取图片
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        // Decodes bounds first to pick inSampleSize, then decodes and center-crops. For example, a
        // 4000x3000 source with a 640x320 request is swapped to 320x640, then back to 640x320
        // because the source is landscape. That gives widthScale 6, heightScale 9 and sample size
        // 6, and extractThumbnail then crops to exactly 640x320.
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;

        int origin_height = options.outHeight;
        int origin_width = options.outWidth;


        // These two swaps orient the target like the source: the first makes it portrait, and the
        // second turns it back to landscape when the source is wider than tall.
        if (width > height) {
            int w = width;
            width = height;
            height = w;
        }
        if (origin_width > origin_height) {
            int w = width;
            width = height;
            height = w;
        }

        int widthScale = origin_width / width;
        int heightScale = origin_height / height;
        int scale = (widthScale > heightScale ? heightScale : widthScale);
        // Uses the smaller ratio so the decoded image stays at least as large as the target on
        // both sides. A ratio of 0, from a small source or a failed bounds decode, falls back to
        // 1.
        options.inSampleSize = scale > 0 ? scale : 1;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 获取视频的缩略图
     * 先通过ThumbnailUtils来创建一个视频的缩略图，然后再利用ThumbnailUtils来生成指定大小的缩略图。
     * 如果想要的缩略图的宽和高都小于MICRO_KIND，则类型要使用MICRO_KIND作为kind的值，
     * 这样会节省内存。
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = null;
        // The platform thumbnail is tried first and center-cropped to size. If it is null,
        // KeyFrameExtractor produces a frame already sized by setOutputSize, requested with
        // argument 3000, and that frame skips the extra crop.
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {


            KeyFrameExtractor keyFrameExtractor = new KeyFrameExtractor();
            keyFrameExtractor.init(videoPath);
            keyFrameExtractor.setOutputSize(width, height, true);

            bitmap = keyFrameExtractor.getFrameAt(3000);


            keyFrameExtractor.release();
        }
        LogU.d("getVideoThumbnail " + videoPath + " " + bitmap);
        return bitmap;
    }

    /**
     * Same fallback scheme as the overload above, but the first attempt is the
     * MediaMetadataRetriever frame from getVideoFrame instead of ThumbnailUtils.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = getVideoFrame(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            KeyFrameExtractor keyFrameExtractor = new KeyFrameExtractor();
            keyFrameExtractor.init(videoPath);
            keyFrameExtractor.setOutputSize(width, height, true);

            bitmap = keyFrameExtractor.getFrameAt(3000);

            keyFrameExtractor.release();
        }
        return bitmap;
    }

    // 获取指定视频的帧
    public static Bitmap getVideoFrame(String uri) {
        // The finally block releases the retriever on both success and failure. Any exception from
        // setDataSource or frame extraction returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {// 根据文件路径获取缩略图
            retriever.setDataSource(uri);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
