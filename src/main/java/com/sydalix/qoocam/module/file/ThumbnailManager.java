/*
 * Supplies thumbnails for local media and camera files from three tiers: an in-memory LruCache, a
 * ".thumb" file under FileUtils.THUMBNAIL_DIR (both keyed by name plus FILE_POSTFIX), and
 * background generation. The set*Thumbnail methods try the cache, then the disk, and on a double
 * miss queue a LoadThumbnailAsyncTask. Nothing runs until loadThumbnail starts the head of the
 * queue; after that, each finished task starts the next. A task fetches or decodes a source
 * bitmap, usually reprojects it through a CommonStitchRender, then caches it, saves it and draws
 * it on its ImageView.
 */
package com.sydalix.qoocam.module.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.lannotix.sbcapp.BaseItems.LimitQueue;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.sydalix.apollo.sdk.transform.PictureConverterThread;
import com.sydalix.apollo.sdk.transform.PlanetPosture;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.ffmpeg.KeyFrameExtractor;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.renderer.CommonStitchRender;
import com.sydalix.qoocam.util.MD5Encoder;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.sdk.renderer.QooCamStitcher;

import java.io.File;
import java.util.Iterator;

public class ThumbnailManager {
    /**
     * Appended to every cache key and file name, so a lookup for "a" reads "a.thumb" in both the
     * cache and THUMBNAIL_DIR.
     */
    private final String         FILE_POSTFIX = ".thumb";
    /**
     * 这个采用了内存缓存加异步加载的的解决方案：
     * 如果每次都是直接去相机获取图片列表会出现图片重复下载。
     *
     */
    private LruCache<String,Bitmap> mLocalLruCache;
    private LimitQueue<LoadThumbnailAsyncTask> mAsyncTaskList;
    private static ThumbnailManager instance;

    private ThumbnailManager() {
        mAsyncTaskList = new LimitQueue<LoadThumbnailAsyncTask>(15);
    }

    public static ThumbnailManager getInstance() {
        if (instance == null)
            instance = new ThumbnailManager();
        return instance;
    }

    /**
     * Cancels every task still waiting, then swaps in an empty queue sized to countPerPage, so the
     * previous page's pending work is dropped. A task already running was polled out earlier and
     * keeps going.
     */
    public void setItemCountPerPage(int countPerPage) {
        Iterator<LoadThumbnailAsyncTask> iter = mAsyncTaskList.iterator();

        while (iter.hasNext()) {
            LoadThumbnailAsyncTask task = iter.next();
            task.cancel(false);
        }

        mAsyncTaskList = new LimitQueue<>(countPerPage);
    }

    /**
     * Sets a local media thumbnail as the view's background. On a cache or disk hit it draws at
     * once; on a double miss it only queues a task, which draws later once loadThumbnail has
     * started the chain.
     */
    public void setLocalThumbnail(Media media, ImageView tmpImg) {
        String fileName = media.getName()+FILE_POSTFIX;
        Bitmap localBm = getBitmapFromCache(fileName);
        if (localBm == null) {
            localBm = getBitmapFromLocal(fileName);

            if (localBm == null)
            {
                LoadThumbnailAsyncTask task = new LoadThumbnailAsyncTask(media,tmpImg);
                mAsyncTaskList.offer(task);
            }
        }
        if (localBm != null)
        {
            addBitmapToCache(fileName,localBm);
            // Draws only while the view's tag still equals this media's uri, so a view rebound to
            // another item is left alone.
            if (tmpImg.getTag() != null && tmpImg.getTag().equals(media.getUri())) {
                Drawable drawable = new BitmapDrawable(Util.getContext().getResources(), localBm);
                tmpImg.setBackground(drawable);
            }
        }else {
            LogU.e("setLocalThumbnail failed 2222 "+media.getName());
        }
    }

    /**
     * Draws with setImageBitmap and no tag check. On a double miss it queues a task flagged as
     * edited, which builds a 320x320 square and skips reprojection.
     */
    public void setEditedThumbnail(Media media, ImageView tmpImg) {
        String fileName = media.getName()+FILE_POSTFIX;
        Bitmap localBm = getBitmapFromCache(fileName);
        if (localBm == null) {
            localBm = getBitmapFromLocal(fileName);
            if (localBm == null)
            {
                LoadThumbnailAsyncTask task = new LoadThumbnailAsyncTask(media,tmpImg,true);
                mAsyncTaskList.offer(task);
            }
        }
        if (localBm != null)
        {
            addBitmapToCache(fileName,localBm);
            tmpImg.setImageBitmap(localBm);
        }
    }

