/*
 * Loads the globally selected photo into an OpenGL preview and manages its editing and export.
 * prepareRenderer picks the renderer: a stereo plane renderer for "_90x90_flat_lr" media,
 * otherwise a mono renderer. Its surface callbacks then load the photo texture and start one of
 * three paths: stereo stabilization, fisheye stitching, or direct display of equirectangular
 * input. Edit calls (projection, crop ratio, filter, beauty, special effect, convergence, parallel
 * eye) change shared fields and forward them to whichever renderer type is active. Save,
 * share-preview, cloud upload and share-pin calls build on that state, and detachView releases the
 * players, renderer, stitcher and upload manager.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.BitmapTools;
import com.sydalix.common.util.ExifData;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MD5Encoder;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.bean.CropParam;
import com.sydalix.meidacore.bean.ProjectionParam;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.composer.GPUMp4Composer;
import com.sydalix.meidacore.converter.ImageToVideoEncoder;
import com.sydalix.meidacore.gles.ConvergenceShape;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;
import com.sydalix.meidacore.parser.IParser;
import com.sydalix.meidacore.parser.SupportExtension;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.PlaneEffectImageRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.renderer.StereoStabRenderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.tag.TagInfo;
import com.sydalix.meidacore.transform.Posture;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.util.StabHandler;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.location.GPSUtil;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaFormatInfo;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.RenderConfigUtil;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.util.PlaneExportUtil;
import com.sydalix.qoocam.model.util.WatermarkUtil;
import com.sydalix.qoocam.player.NetImagePlayBackPlayer;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.callback.PanoramaCallBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds the edit state for one media item. Almost every public operation checks the runtime type
 * of mRenderer, because each feature only applies to the mono renderer or to the plane renderer.
 */
public class PanoramaPresenter extends BasePresenter<PanoramaCallBack> {

    //地球仪参数
    public static final double PLANET_RATIO = 1.0;
    /**
     * Ratio given to the mono renderer for output type 3. getActualCropNormalizeRectF also uses it
     * to clamp crops to the band the cylinder actually fills.
     */
    public static final double CYLINDER_RATIO = Math.tan(1.0995574287564276) / Math.PI;
    /**
     * Values for mCurrentEditMode. done commits and cancel rolls back according to the mode, and
     * both leave the mode at EDIT_MODE_NONE.
     */
    public static final int EDIT_MODE_NONE = -1;
    public static final int EDIT_MODE_PROJECTION = 0;
    public static final int EDIT_MODE_CROP = 1;
    /**
     * Aspect ratios (3:4, 9:16, 16:9, 1:1, 4:3) indexed by mCurrentRatioIndex. getNextRatioIndex
     * cycles through them, and setProjection passes the current entry to Util.caculateFovy to fit
     * the field of view to the viewport shape.
     */
    public static float RES_RATIO_ARRAY[] = {3.0f / 4.0f, 9.0f / 16.0f, 16.0f / 9.0f, 1.0f, 4.0f / 3.0f};
    /**
     * An instance field because initMoreSelfData lowers it to 1. It is applied when the renderer
     * initializes, when cancel finds no committed projection, and in setProjection case 4.
     */
    public int DEFAULT_PROJECTION_TYPE = 4;
    private Context mContext = null;
    private Renderer mRenderer = null;
    /**
     * Base name of the input file, set in prepareRenderer. prepareExport and saveEditImage build
     * output file names from it.
     */
    private String fileName = null;
    /**
     * Cache file written by a panorama capture. prepareExport sets it fresh before every capture,
     * and savePanoramaMedia copies it into the system album.
     */
    private String mOutputPath = "";
    private String mQooCamAlbumPath = "";
    /**
     * Set in onSurfaceCreated. createPlayer and setupPlayer both read it, so a player created
     * before that callback gets a null surface.
     */
    private Surface mSurface = null;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * presenter. setupStereoStabRenderer uses it to return createPlayer from its worker thread.
     */
    private Handler mHandler = new Handler();
    private String mInputFilePath = null;
    /**
     * Last projection type passed to setOutputType, even an invalid one. done stores it in
     * mProjectionParam, and getActualCropNormalizeRectF clamps crops when it is 3.
     */
    private int mOutputType = DEFAULT_PROJECTION_TYPE;
    /**
     * One-shot flag. save2DMedia sets it, and the save callbacks clear it after telling the view,
     * so a later save without sharing sends no saveFileSuccess.
     */
    private boolean shouldShare = false;
    private Bitmap mBitmap = null;
    /**
     * Full-frame normalized rectangle. cancel hands it to the renderer to remove the crop when
     * none was committed.
     */
    private final RectF mMinRect = new RectF(0, 0, 1, 1);
    private RectF mCropNormalizeRect = new RectF();//根据当前裁切框左上右下位置标准化后的
    private CropParam mCropDoneParam = new CropParam();//正式通用的裁切参数 在裁切完成后更新
    private ProjectionParam mProjectionParam = new ProjectionParam();//正式通用的矫正参数
    /**
     * Chooses what done and cancel commit or roll back. It always returns to EDIT_MODE_NONE
     * afterwards.
     */
    private int mCurrentEditMode = EDIT_MODE_NONE;
    private int mCurrentRatio = 0;//裁切框的比例
    private MediaFormatInfo mMediaFormatInfo = null;
    private String mChangedVideoName = null;
    private GLSurfaceView mGLSurfaceView;
    private Media mCurMedia = null;
    /**
     * True when the media warping is "equi_360x180_sphere_mono". Such input skips the stitcher and
     * optical flow and is shown straight from the loaded texture.
     */
    private boolean mIsInputEqui = false;
    /**
     * Set when the media name starts with "Output_MoreSelf". It changes the projection list, the
     * output type handling in setProjection, and the view sizing in reset.
     */
    private boolean mIsMoreSelfMode = false;
    private int mFilterMode = 0;
    private int mSpecialEffect = 0;
    /**
     * Equirectangular bitmap kept for the view. getMoreSelfEquiBitmap decodes it lazily, and
     * getMoreSelfEquiPhoto replaces it and recycles the old one.
     */
    private Bitmap mMoreSelfEquiPhoto = null;
    /**
     * Beauty values kept in 0..1. Each adjust method updates one of them and resends both, because
     * setBeauty always takes the pair.
     */
    private float mSmoothness = 0;
    private float mBrightness = 0;
    /**
     * Path under FileUtils.BOTTOM_LOGO_DIR, or null when no bottom logo is configured. When set,
     * it is loaded as a watermark texture on surface creation and toggled around panorama
     * captures.
     */
    private String mBottomLogoPath = null;
    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Holds the subscriptions for the upload preparation and the share-pin requests.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Index into RES_RATIO_ARRAY, kept in 0..4 by getNextRatioIndex and set back to 0 by reset.
     */
    private int mCurrentRatioIndex = 0;
    /**
     * Maps projection indices to the cases in setProjection, so the default order is 3, 2, 0.
     * initMoreSelfData replaces it with {4, 2}.
     */
    public int[] PROJECTION_ARRAY = {3, 2, 0};
    /**
     * For the mono renderer this is an index into PROJECTION_ARRAY. switchProjection instead
     * stores raw plane projection types (0, 8 or 7) in it, so its meaning depends on the renderer.
     */
    private int mCurrentProjectionIndex = 0;

    private IParser mMediaParser = null;

    /**
     * The stitcher receives this metadata; setupQooCamStitcher fills videoPath before handing it
     * over.
     */
    private VideoMetaData mMetaData = new VideoMetaData(null, -1, -1, -1);

    private QooCamStitcher mQooCamStitcher = null;

    /**
     * Plays the special-effect video onto the effect renderer's surface. It is null when no effect
     * is active.
     */
    private MediaPlayer specialEffectPlayer;

    private String mSpecialEffectPath;
    /**
     * Both are filled by a successful cloud upload. loadPinCode sends mOutId as resource_hash, and
     * createShareCard draws the share card from mOutPath.
     */
    private String mOutId;
    private String mOutPath;
    private String mExportPlatform;
    private UploadCloudManager mUploadCloudManager;
    private GPUMp4Composer mGPUMp4Composer;
    /**
     * Reset to false on each cloud export. While true, it suppresses progress updates and the
     * failure toast in mSourceConverterListener.
     */
    private boolean isCancelTransfer = false;
    /**
     * Screenshot path saved by the plane-renderer branch of get2DPhoto. getExportParams passes it
     * along as the video preview.
     */
    private String mExportPreviewPath;
    /**
     * Applied to the renderer before every parallel-eye progress change.
     */
    private int mParallelEyeRange;
    private ExportParams mExportParams;
    /**
     * Both are filled by the stereo stabilization setup. mStabInfo also restores the convergence
     * slider on reset, and mStabHandler goes to export via ExportParams.
     */
    private TagInfo.StabInfo mStabInfo;
    private StabHandler mStabHandler;

