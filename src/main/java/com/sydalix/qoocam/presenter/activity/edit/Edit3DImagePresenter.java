/*
 * Drives a CircusRenderer that previews and edits one 3D photo, with refocus and crop, and exports
 * the result as a 2D screenshot, a VR capture or an image-plus-depth bundle for sharing.
 * set3DImagePath must run first: it reads the image size and builds the renderer, and every other
 * method here uses that renderer. Renderer callbacks and the view's actions move the integer
 * mProcessState, push it back through updateStatus and redraw the view. Edits made while in
 * refocus or crop state are kept only by done(), which copies them into mRefocusDoneParam or
 * mCropDoneParam; cancel() puts the renderer back to those kept values.
 */
package com.sydalix.qoocam.presenter.activity.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Surface;

import com.sydalix.apollo.decoder.ImageDataDecoder;
import com.sydalix.apollo.sdk.bean.CropParam;
import com.sydalix.apollo.sdk.bean.RefocusParam;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.Edit3DImageCallBack;
import com.sydalix.qoocam.util.MD5Encoder;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.CircusRenderer;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Edit3DImagePresenter extends BasePresenter<Edit3DImageCallBack> {
    private Context mContext = null;
    private CircusRenderer mCircusRenderer = null;
    private String m3DImagePath = null;
    private Surface mSurface = null;
    private String mFileName = null;
    private String mOutputPath = "";
    private String mQooCamAlbumPath = "";
    private String mCurrentFilePath = null;
    private Size mSourceImageResolution = null;
    /**
     * Values used: 0 preparing, 2 ready after onCircusPrepared, 3 refocusing, 4 cropping, and 5,
     * set by onDefocusArray2Finished, stopRefocus and done; updateViews has no branch for 5, so
     * that state leaves the view as it was.
     */
    private int mProcessState = 0; // preparing status
    private QooCamStitcher mQooCamStitcher;
    /**
     * Filled once on a worker thread by loadBitmapResource, with one decoded bitmap per file in
     * the cache directory; while it is non-empty, later calls skip decoding.
     */
    final List<Bitmap> mBitmapArray = new ArrayList<Bitmap>();
    /**
     * Committed refocus and crop results; null means nothing is committed. Only done() sets them,
     * and startRefocus, startCrop and cancel replay them into the renderer.
     */
    private RefocusParam mRefocusDoneParam = null;
    private CropParam mCropDoneParam = null;
    /**
     * Crop ratio index last reported by the view; done() stores it in the committed CropParam.
     */
    private int mCurrentRatio = 0;
    private boolean mIsFirstLoad = true;
    /**
     * Pending crop rectangle from the view. It stays empty until setCurrentCropRect is called, and
     * cancel() empties it again; done() applies it only when it is not empty.
     */
    private RectF mCurrentCropRectF = new RectF();
    private final float DEFAULT_FOV = 110f;
    /**
     * True once startRefocus has run. getNextRatioIndex resets the refocus only while this is set;
     * reset() clears it.
     */
    private boolean mRefocused = false;
    private String mVrbackgroundPath = FileUtils.CACHE_DIR + "/vrtest.jpg";
    private int mCurrentRatioIndex = 0;
    /**
     * Five preview ratios cycled by getNextRatioIndex; each is turned into a vertical field of
     * view with DEFAULT_FOV through Util.caculateFovy.
     */
    public static float[] RES_RATIO_ARRAY = new float[]{3 / 4f, 9 / 16f, 16 / 9f, 1f, 4 / 3f};

    public Edit3DImagePresenter(Context context) {
        mContext = context;
    }

    /**
     * Pending handler posts are removed first, so queued runnables from renderer callbacks, which
     * call getView(), don't run after the view is detached. The stitcher is set to null after
     * release.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCircusRenderer != null) {
            mCircusRenderer.destroy();
        }
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without loading pixels;
     * that size becomes the renderer's dimensions in initCircusRenderer.
     */
    public void set3DImagePath(String path) {
        m3DImagePath = path;
        mFileName = FileUtils.getFileNameFromPath(m3DImagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(m3DImagePath, options);
        mSourceImageResolution = new Size(options.outWidth, options.outHeight);
        initCircusRenderer();
    }

    public CircusRenderer getCircusRenderer() {
        return mCircusRenderer;
    }

    /**
     * Called from the renderer's onInitialize callback; the stitcher is prepared from the photo
     * path, and only its native pointer is handed to the renderer.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mQooCamStitcher.prepare3DPhotoByFileName(m3DImagePath);
        mQooCamStitcher.setMediaWarppingType(false);
        mCircusRenderer.setQooCamStitcher(mQooCamStitcher.getNativePtr());
    }

    private void initCircusRenderer() {
        // Sized from the bounds read in set3DImagePath, so mSourceImageResolution must be set
        // before this runs.
        mCircusRenderer = new CircusRenderer(mContext, mSourceImageResolution.getWidth(), mSourceImageResolution.getHeight());//展示图片
        mCircusRenderer.setPlaneWatermarkSwitch(GlobalSetting.getInstance().isPlaneWatermarkSwitch());
        mCircusRenderer.setImagePath(m3DImagePath);
        mCircusRenderer.setFov(DEFAULT_FOV);
        // The surface is only stored; stitcher setup waits for onInitialize so that it runs after
        // the renderer has initialised.
        mCircusRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                LogU.d("dsj surfaceCreated");
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                setupQooCamStitcher();
            }
        });
        // Both depth parameter blobs are read whole from the app assets; readAsset returns null on
        // an IOException, and that null is passed to setDepthParams unchanged.
        AssetManager assetManager = mContext.getAssets();
        byte[] data = readAsset(assetManager, "upwc.param.bin");
        byte[] toWorld = readAsset(assetManager, "upwc.bin");
        mCircusRenderer.setDepthParams(data, toWorld);
        // Maps renderer events to process states and view updates. Callbacks that touch the view
        // through mHandler run on the thread that built the presenter.
        mCircusRenderer.setRefocusEventListener(new CircusRenderer.RefocusEventListener() {

            @Override
            public void onCircusPrepared() {
                mProcessState = 2;
                updateViews();
                mCircusRenderer.updateStatus(mProcessState);
            }

            @Override
            public void onDefocusArray2Finished() {
                mProcessState = 5;
                updateViews();
                mCircusRenderer.updateStatus(mProcessState);
                loadBitmapResource();
            }

            // updateViews redraws for the current state without changing it; the view is then told
            // the refocus is finished.
            @Override
            public void onDefocusSpecificFinished() {
                LogU.d("dsj onDefocusSpecificFinished");
                updateViews();
                getView().refocusFinished();
            }

            @Override
            public void onChangeSkyFinished() {
                updateViews();
            }

            @Override
            public void onChangeHumanFinished() {
                //not implemented
            }

            @Override
            public void onTestAPIsFinished() {
                //not implemented
            }

            // Posted through mHandler so the toast is shown on the handler's thread rather than
            // the renderer's callback thread.
            @Override
            public void onError(final String errorMessage) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showToast("refocus init and process Error:" + errorMessage);
                    }
                });
            }

            @Override
            public void onCropMatrixUpdated() {
                //not implemented
            }

            // Forwarded straight to the view on the calling thread, with no handler post.
            @Override
            public void updateImageAreaInWindow(final RectF rect) {
                LogU.d("updateImageAreaInWindow " + rect);
                getView().updateImageAreaInWindow(rect);
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                }
            }

            // Any scale or offset gesture makes there be something to reset, so the reset control
            // is enabled.
            @Override
            public void onScaleFinished() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().setResetEnable(true);
                    }
                });
            }

            @Override
            public void onOffsetFinished() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().setResetEnable(true);
                    }
                });
            }

            @Override
            public void onDefocusStart() {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showLoadingDialog();
                    }
                });
            }

        });
        // Depth calculation is switched on after the depth params and listeners are set.
        mCircusRenderer.setIfCalDepth(true);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read; on IOException it prints
     * the stack trace and returns null.
     */
    private static byte[] readAsset(AssetManager assetManager, String fileName) {
        try {
            InputStream result = assetManager.open(fileName);
            int size = result.available();
            byte[] buffer = new byte[size];
            result.read(buffer);
            result.close();
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the renderer is told; updateViews is not called, and it has no branch for state 5
     * anyway.
     */
    public void stopRefocus() {
        mProcessState = 5;
        if (mCircusRenderer != null) {
            mCircusRenderer.updateStatus(mProcessState);
        }
    }

    /**
     * The committed crop is applied first so the refocus preview shows the cropped image. With a
     * committed refocus the slider shows its strength and reset is enabled; otherwise the slider
     * shows 50 with the flag false and reset is disabled.
     */
    public void startRefocus() {
        LogU.d("start refocus " + mRefocusDoneParam);
        mProcessState = 3;
        updateViews();
        if (mCropDoneParam != null) {
            LogU.d("mCropDoneParam = " + mCropDoneParam);
            mCircusRenderer.setCropParam(mCropDoneParam);
        }

        if (mRefocusDoneParam != null) {
            getView().setBlurStrength((int) mRefocusDoneParam.getStrength(), true);
            mCircusRenderer.setRefocusParam(mRefocusDoneParam);
            getView().setResetEnable(true);
        } else {
            getView().setBlurStrength(50, false);
            getView().setResetEnable(false);
        }
        if (mCircusRenderer != null) {
            mCircusRenderer.updateStatus(mProcessState);
        }
        mRefocused = true;
    }

    /**
     * Reapplies the committed refocus so cropping previews the focused image, then clears the
     * renderer crop. The crop overlay gets the committed ratio and mask area, or with nothing
     * committed it is reset to ratio 0. The scissor is switched off after the state is sent.
     */
    public void startCrop() {
        LogU.d("start crop ");
        mProcessState = 4;
        updateViews();
        if (mRefocusDoneParam != null) {
            mCircusRenderer.setRefocusParam(mRefocusDoneParam);
        }
        mCircusRenderer.resetCrop();
        if (mCropDoneParam != null) {
            LogU.d(" mask area " + mCropDoneParam);
            mCircusRenderer.resetCrop();
            getView().setCropAspectRatio(mCropDoneParam.getRatio());
            getView().setCropMaskArea(mCropDoneParam.getMaskArea());
            getView().setResetEnable(true);
        } else {
            getView().setResetEnable(false);
            getView().resetCropViews();
            getView().setCropAspectRatio(0);
        }
        if (mCircusRenderer != null) {
            mCircusRenderer.updateStatus(mProcessState);
            mCircusRenderer.toggleScissor(false);
        }
    }

    /**
     * Commits the edit of the current mode, then always moves to state 5. In crop mode the pending
     * rectangle is applied first so getCropParam reflects it, and a new CropParam is built from
     * it, tagged with mCurrentRatio. In refocus mode the param is kept only if the user actually
     * refocused; for example, done() without a focus tap leaves mRefocusDoneParam null, and
     * cancel() later resets refocus. Any other state logs an error and commits nothing.
     */
    public void done() {
        LogU.d(" done " + mProcessState);
        if (mProcessState == 4) {
            if (!mCurrentCropRectF.isEmpty()) {
                mCircusRenderer.updateCropRect(mCurrentCropRectF, true);
            }
            mCropDoneParam = new CropParam(mCircusRenderer.getCropParam());
            mCropDoneParam.setRatio(mCurrentRatio);
        } else if (mProcessState == 3) {
            final RefocusParam refocusParam = mCircusRenderer.getRefocusParam();
            LogU.d("done " + refocusParam);
            if (refocusParam.isHasRefocused()) {
                mRefocusDoneParam = new RefocusParam(mCircusRenderer.getRefocusParam());
            } else {
                mRefocusDoneParam = null;
            }
        } else {
            LogU.e(" invalid state " + mProcessState);
        }
        LogU.d(" done mCropDoneParam= " + mCropDoneParam + " mRefocusDoneParam= " + mRefocusDoneParam);
        setProcessState(5);
    }


    /**
     * Throws away uncommitted edits: each of crop and refocus is restored from its committed param
     * or reset in the renderer. Reset stays enabled only if something is committed, and the state
     * returns to 2, the ready UI.
     */
    public void cancel() {
        LogU.d("cancel " + mProcessState + " mRefocusDoneParam= " + mRefocusDoneParam
                + " mCropDoneParam = " + mCropDoneParam);
        mCurrentCropRectF.setEmpty();
        if (mCropDoneParam != null) {
            mCircusRenderer.setCropParam(mCropDoneParam);
        } else {
            mCropDoneParam = null;
            getCircusRenderer().resetCrop();
        }
        if (mRefocusDoneParam != null) {
            mCircusRenderer.setRefocusParam(mRefocusDoneParam);
        } else {
            getCircusRenderer().resetRefocus();
            mRefocusDoneParam = null;
        }
        if (mCropDoneParam == null && mRefocusDoneParam == null) {
            getView().setResetEnable(false);
        } else {
            getView().setResetEnable(true);
            getView().showCropPhotoView();
        }
        setProcessState(2);
    }

    /**
     * Clears refocus and rotation in the renderer and sets the ratio index back to 0; committed
     * params and crop are not touched.
     */
    public void reset() {
        LogU.d("reset " + mProcessState);
        mRefocused = false;
        mCurrentRatioIndex = 0;
        getCircusRenderer().resetRefocus();
        getCircusRenderer().resetRotate();
    }


    /**
     * Each call writes to a new folder named from the file name plus the current millis, so
     * repeated saves don't overwrite each other. Both outcomes are posted to the UI thread;
     * success passes the result path to share3DPhoto.
     */
    public void saveImageAndDepth() {
        getView().showLoadingDialog();
        final String outDir = FileUtils.CACHE_DIR + "/" + mFileName + System.currentTimeMillis();
        File file = new File(outDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        mCircusRenderer.setOutImageDir(outDir);
        mCircusRenderer.screenshotAndSaveDepth(new Renderer.CaptureListener() {
            @Override
            public void onComplete(final String path) {
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().share3DPhoto(path);
                    }
                });
            }

            @Override
            public void onError(String tag, final String message) {
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                            getView().showToast("save Error:" + message);
                        }
                    }
                });
            }
        });
    }


    public int getCurrentRatioIndex() {
        return mCurrentRatioIndex;
    }

    /**
     * Steps through RES_RATIO_ARRAY and wraps: at index 4 (4/3) the next call gives 0 (3/4). The
     * field of view is recomputed from the new ratio, and a refocus done since the last change is
     * reset once.
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
            mCurrentRatioIndex++;
        } else
            mCurrentRatioIndex = 0;
        mCircusRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], DEFAULT_FOV));
        if (mRefocused) {
            mCircusRenderer.resetRefocus();
            mRefocused = false;
        }
        return mCurrentRatioIndex;
    }

    /**
     * Only stored; it takes effect in done() while in crop state.
     */
    public void setCropAspectRatio(int index) {
        mCurrentRatio = index;
    }

    /**
     * 保存当前的crop矩形
     *
     * @param rectF
     */
    public void setCurrentCropRect(RectF rectF) {
        mCurrentCropRectF.set(rectF);
    }

    /**
     * Runs off the main thread; it decodes every file in CACHE_DIR only when the list is empty,
     * then sends message 0 to mHandler.
     */
    private void loadBitmapResource() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBitmapArray.size() == 0) {
                    File path = new File(FileUtils.CACHE_DIR);
                    File[] files = path.listFiles();
                    LogU.d("dsj start to decode image");
                    if (files != null) {

                        for (File file : files) {
                            Bitmap bitmap = ImageDataDecoder.loadImage(file.getAbsolutePath());
                            mBitmapArray.add(bitmap);
                        }
                    }
                }
                LogU.d("dsj decode Image finished. mBitmapArray size = " + mBitmapArray.size());
                mHandler.sendMessage(mHandler.obtainMessage(0));
            }
        }).start();
    }

    /**
     * Created during construction, so it is bound to the constructing thread's looper; detachView
     * removes everything queued on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * States 1 and 5 fall through every case and leave the view unchanged.
     */
    private void updateViews() {
        switch (mProcessState){
            case 0:
                getView().showPreparingCircusUI();
                break;
            case 2:
                getView().showReadyUI();
                break;
            case 4: // 裁剪
                getView().showCroppingUI();
                break;
            case 3:
                getView().showRefocusUI();
                break;
        }
    }

    /**
     * Type 200 saves a 2D screenshot and 201 a VR capture; other values do nothing.
     */
    public void exportMedia(String mediaPath, int type) {
        switch (type) {
            case 200:
                save2DMedia();
                break;
            case 201:
                saveVrMedia();
                break;
        }
    }


    /**
     * Same type codes as exportMedia, but these produce only a preview bitmap for sharing.
     */
    public void getSharePreview(int type) {
        switch (type) {
            case 200:
                get2DPhoto();
                break;
            case 201:
                getVrPhoto();
                break;
        }
    }

    /**
     * Writes to a fixed refocus.jpg, so each call overwrites the last. When loading fails or the
     * renderer reports an error, the view receives nothing.
     */
    private void get2DPhoto() {
        mCircusRenderer.screenshot(
                FileUtils.REFOCUS_CACHE_DIR + "/refocus.jpg",
                new Renderer.CaptureListener() {
                    @Override
                    public void onComplete(String path) {
                        final Bitmap bitmap = FileUtil.loadImage(path);
                        if (bitmap != null) {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        getView().postSharePreview(bitmap, 200);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String tag, String message) {

                    }
                });
    }

    /**
     * The temporary capture is deleted as soon as it is decoded; the bitmap alone goes to the
     * view, tagged 201.
     */
    private void getVrPhoto() {
        if (mCircusRenderer != null) {
            mCircusRenderer.capture(mVrbackgroundPath, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    final Bitmap bitmap = FileUtil.loadImage(mVrbackgroundPath);
                    FileUtils.delFilebyName(mVrbackgroundPath);
                    if (bitmap != null) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    getView().postSharePreview(bitmap, 201);
                            }
                        });
                    }
                }

                @Override
                public void onError(String tag, String message) {

                }
            });
            mCircusRenderer.onNewFrame();
        }
    }

    /**
     * The screenshot is moved to the album under the MD5 of its content, so saving the same image
     * twice gives the same name. If that file already exists, the new copy is deleted and saved
     * stays true, so success is reported with the existing path; only a failed rename shows the
     * error toast.
     */
    private void save2DMedia() {
        LogU.d("dsj save called");
        if (getView() != null)
            getView().showLoadingDialog();
        mCircusRenderer.screenshot(FileUtils.REFOCUS_CACHE_DIR + "/refocus.jpg", new Renderer.CaptureListener() {
            @Override
            public void onComplete(String path) {
                LogU.d("dsj screenShot complete. path = " + path);
                File file = new File(FileUtils.REFOCUS_CACHE_DIR + "/refocus.jpg");
                if (file.exists()) {
                    String name = MD5Encoder.getMd5ByFile(file) + ".jpg";
                    String newPath = FileUtils.QOOCAM_DIR + File.separator + name;
                    File newFile = new File(newPath);

                    boolean saved = true;
                    if (!newFile.exists())
                    {
                        saved = file.renameTo(newFile);

                    } else {
                        file.delete();
                    }
                    if (!saved) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().dismissWaitingDialog();
                                    getView().showToast("save Error");
                                }
                            }
                        });
                        return;
                    }
                    mCurrentFilePath = newPath;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().dismissWaitingDialog();
                            getView().saveFileSuccess(mCurrentFilePath);
                        }
                    });
                }
            }

            @Override
            public void onError(String tag, String message) {

            }
        });
    }

    /**
     * Only runs when prepareExport allows it. The capture is written to mOutputPath, and copying
     * to the album happens on the UI thread once the capture completes.
     */
    private void saveVrMedia() {
        if (prepareExport()) {
            getView().showSavingDialog();
            mCircusRenderer.capture(mOutputPath, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePanoramaMedia();
                        }
                    });
                }

                @Override
                public void onError(String tag, String message) {

                }
            });
            mCircusRenderer.onNewFrame();
        }
    }

    /**
     * Copies the capture into the system album, then shows the share dialog for the album path and
     * refreshes the album; the callback's result value is not checked.
     */
    private void savePanoramaMedia() {
        FileManager
                .getInstance()
                .savePanoramaMediaToSystemAlbum(mContext, mOutputPath, new FileManager.CopyFileCallBack() {
                    @Override
                    public void onFinish(int result, Object obj) {
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                            getView()
                                    .displayShareDialog(mQooCamAlbumPath, 102, false);
                            Util.refreshAlbum(mQooCamAlbumPath);
                        }
                    }

                    @Override
                    public void showCopyPrograss(int present) {
                    }
                }, 1, true);
    }

    /**
     * Builds both paths from the file name with a trailing "_"; for a file named a.jpg the cache
     * path ends in "/a.jpg_.jpg". If the album file already exists, its share dialog is shown and
     * false stops a second export.
     */
    private boolean prepareExport() {
        mOutputPath = FileUtils.CACHE_DIR + File.separator + mFileName + "_" + ".jpg";
        mQooCamAlbumPath = FileUtils.QOOCAM_DIR + mFileName + "_" + ".jpg";
        File file = new File(mQooCamAlbumPath);
        if (file.exists()) {
            getView().displayShareDialog(mQooCamAlbumPath, 102, false);
            return false;
        }
        return true;
    }

    /**
     * Deletes the media currently selected in GlobalSetting, which is not necessarily
     * m3DImagePath, then clears the camera file list and closes the screen.
     */
    public void deleteVideo() {
        final List<Media> mediaList = new ArrayList<>();
        mediaList.add(GlobalSetting.getInstance().getCurSelectedMedia());
        FileManager.getInstance().deleteFileByAlbumType(mediaList, 0, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int result, Object obj) {
                FileManager.getInstance().clearListCameraFile();
                getView().finishActivity();
            }
        });
    }

    public void setIfShowOriginal(boolean b) {
        mCircusRenderer.setIfShowOriginal(b);
    }

    /**
     * The renderer is updated before the view, so updateViews runs with the renderer already in
     * the new state.
     */
    public void setProcessState(int processState) {
        mProcessState = processState;
        mCircusRenderer.updateStatus(mProcessState);
        updateViews();
    }

    public int getProcessState() {
        return mProcessState;
    }
}