    /**
     * Picks the decoder from the upper-cased suffix and targets 640x320. "JPG" decodes the image
     * and "MOV" or "MP4" grabs a video frame; any other suffix, "JPEG" included, yields null.
     */
    private Bitmap getBitmapByFilePath(String path)
    {
        Bitmap bitmap = null;
        if (path.toUpperCase().endsWith("JPG"))
        {
            bitmap = getImageThumbnail(path,640,320);
        }else if (path.toUpperCase().endsWith("MOV")||path.toUpperCase().endsWith("MP4")){
            bitmap = getVideoThumbnail(path,640,320, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }

    private Bitmap getSquareBitmapByFilePath(String path) {
        Bitmap bitmap = null;
        if (path.toUpperCase().endsWith("JPG")) {
            bitmap = getImageThumbnail(path,320,320);
        } else if (path.toUpperCase().endsWith("MOV") || path.toUpperCase().endsWith("MP4")) {
            bitmap = getVideoThumbnail(path, 320, 320, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }

    /**
     * Writes to disk only, not the cache. The path is formed before writing, so it is returned
     * even if the write throws.
     */
    public String getThumbnail(String path, String fileName) {
        return saveThumbnailToLocal(getBitmapByFilePath(path), fileName);
    }

    /**
     * Deletes the file that saveThumbnailToLocal writes under the plain name plus ".thumb".
     */
    public void deleteThumbnailByFileName(String fileName)
    {
        String savePath;
        try {
            // Removes only the disk copy. A bitmap cached under the same key stays, so
            // getThumbnail(fileName) can still return it.
            String newFileName = fileName + FILE_POSTFIX;
            savePath = FileUtils.THUMBNAIL_DIR + "/" + newFileName;
            File f = new File(savePath);
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the plain name and appends FILE_POSTFIX itself. Passing "a.thumb" would produce
     * "a.thumb.thumb".
     */
    public String saveThumbnailToLocal(Bitmap bitmap, String fileName) {
        String path = "";
        try {
            path = FileUtils.THUMBNAIL_DIR + "/" + fileName + FILE_POSTFIX;
            File f = new File(path);
            FileUtils.saveImage(bitmap, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public Bitmap getBitmapFromLocal(String fileName) {
        try {
            File file = new File(FileUtils.THUMBNAIL_DIR, fileName);
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and no alpha, so a 640x320 thumbnail takes
                // 409,600 bytes instead of 819,200 in ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bm = BitmapFactory.decodeFile(file.getPath(), opts);
                return bm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The cache is sized in bytes because sizeOf returns each bitmap's byte count. With a
     * 268,435,456-byte heap limit it holds 33,554,432 bytes, about 81 RGB_565 thumbnails of
     * 640x320. Calling this again replaces the cache and drops every entry.
     */
    public void  initLruCache(){
        long maxMemory = Runtime.getRuntime().maxMemory();
        LogU.d("initLruCache "+maxMemory);
        int cacheSize = (int) maxMemory / 8;
        mLocalLruCache = new LruCache<String,Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void clearCache(){
        // Requires the cache to exist: call this after initLruCache or after a first lookup has
        // created it.
        mLocalLruCache.evictAll();
    }
    /**
     * A read-only lookup by plain name: cache first, then disk. It never queues generation and
     * does not cache a disk hit, so it returns null when both miss.
     */
    public Bitmap getThumbnail(String fileName) {
        String newName = fileName+FILE_POSTFIX;
        Bitmap bitmapFromCache = getBitmapFromCache(newName);
        if (bitmapFromCache == null) {
            bitmapFromCache = getBitmapFromLocal(newName);
        }
        return bitmapFromCache;
    }

    /**
     * Keyed by the camera file's name. An immediate hit is drawn with setImageBitmap regardless of
     * the tag, while a queued task later sets its result as the background only if the tag equals
     * the camera file path.
     */
    public void setRemoteThumbnail(ICatchFile iCatchFile, ImageView mImgThumbnail) {
        String fileName = iCatchFile.getFileName()+FILE_POSTFIX;
        Bitmap bitmapFromCache = getBitmapFromCache(fileName);
        if (bitmapFromCache == null) {
            bitmapFromCache = getBitmapFromLocal(fileName);
            if (bitmapFromCache == null)
            {
                LoadThumbnailAsyncTask task = new LoadThumbnailAsyncTask(iCatchFile, mImgThumbnail);
                mAsyncTaskList.offer(task);
            }
        }
        if (bitmapFromCache != null)
        {
            addBitmapToCache(fileName,bitmapFromCache);
            mImgThumbnail.setImageBitmap(bitmapFromCache);
        }
    }
    /**
     * Creates the cache lazily when it is absent. That first call therefore returns null even for
     * a key that exists on disk, and callers fall through to the disk.
     */
    private Bitmap getBitmapFromCache(String fileName)
    {
        Bitmap bitmap = null;
        if (mLocalLruCache!=null) {
            bitmap = mLocalLruCache.get(fileName);
        }else {
            initLruCache();
        }
        return bitmap;
    }
    private void addBitmapToCache(String fileName,Bitmap bitmap)
    {
        if (fileName!=null && bitmap!=null && mLocalLruCache!=null) {
            mLocalLruCache.put(fileName, bitmap);
        }
    }
    private LoadThumbnailAsyncTask  curAsyncTask;

    /**
     * Starts only the head of the queue. The rest follow because each task's onPostExecute polls
     * and executes the next one.
     */
    public void loadThumbnail() {
        if (mAsyncTaskList != null && mAsyncTaskList.size() > 0) {
            curAsyncTask = mAsyncTaskList.poll();
            curAsyncTask.execute();
        }
    }

    /**
     * Builds one thumbnail in the background from either a camera file or a local Media; the
     * constructor used decides the branch taken in doInBackground.
     */
    class LoadThumbnailAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        ICatchFile iCatchFile = null;
        String uri = null;
        ImageView mImgThumbnail = null;
        private Media media = null;
        private String fileName= null ;
        private Boolean mIsEdited = false;
        QooCamStitcher qooCamStitcher = null;

        public LoadThumbnailAsyncTask(ICatchFile iCatchFile, ImageView imageView) {
            this.iCatchFile = iCatchFile;
            uri = iCatchFile.getFilePath();
            mImgThumbnail = imageView;
            fileName = iCatchFile.getFileName();
        }
        public LoadThumbnailAsyncTask(Media media,ImageView imageView){
            this.media = media;
            uri = media.getUri();
            mImgThumbnail = imageView;
            fileName = media.getName();
        }
    public LoadThumbnailAsyncTask(Media media,ImageView imageView,Boolean isEdited){
        this.media = media;
        uri = media.getUri();
        mImgThumbnail = imageView;
        fileName = media.getName();
        mIsEdited = isEdited;
    }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. The field fileName gains FILE_POSTFIX here and serves as the
         * cache key. The local fileName declared below shadows it and keeps the plain name for
         * saveThumbnailToLocal, which adds the suffix itself, so both end as "name.thumb".
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            fileName += FILE_POSTFIX;
            Bitmap bm = null;
            String fileName = null;
            boolean isKd3d = false;
            boolean isEquiSphere = false;

            if (iCatchFile != null) {
                bm = getThumbnailFromCamera();
                fileName = iCatchFile.getFileName();
                isKd3d = iCatchFile.getFileName().startsWith("KD3D");
            } else if (media != null) {
                if (mIsEdited)
                {
                    // Edited thumbnails are cached, saved and returned as the plain square, before
                    // any reprojection or stitcher setup.
                    bm = getSquareBitmapByFilePath(media.getUri());
                    addBitmapToCache(this.fileName,bm);
                    saveThumbnailToLocal(bm, media.getName());
                    return bm;
                }
                bm = getBitmapByFilePath(media.getUri());
                fileName = media.getName();
                isKd3d = media.getName().startsWith("KD3D");
                // getWarping() must not be null here, or equals throws. Only this exact string
                // selects setInputEqui below.
                isEquiSphere = media.getWarping().equals("equi_360x180_sphere_mono");

            } else {
                LogU.e(" you should  set a source media at least!");
            }
            if (bm == null)
            {
                LogU.e(" get bm failed !");

                return null;
            }
            if (!mIsEdited) {
                CommonStitchRender renderer = new CommonStitchRender(null, bm.getWidth(), bm.getHeight());

                // Exactly one input mode is chosen, in this order. The warping match uses
                // setInputEqui with no stitcher, a "KD3D" name gets a stitcher with flag false,
                // and everything else gets a stitcher with flag true; both stitched cases disable
                // flow.
                if (isEquiSphere) {
                    renderer.setInputEqui(isEquiSphere);
                } else if (isKd3d) {
                    setupQooCamStitcher(renderer, false);
                    renderer.setFlowEnable(false);
                } else {
                    setupQooCamStitcher(renderer, true);
                    renderer.setFlowEnable(false);
                }

                PictureConverterThread converterThread = new PictureConverterThread(bm, renderer);

                // KD3D uses output type 6 at the converter's default size. Others use type 4 with
                // a 140 field of view and a posture rotated -90 about the X axis, and the output
                // is squared to the source height, so a 640x320 source yields 320x320.
                if (isKd3d) {
                    renderer.setOutputType(6);
                } else {
                    renderer.setOutputType(4);
                    renderer.setFov(140);
                    PlanetPosture posture = new PlanetPosture();
                    posture.setCenterShift(1.0f);
                    float[] matrix = new float[16];
                    Matrix.setIdentityM(matrix, 0);
                    Matrix.rotateM(matrix, 0, -90, 1, 0, 0);
                    posture.setRotateMatrix(matrix);
                    posture.setFov(140);
                    renderer.setPosture(posture);
                    converterThread.setOutputSize(bm.getHeight(), bm.getHeight());
                }
                Bitmap newBm = converterThread.tansformBitmap(false);
                // The source is recycled once converted, so nothing may touch bm after this.
                // System.gc only requests a collection.
                bm.recycle();
                System.gc();
                // Cached under the suffixed field and saved under the plain local name; both
                // resolve to the same "name.thumb" that later lookups use.
                addBitmapToCache(this.fileName,newBm);
                saveThumbnailToLocal(newBm, fileName);
                return newBm;
            } else {
                return bm;
            }

        }

        /**
         * Runs on the UI thread. Edited results are drawn unconditionally; others are drawn only
         * while the view's tag still equals uri. The stitcher is released and the next queued task
         * started whether or not a bitmap arrived, so a failure does not stall the chain.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                LogU.d("camera thumbnail w= " + bitmap.getWidth() + " h= " + bitmap.getHeight());
                if (mIsEdited) {
                    mImgThumbnail.setImageBitmap(bitmap);
                } else if (mImgThumbnail.getTag() != null && mImgThumbnail.getTag().equals(uri)) {
                    Drawable drawable = new BitmapDrawable(Util.getContext().getResources(), bitmap);
                    mImgThumbnail.setBackground(drawable);
                }
            }
            if (qooCamStitcher!=null)
            {
                qooCamStitcher.release();
                qooCamStitcher = null;
            }

            if (mAsyncTaskList != null && mAsyncTaskList.size() > 0) {
                curAsyncTask = mAsyncTaskList.poll();
                curAsyncTask.execute();
            }
        }

        /**
         * Needs XemeApplication.mCamera set. Copies lens parameters 0 to 2 into a new stitcher,
         * kept in the field so onPostExecute can release it.
         */
        private void setupQooCamStitcher(CommonStitchRender renderer,boolean flag) {

            LogU.d("setupQooCamStitcher ");
            qooCamStitcher = new QooCamStitcher();
            qooCamStitcher.setLensParams(0, 0, XemeApplication.mCamera.getLensParams(0));
            qooCamStitcher.setLensParams(1, 1, XemeApplication.mCamera.getLensParams(1));
            qooCamStitcher.setLensParams(2, 2, XemeApplication.mCamera.getLensParams(2));
            qooCamStitcher.setMediaWarppingType(flag);
            renderer.setQooCamStitcher(qooCamStitcher);
        }

        private Bitmap getThumbnailFromCamera() {
            ICatchFrameBuffer iCatchFrame = null;
            if (iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                iCatchFrame = FileOperation.getInstance().getQuickview(this.iCatchFile);
            } else {
                iCatchFrame = FileOperation.getInstance().getThumbnail(this.iCatchFile);
            }

            if (null == iCatchFrame) {
            	return null;
            }
            int length = iCatchFrame.getFrameSize();
            byte[] buffer = iCatchFrame.getBuffer();
        
            Bitmap bitmap = null;
            if (length > 0) {
                LogU.d("dataLength " + length);
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, length);
            }
            if (bitmap == null) {
                LogU.e("bitmap is null ");
                return null;
            }
            Bitmap bm = null;
            // Image frames are cut to a 320-row strip starting at row 80 across the full width, so
            // the decoded frame needs at least 400 rows or createBitmap throws. A 480-row frame
            // loses 80 rows at the top and 80 at the bottom.
            if (this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                bm = Bitmap.createBitmap(bitmap,0,80,bitmap.getWidth(),320);
                bitmap.recycle();
            } else {
                bm = bitmap;
            }

            return bm;
        }

    }



    /**
     * Decodes bounds first to pick a sample size: the smaller of the width and height ratios, so
     * neither side drops below the target, or 1 when the image is smaller. For 4000x2000 to
     * 640x320 both ratios are 6, which the decoder rounds down to 4, giving 1000x500.
     * extractThumbnail then center-crops that to exactly 640x320.
     */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int ch = h / height;
        int cw = w / width;
        int c = 1;
        if (cw < ch) {
            c = cw;
        } else {
            c = ch;
        }
        options.inSampleSize = c > 0 ? c : 1;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, (width), (height),
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Gets a video thumbnail; falls back to the key frame at 3000 when the system cannot create one.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // The system frame is scaled and cropped to exactly width x height, recycling the
        // original. The key-frame fallback is given the size up front and is released after one
        // grab.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }else {
            KeyFrameExtractor keyFrameExtractor = new KeyFrameExtractor();
            keyFrameExtractor.setOutputSize(width,height);
            keyFrameExtractor.init(videoPath);
            bitmap = keyFrameExtractor.getFrameAt(3000);
            keyFrameExtractor.release();
        }
        LogU.d("getVideoThumbnail "+videoPath+" "+bitmap);
        return bitmap;
    }
}
