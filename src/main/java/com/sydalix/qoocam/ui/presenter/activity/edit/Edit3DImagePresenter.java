/*
 * Drives a 3D photo editing screen by building a CircusRenderer sized to the source image and
 * moving a numeric process state between ready, refocus, crop and done, in response to view calls
 * and renderer callbacks. Refocus and crop settings confirmed by done() are kept as copies, so
 * cancel() and later refocus or crop sessions can push them back into the renderer. Several
 * renderer callbacks hand their view work to mHandler or ThreadUtils instead of calling the view
 * directly. Exports either move a screenshot into the private DCIM folder and register it with the
 * media store, or capture a frame and copy it into the system album. set3DImagePath must run
 * before any method that uses mCircusRenderer.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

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

import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MD5Encoder;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.meidacore.bean.CropParam;
import com.sydalix.meidacore.bean.RefocusParam;
import com.sydalix.meidacore.decoder.ImageDataDecoder;
import com.sydalix.meidacore.renderer.CircusRenderer;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.Edit3DImageCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Edit3DImagePresenter extends BasePresenter<Edit3DImageCallBack> {

    private Context mContext = null;
    /**
     * Created by set3DImagePath through initCircusRenderer and null until then; most public
     * methods use it without a null check.
     */
    private CircusRenderer mCircusRenderer = null;
    private String m3DImagePath = null;
    private Surface mSurface = null;
    private String mFileName = null;
    /**
     * Built only when the renderer reports onInitialize; its native pointer is handed to the
     * renderer, and detachView releases it and clears the field.
     */
    private QooCamStitcher mQooCamStitcher;
    /**
     * Set by prepareExport together with mQooCamAlbumPath, both from one timestamp: the capture is
     * written here, and the album path is what the share dialog shows.
     */
    private String mOutputPath = "";
    private String mQooCamAlbumPath = "";
    /**
     * Set only after a 2D save has been renamed into place and registered, then passed to the view
     * as the saved file.
     */
    private String mCurrentFilePath = null;

    /**
     * Its handleMessage ignores every message, so it is used only to post runnables and to drop
     * them all in detachView.
     */
    private Handler mHandler;
    /**
     * Width and height read from the file header alone, used to size the renderer.
     */
    private Size mSourceImageResolution = null;

    private int mProcessState = 0; // 0. preparing; 2. ready; 3. refocusing; 4. cropping; 5. done
    /**
     * Filled by loadBitmapResource on a worker thread, and only when it is still empty.
     */
    final List<Bitmap> mBitmapArray = new ArrayList<>();
    /**
     * Copy of the renderer's refocus parameters taken at done(); null means no refocus has been
     * confirmed.
     */
    private RefocusParam mRefocusDoneParam = null;
    private CropParam mCropDoneParam = null;
    /**
     * Ratio id reported by the view, written into the CropParam when a crop is confirmed.
     */
    private int mCurrentRatio = 0;
    private boolean mIsFirstLoad = true;
    /**
     * Last crop rectangle from the view; while empty, done() keeps the renderer's own crop
     * rectangle, and cancel() empties it.
     */
    private RectF mCurrentCropRectF = new RectF();

    /**
     * Applied to the renderer at creation and used as the base for the ratio-based field of view
     * in getNextRatioIndex.
     */
    private final float DEFAULT_FOV = 110;

    /**
     * Width-to-height ratios cycled by getNextRatioIndex; mCurrentRatioIndex indexes into this
     * array.
     */
    public static float[] RES_RATIO_ARRAY = {
            (float) 0.75,
            (float) 0.5625,
            (float) (16.0 / 9.0),
            1f,
            (float) 1.3333334,
    };


    /**
     * The handler is created here with the no-argument constructor, so it binds to the calling
     * thread's Looper and construction must happen on a thread that has one.
     */
    public Edit3DImagePresenter(Context context) {
        this.mContext = context;
        initHandler();
    }

    @Override
    public void detachView() {
        super.detachView();
        // Drops queued runnables so none of them reaches the view after it is detached.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCircusRenderer != null) {
            mCircusRenderer.destroy();
        }

        // Nulled after release so a second detachView does not release it twice.
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
    }

    /**
     * Reads the image size first because the renderer is constructed with it; calling this again
     * builds a new renderer and replaces the old one.
     */
    public void set3DImagePath(String imagePath) {
        m3DImagePath = imagePath;
        this.mFileName = FileUtils.getFileNameFromPath(m3DImagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no pixel memory is allocated; if the file cannot be decoded,
        // BitmapFactory reports -1 for width and height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.m3DImagePath, options);
        mSourceImageResolution = new Size(options.outWidth, options.outHeight);
        initCircusRenderer();
    }

    public CircusRenderer getCircusRenderer() {
        return mCircusRenderer;
    }

    /**
     * Runs from the renderer's onInitialize callback, so mCircusRenderer is already set; the
     * stitcher is loaded from the same source file.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mQooCamStitcher.initByFileName(m3DImagePath);
        mQooCamStitcher.setMediaWarppingType(false);
        mCircusRenderer.setQooCamStitcher(mQooCamStitcher.getNativePtr());
    }

    /**
     * Configures the renderer before use: watermark switch, image path, base field of view,
     * surface and refocus listeners, depth model bytes, and finally depth calculation switched on.
     */
    private void initCircusRenderer() {
        mCircusRenderer = new CircusRenderer(mContext, mSourceImageResolution.getWidth(),
                mSourceImageResolution.getHeight());
        mCircusRenderer.setPlaneWatermarkSwitch(GlobalSetting.getInstance().isPlaneWatermarkSwitch());
        mCircusRenderer.setImagePath(m3DImagePath);
        mCircusRenderer.setFov(DEFAULT_FOV);
        // onSurfaceCreated only stores the surface; onInitialize is where the stitcher gets
        // attached.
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


        AssetManager assetManager = mContext.getAssets();
        // The parameter file and the model file are read as raw bytes and must be passed together
        // in setDepthParams.
        byte[] depthParam = FileUtil.readAsset(assetManager, "upwc.param.bin");
        byte[] depthModel = FileUtil.readAsset(assetManager, "upwc.bin");
        mCircusRenderer.setDepthParams(depthParam, depthModel);

        mCircusRenderer.setRefocusEventListener(new CircusRenderer.RefocusEventListener() {
            @Override
            public void onCircusPrepared() {
                // Renderer finished preparing: state 2 shows the ready UI and is echoed back to
                // the renderer.
                mProcessState = 2;
                updateViews();
                mCircusRenderer.updateStatus(mProcessState);
            }

            @Override
            public void onDefocusArray2Finished() {
                // Entering state 5 here also starts decoding cached images into mBitmapArray.
                mProcessState = 5;
                updateViews();
                mCircusRenderer.updateStatus(mProcessState);
                loadBitmapResource();
            }

            @Override
            public void onDefocusSpecificFinished() {
                // Unlike the handlers below, this one calls the view directly instead of posting
                // to mHandler.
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

            }

            @Override
            public void onCropMatrixUpdated() {

            }

            @Override
            public void onError(final String msg) {
                // Posted to mHandler so the toast is shown on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showToast("refocus init and process Error:" + msg);
                    }
                });

            }

            @Override
            public void onTestAPIsFinished() {

            }

            @Override
            public void updateImageAreaInWindow(final RectF imageAreaInWindow) {
                LogU.d("updateImageAreaInWindow " + imageAreaInWindow);

                getView().updateImageAreaInWindow(imageAreaInWindow);
                // Flag goes false after the first image-area update and never turns back true.
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                }
            }

            @Override
            public void onScaleFinished() {
                // Any scale or offset change from the renderer enables the reset button.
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
                // The loading dialog appears when the renderer starts defocusing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showLoadingDialog();
                    }
                });

            }
        });

        mCircusRenderer.setIfCalDepth(true);
    }

    /**
     * Moves to state 5 and tells the renderer, but does not call updateViews, so the view keeps
     * its current UI.
     */
    public void stopRefocus() {
        mProcessState = 5;
        if (mCircusRenderer != null) {
            mCircusRenderer.updateStatus(mProcessState);
        }
    }

    /**
     * Enters state 3; the confirmed crop is applied first so refocus is previewed on the cropped
     * image, then the confirmed strength is restored, or the slider gets the default 50 and reset
     * is disabled.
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
        // Cleared again by getNextRatioIndex and reset.
        isRefocus = true;
    }

    /**
     * Enters state 4; the renderer's crop is reset and the view gets the confirmed ratio and mask
     * area, or a cleared crop with ratio 0 when nothing was confirmed.
     */
    public void startCrop() {
        LogU.d("start crop ");
        mProcessState = 4;
        updateViews();

        // The confirmed refocus is reapplied so the crop preview shows it.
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
     * Confirms the current session: in state 4 the crop rectangle and ratio are stored, in state 3
     * the refocus parameters are stored only if a refocus actually happened; any other state is
     * logged. Every path ends in state 5.
     */
    public void done() {
        LogU.d(" done " + mProcessState);
        if (mProcessState == 4) {
            if (!mCurrentCropRectF.isEmpty()) {
                // Pushes the view's last rectangle into the renderer before copying, so the stored
                // CropParam matches it; e.g. ratio 2 set earlier ends up in mCropDoneParam after
                // setRatio.
                mCircusRenderer.updateCropRect(mCurrentCropRectF, true);
            }
            mCropDoneParam = new CropParam(mCircusRenderer.getCropParam());
            mCropDoneParam.setRatio(mCurrentRatio);

        } else if (mProcessState == 3) {
            RefocusParam refocusParam = mCircusRenderer.getRefocusParam();
            LogU.d("done " + refocusParam);
            // A refocus session that made no change clears any earlier confirmed refocus.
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
     * Drops the unconfirmed edits by restoring the renderer from the confirmed copies or resetting
     * it, then returns to state 2.
     */
    public void cancel() {
        LogU.d("cancel " + mProcessState + " mRefocusDoneParam= " + mRefocusDoneParam + " mCropDoneParam = " + mCropDoneParam);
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

        // Reset stays available only while at least one confirmed crop or refocus exists.
        if (mCropDoneParam == null && mRefocusDoneParam == null) {
            getView().setResetEnable(false);
        } else {
            getView().setResetEnable(true);
            getView().showCropPhotoView();
        }
        setProcessState(2);
    }

    /**
     * Resets refocus and rotation in the renderer and the ratio index to 0; confirmed parameters,
     * crop and field of view are left unchanged.
     */
    public void reset() {
        LogU.d("reset " + mProcessState);
        isRefocus = false;
        mCurrentRatioIndex = 0;
        getCircusRenderer().resetRefocus();
        getCircusRenderer().resetRotate();
    }

    /**
     * Each call writes to a fresh folder named from the file name plus the current milliseconds;
     * on completion the result path is handed to the view for sharing on the UI thread.
     */
    public void saveImageAndDepth() {
        getView().showLoadingDialog();
        String fileDir = FileUtils.CACHE_DIR + "/" + mFileName + System.currentTimeMillis();
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCircusRenderer.setOutImageDir(fileDir);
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
            public void onError(String msg, String path) {

            }
        });
    }

    /**
     * Index into RES_RATIO_ARRAY, starting at 0.
     */
    private int mCurrentRatioIndex = 0;

    public int getCurrentRatioIndex() {
        return mCurrentRatioIndex;
    }

    private boolean isRefocus = false;

    /**
     * Advances the ratio cyclically and resets the field of view to match: from index 3 it goes to
     * 4 (1.3333334), and from index 4 it wraps to 0 (0.75).
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
            mCurrentRatioIndex++;
        } else {
            mCurrentRatioIndex = 0;
        }
        // The fov comes from Util.caculateFovy applied to the chosen ratio and DEFAULT_FOV.
        mCircusRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], DEFAULT_FOV));
        if (isRefocus) {
            isRefocus = false;
        }
        return mCurrentRatioIndex;
    }

    /**
     * Only stored here; it is read when done() builds the CropParam.
     */
    public void setCropAspectRatio(int ratio) {
        mCurrentRatio = ratio;
    }

    /**
     * Copied into the existing RectF rather than keeping the caller's object.
     */
    public void setCurrentCropRect(RectF rectF) {
        mCurrentCropRectF.set(rectF);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

            }
        };
    }


    private void loadBitmapResource() {
        // Runs on a new thread: if the list is empty, every file in CACHE_DIR is decoded into it,
        // then message 0 is sent to mHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mBitmapArray.size() == 0) {
                    File dir = new File(FileUtils.CACHE_DIR);
                    File[] files = dir.listFiles();
                    LogU.d("dsj start to decode image");
                    // listFiles returns null when the folder cannot be listed, in which case
                    // nothing is decoded.
                    if (files != null) {
                        for (File file : files) {
                            Bitmap bitMap = ImageDataDecoder.loadImage(file
                                    .getAbsolutePath());
                            mBitmapArray.add(bitMap);
                        }
                    }
                }

                LogU.d("dsj decode Image finished. mBitmapArray size = " + mBitmapArray.size());
                mHandler.sendMessage(mHandler.obtainMessage(0));
            }
        });

        thread.start();
    }

    /**
     * Maps states 0, 2, 3 and 4 to their views; state 5 and other values leave the view unchanged.
     */
    private void updateViews() {
        switch (mProcessState) {
            case 0:
                getView().showPreparingCircusUI();
                break;

            case 2:
                getView().showReadyUI();
                break;
            case 3:
                getView().showRefocusUI();
                break;
            case 4:
                getView().showCroppingUI();
            default:
                break;

        }
    }

    /**
     * Code 200 saves through a screenshot, 201 through a frame capture; any other value does
     * nothing.
     */
    public void exportMedia(String fileName, int mediaController) {
        switch (mediaController) {
            case 200:
                save2DMedia();
                break;
            case 201:
                saveVrMedia();
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same codes as exportMedia, and the preview bitmap is sent back tagged with the code
     * that produced it.
     */
    public void getSharePreview(int mediaType) {
        switch (mediaType) {
            case 200:
                get2DPhoto();
                break;
            case 201:
                getVrPhoto();
                break;
            default:
                break;

        }
    }

    /**
     * Temporary capture target, deleted as soon as the preview bitmap has been loaded from it.
     */
    private String mVrbackgroundPath = FileUtils.CACHE_DIR + "/vrtest.jpg";

    /**
     * Screenshots to a fixed file in REFOCUS_CACHE_DIR, loads it in the callback and posts the
     * bitmap to the view on the UI thread; a failed load posts nothing.
     */
    private void get2DPhoto() {
        mCircusRenderer.screenshot(FileUtils.REFOCUS_CACHE_DIR + "/" + "refocus.jpg",
                new Renderer.CaptureListener() {
                    @Override
                    public void onComplete(String path) {
                        final Bitmap bitmap = FileUtil.loadImage(path);
                        if (bitmap != null) {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().postSharePreview(bitmap, 200);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String msg, String path) {

                    }
                });
    }

    /**
     * Queues a capture to mVrbackgroundPath and then calls onNewFrame; the callback loads and
     * deletes the file before posting the preview.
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
                                if (getView() != null) {
                                    getView().postSharePreview(bitmap, 201);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg, String path) {
                }
            });
            mCircusRenderer.onNewFrame();
        }
    }

    /**
     * Screenshots to the cache file, moves it into the private DCIM folder under a content-hash
     * name, registers it with the media store under the public DCIM folder, then reports success
     * on the UI thread.
     */
    private void save2DMedia() {
        LogU.d("dsj save called");
        if (getView() != null) {
            getView().showLoadingDialog();
        }

        mCircusRenderer.screenshot(FileUtils.REFOCUS_CACHE_DIR + "/" + "refocus.jpg",
                new Renderer.CaptureListener() {

                    @Override
                    public void onComplete(String path) {
                        LogU.d("dsj screenShot complete. path = " + path);
                        File oldFile = new File(FileUtils.REFOCUS_CACHE_DIR + "/" + "refocus.jpg");
                        if (oldFile.exists()) {
                            // The name is the MD5 of the file's content, so two identical images
                            // get the same name; when that file already exists the cache copy is
                            // deleted and the existing file is reused.
                            String newFilePath = MD5Encoder.getMd5ByFile(oldFile) + ".jpg";
                            String refocusPath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + File.separator
                                    + newFilePath;
                            File newFile = new File(refocusPath);
                            boolean saved = true;
                            if (!newFile.exists()) {
                                saved = oldFile.renameTo(newFile);
                            } else {
                                oldFile.delete();
                            }
                            // A failed rename stops here, so the media store is never told about a
                            // file that is not in place.
                            if (!saved) {
                                showSaveError("save Error");
                                return;
                            }
                            MediaStoreUtils.saveMediaSourceToDCIM(
                                    16,
                                    refocusPath,
                                    FileUtils.QOOCAM_DIR_DCIM_PUBLIC + File.separator + newFilePath,
                                    false);
                            mCurrentFilePath = refocusPath;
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
                    public void onError(String msg, String path) {
                        showSaveError("save Error:" + msg);
                    }
                });
    }

    /** Closes the saving dialog and tells of the failure, on the UI thread. */
    private void showSaveError(String message) {
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().dismissWaitingDialog();
                    getView().showToast(message);
                }
            }
        });
    }

    /**
     * prepareExport picks the output paths; the capture is written to mOutputPath, then the album
     * copy runs on the UI thread.
     */
    private void saveVrMedia() {
        if (prepareExport()) {
            getView().showSavingDialog();
            mCircusRenderer.capture(mOutputPath, new Renderer.CaptureListener() {
                @Override
                public void onError(String message, String path) {
                    showSaveError("save Error:" + message);
                }

                @Override
                public void onComplete(String destPath) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePanoramaMedia();
                        }
                    });
                }
            });
            mCircusRenderer.onNewFrame();
        }
    }

    /**
     * Copies mOutputPath into the system album; on finish the dialog closes, the share dialog
     * opens for mQooCamAlbumPath and the album is refreshed.
     */
    private void savePanoramaMedia() {
        FileManager.getInstance().savePanoramaMediaToSystemAlbum(
                mContext, mOutputPath,
                new FileManager.CopyFileCallBack() {

                    @Override
                    public void showCopyProgress(int progress) {
                    }

                    @Override
                    public void onFinish(int type, Object result) {
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                            getView().displayShareDialog(mQooCamAlbumPath, 102, false);
                            FileUtils.refreshAlbum(mContext, mQooCamAlbumPath);
                        }
                    }
                }, 1, true);
    }

    /**
     * Both paths share one millisecond timestamp, e.g. file name IMG at 12345 gives IMG_12345.jpg
     * in each folder; if the album file already exists, the share dialog opens for it and the
     * export stops.
     */
    private boolean prepareExport() {
        String timestamp = String.format("%d", System.currentTimeMillis());
        mOutputPath = FileUtils.CACHE_DIR + File.separator + mFileName + "_" + timestamp + ".jpg";
        mQooCamAlbumPath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + mFileName + "_" + timestamp + ".jpg";
        File outputFile = new File(mQooCamAlbumPath);
        if (outputFile.exists()) {
            getView().displayShareDialog(mQooCamAlbumPath, 102, false);
            return false;
        }
        return true;
    }

    /**
     * Deletes the media selected in GlobalSetting, then clears FileManager's camera file list and
     * finishes the activity.
     */
    public void deleteVideo(){
        List<Media> files = new ArrayList<>();
        files.add(GlobalSetting.getInstance().getCurSelectedMedia());
        FileManager.getInstance().deleteFileByAlbumType(files, 0, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int type, Object result) {
                FileManager.getInstance().clearListCameraFile();
                getView().finishActivity();
            }
        });
    }

    public void setIfShowOriginal(boolean show) {
        mCircusRenderer.setIfShowOriginal(show);
    }

    /**
     * The renderer is told the new state before the view changes; done() and cancel() both go
     * through here.
     */
    public void setProcessState(int state) {
        mProcessState = state;
        mCircusRenderer.updateStatus(mProcessState);
        updateViews();
    }

    public int getProcessState() {
        return mProcessState;
    }


}