    /**
     * Reads the selected media from GlobalSetting. With no media it returns early, which leaves
     * mInputFilePath, mMediaParser and the logo path null.
     */
    public PanoramaPresenter(Context context) {
        mContext = context;
        mCurMedia = GlobalSetting.getInstance().getCurSelectedMedia();
        if (mCurMedia == null) {
            return;
        }
        String name = mCurMedia.getName();
        // The name prefix must be checked before initMoreSelfData runs, because that method
        // rewrites DEFAULT_PROJECTION_TYPE and PROJECTION_ARRAY for this mode.
        if ((name != null) && name.startsWith("Output_MoreSelf")) {
            mIsMoreSelfMode = true;
        }
        if (mIsMoreSelfMode) {
            initMoreSelfData();
        }

        String bottomLogoEqui = GlobalSetting.getInstance().getBottomLogoEqui();
        if (bottomLogoEqui != null) {
            mBottomLogoPath = FileUtils.BOTTOM_LOGO_DIR + File.separator + bottomLogoEqui;
        }

        if (mCurMedia != null) {
            mInputFilePath = mCurMedia.getUri();
            LogU.d("photo  path= " + mInputFilePath);
            // Only an exact match of the warping string marks the input as already
            // equirectangular; any other or null warping goes through stitching.
            if ("equi_360x180_sphere_mono".equals(mCurMedia.getWarping())) {
                mIsInputEqui = true;
            }
            // The parser is kept for setupQooCamStitcher, which reads the lens layout from it.
            mMediaParser = new BaseParser(mCurMedia.getUri());
        }
    }

    public void setGLSurfaceView(GLSurfaceView GLSurfaceView) {
        this.mGLSurfaceView = GLSurfaceView;
    }

    @Override
    public void attachView(PanoramaCallBack view) {
        super.attachView(view);
    }

    public boolean is90FlatLR() {
        return mCurMedia != null && "_90x90_flat_lr".equals(mCurMedia.getWarping());
    }

    /**
     * Must run before getRenderer is handed to the GLSurfaceView, because it creates mRenderer and
     * registers the surface callbacks that do the rest of the setup. The probed size is reordered
     * so the longer side is the width; a 1920x3840 file becomes 3840x1920 for MonoRender.
     */
    public void prepareRenderer() {
        fileName = FileUtils.getFileNameFromPath(mInputFilePath);
        int inputImageWidthInPixel, inputImageHeightInPixel;
        mMediaFormatInfo = new MediaFormatInfo(mInputFilePath);
        if (mMediaFormatInfo.getResolutionSize().getWidth() > mMediaFormatInfo.getResolutionSize().getHeight()) {
            inputImageWidthInPixel = mMediaFormatInfo.getResolutionSize().getWidth();
            inputImageHeightInPixel = mMediaFormatInfo.getResolutionSize().getHeight();
        } else {
            inputImageWidthInPixel = mMediaFormatInfo.getResolutionSize().getHeight();
            inputImageHeightInPixel = mMediaFormatInfo.getResolutionSize().getWidth();
        }
        // Stereo left/right media get the plane renderer. showRight starts it in the single-view
        // 2D mode, which matches the default branch of setPlaneProjection.
        if (mCurMedia.getWarping() != null && "_90x90_flat_lr".equals(mCurMedia.getWarping())) {
            PlaneEffectImageRender mStitchRenderer = new PlaneEffectImageRender(mContext);
            //填入默认视差参数
            mStitchRenderer.setConvergenceStepPixel(6.f);
            mStitchRenderer.showRight();
            mRenderer = mStitchRenderer;
        } else {
            MonoRender mStitchRenderer = new MonoRender(mContext, inputImageWidthInPixel, inputImageHeightInPixel);
            mRenderer = mStitchRenderer;
            // The base configuration comes from the media. The plane watermark and stabilization
            // switches are then overridden from global settings before the renderer receives it.
            RenderConfig config = RenderConfigUtil.getEquiConfig(mCurMedia);
            config.planeWatermark = GlobalSetting.getInstance().isPlaneWatermarkSwitch();
            config.stablization = GlobalSetting.getInstance().isStablizationSwitch();
            mStitchRenderer.setRenderConfig(config);
            // Fisheye input is stitched with optical flow. Equirectangular input is flagged as
            // already projected instead.
            if (!mIsInputEqui) {
                mStitchRenderer.setIfUseOptFlow(true);
            } else {
                mStitchRenderer.setInputEqui(true);
            }
            // Only the frame callback matters here: the first decoded frame marks the renderer's
            // media as ready.
            mStitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {
                @Override
                public void onFBOTextureAvailable(int i) {
                }

                @Override
                public void onVideoFrameAvailable() {
                    mStitchRenderer.setMediaReady();

                }
            });
        }
        mRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onInitialize() {
                // The branch order mirrors prepareRenderer. Stereo media go to stabilization,
                // fisheye media to the stitcher, and equirectangular media straight to
                // setupPlayer.
                if ("_90x90_flat_lr".equals(mCurMedia.getWarping())) {
                    setupStereoStabRenderer();
                } else if (!mIsInputEqui) {
                    setupQooCamStitcher();
                } else {
                    setupPlayer(mSurface, mRenderer);
                }

                // The default output type and cylinder ratio are set first, and then setProjection
                // applies the FOV and globe shift for the current projection index on top of them.
                if (mRenderer instanceof MonoRender) {
                    MonoRender monoRender = ((MonoRender) mRenderer);
                    monoRender.setOutputType(DEFAULT_PROJECTION_TYPE);
                    monoRender.setRatio(CYLINDER_RATIO);
                }
                setProjection(mCurrentProjectionIndex);
            }

