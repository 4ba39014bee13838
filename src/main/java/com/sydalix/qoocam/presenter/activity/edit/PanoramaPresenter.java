/*
 * Drives editing and export of the currently selected panoramic photo, with a GL renderer that
 * reprojects the image and a view callback that shows the results. The constructor reads the
 * selected media and chooses between normal and "MoreSelf" mode and between fisheye and
 * equirectangular input. prepareRenderer must run before most other calls, since nearly every
 * method dereferences mStitchRenderer. After that, projection, ratio and crop state live in this
 * presenter. Edits are staged through an edit mode and committed by done() or rolled back by
 * cancel(). Exports capture or screenshot the renderer asynchronously and hand the finished files
 * to FileManager and the view.
 */
package com.sydalix.qoocam.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Size;
import android.view.Surface;

import com.lannotix.sbcapp.Tools.BitmapTools;
import com.sydalix.apollo.decoder.DataDecoder;
import com.sydalix.apollo.decoder.ImageDataDecoder;
import com.sydalix.apollo.sdk.bean.CropParam;
import com.sydalix.apollo.sdk.bean.ProjectionParam;
import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.apollo.sdk.transform.Posture;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.bean.ShareItem;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.MediaFormatInfo;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.ImageToVideoEncoder;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.PanoramaCallBack;
import com.sydalix.qoocam.renderer.MonoRender;
import com.sydalix.qoocam.util.LocationUtils;
import com.sydalix.qoocam.util.MD5Encoder;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PanoramaPresenter extends BasePresenter<PanoramaCallBack> {
    public static final int EDIT_MODE_NONE = -1;
    public static final int EDIT_MODE_PROJECTION = 0;
    public static final int EDIT_MODE_CROP = 1;

    /**
     * Not final: initMoreSelfData overwrites it to 1 during construction, and cancel() and the
     * initialize listener fall back to it.
     */
    public int DEFAULT_PROJECTION_TYPE = 4;
    public static final double PLANET_RATIO = 1.0;
    /**
     * Evaluates to about 1.9626 / π ≈ 0.6247, the height share of the frame used as the renderer
     * ratio for output type 3 and to clamp crops in getActualCropNormalizeRectF.
     */
    public static final double CYLINDER_RATIO = Math.tan(1.0995574287564276) / Math.PI;
    /**
     * Aspect ratios indexed by mCurrentRatioIndex and cycled by getNextRatioIndex; each is passed
     * to Util.caculateFovy when a projection is applied.
     */
    public static float[] RES_RATIO_ARRAY = {3 / 4f, 9 / 16f, 16 / 9f, 1, 4 / 3f};

    private Context mContext = null;

    private MonoRender mStitchRenderer = null;
    private String fileName = null;

    private String mOutputPath = "";
    private String mQooCamAlbumPath = "";
    private Surface mSurface = null;

    private String mInputFilePath = null;
    /**
     * Initialized from DEFAULT_PROJECTION_TYPE when the field initializers run, which is before
     * the constructor body, so in MoreSelf mode it still starts at 4 even after the default
     * becomes 1.
     */
    private int mOutputType = DEFAULT_PROJECTION_TYPE;
    /**
     * Set by save2DMedia so that only that save path reports saveFileSuccess when saveEditImage
     * completes; the flag is cleared once it has been reported.
     */
    private boolean shouldShare = false;
    private Bitmap mBitmap = null;

    /**
     * Full-frame normalized rect, used by cancel() to clear any crop on the renderer.
     */
    private final RectF mMinRect = new RectF(0f, 0f, 1f, 1f);
    private RectF mCropNormalizeRect = new RectF();
    /**
     * Last crop committed by done(); cancel(), setOutputType and getActualCropNormalizeRectF check
     * isCropped() on it.
     */
    private CropParam mCropDoneParam = new CropParam();
    /**
     * Last projection committed by done(); once it is marked available, cancel() restores type,
     * yaw, pitch and fov from it instead of the defaults.
     */
    private ProjectionParam mProjectionParam = new ProjectionParam();
    /**
     * Chooses what done() commits and what cancel() restores; both methods set it back to
     * EDIT_MODE_NONE.
     */
    private int mCurrentEditMode = EDIT_MODE_NONE;
    private int mCurrentRatio = 0;

    private MediaFormatInfo mMediaFormatInfo = null;
    private String mChangedVideoName = null;
    private Media mCurMedia = null;
    private boolean mIsInputEqui = false;
    private boolean mVrWatermarkSwitch = true;
    private boolean mIsMoreSelfMode = false;
    private int mFilterMode = 0;

    private Bitmap mMoreSelfEquiPhoto = null;

    private int mCurrentRatioIndex = 0;
    /**
     * Projection types indexed by mCurrentProjectionIndex; initMoreSelfData replaces it with {4,
     * 2}, so any index must be checked against the current length.
     */
    public int[] PROJECTION_ARRAY = {3, 2, 0};
    private int mCurrentProjectionIndex = 0;

    public int getCurrentRatioIndex() {
        return mCurrentRatioIndex;
    }

    /**
     * Advances the ratio index cyclically, for example 4 → 0 with five ratios. It resizes the
     * renderer surface but does not reapply the field of view; setProjection does that.
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
            ++mCurrentRatioIndex;
        } else {
            mCurrentRatioIndex = 0;
        }
        mStitchRenderer.resizeSurface();
        return mCurrentRatioIndex;
    }

    public int getCurrentProjectionIndex() {
        return mCurrentProjectionIndex;
    }

    /**
     * Only advances the index and wraps to 0 past the end; the projection takes effect when
     * setProjection is called with the returned index.
     */
    public int getNextProjectionIndex() {
        if (mCurrentProjectionIndex < PROJECTION_ARRAY.length - 1) {
            ++mCurrentProjectionIndex;
        } else {
            mCurrentProjectionIndex = 0;
        }
        return mCurrentProjectionIndex;
    }

    /**
     * Maps a projection index to a type through PROJECTION_ARRAY and sets the vertical fov for the
     * current aspect ratio together with the globe center shift. For example, index 0 in normal
     * mode gives type 3: fov is computed from the ratio and 100, and the shift is 0.7. The array
     * is indexed before the null check on the renderer, so the index must be valid even before
     * prepareRenderer.
     */
    public void setProjection(int action) {
        int ptype = PROJECTION_ARRAY[action];
        if (mStitchRenderer == null)
            return;

        switch (ptype) {
            case 2:
                // In MoreSelf mode, leaving type 4 resizes the surface, switches the view back to
                // the chosen ratio and forces output type 4 through setOutputType.
                if (mIsMoreSelfMode) {
                    mStitchRenderer.resizeSurface();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().showMoreSelfUIbyEqui(false);
                            getView().setMainViewSize(RES_RATIO_ARRAY[mCurrentRatioIndex]);
                        }
                    });
                    setOutputType(4);
                }
                mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 140));
                mStitchRenderer.setGlobeCenterShift(1f);
                break;
            case 3:
                mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 100));
                mStitchRenderer.setGlobeCenterShift(0.7f);
                break;
            case 4:
                // Type 4 changes nothing in normal mode. In MoreSelf mode it resets the posture,
                // restores the default output type and switches the view to a 2:1 main view.
                if (mIsMoreSelfMode) {
                    mStitchRenderer.resizeSurface();
                    resetPosture();
                    mStitchRenderer.setOutputType(DEFAULT_PROJECTION_TYPE);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().showMoreSelfUIbyEqui(true);
                            getView().setMainViewSize(2.0);
                        }
                    });
                }
                break;
            case 0:
                mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 90));
                mStitchRenderer.setGlobeCenterShift(0);
                break;
        }
    }

    private QooCamStitcher mQooCamStitcher = null;
    /**
     * Filled with the input path in setupQooCamStitcher and passed to the stitcher for
     * stabilization.
     */
    private VideoMetaData mMetaData = new VideoMetaData(null, -1, -1, -1L);

    /**
     * Reads the selected media from GlobalSetting. A name starting with "Output_MoreSelf" switches
     * the projection set, and the "equi_360x180_sphere_mono" warping marks the input as already
     * equirectangular, so no stitching is needed.
     */
    public PanoramaPresenter(Context context) {
        mContext = context;

        mCurMedia = GlobalSetting.getInstance().getCurSelectedMedia();

        String name = mCurMedia.getName();
        if (name != null && name.startsWith("Output_MoreSelf"))
            mIsMoreSelfMode = true;

        if (mIsMoreSelfMode) {
            initMoreSelfData();
        }

        mVrWatermarkSwitch = GlobalSetting.getInstance().isVrWatermarkSwitch();
        if (mCurMedia != null) {
            mInputFilePath = mCurMedia.getUri();
            if ("equi_360x180_sphere_mono".equals(mCurMedia.getWarping()))
                mIsInputEqui = true;
        }
    }

    /**
     * Builds the MonoRender at the source resolution and wires its listeners; the input decoding
     * starts later, in onInitialize. Equirectangular input skips optical flow and is marked as
     * equi on the renderer.
     */
    public void prepareRenderer() {
        fileName = FileUtils.getFileNameFromPath(mInputFilePath);
        mMediaFormatInfo = new MediaFormatInfo(mInputFilePath);
        mStitchRenderer = new MonoRender(mContext, mMediaFormatInfo.getResolutionSize().getWidth(),
                mMediaFormatInfo.getResolutionSize().getHeight());
        if (!mIsInputEqui)
            mStitchRenderer.setIfUseOptFlow(true);
        else
            mStitchRenderer.setInputEqui(true);

        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {

            // Keeps the surface for setupPlayer, which may run later from the stabilization
            // callback; the watermark texture is set up here when watermarking is enabled.
            @Override
            public void onSurfaceCreated(Surface surface) {
                LogU.d("play-edit, StitchRenderer onSurfaceCreated");
                mSurface = surface;
                if (mVrWatermarkSwitch) {
                    mStitchRenderer.setWatermarkTextureId();
                }
            }

            // Non-equi input waits for the stitcher's stabilization before decoding starts, while
            // equi input starts decoding at once. Either way the default type, the cylinder ratio
            // and the current projection are applied right away.
            @Override
            public void onInitialize() {
                if (!mIsInputEqui)
                    setupQooCamStitcher();
                else
                    setupPlayer(mSurface, mStitchRenderer);
                mStitchRenderer.setOutputType(DEFAULT_PROJECTION_TYPE);
                mStitchRenderer.setRatio(CYLINDER_RATIO);  //set initial projection param
                setProjection(mCurrentProjectionIndex);
            }
        });

        mStitchRenderer.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {
            @Override
            public void onVideoFrameAvailable() {
                mStitchRenderer.setMediaReady();
            }

            @Override
            public void onFBOTextureAvailable(final int textureId) {
            }
        });
    }

    /**
     * Prepares stabilization from mMetaData. Only in the prepared callback is the stitcher
     * attached to the renderer, auto-drag turned on and the decoder started, so until then no
     * media reaches the surface.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();

        mMetaData.videoPath = mInputFilePath;
        mQooCamStitcher.setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
            @Override
            public void stabilizationPrepared() {
                LogU.d("stabilizationPrepared ");
                mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                mStitchRenderer.setAutoDragEnabled(true);
                setupPlayer(mSurface, mStitchRenderer);
            }
        });
        mQooCamStitcher.prepareStablization(mMetaData);
    }

    /**
     * Decodes the input image into the renderer's surface, capped at the renderer's maximum
     * texture width with half of it as the height, keeping a 2:1 shape. Decode state 0 dismisses
     * the waiting dialog.
     */
    private void setupPlayer(Surface surface, Renderer renderer) {
        ImageDataDecoder decoder = new ImageDataDecoder(mContext, mInputFilePath);
        decoder.setMaxTextureSize(renderer.getMaxTextureWidth(), renderer.getMaxTextureWidth() / 2);
        decoder.setDecodeStateListener(new DataDecoder.IonDecodeStateListener() {
            @Override
            public void onDecodeStateChange(int state) {
                if (state == 0)
                    getView().dismissWaitingDialog();
            }
        });

        decoder.setSurface(surface);
    }

    public GLSurfaceView.Renderer getRenderer() {
        return mStitchRenderer;
    }

    /**
     * Switches to the MoreSelf projection set, where index 0 is type 4 and index 1 is type 2, and
     * sets the default output type to 1.
     */
    private void initMoreSelfData() {
        DEFAULT_PROJECTION_TYPE = 1;
        PROJECTION_ARRAY = new int[]{4, 2};
    }

    /**
     * Tears down the renderer, the bitmap and the stitcher, then starts deleting cached edit
     * images in the background. This requires prepareRenderer to have run, since mStitchRenderer
     * is used without a check.
     */
    @Override
    public void detachView() {
        super.detachView();
        LogU.d("detachView");

        mStitchRenderer.destroy();

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }

        clearCacheFiles();
    }

    /**
     * Lazily loads the source at 3840×1920 and caches it. getMoreSelfEquiPhoto may later replace
     * it with a filtered capture.
     */
    public Bitmap getMoreSelfEquiBitmap() {
        if (mMoreSelfEquiPhoto == null)
            mMoreSelfEquiPhoto = BitmapTools.getImageByPath(mCurMedia.getUri(), 3840, 1920);
        return mMoreSelfEquiPhoto;
    }

    /**
     * Does nothing until the renderer exists. In MoreSelf mode it also recaptures the
     * equirectangular preview so that it shows the new filter.
     */
    public void setFilterMode(int mode) {
        if (mStitchRenderer != null) {
            mFilterMode = mode;
            mStitchRenderer.setPanoFilterType(mode);
            if (mIsMoreSelfMode)
                getMoreSelfEquiPhoto();
        }
    }

    public int getFilterMode() {
        return mFilterMode;
    }

    public boolean isInputEqui() {
        return mIsInputEqui;
    }

    /**
     * Reuses an earlier conversion if its file exists; otherwise it encodes the photo into a
     * 3840×1920 video and reports progress as a percentage, for example rate 0.42 → 42.
     */
    public void changePhotoToVideo() {
        String path = FileUtils.getPhotoToVideoFileName(mInputFilePath);
        File file = new File(path);
        if (file.exists()) {
            mChangedVideoName = FileUtils.getFileName(path);
            if (getView() != null)
                getView().photoToVideoComplete(true);
        } else {
            ImageToVideoEncoder imgToVideoEncoder = new ImageToVideoEncoder();
            imgToVideoEncoder.setVideoSize(new Size(3840, 1920));
            imgToVideoEncoder.setOutputVideoPath(path);
            imgToVideoEncoder.setInputPhotoPath(mInputFilePath);
            imgToVideoEncoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {
                @Override
                public void onProgressChange(float rate) {
                    if (getView() != null)
                        getView().changeProgressDialog((int) (rate * 100));
                }

                @Override
                public void onComplete(final String videoPath) {
                    if (videoPath != null) {
                        mChangedVideoName = FileUtils.getFileName(videoPath);
                    }

                    // When a stitcher exists, the gravity correction is written to a "_post" copy,
                    // and that copy replaces the encoded video only if it was created.
                    if (mQooCamStitcher != null) {
                        String postVideoPath = videoPath + "_post";
                        mQooCamStitcher.injectGravityCorrectionMatrixToVideo(videoPath, postVideoPath);
                        File postVef = new File(postVideoPath);
                        if (postVef.exists())
                            postVef.renameTo(new File(videoPath));
                    }

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null)
                                getView().photoToVideoComplete(true);
                            // Registers the new video with FileManager using the code 103.
                            FileManager.getInstance().changeFileList(videoPath, 103);
                        }
                    });
                }

                @Override
                public void onError(String e) {
                    if (getView() != null)
                        getView().photoToVideoComplete(false);
                }
            });

            imgToVideoEncoder.setPhotoToVideoFlag(true);
            imgToVideoEncoder.start();
        }
    }

    // croprect is normalize
    private void saveEditImage(String dirName, RectF cropRect) {
        LogU.d(" cropRect " + cropRect);
        String outputName = dirName + "/" + fileName + "_screen.jpg";
        mStitchRenderer.screenshot(outputName, cropRect, new Renderer.CaptureListener() {
            @Override
            public void onError(String absolutePath, String e) {

            }

            @Override
            public void onComplete(String absolutePath) {
                File file = new File(absolutePath);
                String md5Name = MD5Encoder.getMd5ByFile(file) + ".jpg";
                final String md5Path = FileUtils.QOOCAM_DIR + File.separator + md5Name;
                File md5File = new File(md5Path);
                if (!md5File.exists())
                    file.renameTo(md5File);
                else
                    file.delete();

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldShare) {
                            getView().saveFileSuccess(md5Path);

                            shouldShare = false;
                        }
                    }
                });
            }
        });
    }

    public int getStitchOutputType() {
        LogU.d("getStitchOutputType " + mOutputType);
        return mOutputType;
    }

    /**
     * Only types 4 and 3 are accepted. Type 4 uses PLANET_RATIO with a 140° base fov, and type 3
     * uses CYLINDER_RATIO with 100°. Any other type is logged and the method returns before the
     * renderer or the crop views are touched, but mOutputType has already been assigned.
     */
    public void setOutputType(int outputType) {
        LogU.d("setOutputType " + outputType);
        mOutputType = outputType;
        float fov = 90;

        switch (mOutputType) {
            case 4:
                fov = 140;

                if (mStitchRenderer != null && mStitchRenderer.isInitialized()) {
                    mStitchRenderer.setRatio(PLANET_RATIO);
                }
                break;

            case 3:
                mStitchRenderer.setRatio(CYLINDER_RATIO);
                fov = 100;
                break;

            default:
                LogU.e("invalid output type!");
                return;
        }

        // Renderer changes apply only after initialization; the fov is derived for a square output
        // (ratio 1) and a new frame is requested so that it shows.
        if (mStitchRenderer != null && mStitchRenderer.isInitialized()) {
            mStitchRenderer.setOutputType(mOutputType);
            float outputRatio = 1f;

            fov = Util.caculateFovy(outputRatio, fov);
            mStitchRenderer.setFov(fov);
            mStitchRenderer.onNewFrame();
        }

        // Without a committed crop, the crop overlay is reset to match the new projection.
        if (mCropDoneParam == null || !mCropDoneParam.isCropped())
            getView().resetCropViews(true);
    }

    /**
     * Commits the staged edit. Crop mode saves the mask and ratio and applies the effective crop.
     * Projection mode stores the type, yaw and pitch from rotation[0] and rotation[1], and the
     * scale fov, and then reapplies any committed crop, because its vertical limits depend on the
     * type.
     */
    public void done() {
        LogU.d("done " + mCurrentEditMode);

        if (mCurrentEditMode == EDIT_MODE_CROP) {
            if (mStitchRenderer.isInitialized()) {
                mCropDoneParam.setMaskArea(mCropNormalizeRect);
                mCropDoneParam.setRatio(mCurrentRatio);
                mStitchRenderer.updateCropRect(getActualCropNormalizeRectF(), true);
            }
        } else if (mCurrentEditMode == EDIT_MODE_PROJECTION) {
            mProjectionParam.setProjectionType(mOutputType);
            float[] puRotation = mStitchRenderer.getRotation();
            final Posture posture = new Posture(0, 0, 0, puRotation[0], puRotation[1], 0);
            mProjectionParam.setPosture(posture);
            mProjectionParam.setFov(mStitchRenderer.getScaleFov());
            mProjectionParam.setAvailable(true);

            if (mStitchRenderer.isInitialized() && mCropDoneParam.isCropped()) {
                mStitchRenderer.updateCropRect(getActualCropNormalizeRectF(), true);
            }
        }
        LogU.d("mProjectionParam " + mProjectionParam + " mCropDoneParam= " + mCropDoneParam);

        mCurrentEditMode = EDIT_MODE_NONE;
    }

    /**
     * Rolls back to the last committed state. In both edit modes, the projection returns to the
     * saved ProjectionParam if one is available, and otherwise to the default type with a neutral
     * posture. The crop is then restored from mCropDoneParam or cleared to the full frame.
     */
    public void cancel() {
        LogU.d("cancel ");
        if (mCurrentEditMode == EDIT_MODE_CROP) {
            if (!mProjectionParam.isAvailable()) {
                mOutputType = DEFAULT_PROJECTION_TYPE;
                setOutputType(DEFAULT_PROJECTION_TYPE);
                resetPosture();
            } else {
                mOutputType = mProjectionParam.getProjectionType();
                setOutputType(mOutputType);
                mStitchRenderer.onRotate(-1, -1, mProjectionParam.getPosture().yaw, mProjectionParam.getPosture().pitch);
                mStitchRenderer.setFov(mProjectionParam.getFov());
            }
        } else if (mCurrentEditMode == EDIT_MODE_PROJECTION) {
            LogU.d("mProjectionParam " + mProjectionParam);
            if (!mProjectionParam.isAvailable()) {
                mOutputType = DEFAULT_PROJECTION_TYPE;
                setOutputType(DEFAULT_PROJECTION_TYPE);
                resetPosture();
            } else {
                mOutputType = mProjectionParam.getProjectionType();
                setOutputType(mOutputType);
                mStitchRenderer.onRotate(-1, -1, mProjectionParam.getPosture().yaw, mProjectionParam.getPosture().pitch);
                mStitchRenderer.setFov(mProjectionParam.getFov());
            }
        }

        if (mCropDoneParam.isCropped()) {
            mStitchRenderer.updateCropRect(mCropDoneParam.getMaskArea(), true);
            getView().setCropMaskArea(mCropDoneParam.getMaskArea());
        } else {
            mStitchRenderer.updateCropRect(mMinRect, true);
            getView().resetCropViews(true);
        }

        // Reset stays enabled whenever a crop or a projection has been committed.
        if (!mCropDoneParam.isCropped() && !mProjectionParam.isAvailable())
            getView().setResetEnable(false);
        else
            getView().setResetEnable(true);
        mCurrentEditMode = EDIT_MODE_NONE;
    }

    /**
     * Returns to projection index 0, ratio index 0, a neutral posture and filter 0. MoreSelf mode
     * hides the crop views and uses a 2:1 main view, and normal mode resets them.
     */
    public void reset() {
        LogU.d("reset " + mCurrentEditMode);

        mCurrentProjectionIndex = 0;
        mCurrentRatioIndex = 0;
        mStitchRenderer.resizeSurface();
        resetPosture();
        setProjection(mCurrentProjectionIndex);
        getView().resetProjection();
        setFilterMode(0);
        if (mIsMoreSelfMode) {
            getView().resetCropViews(false);
            getView().setMainViewSize(2.0);
        } else {
            getView().resetCropViews(true);
        }
    }

    /**
     * Media type 200 saves the cropped 2D view and 201 saves the full VR capture. A Street View
     * share first needs GPS data from the file: longitude from index 0 and latitude from index 1
     * are stored in LocationUtils along with the shoot time, and without it the export stops.
     */
    public void exportMedia(String shareKey, int mediaType) {
        switch (mediaType) {
            case 200:
                save2DMedia();
                break;
            case 201:
                if (shareKey.equals(ShareItem.Text.GOOGLE_STREET_VIEW)) {
                    float[] longlati = Util.getLongitudeLatitudeByFile(mCurMedia.getUri());
                    if (LocationUtils.mExistGpsInfo) {
                        LocationUtils.mCurUploadPhotoLongitude = longlati[0];
                        LocationUtils.mCurUploadPhotoLatitude = longlati[1];
                        LocationUtils.mCurUploadPhotoTime = mCurMedia.getShootTime();
                    } else {
                        getView().showNoGpsInfo();
                        return;
                    }
                }
                saveVrMedia();
                break;
            default:
                break;
        }
    }

    /**
     * Type 4, index 0 in MoreSelf mode, exports as VR, and every other type exports as 2D.
     */
    public void saveMoreSelfMedia() {
        if (PROJECTION_ARRAY[mCurrentProjectionIndex] == 4)
            saveVrMedia();
        else
            save2DMedia();
    }

    /**
     * Copies the effective crop so that the screenshot gets its own rect, and sets shouldShare so
     * that completion reports the saved path.
     */
    private void save2DMedia() {
        LogU.d("save");
        if (getView() != null)
            getView().showSavingDialog();
        shouldShare = true;
        RectF minRect = new RectF();
        minRect.set(getActualCropNormalizeRectF());
        saveEditImage(FileUtils.QOOCAM_DIR, minRect);
    }

    /**
     * Exits early when prepareExport finds an album copy already present. Otherwise it stamps the
     * watermark if enabled, captures to the cache path, and removes the watermark and redraws once
     * the capture completes. Copying to the album then runs on the UI thread.
     */
    private void saveVrMedia() {
        if (prepareExport()) {
            if (mVrWatermarkSwitch) {
                mStitchRenderer.setWatermarkTexture();
            }
            getView().showSavingDialog();
            mStitchRenderer.capture(mOutputPath, new Renderer.CaptureListener() {
                @Override
                public void onError(String absolutePath, String e) {

                }

                @Override
                public void onComplete(String absolutePath) {
                    if (mVrWatermarkSwitch) {
                        mStitchRenderer.deleteWatermarkTexture();
                        mStitchRenderer.onNewFrame();
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            savePanoramaMedia();
                        }
                    });
                }
            });
            mStitchRenderer.onNewFrame();
        }
    }

    /**
     * Builds a share preview bitmap: 200 uses a cropped screenshot and 201 uses a full capture,
     * and any other value is ignored.
     */
    public void getSharePreview(int shareType) {
        switch (shareType) {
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
     * The screenshot file stays in CACHE_DIR and is overwritten on the next call. Only a
     * successfully decoded bitmap is posted to the view.
     */
    private void get2DPhoto() {
        mStitchRenderer.screenshot(FileUtils.CACHE_DIR + "/" + "screenshot" + ".jpg",
                getActualCropNormalizeRectF(),
                new Renderer.CaptureListener() {
                    @Override
                    public void onError(String absolutePath, String e) {

                    }

                    @Override
                    public void onComplete(String absolutePath) {
                        final Bitmap p = FileUtil.loadImage(absolutePath);
                        if (p != null) {
                            ThreadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        getView().postSharePreview(p, 200);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Captures the current filtered frame, loads it and deletes the temporary file, then recycles
     * the previous preview before replacing it. The view is told to refresh only when decoding
     * succeeded.
     */
    private void getMoreSelfEquiPhoto() {
        if (mStitchRenderer != null) {
            mStitchRenderer.capture(FileUtils.CACHE_DIR + "/more_self_test.jpg", new Renderer.CaptureListener() {
                @Override
                public void onError(String absolutePath, String e) {

                }

                @Override
                public void onComplete(String absolutePath) {
                    final Bitmap p = FileUtil.loadImage(absolutePath);
                    FileUtils.delFilebyName(absolutePath);
                    if (mMoreSelfEquiPhoto != null) {
                        mMoreSelfEquiPhoto.recycle();
                        mMoreSelfEquiPhoto = null;
                    }
                    mMoreSelfEquiPhoto = p;
                    if (p != null) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    getView().setMoreSelfEquiPhoto(false);
                            }
                        });
                    }
                }
            });
            mStitchRenderer.onNewFrame();
        }
    }

    /**
     * Captures the full output to a temporary file, which is deleted right after it is decoded,
     * and posts the bitmap as the 201 preview.
     */
    private void getVrPhoto() {
        if (mStitchRenderer != null) {
            mStitchRenderer.capture(FileUtils.CACHE_DIR + "/vrtest.jpg", new Renderer.CaptureListener() {
                @Override
                public void onError(String absolutePath, String e) {

                }

                @Override
                public void onComplete(String absolutePath) {
                    final Bitmap p = FileUtil.loadImage(absolutePath);
                    FileUtils.delFilebyName(absolutePath);
                    if (p != null) {
                        ThreadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null)
                                    getView().postSharePreview(p, 201);
                            }
                        });
                    }
                }
            });
            mStitchRenderer.onNewFrame();
        }
    }

    /**
     * Derives both paths from the file name and filter mode, for example "IMG_1" with filter 2 →
     * "IMG_1_2_.jpg". If the album copy already exists, the share dialog opens for it and false
     * stops the export.
     */
    private boolean prepareExport() {
        mOutputPath = FileUtils.CACHE_DIR + File.separator + fileName + "_" + mFilterMode + "_" + ".jpg";
        mQooCamAlbumPath = FileUtils.QOOCAM_DIR + fileName + "_" + mFilterMode + "_" + ".jpg";
        File file = new File(mQooCamAlbumPath);
        if (file.exists()) {
            getView().displayShareDialog(mQooCamAlbumPath, 102, true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Copies the cached capture into the system album. The resultCode is not checked; on finish
     * the dialog shows the album path and the album is refreshed.
     */
    private void savePanoramaMedia() {
        FileManager.getInstance().savePanoramaMediaToSystemAlbum(mContext, mOutputPath,
                new FileManager.CopyFileCallBack() {
                    @Override
                    public void showCopyPrograss(int currentSize) {

                    }

                    @Override
                    public void onFinish(int resultCode, Object object) {
                        String name = FileUtils.getFileName(mQooCamAlbumPath);
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                            getView().displayShareDialog(mQooCamAlbumPath, 102, true);
                            Util.refreshAlbum(mQooCamAlbumPath);
                        }
                    }
                }, 1, true);
    }

    /**
     * Starts from the full frame or the committed mask. For type 3, the vertical span is clamped
     * to the cylinder band: padding = (1 − 0.6247) / 2 ≈ 0.1876, so top ≥ 0.1876 and bottom ≤
     * 0.8124.
     */
    private RectF getActualCropNormalizeRectF() {
        RectF cropNormalizeRectF = new RectF(0f, 0f, 1f, 1f);
        if (mCropDoneParam.isCropped()) {
            cropNormalizeRectF.set(mCropDoneParam.getMaskArea());
        }

        if (mOutputType == 3) {
            final float cylinderTopPadding = (1 - (float) CYLINDER_RATIO) / 2;
            LogU.d("save cylinderTopPadding= " + cylinderTopPadding);
            if (cropNormalizeRectF.top < cylinderTopPadding) {
                cropNormalizeRectF.top = cylinderTopPadding;
            }
            if (cropNormalizeRectF.bottom > 1 - cylinderTopPadding) {
                cropNormalizeRectF.bottom = 1 - cylinderTopPadding;
            }
        }

        return cropNormalizeRectF;
    }

    /**
     * Zeroes yaw and pitch, applies scale (2, 1) and replaces the orientation matrix with the
     * identity; it does nothing until the renderer exists.
     */
    private void resetPosture() {
        if (mStitchRenderer != null) {
            mStitchRenderer.onRotate(-1, -1, 0, 0);
            mStitchRenderer.onScale(2f, 1f);
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            mStitchRenderer.setOrientationMatrix(identity);
        }
    }

    /**
     * Deletes the media selected in GlobalSetting, not necessarily mCurMedia, then clears the
     * camera file list and closes the activity.
     */
    public void deleteVideo() {
        List<Media> deleteMedias = new ArrayList<Media>();
        deleteMedias.add(GlobalSetting.getInstance().getCurSelectedMedia());
        FileManager.getInstance().deleteFileByAlbumType(deleteMedias,
                0, new FileManager.FileOperationsCallBack() {

                    @Override
                    public void onFinish(int resultCode, Object object) {
                        FileManager.getInstance().clearListCameraFile();
                        getView().finishActivity();
                    }
                });
    }

    /**
     * Only works after changePhotoToVideo has set the converted name and FileManager can find that
     * media; it then selects it globally and starts playback.
     */
    public void playVideo() {
        if (mChangedVideoName != null) {
            Media media = FileManager.getInstance().findMediaByFileName(mChangedVideoName);
            if (media != null) {
                GlobalSetting.getInstance().setCurSelectedMedia(media);
                getView().startPlayVideo();
            }
        }
    }

    /**
     * Deletes only the direct entries of the edit cache folder on a new thread; a non-empty
     * subfolder remains, because File.delete fails on it.
     */
    private void clearCacheFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(FileUtils.EDIT_IMAGE_CACHE_DIR);
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    public boolean isMoreSelfMode() {
        return mIsMoreSelfMode;
    }

    /**
     * True when MoreSelf mode is on index 0, whose projection type is 4.
     */
    public boolean checkMoreSelfEquiMode() {
        return mIsMoreSelfMode && mCurrentProjectionIndex == 0;
    }
}