            @Override
            public void onSurfaceCreated(Surface surface) {
                LogU.d("play-edit, StitchRenderer onSurfaceCreated");
                // The photo is uploaded as a GL texture and the bitmap recycled right after, so
                // the texture id is the only copy the renderer keeps.
                Bitmap bitmap = FileUtil.loadImage(mCurMedia.getUri());
                int textureId = GLUtil.loadTexture(mContext, bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                // Saved for the players created later in createPlayer and setupPlayer.
                mSurface = surface;
                if (mRenderer instanceof MonoRender) {
                    MonoRender monoRender = ((MonoRender) mRenderer);
                    monoRender.setTexture(textureId, GLES20.GL_TEXTURE_2D);
                    // The logo bitmap is handed to the renderer as its watermark texture. It is
                    // only loaded when a bottom logo was configured.
                    if (mBottomLogoPath != null) {
                        Bitmap bottomLogo = BitmapFactory.decodeFile(mBottomLogoPath);
                        monoRender.setWatermarkTextureId(bottomLogo);
                    }
                }
            }
        });
    }

    /**
     * Reads the stabilization tags and initializes the stabilizer on a worker thread. Whatever the
     * outcome, it posts createPlayer through mHandler, so the image is always displayed, with or
     * without stabilization.
     */
    private void setupStereoStabRenderer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TagInfo tagInfo = new TagInfo(mCurMedia.getUri(), false);
                TagInfo.StabInfo stabInfo = tagInfo.getStabInfo();
                mStabInfo = stabInfo;
                Log.e("StereoStab", "stabInfo: " + stabInfo);
                if (stabInfo != null) {
                    // The convergence slider is set from the tag data on the UI thread, before
                    // stabilization is attempted.
                    ThreadUtils.runOnUiThread(() -> {
                        setupConvergenceProgress(stabInfo);
                    });

                    // Only images that can be stabilized and are not yet rectified get a
                    // StabHandler. Already rectified images skip to the player, and
                    // non-stabilizable ones take the failure path.
                    if (stabInfo.isStabilizable && !stabInfo.isRectified) {
                        StabHandler stabHandler = new StabHandler();
                        String fileSN = FileUtils.getFileSN(mCurMedia.getUri());
                        // Lens parameters are looked up in shared preferences under the file's
                        // serial number. initResult is logged together with that key.
                        String lensParam = SharedPreferencesUtils.getString(fileSN);
                        boolean initResult = stabHandler.init(mCurMedia.getUri(), lensParam, false, true, stabInfo.cropRatio);
                        String log = "fileSN: " + fileSN + ",lensParam: " + lensParam + ",isInit: " + initResult + "\nimagePath: " + mCurMedia.getUri();
                        Log.e("StereoStab", "setupStereoStabRenderer " + log);
                        // On success the handler is kept for export. The cast relies on the
                        // flat_lr branch of prepareRenderer having created a PlaneEffectRender
                        // subtype, and stabilization mode 1 is turned on.
                        if (initResult) {
                            mStabHandler = stabHandler;
                            StereoStabRenderer stereoStabRenderer = new StereoStabRenderer();
                            stereoStabRenderer.setStabHandler(stabHandler);
                            PlaneEffectRender planeEffectRender = (PlaneEffectRender) mRenderer;
                            planeEffectRender.setStereoStabRenderer(stereoStabRenderer);
                            planeEffectRender.setStabMode(1);
                            planeEffectRender.setEnableStereoStab(true);
                        } else {
                            // A handler that failed to initialize is released right away and never
                            // stored, so export sees a null mStabHandler.
                            stabHandler.release();
                            rectifyProcessingFailed();
                        }
                    } else if (!mStabInfo.isStabilizable) {
                        rectifyProcessingFailed();
                    }
                } else {
                    rectifyProcessingFailed();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createPlayer();
                    }
                });
            }
        }, "setupStereoStabRenderer").start();
    }

    private void rectifyProcessingFailed() {
    }

    /**
     * Restores the renderer's default convergence and resets the slider to the tag-derived value.
     * It then leaves convergence editing mode, the same as releasing the slider.
     */
    private void resetConvergence() {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).resetConvergence();
        }
        setupConvergenceProgress(mStabInfo);
        stopConvergence();
    }

    /**
     * Converts the tag's actualD into a slider position through ConvergenceShape. A null stabInfo,
     * or a detached view, leaves the slider unchanged.
     */
    private void setupConvergenceProgress(TagInfo.StabInfo stabInfo) {
        if (stabInfo != null) {
            float progress = ConvergenceShape.getImageConvergenceProgress(stabInfo.actualD);
            if (getView() != null) {
                getView().setConvergenceProgress(progress);
            }
        }
    }

    /**
     * Plays the still image through NetImagePlayBackPlayer onto mSurface. For the plane renderer,
     * each decoded bitmap also resets the source, crop and parallel-eye ratio from its width and
     * height. An IOException is only printed, and then the waiting dialog is not dismissed by this
     * player.
     */
    private void createPlayer() {
        NetImagePlayBackPlayer mediaPlayer = new NetImagePlayBackPlayer();
        mediaPlayer.setSurface(mSurface);
        try {
            mediaPlayer.setDataSource(mCurMedia.getUri());
            mediaPlayer.prepareAsync();
            if (mRenderer instanceof PlaneEffectImageRender) {
                mediaPlayer.setOnBitmapSourceChangedListener(new IMediaPlayer.IOnBitmapSourceChangedListener() {
                    @Override
                    public void onBitmapSourceChanged(Bitmap bitmap, int i, int i1) {
                        ((PlaneEffectImageRender) mRenderer).onBitmapSourceChanged(bitmap, i, i1);
                        ((PlaneEffectImageRender) mRenderer).calculateCrop(i, i1);
                        ((PlaneEffectImageRender) mRenderer).setupParallelEyeRatio(i, i1);
                    }
                });
            }
            // The waiting dialog closes once the player is prepared. getView is not null-checked
            // here, so this relies on the view still being attached.
            mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
                getView().dismissWaitingDialog();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the fisheye stitcher. The renderer only gets the stitcher, and setupPlayer only runs,
     * inside the stabilization-prepared callback, so nothing is drawn before the stitcher is
     * ready.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mMetaData.videoPath = mInputFilePath;
        mQooCamStitcher.setStabilizationPreparedListener(() -> {
            LogU.d("stabilizationPrepared ");
            if (mRenderer instanceof MonoRender) {
                MonoRender mStitchRenderer = (MonoRender) mRenderer;
                mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                mStitchRenderer.setAutoDragEnabled(true);
                setupPlayer(mSurface, mStitchRenderer);
            }
        });
        // LensUtil fills the list in place from the media type and file path. Its size is logged
        // because an empty list still goes to the stitcher.
        List<String> lensParamList = new ArrayList<>();
        LensUtil.getLensParams(mCurMedia.getMediaType(), mInputFilePath, lensParamList);
        LogU.d("lensParamStrList  size " + lensParamList.size());
        LogU.d(" mMediaParser " + mMediaParser);
        // Maps the parser's layout onto the stitcher's mode: front/back gives 2, top/bottom gives
        // 0, left/right gives 1. An unknown layout or a missing parser keeps 2.
        int layoutMode = 2;//默认是2
        if (mMediaParser != null) {
            String layout = mMediaParser.getInfo().getLayout();
            if (BasicInfo.LAYOUT_FISHEYE_FB_EQUI.equals(layout)) {
                layoutMode = 2;
            } else if (BasicInfo.LAYOUT_FISHEYE_TB_EQUI.equals(layout)) {
                layoutMode = 0;
            } else if (BasicInfo.LAYOUT_FISHEYE_LR_EQUI.equals(layout)) {
                layoutMode = 1;
            }
        }
        // Time-lapse mode 9 turns off stabilization, the default phone posture and the camera IMU
        // before the stitcher starts.
        if (mCurMedia != null && mCurMedia.getTimeLapseMode() == 9) {
            mQooCamStitcher.setStablizationEnable(false);
            mQooCamStitcher.setUseDefaultPhonePosture(false);
            mQooCamStitcher.setUseCameraImu(false);
        }
        LogU.d("layoutMode " + layoutMode);
        // Lens parameters and metadata must be set before start, which begins processing the photo
        // at the media URI.
        mQooCamStitcher.setLensParamList(lensParamList, layoutMode);
        mQooCamStitcher.setMataData(mMetaData);
        mQooCamStitcher.start(mCurMedia.getUri());
    }

    /**
     * Non-equirectangular input outside more-self mode is redrawn by a 300 ms timer with 100 ms
     * ticks, roughly three onTick calls, each drawing only once the renderer is initialized. The
     * dialog closes when the timer finishes. Other input draws one frame and closes the dialog at
     * once. The surface and renderer arguments are not read; mRenderer is used.
     */
    private void setupPlayer(Surface surface, Renderer renderer) {
        if (!mIsInputEqui && !mIsMoreSelfMode) {

            new CountDownTimer(300, 100) {
                public void onTick(long millisUntilFinished) {
                    if (mRenderer instanceof MonoRender && ((MonoRender) mRenderer).isInitialized()) {
                        ((MonoRender) mRenderer).onNewFrame();
                    }
                }

                public void onFinish() {
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                        }
                    });
                }
            }.start();
        } else {
            if (mRenderer != null && mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).onNewFrame();
            }
            getView().dismissWaitingDialog();
        }
    }

    /**
     * Null until prepareRenderer has run.
     */
    public GLSurfaceView.Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * 初始化为默认为输出等距柱状模式
     */
    private void initMoreSelfData() {
        // Index 0 now maps to case 4 in setProjection, which shows the equirectangular layout.
        // isNoDrag and checkMoreSelfEquiMode rely on index 0 meaning this.
        DEFAULT_PROJECTION_TYPE = 1;
        PROJECTION_ARRAY = new int[]{4, 2};
    }

    @Override
    public void detachView() {
        // Teardown order: stop the effect player, destroy the renderer, recycle the bitmap,
        // release the stitcher, then dispose and cancel any upload in progress.
        super.detachView();
        LogU.d("detachView");
        stopAndReleaseSpecialEffectPlayer();
        if (mRenderer != null) {
            mRenderer.destroy();
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
        if (mUploadCloudManager != null) {
            mUploadCloudManager.dispose();
            mUploadCloudManager.cancel();
        }
        // Runs on its own thread, so detach does not wait for the cache files to be deleted.
        clearCacheFiles();
    }

    public int getCurrentRatioIndex() {
        return mCurrentRatioIndex;
    }

    /**
     * Advances the index and wraps: with five ratios, 4 goes to 0. It also resizes the mono
     * renderer's surface for the new ratio, so despite its name this call changes state.
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < RES_RATIO_ARRAY.length - 1) {
            mCurrentRatioIndex++;
        } else {
            mCurrentRatioIndex = 0;
        }
        if (mRenderer instanceof MonoRender) {
            MonoRender monoRender = ((MonoRender) mRenderer);
            monoRender.resizeSurface();
        }
        return mCurrentRatioIndex;
    }

    public int getCurrentProjectionIndex() {
        return mCurrentProjectionIndex;
    }

    /**
     * Cycles within PROJECTION_ARRAY: 0, 1, 2 normally and 0, 1 in more-self mode. It does not
     * apply the projection; the caller must pass the result to setProjection.
     */
    public int getNextProjectionIndex() {
        if (mCurrentProjectionIndex < PROJECTION_ARRAY.length - 1) {
            mCurrentProjectionIndex++;
        } else {
            mCurrentProjectionIndex = 0;
        }
        return mCurrentProjectionIndex;
    }

    /**
     * Steps the plane renderer 0 → 8 → 7 → 0, that is 2D, then left-and-right, then parallel eyes.
     * Any value other than 0 or 8 goes back to 0.
     */
    public void switchProjection() {
        if (mRenderer instanceof PlaneEffectImageRender) {
            if (mCurrentProjectionIndex == 0) {
                mCurrentProjectionIndex = 8;
            } else if (mCurrentProjectionIndex == 8) {
                mCurrentProjectionIndex = 7;
            } else {
                mCurrentProjectionIndex = 0;
            }
            setPlaneProjection(mCurrentProjectionIndex);
        }
    }

    /**
     * Type 8 shows both eyes and type 7 shows parallel eyes; any other value falls back to the
     * right image, labelled 2D. Each branch also updates the view's projection label and icon.
     */
    private void setPlaneProjection(int projectionType) {
        if (mRenderer instanceof PlaneEffectImageRender) {
            PlaneEffectImageRender effectImageRender = ((PlaneEffectImageRender) mRenderer);
            if (projectionType == 8) {
                effectImageRender.showLeftAndRight();
                getView().changeProjectionModel(Util.getStringById(R.string.left_and_right), R.drawable.btn_leftright);
            } else if (projectionType == 7) {
                effectImageRender.showParallelEye();
                getView().changeProjectionModel(Util.getStringById(R.string.parallel_eyes), R.drawable.icon_parallel_eye);
            } else {
                effectImageRender.showRight();
                getView().changeProjectionModel(Util.getStringById(R.string.two_d), R.drawable.icon_2d);
            }
        }
    }

    /**
     * index must be a valid position in PROJECTION_ARRAY. The FOV is computed from the current
     * ratio: case 0 uses 120 with no globe shift, case 2 uses 140 with shift 1, and case 3 uses
     * 135 with shift 0.7.
     */
    public void setProjection(int index) {
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            int projectionType = PROJECTION_ARRAY[index];
            MonoRender mStitchRenderer = ((MonoRender) mRenderer);
            switch (projectionType) {
                case 0:
                    mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 120));
                    mStitchRenderer.setGlobeCenterShift(0);
                    break;
                case 2:
                    // In more-self mode, leaving the equirectangular view resizes the surface,
                    // returns the view to its ratio-based size, and switches the output type to 4
                    // through setOutputType.
                    if (mIsMoreSelfMode) {
                        mStitchRenderer.resizeSurface();
                        ThreadUtils.runOnUiThread(() -> {
                            getView().showMoreSelfUIbyEqui(false);
                            getView().setMainViewSize(RES_RATIO_ARRAY[mCurrentRatioIndex]);
                        });
                        setOutputType(4);
                    }
                    mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 140));
                    mStitchRenderer.setGlobeCenterShift(1);
                    break;
                case 3:
                    mStitchRenderer.setFov(Util.caculateFovy(RES_RATIO_ARRAY[mCurrentRatioIndex], 135));
                    mStitchRenderer.setGlobeCenterShift(0.7f);
                    break;
                // Case 4 changes no FOV. In more-self mode it resets the view angle, restores
                // DEFAULT_PROJECTION_TYPE and sizes the view with ratio 2 for the equirectangular
                // layout.
                case 4:
                    if (mIsMoreSelfMode) {
                        mStitchRenderer.resizeSurface();
                        resetPosture();
                        mStitchRenderer.setOutputType(DEFAULT_PROJECTION_TYPE);
                        ThreadUtils.runOnUiThread(() -> {
                            getView().showMoreSelfUIbyEqui(true);
                            getView().setMainViewSize(2);
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True only in more-self mode on projection index 0, which initMoreSelfData maps to the
     * equirectangular view.
     */
    public boolean isNoDrag() {
        return mIsMoreSelfMode && mCurrentProjectionIndex == 0;
    }

    public Bitmap getMoreSelfEquiBitmap() {
        if (mMoreSelfEquiPhoto == null) {
            // Decoded once and cached, requesting 3840x1920. getMoreSelfEquiPhoto can later
            // replace it.
            mMoreSelfEquiPhoto = BitmapTools.getImageByPath(mCurMedia.getUri(), 3840, 1920);
        }
        return mMoreSelfEquiPhoto;
    }

    public void setFilterMode(int filter) {
        // The value is stored before any renderer check, so getFilterMode and getExportParams
        // reflect it even when the renderer supports no filter.
        mFilterMode = filter;
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setPanoFilterType(filter);
        } else if (mRenderer instanceof PlaneEffectImageRender) {
            ((PlaneEffectImageRender) mRenderer).setFilterType(filter);
        }
    }

    /**
     * Only the plane renderer takes effects. An empty source removes the effect. Otherwise slot 0
     * gets a new effect renderer, which starts playback once its surface exists, or the existing
     * renderer gets the new source.
     */
    public void setSpecialEffect(String source, int position) {
        mSpecialEffect = position;
        mSpecialEffectPath = source;
        if (mRenderer instanceof PlaneEffectImageRender) {
            PlaneEffectImageRender effectImageRender = ((PlaneEffectImageRender) mRenderer);
            if (TextUtils.isEmpty(source)) {//选择了不使用特效，销毁
                stopAndReleaseSpecialEffectPlayer();
                if (mGLSurfaceView != null) {
                    // Releasing the effect's GL resources must run on the GL thread, so it is
                    // queued on the surface view. Without a surface view only the player is
                    // released.
                    mGLSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            effectImageRender.clearAndReleaseEffects();
                        }
                    });
                }
            } else {
                SpecialEffectRenderer specialEffectRenderer = effectImageRender.getSpecialEffect(0);
                if (specialEffectRenderer == null) {
                    //创建对象 添加
                    specialEffectRenderer = new SpecialEffectRenderer(mContext);
                    specialEffectRenderer.setSource(source);
                    // A new effect renderer has no surface yet, so playback starts from this
                    // callback once the surface is created.
                    specialEffectRenderer.addTextureSurfaceListener(new SpecialEffectRenderer.TextureSurfaceListener() {
                        @Override
                        public void onSurfaceCreate(SpecialEffectRenderer specialEffectRenderer) {
                            reStartPlaySpecialEffect(source, specialEffectRenderer);
                        }
                    });
                    effectImageRender.addSpecialEffect(specialEffectRenderer);
                } else {
                    specialEffectRenderer.setSource(source);
                }
                //按照需要播放 视频以及 切换视频
                if (specialEffectRenderer.isInit()) {
                    // An effect renderer that was already initialized switches its video right
                    // away, because its surface-created callback will not fire again.
                    reStartPlaySpecialEffect(source, specialEffectRenderer);
                }
            }
        }
    }

    /**
     * Reuses one MediaPlayer. reset returns it to the idle state so setDataSource is allowed
     * again. Preparation is synchronous, then the effect loops. On an IOException the error is
     * only printed and the player is left as it is.
     */
    private void reStartPlaySpecialEffect(String source, SpecialEffectRenderer effectRenderer) {
        if (specialEffectPlayer == null) {
            specialEffectPlayer = new MediaPlayer();
        } else {
            specialEffectPlayer.reset();
        }
        try {
            specialEffectPlayer.setDataSource(source);
            specialEffectPlayer.setSurface(effectRenderer.getSurface());
            specialEffectPlayer.setLooping(true);
            specialEffectPlayer.prepare();
            specialEffectPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * stop and release sit in separate try blocks, so a stop that fails in the player's current
     * state still lets release run. The field is nulled so the next effect creates a fresh player.
     */
    private void stopAndReleaseSpecialEffectPlayer() {
        if (specialEffectPlayer != null) {
            try {
                specialEffectPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                specialEffectPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            specialEffectPlayer = null;
        }
    }

    /**
     * Called after exports and uploads finish. It only starts a paused or stopped player, never a
     * second one.
     */
    public void resumeSpecialEffect() {
        if (specialEffectPlayer != null && !specialEffectPlayer.isPlaying()) {
            try {
                specialEffectPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseSecialEffect() {
        if (specialEffectPlayer != null && specialEffectPlayer.isPlaying()) {
            try {
                specialEffectPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getFilterMode() {
        return mFilterMode;
    }

    public int getSpecialEffect() {
        return mSpecialEffect;
    }

    public float getSmoothness() {
        return mSmoothness;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public String getSpecialEffectPath() {
        return mSpecialEffectPath;
    }

    /**
     * Builds the export description from the current media, filter, effect and preview path. For
     * plane renderers it adds the convergence, parallel-eye, display ratio and stabilization
     * values. The stab handler goes into a static ExportParams field, so it is shared rather than
     * carried by this instance.
     */
    public ExportParams getExportParams() {
        ExportParams exportParams = new ExportParams(mCurMedia.getUri(), 1);
        exportParams.setFilterMode(mFilterMode);
        if (!TextUtils.isEmpty(mSpecialEffectPath)) {
            exportParams.addSpecialEffect(new ExportParams.SpecialEffectParams(mSpecialEffectPath));
        }
        exportParams.setVideoPreviewPath(mExportPreviewPath);
        if (mRenderer instanceof PlaneEffectRender) {
            PlaneEffectRender planeEffectRender = (PlaneEffectRender) mRenderer;
            exportParams.setConvergenceProgress(planeEffectRender.getConvergenceProgress());
            exportParams.setParallelEyeLeftStart(planeEffectRender.getParallelEyeLeftStart());
            exportParams.setDisWidthRatio(planeEffectRender.getDisWidthRatio());
            exportParams.setDisHeightRatio(planeEffectRender.getDisHeightRatio());
            exportParams.setStabMode(planeEffectRender.getStabMode());
            exportParams.setOpenAntiShake(planeEffectRender.isEnableStereoStab() ? 1 : 0);
            ExportParams.mStabHandler = mStabHandler;
        }
        return exportParams;
    }

    /**
     * 美白调整
     */
    public void adjustWhiteningStrength(int strength) {
        // Maps a 0..100 slider to 0..1, so 35 gives 0.35. The stored smoothness is resent with it,
        // because setBeauty takes both values together.
        float wStrength = strength / 100.f;
        mBrightness = wStrength;
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(mSmoothness, wStrength);
        }
    }

    /**
     * 磨皮调整
     */
    public void adjustMicrodermabrasionStrength(int strength) {
        // Same 0..100 to 0..1 mapping as whitening, with the stored brightness passed as the
        // second value.
        float dStrength = strength / 100.f;
        mSmoothness = dStrength;
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(dStrength, mBrightness);
        }
    }

    public boolean isInputEqui() {
        return mIsInputEqui;
    }

    /**
     * Writes a 3840x1920 video from the photo. Media from outside use "PTV_<name>.mp4" in their
     * own root folder. An existing output file is reused without encoding and reported as a
     * success.
     */
    public void changePhotoToVideo() {
        String outputPath = FileUtils.getPhotoToVideoFileName(mInputFilePath);
        if (GlobalSetting.getInstance().isFormOutside()) {
            outputPath = FileUtils.getRootPathByPath(mInputFilePath) + "PTV_" + FileUtils.getFileNameFromPath(mInputFilePath) + ".mp4";
        }
        File file = new File(outputPath);
        if (file.exists()) {
            mChangedVideoName = FileUtils.getFileName(outputPath);
            if (getView() != null) {
                getView().photoToVideoComplete(true);
            }
        } else {
            ImageToVideoEncoder encoder = new ImageToVideoEncoder();
            encoder.setVideoSize(new Size(3840, 1920));
            encoder.setOutputVideoPath(outputPath);
            encoder.setInputPhotoPath(mInputFilePath);
            encoder.setQooCamStitcher(mQooCamStitcher);
            encoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {

                @Override
                public void onProgressChange(float progress) {
                    if (getView() != null) {
                        getView().changeProgressDialog((int) (progress * 100));
                    }
                }

                @Override
                public void onComplete(String path) {
                    // A null result path keeps the previous mChangedVideoName, which playVideo
                    // later looks up. The file list is still refreshed with that path.
                    if (path != null) {
                        mChangedVideoName = FileUtils.getFileName(path);
                    }
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) {
                            getView().photoToVideoComplete(true);
                        }
                        FileManager.getInstance().changeFileList(path, 100);
                    });

                }

                @Override
                public void onError(String error) {
                    if (getView() != null) {
                        getView().photoToVideoComplete(false);
                    }
                }
            });
            // Encode mode 101 is used for equirectangular input and 102 for stitched input, which
            // uses the stitcher set just above.
            if (mIsInputEqui) {
                encoder.setEncodeMode(101);
            } else {
                encoder.setEncodeMode(102);
            }
            encoder.start();
        }
    }

    /**
     * Both branches show the saving dialog and report through the view. Only the mono branch
     * actually applies the crop rectangle.
     */
    private void saveEditImage(String dirPath, RectF rect) {
        LogU.d(" cropRect " + rect);
        if (mRenderer instanceof MonoRender) {
            if (getView() != null) {
                getView().showSavingDialog();
            }
            // The mono renderer writes a cropped screenshot named "<fileName>_screen.jpg" into
            // dirPath.
            String imagePath = dirPath + "/" + fileName + "_screen.jpg";
            ((MonoRender) mRenderer).screenshot(imagePath, rect, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    File resultFile = new File(path);
                    // The file is renamed to the MD5 of its contents. Saving the same image again
                    // finds the existing private file and deletes the new copy instead of storing
                    // a duplicate.
                    String name = MD5Encoder.getMd5ByFile(resultFile) + ".jpg";
                    String privateFilePath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + File.separator + name;
                    File privateFile = new File(privateFilePath);
                    if (!privateFile.exists()) {
                        resultFile.renameTo(privateFile);
                        FileManager.getInstance().changeFileList(privateFilePath, 101);
                    } else {
                        resultFile.delete();
                    }
                    LogU.i("save11  --66--");
                    // Whether renamed or deduplicated, the private file is then copied to the
                    // public DCIM folder under the same hash name.
                    MediaStoreUtils.saveMediaSourceToDCIM(16, privateFilePath, FileUtils.QOOCAM_DIR_DCIM_PUBLIC + File.separator + name, false);
                    ThreadUtils.runOnUiThread(() -> {
                        if (shouldShare) {
                            getView().saveFileSuccess(privateFilePath);
                            shouldShare = false;
                        }
                    });
                }

                @Override
                public void onError(String error, String path) {

                }
            });
        } else if (mRenderer instanceof PlaneEffectImageRender) {
            // The plane branch copies the source file itself into public DCIM under a millisecond
            // timestamp name. It first refuses if the file's size is at least the free space on
            // the storage.
            if (new File(mCurMedia.getUri()).length() >= FileUtil.getSDFreeSize(mContext)) {
                if (getView() != null) {
                    getView().showSDFull();
                }
                return;
            }
            if (getView() != null) {
                getView().showSavingDialog();
            }
            String destPath = FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis() + ".jpg";
            MediaStoreUtils.saveMediaSourceToDCIM(16, mCurMedia.getUri(),
                    destPath, new MediaStoreUtils.FileCopyListener() {

                        @Override
                        public void onProgressUpdate(float progress) {

                        }

                        @Override
                        public void onComplete(boolean success) {
                            // The source is registered with the file list and, if sharing was
                            // requested, sent to the view. shouldShare is cleared again on the
                            // callback thread after posting.
                            if (success) {
                                FileManager.getInstance().changeFileList(mCurMedia.getUri(), 101);
                            }
                            ThreadUtils.runOnUiThread(() -> {
                                if (shouldShare) {
                                    getView().saveFileSuccess(mCurMedia.getUri());
                                    shouldShare = false;
                                }
                            });
                            shouldShare = false;
                            if (success) {
                                FileManager.getInstance().changeFileList(destPath, 101);

                                ThreadUtils.runOnUiThread(() -> {
                                    if (getView() != null) {
                                        getView().saveFileSuccess(mCurMedia.getUri());
                                    }
                                });

                            } else {
                                // On a failed copy the waiting dialog is closed and the
                                // share-failure text is shown, provided the view and context still
                                // exist.
                                ThreadUtils.runOnUiThread(() -> {
                                    if ((getView() != null) && (mContext != null)) {
                                        getView().dismissWaitingDialog();
                                        getView().showToast(mContext.getString(R.string.share_fail));
                                    }
                                });
                            }
                        }
                    });
        }
    }

    public int getStitchOutputType() {
        LogU.d("getStitchOutputType " + mOutputType);
        return mOutputType;
    }

    /**
     * Only types 4 (planet ratio, width 140) and 3 (cylinder ratio, width 135) are applied. Any
     * other type is stored in mOutputType, logged and returns before the renderer or crop views
     * change; in more-self mode cancel passes 1 and takes this path.
     */
    public void setOutputType(int type) {
        LogU.d("setOutputType " + type);
        MonoRender update = null;
        float width = 0;
        if (mRenderer instanceof MonoRender) {
            update = (MonoRender) mRenderer;
        }
        mOutputType = type;
        switch (type) {
            case 4:
                width = 140;
                if (update != null && update.isInitialized()) {
                    update.setRatio(PLANET_RATIO);
                }
                break;
            case 3:
                width = 135;
                if (update != null) {
                    update.setRatio(CYLINDER_RATIO);
                }
                break;
            default:
                LogU.e("invalid output type!");
                return;
        }
        // The FOV is computed for aspect 1.0, not the current crop ratio. A frame is drawn so the
        // change shows at once.
        if (update != null && update.isInitialized()) {
            update.setOutputType(mOutputType);
            update.setFov(Util.caculateFovy(1.0f, width));
            update.onNewFrame();
        }
        // Without a committed crop the crop frame is reset in the view. getView is not
        // null-checked here.
        if (mCropDoneParam == null || !mCropDoneParam.isCropped()) {
            getView().resetCropViews(true);
        }
    }

    /**
     * Commits the current edit. Crop mode saves the mask and ratio and applies the crop.
     * Projection mode saves the output type, rotation and FOV, marks the projection available, and
     * reapplies any committed crop.
     */
    public void done() {
        LogU.d("done " + mCurrentEditMode);
        MonoRender update = null;
        if (mRenderer instanceof MonoRender) {
            update = (MonoRender) mRenderer;
        }
        if (mCurrentEditMode == EDIT_MODE_CROP) {
            if (update != null && update.isInitialized()) {
                mCropDoneParam.setMaskArea(mCropNormalizeRect);
                mCropDoneParam.setRatio(mCurrentRatio);
                update.updateCropRect(getActualCropNormalizeRectF(), true);
            }
        } else if (mCurrentEditMode == EDIT_MODE_PROJECTION) {
            mProjectionParam.setProjectionType(mOutputType);
            if (update != null) {
                float[] pitchAndYaw = update.getRotation();
                // Only the two rotation angles are kept; the other posture parts are zero. cancel
                // later reads them back as posture yaw and pitch.
                Posture posture = new Posture(0, 0, 0, pitchAndYaw[0], pitchAndYaw[1], 0);
                mProjectionParam.setPosture(posture);
                mProjectionParam.setFov(update.getScaleFov());
                mProjectionParam.setAvailable(true);
                if (update.isInitialized() && mCropDoneParam.isCropped()) {
                    update.updateCropRect(getActualCropNormalizeRectF(), true);
                }
            }
        }
        LogU.d("mProjectionParam " + mProjectionParam + " mCropDoneParam= " + mCropDoneParam);
        mCurrentEditMode = EDIT_MODE_NONE;
    }

    /**
     * Rolls back to the last committed projection, or to the defaults when none was committed.
     * Both edit modes run the same restore code, and the committed crop, or the full frame, is
     * then reapplied.
     */
    public void cancel() {
        LogU.d("cancel ");
        MonoRender update = null;
        if (mRenderer instanceof MonoRender) {
            update = (MonoRender) mRenderer;
        }
        if (mCurrentEditMode == EDIT_MODE_CROP) {
            if (!mProjectionParam.isAvailable()) {
                mOutputType = DEFAULT_PROJECTION_TYPE;
                setOutputType(mOutputType);
                resetPosture();
            } else {
                mOutputType = mProjectionParam.getProjectionType();
                setOutputType(mOutputType);
                if (update != null) {
                    // The committed yaw and pitch and the saved FOV are restored after
                    // setOutputType, because setOutputType resets the FOV for the type.
                    update.onRotate(-1, -1, mProjectionParam.getPosture().yaw, mProjectionParam.getPosture().pitch);
                    update.setFov(mProjectionParam.getFov());
                }
            }
        } else if (mCurrentEditMode == EDIT_MODE_PROJECTION) {
            LogU.d("mProjectionParam " + mProjectionParam);
            if (!mProjectionParam.isAvailable()) {
                mOutputType = DEFAULT_PROJECTION_TYPE;
                setOutputType(mOutputType);
                resetPosture();
            } else {
                mOutputType = mProjectionParam.getProjectionType();
                setOutputType(mOutputType);
                if (update != null) {
                    update.onRotate(-1, -1, mProjectionParam.getPosture().yaw, mProjectionParam.getPosture().pitch);
                    update.setFov(mProjectionParam.getFov());
                }
            }
        }
        // The crop in the renderer and the crop mask in the view are kept in step: both get the
        // committed mask, or the full frame plus reset crop views.
        if (mCropDoneParam.isCropped()) {
            if (update != null) {
                update.updateCropRect(mCropDoneParam.getMaskArea(), true);
            }
            getView().setCropMaskArea(mCropDoneParam.getMaskArea());
        } else {
            if (update != null) {
                update.updateCropRect(mMinRect, true);
            }
            getView().resetCropViews(true);
        }
        // The reset button stays enabled while any crop or projection is committed.
        if (!mCropDoneParam.isCropped() && !mProjectionParam.isAvailable()) {
            getView().setResetEnable(false);
        } else {
            getView().setResetEnable(true);
        }
        mCurrentEditMode = EDIT_MODE_NONE;
    }

    /**
     * Returns every preview setting to its default: indices, posture, projection, filter, beauty,
     * effect, convergence, parallel eye and plane view. The committed crop and projection
     * parameters are not cleared here.
     */
    public void reset() {
        LogU.d("reset " + mCurrentEditMode);
        mCurrentProjectionIndex = 0;
        mCurrentRatioIndex = 0;
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).resizeSurface();
        }
        resetPosture();
        setProjection(mCurrentProjectionIndex);
        getView().resetProjection();
        setFilterMode(0);
        resetBeauty();
        // An empty source takes the removal branch of setSpecialEffect, which releases the effect
        // player and the GL effects.
        setSpecialEffect("", 0);
        resetConvergence();
        resetParallelEyeProgress();
        setPlaneProjection(0);
        if (mIsMoreSelfMode) {
            getView().resetCropViews(false);
            // More-self mode uses a 2:1 view size with the crop frame disabled. Other media keep
            // the crop frame.
            getView().setMainViewSize(2);

        } else {
            getView().resetCropViews(true);
        }
    }

    public void resetBeauty() {
        mSmoothness = 0;
        mBrightness = 0;
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(0, 0);
        }
    }

    /**
     * Capture model 200 saves a flat image and 201 a panorama. For the GOOGLE_STREET_VIEW platform
     * constant, the panorama is only saved once location data is confirmed. Other models do
     * nothing.
     */
    public void exportMedia(String exportPlatform, int captureModel) {
        LogU.i("mBtnSave exportMedia exportType=" + captureModel);
        switch (captureModel) {
            case 200:
                save2DMedia();
                break;
            case 201:
                if (exportPlatform.equals(ShareItem.Text.GOOGLE_STREET_VIEW)) {
                    validateLocation();
                } else {
                    saveVrMedia();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求定位相应权限
     */
    private void requestPermission() {
        KdPermissionUtil.Companion.getPermission().requestPermission(mContext, KdPermissionUtil.Companion.getPERMISSION_MEDIA_LOCATION(), new KdOnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissionName, boolean all) {
                if ((permissionName.toString()).equals((Arrays.asList(KdPermissionUtil.Companion.getPERMISSION_MEDIA_LOCATION())).toString())) {
                    validateLocation();
                }
            }

            @Override
            public void onDenied(List<String> permissionName, boolean never) {
            }
        });
    }

    /**
     * 校验图片是否包含定位信息
     */
    private void validateLocation() {
        // The array holds longitude at index 0 and latitude at index 1. Both are copied, with the
        // shoot time, into LocationUtils static fields for the later upload.
        double[] latitudeAndLongitude = GPSUtil.getLongitudeLatitudeByFile(mContext, mCurMedia.getUri());
        LogU.i("GPSUtils", "latitude:---------" + latitudeAndLongitude.toString());
        // Both the global GPS flag and PanoramaPresenterExtKt.isLoadGpsInfo must accept the
        // coordinates. Otherwise the view shows its no-GPS message and nothing is saved.
        if (LocationUtils.mExistGpsInfo && PanoramaPresenterExtKt.isLoadGpsInfo(latitudeAndLongitude)) {
            final double longitude = latitudeAndLongitude[0];
            final double latitude = latitudeAndLongitude[1];
            LocationUtils.mCurUploadPhotoLongitude = longitude;
            LocationUtils.mCurUploadPhotoLatitude = latitude;
            LocationUtils.mCurUploadPhotoTime = mCurMedia.getShootTime();
            saveVrMedia();
        } else {
            getView().showNoGpsInfo();
        }
    }


    public void saveMoreSelfMedia() {
        // In more-self mode, projection type 4 (the equirectangular view) is saved as a panorama,
        // and any other type as a flat screenshot.
        if (PROJECTION_ARRAY[mCurrentProjectionIndex] == 4) {
            LogU.i("mBtnSave saveVrMedia");
            saveVrMedia();
        } else {
            LogU.i("mBtnSave save2DMedia");
            save2DMedia();
        }
    }

    /**
     * 保存裁切的图片
     */
    private void save2DMedia() {
        LogU.d("save");
        // shouldShare is set before saving so the save callback reports the saved path to the
        // view.
        shouldShare = true;
        RectF normalizeRectF = new RectF();
        normalizeRectF.set(getActualCropNormalizeRectF());
        saveEditImage(FileUtils.QOOCAM_DIR_DCIM_PRIVATE, normalizeRectF);
    }

    /**
     * 保存全景图
     */
    private void saveVrMedia() {
        // prepareExport always returns true and sets the output paths first. The watermark texture
        // is only added for the capture, and then removed with a redraw, so the live preview never
        // keeps it.
        if (prepareExport()) {
            if (mRenderer instanceof MonoRender) {
                MonoRender mStitchRenderer = (MonoRender) mRenderer;
                if (mBottomLogoPath != null) {
                    mStitchRenderer.setWatermarkTexture();
                }
                getView().showSavingDialog();
                mStitchRenderer.capture(mOutputPath, new Renderer.CaptureListener() {
                    @Override
                    public void onComplete(String path) {
                        if (mBottomLogoPath != null) {
                            mStitchRenderer.deleteWatermarkTexture();
                            mStitchRenderer.onNewFrame();
                        }
                        // Copying into the album touches the view and file manager, so it is moved
                        // to the UI thread.
                        ThreadUtils.runOnUiThread(() -> savePanoramaMedia());
                    }

                    @Override
                    public void onError(String s, String s1) {

                    }

                });
                // A frame is requested right after queuing the capture.
                mStitchRenderer.onNewFrame();
            }
        }
    }

    /**
     * Remembers the target platform for toExportActivity. Cloud albums always export and upload;
     * other targets build a 200 (flat) or 201 (panorama) preview.
     */
    public void getSharePreview(String exportPlatform, int captureMode) {
        this.mExportPlatform = exportPlatform;
        if (ShareItem.Text.CLOUD_ALBUMS.equals(exportPlatform)) {
            exportAndUploadMedia();
        } else {
            switch (captureMode) {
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
    }

    /**
     * Shared by both image and video exports. Progress is scaled from 0..1 to percent, so 0.42
     * shows 42. A finished encode goes on to upload; otherwise, and on error, the paused effect
     * resumes.
     */
    private final IPlaneSourceExportManager.OnSourceConverterListener mSourceConverterListener = new IPlaneSourceExportManager.OnSourceConverterListener() {

        @Override
        public void showLoading() {
            if (getView() != null) {
                getView().showSavingDialog();
            }
        }

        @Override
        public void onProgressUpdate(float progress) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int p = (int) (progress * 100);
                    if (getView() != null && !isCancelTransfer) {
                        getView().setExportProgress(p);
                    }
                }
            });
        }

        @Override
        public void onComplete(String path, int rotation, boolean isEncode) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().dismissExportDialog();
                        getView().dismissWaitingDialog();
                    }
                    if (!TextUtils.isEmpty(path) && isEncode) {
                        exportEgoCloud(path);
                    } else {
                        resumeSpecialEffect();
                    }
                }
            });
        }

        @Override
        public void onError(String error) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeSpecialEffect();
                    if (!isCancelTransfer) {
                        if (getView() != null) {
                            getView().showToast(mContext.getString(R.string.loading_fail));
                        }
                    }
                    if (getView() != null) {
                        getView().dismissWaitingDialog();
                        getView().dismissExportDialog();
                    }
                }
            });
        }
    };

    private void exportAndUploadMedia() {
        // The parameters are taken once and kept in mExportParams, because exportEgoCloud later
        // reads them again to write stabilization data into the output file.
        mExportParams = getExportParams();
        isCancelTransfer = false;
        // With a special effect the photo is rendered into a video, with the live effect paused
        // and the composer kept for cancelExport. Without one, a still image is exported.
        if (mExportParams.getSpecialEffects() != null && !mExportParams.getSpecialEffects().isEmpty()) {
            if (getView() != null) {
                getView().showExportDialog(Util.getStringById(R.string.video_exporting));
            }
            pauseSecialEffect();
            mGPUMp4Composer = PlaneExportUtil.exportImageToVideo(mContext, mExportParams, mSourceConverterListener);
        } else {
            PlaneExportUtil.exportImage(mContext, mExportParams, mSourceConverterListener);
        }

    }

    /**
     * Only the video export has a composer to cancel. Still-image export cannot be stopped here.
     */
    public void cancelExport() {
        if (mGPUMp4Composer != null) {
            mGPUMp4Composer.cancel();
        }
    }

    private void exportEgoCloud(String path) {
        if (getView() != null) {
            getView().showUploadingDialog();
        }
        // On an io thread, writes the stabilization data into the exported file and builds a Media
        // whose corrected and anti-shaken flags come from it. The upload then starts on the main
        // thread; an error only resumes the effect.
        compositeDisposable.add(Observable.just(path).map(new Function<String, Media>() {
            @Override
            public Media apply(String s) throws Exception {
                Media media = new Media();
                media.setUri(s);
                TagInfo.StabInfo stabInfo = PlaneExportUtil.addStabInfoToFile(mExportParams, s);
                if (stabInfo != null) {
                    media.setCorrected(stabInfo.isRectified ? 1 : 0);
                    media.setAntiShaken(stabInfo.isStabilized ? 1 : 0);
                }
                return media;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Media>() {
            @Override
            public void accept(Media media) throws Exception {
                uploadToCloud(media);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                resumeSpecialEffect();
            }
        }));
    }

    /**
     * The upload manager is created once and reused, which lets cancelUpload and detachView reach
     * an upload in progress.
     */
    public void uploadToCloud(Media media) {
        Log.d("CloudUpload", media.getUri());
        if (mUploadCloudManager == null) {
            mUploadCloudManager = new UploadCloudManager();
        }
        mUploadCloudManager.uploadMedia(media, 2, new UploadCloudManager.Callback() {
            @Override
            public void onStart() {
                if (getView() != null) {
                    getView().showUploadingDialog();
                }
            }

            @Override
            public void onError(int code) {
                if (getView() != null) {
                    resumeSpecialEffect();
                    getView().showUploadingDialogFinish(false);
                    // Error code -1 gets the 3D-photo upload message; every other code is looked
                    // up in the account error table.
                    if (code == -1) {
                        getView().showToast(Util.getStringById(R.string.str_upload_3d_photo_fail));
                    } else {
                        getView().showToast(AccountErrorCodeManager.getInstance().getErrorByCode(code));
                    }
                }
            }

            @Override
            public void onLoginAgain() {
                if (getView() != null) {
                    resumeSpecialEffect();
                    getView().showUploadingDialogFinish(false);
                    getView().gotoLogin();
                }
            }

            @Override
            public void onProgress(double percent) {
                if (getView() != null) {
                    getView().setUploadPercent(percent);
                }
            }

            @Override
            public void onUploadSuccess(Map<String, Object> dataMap) {
                if (getView() != null) {
                    resumeSpecialEffect();
                    // Only a response that includes source_id stores the path and id needed by
                    // loadPinCode and createShareCard, and closes the dialog as a success.
                    Object resId = dataMap.get("source_id");

                    if (resId != null) {
                        mOutPath = media.getUri();
                        mOutId = resId.toString();
                        getView().showUploadingDialogFinish(true);
                    }
                }
            }
        });
    }

    /**
     * 获取平面照片,用于分享
     */
    private void get2DPhoto() {
        // The mono renderer screenshot goes to the cache and is posted as a 200 preview. The plane
        // renderer screenshot is kept as the export preview and opens the export screen instead.
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).screenshot(FileUtils.CACHE_DIR + "/screenshot.jpg", new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    Bitmap copyBitmap = FileUtil.loadImage(path);
                    if (copyBitmap != null) {
                        ThreadUtils.postOnUiThread(() -> {
                            if (getView() != null) {
                                getView().postSharePreview(copyBitmap, 200);
                            }
                        });
                    }
                }

                @Override
                public void onError(String s, String s1) {

                }
            });
        } else if (mRenderer instanceof PlaneEffectImageRender) {
            ((PlaneEffectImageRender) mRenderer).screenshot(FileUtils.CACHE_DIR + "/screenshot.jpg", new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    //保存预览文件 进入export界面使用
                    mExportPreviewPath = path;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().toExportActivity(mExportPlatform);
                            }
                        }
                    });
                }

                @Override
                public void onError(String s, String s1) {

                }
            });
        }

    }

    private void getMoreSelfEquiPhoto() {
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            MonoRender monoRender = (MonoRender) mRenderer;
            monoRender.capture(FileUtils.CACHE_DIR + "/more_self_test.jpg", new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    Bitmap bitmap = FileUtil.loadImage(path);
                    FileUtils.delFilebyName(path);
                    if (mMoreSelfEquiPhoto != null) {
                        mMoreSelfEquiPhoto.recycle();
                        mMoreSelfEquiPhoto = null;
                    }
                    mMoreSelfEquiPhoto = bitmap;
                    if (bitmap != null) {
                        ThreadUtils.postOnUiThread(() -> {
                            if (getView() != null) {
                                getView().setMoreSelfEquiPhoto(false);
                            }
                        });
                    }
                }

                @Override
                public void onError(String s, String s1) {

                }

            });
            monoRender.onNewFrame();
        }
    }

    /**
     * 获取VR照片,用于分享
     */
    private void getVrPhoto() {
        // Reads a 1080x540 RGBA thumbnail into a 4*540*1080 = 2,332,800 byte buffer. It becomes an
        // ARGB_8888 bitmap and is rotated 180 degrees before being posted as a 201 preview.
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            final Size thumbnailSize = new Size(1080, 540);
            LogU.d(" getVrPhoto thumbnailSize=" + thumbnailSize);
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 * thumbnailSize.getHeight() * thumbnailSize.getWidth());
            ((MonoRender) mRenderer).captureWithSize(byteBuffer, thumbnailSize, new Renderer.CaptureListener() {
                @Override
                public void onComplete(String path) {
                    LogU.d(" getVrPhoto " + path);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    Bitmap bm = Bitmap.createBitmap(thumbnailSize.getWidth(), thumbnailSize.getHeight(), Bitmap
                            .Config.ARGB_8888);
                    bm.copyPixelsFromBuffer(byteBuffer);
                    LogU.d("getVrPhoto bm " + bm);
                    if (bm != null) {
                        Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                        bm.recycle();
                        ThreadUtils.postOnUiThread(() -> {
                            if (getView() != null) {
                                getView().postSharePreview(result, 201);
                            }
                        });
                    }
                }

                @Override
                public void onError(String s, String s1) {

                }

            });
        }
    }

    private boolean prepareExport() {
        // The cache file and the album file share one timestamp; for fileName "IMG" and time 12345
        // both end in "IMG_12345.jpg".
        String timeStamp = String.format("%d", System.currentTimeMillis());
        mOutputPath = FileUtils.CACHE_DIR + File.separator + fileName + "_" + timeStamp + ".jpg";
        mQooCamAlbumPath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + fileName + "_" + timeStamp + ".jpg";
        return true;
    }

    private void savePanoramaMedia() {
        // Copies the captured panorama into the system album. On finish it registers the album
        // file and copies the source EXIF into it. The share dialog's last flag is false only for
        // stereo media.
        FileManager.getInstance().savePanoramaMediaToSystemAlbum(mContext, mOutputPath,
                new FileManager.CopyFileCallBack() {
                    @Override
                    public void onFinish(int what, Object outParams) {
                        FileManager.getInstance().changeFileList(mQooCamAlbumPath, 101);
                        LogU.i("mBtnSave mCurMedia.getUri=" + mCurMedia.getUri() + " albumPath=" + mQooCamAlbumPath + " outputPath=" + mOutputPath);
                        ExifData.copyExifData(mCurMedia.getUri(), mQooCamAlbumPath);
                        if (getView() != null) {
                            getView().dismissWaitingDialog();

                            if (is90FlatLR()) {
                                getView().displayShareDialog(mQooCamAlbumPath, 102, false);
                            } else {
                                getView().displayShareDialog(mQooCamAlbumPath, 102, true);
                            }
                            FileUtils.refreshAlbum(mContext, mQooCamAlbumPath);
                        }
                    }

                    @Override
                    public void showCopyProgress(int progress) {

                    }
                }, 1, true);
    }

    /**
     * Returns the committed crop, or the full frame. For the cylinder output (type 3) with ratio
     * r, the top is raised to at least (1 - r) / 2 and the bottom lowered to at most (1 + r) / 2,
     * the band the cylinder fills.
     */
    private RectF getActualCropNormalizeRectF() {
        RectF normalizeRectF = new RectF(0, 0, 1, 1);
        if (mCropDoneParam.isCropped()) {
            normalizeRectF.set(mCropDoneParam.getMaskArea());
        }
        if (mOutputType == 3) {
            float cylinderTopPadding = (1f - (float) CYLINDER_RATIO) / 2.0f;
            LogU.d("save cylinderTopPadding= " + cylinderTopPadding);
            if (normalizeRectF.top < cylinderTopPadding) {
                normalizeRectF.top = cylinderTopPadding;
            }
            if (normalizeRectF.bottom > (1.f - cylinderTopPadding)) {
                normalizeRectF.bottom = (1.f - cylinderTopPadding);
            }
        }
        return normalizeRectF;
    }

    //重置视角
    private void resetPosture() {
        // Clears the rotation, sets the scale to (2, 1) and loads an identity orientation matrix,
        // which puts the view back to its starting angle.
        if (mRenderer instanceof MonoRender) {
            MonoRender update = (MonoRender) mRenderer;
            if (update != null) {
                update.onRotate(-1, -1, 0, 0);
                update.onScale(2, 1);
                float[] orientationMatrix = new float[16];
                android.opengl.Matrix.setIdentityM(orientationMatrix, 0);
                update.setOrientationMatrix(orientationMatrix);
            }
        }
    }

    /**
     * 在本地照片列表中查找与当前媒体路径相同的条目
     */
    private Media filterHdrMediaInList() {
        Media revisedMedia = mCurMedia;
        List<Media> listPhotos = FileManager.getInstance().getListLocalPhoto();
        if ((listPhotos != null) && !listPhotos.contains(mCurMedia)) {
            for (Media media : listPhotos) {
                if (TextUtils.equals(media.getUri(), mCurMedia.getUri())) {
                    return media;
                }
            }
        }
        return revisedMedia;
    }

    public void deleteVideo() {
        List<Media> delList = new ArrayList<>();
        Media filterMedia = mCurMedia;
        // Media in time-lapse modes 7 and 8 are replaced by their entry in the local list before
        // deletion.
        if (mCurMedia.getTimeLapseMode() == 7 || mCurMedia.getTimeLapseMode() == 8) {
            filterMedia = filterHdrMediaInList();
        }
        delList.add(filterMedia);
        FileManager.getInstance().deleteFileByAlbumType(delList, 0,
                (what, outParams) -> {
                    // After deleting, camera list entries with the same name are marked as not
                    // downloaded, and the screen then closes.
                    List<Media> listCamera = FileManager.getInstance().getListCameraPhoto();
                    for (Media media : listCamera) {
                        if (media != null) {
                            String name = media.getName();
                            if (!TextUtils.isEmpty(name) && name.equals(mCurMedia.getName())) {
                                media.setDownloaded(false);
                            }
                        }
                    }
                    getView().finishActivity();
                });
    }

    /**
     * Depends on changePhotoToVideo having set mChangedVideoName. If the file list has no such
     * media, nothing happens.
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

    private void clearCacheFiles() {
        // Deletes only the direct children of the edit cache folder. File.delete leaves any
        // non-empty subfolder in place.
        new Thread(() -> {
            File cacheDir = new File(FileUtils.EDIT_IMAGE_CACHE_DIR);
            File[] files = cacheDir.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (File f : files) {
                    f.delete();
                }
            }
        }).start();
    }

    public boolean isMoreSelfMode() {
        return mIsMoreSelfMode;
    }

    /**
     * Same test as isNoDrag: more-self mode showing projection index 0.
     */
    public boolean checkMoreSelfEquiMode() {
        return mIsMoreSelfMode && mCurrentProjectionIndex == 0;
    }

    private void showToast(int res) {
        if ((getView() != null) && (mContext != null)) {
            getView().showToast(mContext.getString(res));
        }
    }

    private void showToast(String res) {
        if ((getView() != null) && (mContext != null)) {
            getView().showToast(res);
        }
    }

    private void dismissWaitDialog() {
        if ((getView() != null)) {
            getView().dismissWaitingDialog();
        }
    }

    private void showWaitDialog(String text) {
        if ((getView() != null)) {
            getView().showWaitDialog(text);
        }
    }

    private void showUploadingDialog() {
        if ((getView() != null)) {
            getView().showUploadingDialog();
        }
    }

    private void showUploadingDialogFinish(boolean bFinish) {
        if ((getView() != null)) {
            getView().showUploadingDialogFinish(bFinish);
        }
    }

    private void setUploadPercent(double percent) {
        if ((getView() != null)) {
            getView().setUploadPercent(percent);
        }
    }

    /**
     * Cancels the upload but keeps the manager for the next upload.
     */
    public void cancelUpload() {
        if (mUploadCloudManager != null) {
            mUploadCloudManager.cancel();
        }
    }

    public void loadPinCode(Map<String, Object> params, int index) {
        if (mCurMedia != null) {
            // resource_hash is the id stored by the last successful upload; before any upload it
            // is null.
            params.put("resource_hash", mOutId);
            loadPinCodeImpl(params, index);
        }
    }

    /**
     * Requests a share pin. A code of 200 may save the share settings and then builds the share
     * card. Code 90005 refreshes the token and reruns this method with the same arguments. Any
     * other code or a network error shows a message.
     */
    public void loadPinCodeImpl(Map<String, Object> params, int index) {
        if (getView() != null) {
            getView().showWaitDialog(mContext.getString(R.string.str_loading));
        }
        compositeDisposable.add(mAccountApi.generateResourcePin(params).subscribe(resp -> {
            switch (resp.getCode()) {
                case 200:
                    //如果是设置时间则缓存一下
                    if (params.containsKey("duration")) {
                        SettingSharedPreferences.saveInt("share_time", index);
                        Log.d("CloudUpload", "save index" + index);
                        SettingSharedPreferences.saveBoolean("share_password", (boolean) params.get("add_psw"));
                    }
                    Object data = resp.getResult();
                    // Gson returns untyped JSON objects as LinkedTreeMap. A missing psw or exp
                    // keeps the defaults "" and "0", and an empty pin just closes the dialog.
                    if (data instanceof LinkedTreeMap) {
                        LinkedTreeMap resultMap = (LinkedTreeMap) data;
                        String pin = (String) resultMap.get("pin");
                        String psw = "";
                        String exp = "0";
                        if (resultMap.containsKey("psw")) {
                            psw = (String) resultMap.get("psw");
                        }
                        if (resultMap.containsKey("exp")) {
                            exp = (String) resultMap.get("exp");
                        }
                        if (!TextUtils.isEmpty(pin) && getView() != null) {
                            createShareCard(pin, psw, exp);
                        } else {
                            if (getView() != null) {
                                getView().dismissWaitingDialog();
                            }
                        }
                    } else {
                        if (getView() != null) {
                            getView().dismissWaitingDialog();
                        }
                    }
                    break;
                case 90005:
                    compositeDisposable.add(mAccountApi.updateToken(new AccountCommand() {
                        @Override
                        public void execute() {
                            loadPinCodeImpl(params, index);
                        }
                    }, new AccountApi.UpdateTokenCallback() {
                        @Override
                        public void onError(int code) {
                            getView().dismissWaitingDialog();
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                        }

                        @Override
                        public void onLoginAgain() {
                            getView().dismissWaitingDialog();
                            getView().showToast(mContext.getString(R.string.plz_login_expired_login_again));
                        }
                    }));
                    break;
                default:
                    getView().dismissWaitingDialog();
                    getView().showToast(mAccountApi.getErrorStringByCode(resp.getCode()));
                    break;

            }
        }, e -> {
            getView().dismissWaitingDialog();
            getView().showToast(mContext.getString(R.string.net_work_error));
        }));
    }

    private void createShareCard(String pinCode, String password, String exp) {
        // Builds the card off the UI thread. Photos are decoded directly, while videos use a
        // grabbed frame, which is the only case that passes true to addWatermarkForBitmap. The
        // watermarked bitmap is saved to SCREENSHOT_CACHE_DIR and then recycled.
        new Thread(() -> {
            boolean isLoadBitmap = true;
            boolean bNeedRecycle = false;
            Bitmap bitmap;
            try {
                if (SupportExtension.isPhoto(mOutPath)) {
                    bitmap = BitmapFactory.decodeFile(mOutPath);
                    bNeedRecycle = false;
                } else {
                    bitmap = FileUtils.getVideoFrame(mOutPath);
                    bNeedRecycle = true;
                }
                if (bitmap == null) {
                    isLoadBitmap = false;
                } else {
                    Bitmap newBitmap = WatermarkUtil.addWatermarkForBitmap(bitmap, pinCode, password, exp, bNeedRecycle);
                    FileUtil.saveImage(newBitmap, Constants.SCREENSHOT_CACHE_DIR);
                    newBitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean finalIsLoadBitmap = isLoadBitmap;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().dismissWaitingDialog();
                        if (finalIsLoadBitmap) {
                            getView().showShareCardDialog(Constants.SCREENSHOT_CACHE_DIR);
                        }
                    }
                }
            });
        }).start();
    }

    public void setConvergenceProgress(int convergence) {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).setConvergence(convergence);
        }
    }

    /**
     * startConvergence and stopConvergence bracket a slider drag; resetConvergence also ends
     * editing mode.
     */
    public void startConvergence() {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).setEditConvergence(true);
        }
    }

    public void stopConvergence() {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).setEditConvergence(false);
        }
    }

    public void setParallelEyeRange(int parallelEyeRange) {
        // Only stored here; setParallelEyeProgress pushes it to the renderer on the next progress
        // change.
        this.mParallelEyeRange = parallelEyeRange;
    }

    private void resetParallelEyeProgress() {
        // The renderer and the view slider are both set back to 0.
        setParallelEyeProgress(0);//恢复默认值
        if (getView() != null) {
            getView().setParallelEyeProgress(0);
        }
    }

    public void setParallelEyeProgress(int progress) {
        if (mRenderer instanceof PlaneEffectRender) {
            PlaneEffectRender render = ((PlaneEffectRender) mRenderer);
            // The range is reapplied before each progress value, so the renderer always reads the
            // progress against the latest range.
            render.setParallelEyeRange(mParallelEyeRange);
            render.setParallelEyeProgress(progress);
        }
    }
}
