/*
 * Drives the video edit screen for panoramic, 3D and side-by-side clips. It picks a renderer from
 * the media's warping and creates the player only after that renderer reports initialization.
 * Touch gestures become view rotation and zoom. Edits live in shared fields: the keyframe list
 * mPoints, the pending mTempPoint, the trim bounds, and the filter, beauty, music and effect
 * settings. Every frame callback checks the trim end, moves the seek bar and applies interpolated
 * keyframes. Each export releases the preview player, runs a converter or composer with these
 * settings, and then recreates the player; results can be saved, uploaded and shared by PIN card.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.composer.GPUMp4Composer;
import com.sydalix.meidacore.converter.VideoConverterNew;
import com.sydalix.meidacore.encoder.EncodeFormat;
import com.sydalix.meidacore.gles.ConvergenceShape;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;
import com.sydalix.meidacore.parser.IParser;
import com.sydalix.meidacore.parser.SupportExtension;
import com.sydalix.meidacore.parser.mp4.Mp4Util;
import com.sydalix.meidacore.player.IEditVideoPlayer;
import com.sydalix.meidacore.player.KdMediaPlayer;
import com.sydalix.meidacore.player.KdPlayer;
import com.sydalix.meidacore.player.PlaneEffectVideoPlayer;
import com.sydalix.meidacore.renderer.CommonStitchRender;
import com.sydalix.meidacore.renderer.DoubleInputTextureRender;
import com.sydalix.meidacore.renderer.KeyPointRender;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.PlaneEffectVideoRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.RenderBuilder;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.SpecialEffectRenderer;
import com.sydalix.meidacore.renderer.StereoStabRenderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.tag.TagInfo;
import com.sydalix.meidacore.transform.PlaneVideoTransformRenderer;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.meidacore.transform.timepoint.TimePointUtil;
import com.sydalix.meidacore.util.GLUtil;
import com.sydalix.meidacore.util.NativeMathUtil;
import com.sydalix.meidacore.util.StabHandler;
import com.sydalix.meidacore.view.TwoPointsGestureDetector;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.RenderConfigUtil;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.model.template.VlogTemplate;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.model.util.PlaneExportUtil;
import com.sydalix.qoocam.model.util.WatermarkUtil;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.callback.Edit360VideoCallBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Edit360VideoPresenter extends BasePresenter<Edit360VideoCallBack> {
    /**
     * Bounds for mScale, the pinch zoom total passed to MonoRender.onScale. onScale clamps the
     * total into [0, 1], and setProjection resets it to 0.5 whenever a projection is applied.
     */
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.0f;
    /**
     * Horizontal field of view of a 16:9 frame whose vertical field is 100 degrees: 2·atan(tan
     * 50°·16/9) = 2·atan(2.119) ≈ 129.5 degrees. onScroll uses it so that a drag across the full
     * view width turns the view by about that many degrees of yaw.
     */
    protected static float DEFAULT_FOV_HORIZONTAL = (float) Math.toDegrees(
            Math.atan(Math.tan(Math.toRadians(50)) * (16.f / 9)) * 2);
    private final AccountApi mAccountApi;
    private final CompositeDisposable compositeDisposable;
    /**
     * Two-finger gestures. With mDoubleFingerScale set, a pinch zooms; with it cleared, a twist
     * rolls the view instead. newDist and oldDist hold the span at the last step, so each onScale
     * applies only the ratio since that step and not since the gesture began.
     */
    protected TwoPointsGestureDetector mTwoPointsGestureDetector = new TwoPointsGestureDetector(
            new TwoPointsGestureDetector.ITwoPointsGestureListener() {
                // Seeds both distances with the first span, so the first onScale step compares
                // against the real starting spread of the fingers.
                @Override
                public void onBegin(MotionEvent motionEvent, float initialSpan) {
                    newDist = initialSpan;
                    oldDist = initialSpan;
                }

                @Override
                public void onScale(float currentSpan) {
                    LogU.d("currentSpan " + currentSpan + " mDoubleFingerScale " + mDoubleFingerScale);
                    if (mDoubleFingerScale) {
                        // Zooming happens only while paused and once a baseline exists. If the
                        // span moves more than 50 px in one step, the else branch just rebases
                        // both distances without zooming, so a sudden span change cannot cause a
                        // large zoom step.
                        if (!mIsPlaying && newDist != 0 && oldDist != 0 &&
                                (!(Math.abs(currentSpan - oldDist) > 50))) {
                            LogU.d("onScale newDist " + newDist + " oldDist " + oldDist + " currentSpan " +
                                    currentSpan);
                            newDist = currentSpan;
                            // Worked step: oldDist 200 and currentSpan 220 give a scale of 1.1, so
                            // mScale rises by 0.1. A span of 180 gives 0.818 and lowers it by
                            // about 0.18. The renderer receives the clamped total and also the raw
                            // ratio of this step.
                            float scale = newDist / oldDist;
                            oldDist = newDist;
                            mScale += (scale - 1);
                            if (mScale < MIN_SCALE) {
                                mScale = MIN_SCALE;
                            } else if (mScale > MAX_SCALE) {
                                mScale = MAX_SCALE;
                            }
                            if (mRenderer instanceof MonoRender)
                                ((MonoRender) mRenderer).onScale(mScale, scale);
                            if (!mIsPlaying) {
                                getView().onTouchAndRotate();
                            }
                        } else {
                            newDist = currentSpan;
                            oldDist = currentSpan;
                        }
                    }
                }

                // Roll is applied only when two-finger scaling is off, so a single gesture never
                // both zooms and rolls.
                @Override
                public void onRotate(float angle) {
                    LogU.d(" angle " + angle);
                    if (!mDoubleFingerScale) {
                        if (mRenderer instanceof MonoRender)
                            ((MonoRender) mRenderer).onRotateRoll(angle);
                    }
                }

                @Override
                public void onEnd(MotionEvent motionEvent, float finalSpan) {
                }
            });
    /**
     * Background music state. The fields are kept even while no player exists, because
     * createPlayer replays them onto each new player and every export path reads them to add a
     * music track.
     */
    public boolean mPlayBackgroundMusic = false;
    /**
     * Set only by forbidBackgoundMusic; once it is true, setPlayBackgroundMusic returns at once on
     * every later call.
     */
    public boolean mBannedMusic = false;
    public boolean mPlayOriginalAudio = true;
    public String mBackgroundMusicUrl = null;
    public String mDafaultMusicUrl = null;
    public int mCurBackgroundAudioId = -1;
    /**
     * Background music volume, passed both to the player and to EncodeFormat.backgoundAudioVolume
     * on export.
     */
    public float mCurVolumeValue = 0.5f;
    private GPUMp4Composer mGPUMp4Composer;
    private ExportParams mExportParams;
    private boolean isExporting;
    private StabHandler mStabHandler;
    private Context mContext = null;
    private IEditVideoPlayer mPlayer = null;
    private String mVideoPath = null;
    private String mOutputPath = null;
    protected VideoConverterNew converter = null;
    /**
     * Yaw and roll in degrees. Each scroll first refreshes them from the renderer and then writes
     * the new values back; index 2 is never written here.
     */
    protected float[] mCurrentAngles = new float[]{0, 0, 0};
    private Bitmap mBitmapPreview = null;
    protected boolean mDoubleFingerScale = true;
    protected boolean mIsPlaying = false;
    /**
     * When true, a single tap toggles playback; setIsClickPlay switches it.
     */
    private boolean mIsClickPlay = true;
    private GestureDetector mGestureDetector = null;
    /**
     * Keyframes kept sorted by timeus, in microseconds, since SurfaceTexture nanosecond stamps are
     * divided by 1000. Type 3 marks speed points from setSpeedIndex. Type 2 marks smart-track
     * parents that hold tracked frames as child points. Type 1 is what addTempPoint captures. Seek
     * interpolation, playback interpolation and both exports read this list.
     */
    protected List<TimePoint> mPoints = new ArrayList<>();

    protected Renderer mRenderer = null;

    /**
     * Duration reported by the player in its prepared callback. It stays 0 until then, so
     * setTrimTime, reset and the speed-point checks can run with a zero duration.
     */
    protected long mDuration = 0;
    private boolean mCompleted = false;
    /**
     * True while the user drags the seek bar. In that state the frame callback stops interpolating
     * keyframes and passes this flag to the view with each progress update.
     */
    private boolean fromUser = false;
    /**
     * Position handed over by setPlayedOver and compared with the current position in
     * playComplete.
     */
    private int mStartPosition = 0;

    private Surface mSurface = null;
    protected Media mCurrentMedia = null;
    private RenderConfig mRenderConfig = new RenderConfig();

    /**
     * Trim bounds in microseconds. A zero mEndTime means unset; the prepared callback then fills
     * it from getDuration.
     */
    protected long mStartTime = 0;
    protected long mEndTime = 0;
    private boolean mTrimEnable = false;
    /**
     * A view (orientation, FOV, center shift) captured but not yet saved as a keyframe. While set,
     * it is passed with mPoints to interpolateWithTempPoint during playback, or applied once the
     * frame reaches its time. setTimePointState and removeTempPoint clear it, and every add or
     * export of keyframes removes it first.
     */
    protected TimePoint mTempPoint = null;
    /**
     * Set by a tap, so that the next setFromUser(false) skips capturing a temp point.
     */
    private boolean isClickChangePlaying = false;
    private String mFileName = "";
    private String mQooCamAlbumPath = "";
    private VideoConverterNew mVideoConverter = null;
    private GlobalSetting mGlobalSetting = null;
    /**
     * Cleared by setPlayerDateSource for 3D media. While false, the projection index is pinned to
     * 2, drags are clamped to ±80 degrees, and the stitcher is configured for 3D output.
     */
    protected boolean mIsVr360Mode = true;
    /**
     * Source size used for panoramic export; saveVrMedia lowers it to 3840x1920 when either side
     * is larger.
     */
    private int mSourceWidth = 3840;
    // 原文件分辨率
    private int mSourceHeight = 1920;
    private boolean mDeletedVideo = false;
    /**
     * True from seekTo until the player reports seek completion or a buffering update.
     */
    private boolean mBSeeking = false;

    /**
     * Set at the end of the prepared callback; loadPoints checks it to decide whether to seek to
     * the trim start a second time.
     */
    private boolean mPlayerPrepared = false;

    /**
     * Set by the first onTrackStart of a tracking run. stopSmartTrack and playComplete test it so
     * that the tracking close-out runs only once.
     */
    private boolean mSmartTrackStart = false;
    /**
     * Bound to the looper of the thread that constructs the presenter. Delayed work goes through
     * it: recreating the player, seeking to the start and the anti-shake toast.
     */
    private Handler mHandler = new Handler();
    /**
     * True when the input is already equirectangular: photo-to-video media, or the mono-sphere
     * warping. Such input skips the stitcher, so the player is created straight from onInitialize
     * and no stitcher is attached to the export renderers.
     */
    protected boolean mIsInputEqui = false;
    private TagInfo.StabInfo mStabInfo;
    private GLSurfaceView mSurfaceView;
    /**
     * Stored only here and pushed to the renderer just before each parallel-eye progress update.
     */
    private int mParallelEyeRange;
    private UploadCloudManager mUploadCloudManager;
    /**
     * Encode sizes keyed by aspect ratio. Lookup goes through Float.equals, so save2DMedia finds
     * an entry only when the RES_RATIO_ARRAY value is the identical float, such as 16f / 9.
     */
    protected Map<Float, EncodeFormat> mFormatMap = new HashMap<>();
    private boolean mDisplayAddKeypointTips = true;
    /**
     * When set, the prepared callback schedules a seek to the trim start.
     */
    private boolean mPLayDefault = false;
    /**
     * Reset to false when a cloud export starts. While it is true, progress updates and the error
     * toast from mSourceConverterListener are suppressed.
     */
    private boolean isCancelTransfer = false;
    /**
     * Listener for the cloud-album export that exportAndUploadMedia starts, and each callback
     * posts its work to the UI thread. A non-empty path with complete set goes on to the upload.
     * Any other ending, and any error, recreates the preview player that the export released.
     */
    private final IPlaneSourceExportManager.OnSourceConverterListener
            mSourceConverterListener = new IPlaneSourceExportManager
            .OnSourceConverterListener() {
        @Override
        public void showLoading() {
            if (getView() != null) {
                getView().showLoadingDialog();
            }
        }

        @Override
        public void onProgressUpdate(final float progress) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress arrives as a fraction and is truncated to a percentage: 0.375
                    // becomes 37.
                    int percent = (int) (progress * 100);
                    if (getView() != null && !isCancelTransfer) {
                        getView().setExportProgress(percent);
                    }
                }
            });
        }

        @Override
        public void onComplete(String path, int code, boolean complete) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().dismissExportDialog();
                        getView().dismissWaitingDialog();
                    }
                    if (!TextUtils.isEmpty(path) && complete) {
                        exportEgoCloud(path);
                    } else {
                        reCreatePlayerForExport();
                    }
                }
            });
        }

        @Override
        public void onError(String msg) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reCreatePlayerForExport();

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

    /**
     * Defaults to the media selected in the global settings rather than the template screen's
     * selection.
     */
    public Edit360VideoPresenter(Context context) {
        this(context, false);
    }

    /**
     * Order matters here. The media must be resolved and mMediaParser built before setRenderer,
     * which reads the parser and the warping, and setPlayerDateSource then pushes the render
     * config into that renderer. With no selected media the constructor returns early, leaving the
     * renderer and the parser null. Music data is fetched only when the template manager has none
     * yet.
     */
    public Edit360VideoPresenter(Context context, boolean fromTemplateActivity) {
        mContext = context;
        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
        mGlobalSetting = GlobalSetting.getInstance();
        mTemplateManager = TemplateSampleManager.getInstance();
        if (mTemplateManager.getListMusic() == null) {
            loadMusicData();
        }
        mAccountApi = new AccountApi();
        compositeDisposable = new CompositeDisposable();
        if (fromTemplateActivity) {
            mCurrentMedia = mTemplateManager.getCurSelectMedia();
        } else {
            mCurrentMedia = mGlobalSetting.getCurSelectedMedia();
        }
        if (mCurrentMedia == null) {
            return;
        }
        // Photo-to-video media is treated as equirectangular input, and loadPoints later loads its
        // keyframes from the bundled template instead of a sidecar file.
        if (FileUtils.isPhoto2VideoMedia(mCurrentMedia.getUri())) {
            isPtvMedia = true;
            mIsInputEqui = true;
        }
        mVideoPath = mCurrentMedia.getUri();
        mMediaParser = new BaseParser(mCurrentMedia.getUri());
        LogU.d("DEFAULT_FOV_HORIZENTAL " + DEFAULT_FOV_HORIZONTAL);
        if ("equi_360x180_sphere_mono".equals(mCurrentMedia.getWarping())) {
            mIsInputEqui = true;
        }

        setRenderer();
        setPlayerDateSource();
        initEncodeFormat();

    }

    /**
     * Base 10 Mbps encode sizes for each aspect ratio, with the short side at 1080. save2DMedia
     * copies one of them and may double both sides for 4K, so any ratio offered by RES_RATIO_ARRAY
     * needs a matching key here.
     */
    private void initEncodeFormat() {
        mFormatMap.put(9f / 16, new EncodeFormat(1080, 1920, 10000000));
        mFormatMap.put(16f / 9, new EncodeFormat(1920, 1080, 10000000));
        mFormatMap.put(1f, new EncodeFormat(1080, 1080, 10000000));
        mFormatMap.put(4f / 3, new EncodeFormat(1440, 1080, 10000000));
        mFormatMap.put(3f / 4, new EncodeFormat(1080, 1440, 10000000));
    }

    /**
     * Loading the Music Data which Is Used As The Background Audio.
     */
    public void loadMusicData() {
        mTemplateManager.pullNextGroupMusic(null);
    }

    /**
     * Pauses only a player that is playing and clears mIsPlaying, but does not update the play
     * button in the view.
     */
    public void onPause() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mIsPlaying = false;
                mPlayer.pause();
            }
        }
    }

    /**
     * Shows the VR button for 3D media on every resume.
     */
    public void onResume() {
        if (is3DVideo()) {
            getView().setVrButtonVisible(true);
        }
    }


    /**
     * Exactly two pointers go to the two-finger detector; every other pointer count, three
     * included, goes to the one-finger GestureDetector.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            return mTwoPointsGestureDetector.onTouchEvent(event);
        } else {
            return mGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Side-by-side 90x90 flat media gets a PlaneEffectVideoRender that starts by showing the right
     * eye. Any other media gets a MonoRender from RenderBuilder at 3840x1920, with an FOV derived
     * from the current aspect ratio and 135 degrees. Both frame listeners stop playback at
     * mEndTime and move the seek bar; only the mono one also applies keyframes. The listeners
     * shared by both renderers pace the player and, on initialize, start creating the player.
     */
    private void setRenderer() {
        if (is90FlatLRMedia()) {
            PlaneEffectVideoRender render = new PlaneEffectVideoRender(mContext);
            mRenderer = render;
            render.setConvergenceStepPixel(3f);
            render.setContentRatio(0f);
            render.showRight();
            render.addOnVideoFrameAvailableListener(new PlaneRender.OnVideoFrameAvailableListener() {
                @Override
                public void onVideoFrameAvailable() {
                    // Any frame past the trim end finishes playback here. This is how playback
                    // stops at mEndTime rather than at the end of the file.
                    if (getCurrentPosition() > mEndTime) {
                        playComplete();
                    } else {
                        if (getView() != null) {
                            Log.d("lzh", "getCurrentPosition" + (int) getCurrentPosition());
                            getView().setSeekBarProgress((int) getCurrentPosition(), fromUser);
                        }
                    }
                }
            });
        } else {
            final MonoRender mStitchRenderer;
            mStitchRenderer = (MonoRender) RenderBuilder.buildStitchRender(mMediaParser, mContext, 3840, 1920);
            mRenderer = mStitchRenderer;
            mStitchRenderer.setFov(Util.caculateFovy(Constants.RES_RATIO_ARRAY[mCurrentRatioIndex],
                    135));
            // Equirectangular input needs no stitching options. Fisheye input turns on optical
            // flow and sets the drag-flow interval to 10000.
            if (mIsInputEqui) {
                mStitchRenderer.setInputEqui(true);
            } else {
                mStitchRenderer.setDragFlowInterval(10000);
                mStitchRenderer.setIfUseOptFlow(true);
            }
            mStitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {
                @Override
                public void onVideoFrameAvailable() {

                    if (getCurrentPosition() > mEndTime) {
                        playComplete();
                        return;
                    } else {
                        if (getView() != null) {
                            getView().setSeekBarProgress((int) getCurrentPosition(), fromUser);
                        }
                    }
                    if (mStitchRenderer == null) {
                        return;
                    }
                    long surfaceTextureTimeStame = mStitchRenderer.getSurfaceTextureTimeStame();

                    // During normal playback the view follows the keyframes: the texture stamp is
                    // divided by 1000 into microseconds and interpolated over mPoints together
                    // with mTempPoint. While the user scrubs, tracking runs or playback is paused,
                    // a pending temp point is instead applied once a frame lands within 33,000 µs
                    // of its time. For example, a temp point at 5,000,000 is applied by a frame at
                    // 5,020,000.
                    if (mIsPlaying && !fromUser && !mStitchRenderer.getIsTracking()) {
                        TimePoint point = TimePointUtil.interpolateWithTempPoint
                                (surfaceTextureTimeStame / 1000, mPoints,
                                        mTempPoint);
                        if (point != null) {
                            mStitchRenderer.setFov(point.fov);
                            mStitchRenderer.setGlobeCenterShift(point.center_shift);
                            mStitchRenderer.setOrientationMatrix(point.rotate_matrix);
                        }
                    } else {
                        if (mTempPoint != null) {
                            if (Math.abs((surfaceTextureTimeStame / 1000) - mTempPoint.timeus) <
                                    1000 *
                                            33) {
                                setTimePointState();
                            }
                        }
                    }

                }

                @Override
                public void onFBOTextureAvailable(int textureID) {

                }
            });
        }
        // Frame-pacing hooks: after each texture update the player is told that a frame was
        // consumed, so it can hand over the next one.
        mRenderer.setFrameRenderListener(new Renderer.IFrameRenderListener() {
            @Override
            public void onFrameRenderFinish() {
                // play mode 2 advances one frame per rendered frame
                if (mPlayer != null && mPlayer.getPlayMode() == 2) {
                    mPlayer.nextFrame();
                }
            }

            @Override
            public void onUpdateTexImageCompleted() {
                if (mPlayer != null) {
                    mPlayer.notifyFrameAvailable();
                }
            }
        });
        // onSurfaceCreated stores the surface that createPlayer later hands to the player, so the
        // player must not be created before it. onInitialize starts the first player creation:
        // directly for equirectangular input, through the stitcher's prepared listener for fisheye
        // input, or from the stabilization thread for flat side-by-side media.
        mRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                LogU.d(" onInitialize mEquiMaskPath " + mEquiMaskPath + " mColorFilterMatrix " +
                        mColorFilterMatrix);
                if (mRenderer instanceof MonoRender) {
                    final MonoRender mRenderer = (MonoRender) Edit360VideoPresenter.this.mRenderer;
                    // The mask is loaded as a GL texture; a negative texture id leaves the
                    // renderer without a mask.
                    if (mEquiMaskPath != null) {
                        int textureId = GLUtil.loadTextureFromPath(mContext, mEquiMaskPath);
                        if (textureId >= 0) {
                            mRenderer.setEquiMaskTextureId(textureId);
                        }
                    }
                    // When tracking is lost or stops, the view is told, playback pauses and
                    // stopSmartTrack closes the tracked segment. onTrackSuccess turns each tracked
                    // frame into a child point. If addSmartTrackPoint refuses it, tracking is
                    // toggled off at once.
                    mRenderer.setSmartTrackListener(new StitchRenderer.SmartTrackListener() {
                        @Override
                        public void onTrackLost() {
                            LogU.d("onTrackLost");
                            getView().trackStopped();
                            playOrPause(false);
                            stopSmartTrack();
                        }

                        @Override
                        public void onTrackSuccess(long surfaceTextureTimeStamp, float
                                flatCenterShift, float[] rotationMatrix) {
                            LogU.d("adding TrackKeyPoint");
                            TimePoint point = createTrackPoint(surfaceTextureTimeStamp,
                                    flatCenterShift, rotationMatrix);
                            if (!addSmartTrackPoint(point)) {
                                mRenderer.onOffTracking();
                            }

                        }

                        @Override
                        public void onTrackStart() {
                            LogU.d("onTrackStart");
                            if (!mSmartTrackStart) {
                                mSmartTrackStart = true;
                                if (getView() != null)
                                    getView().showTrackLabel();
                            }
                        }

                        @Override
                        public void onTrackStop() {
                            LogU.d(" onTrackStop ");
                            getView().trackStopped();
                            playOrPause(false);
                            stopSmartTrack();
                        }
                    });
                    // Output type 4 is used in VR 360 mode. 3D media uses 13 for equirectangular
                    // input and 11 otherwise, switches the renderer to 3D equi mono and disables
                    // the projection button. save2DMedia reuses the chosen value as
                    // config.projectionOutputType.
                    if (mIsVr360Mode) {
                        mOutputType = 4;
                    } else {
                        if (mIsInputEqui) {
                            mOutputType = 13;
                        } else {
                            mOutputType = 11;
                        }
                        mRenderer.set3DEquiMono(true);
                        if (getView() != null) {
                            getView().setProjectionIconEnable(false);
                        }

                    }
                    mRenderer.setOutputType(mOutputType);
                    // Equirectangular input can play at once. Fisheye input first builds the
                    // stitcher, whose prepared listener then creates the player.
                    if (mIsInputEqui) {
                        createPlayer();
                        if (getView() != null) {
                            getView().startLoadSeekBarBg();
                        }
                    } else {
                        setupQooCamStitcher();
                    }
                } else {
                    // Flat side-by-side path: setupStereoStabRenderer creates the player itself
                    // once stabilization setup ends, whether it succeeded or not.
                    setupStereoStabRenderer();
                    if (getView() != null) {
                        getView().startLoadSeekBarBg();
                    }
                }

                // Time-lapse mode 6 applies the temp point at once; setVlogPoints may already have
                // set it to the first vlog keyframe.
                if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 6) {
                    setTimePointState();
                }

                // Re-applies the stored projection. Outside VR mode getCurrentProjectionIndex
                // forces index 2, which maps to projection 0 with a center shift of 0.
                mCurrentProjectionIndex = getCurrentProjectionIndex();
                setProjection(PROJECTION_ARRAY[mCurrentProjectionIndex]);
                if (getView() != null) {
                    ThreadUtils.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().setProjectionIcon(mCurrentProjectionIndex);
                        }
                    });
                }
                LogU.d("setRenderer onInitialize mCurrentMedia " + mCurrentMedia);
            }

        });
    }

    /**
     * The convergence and parallel-eye controls act only when the renderer is a PlaneEffectRender;
     * on the mono path they do nothing.
     */
    public void setConvergenceProgress(int progress) {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).setConvergence(progress);
        }
    }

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

    public void setParallelEyeRange(int range) {
        mParallelEyeRange = range;
    }

    /**
     * Resets both the renderer and the slider, so the two cannot disagree after reset().
     */
    private void resetParallelEyeProgress() {
        setParallelEyeProgress(0);
        if (getView() != null) {
            getView().setParallelEyeProgress(0);
        }
    }

    public void setParallelEyeProgress(int progress) {
        if (mRenderer instanceof PlaneEffectRender) {
            PlaneEffectRender render = (PlaneEffectRender) mRenderer;
            render.setParallelEyeRange(mParallelEyeRange);
            render.setParallelEyeProgress(progress);
        }
    }

    /**
     * Applies the pending temp point's FOV, center shift and orientation to a mono renderer and
     * syncs the projection index from its center shift. It then clears the point even when nothing
     * was applied, so a temp point takes effect at most once.
     */
    public void setTimePointState() {
        if (mTempPoint != null) {
            if (mRenderer instanceof MonoRender) {
                MonoRender render = (MonoRender) mRenderer;
                render.setFov(mTempPoint.fov);
                render.setGlobeCenterShift(mTempPoint.center_shift);
                render.setOrientationMatrix(mTempPoint.rotate_matrix);
                mCurrentProjectionIndex = getPointProjectionIndex(mTempPoint);
            }
        }
        mTempPoint = null;
    }

    /**
     * Reads the "Vlog" tag from the "kvar" box of the file and decodes it as a string in native
     * byte order. The text is cut after the last '}' to drop anything that follows the JSON; when
     * no '}' appears after position 0, the whole string is kept. Returns null when the tag is
     * missing or Gson cannot parse the text.
     */
    private VlogTemplate parseVLogTemplate(String path) {
        byte[] bytes = Mp4Util.readTagData("kvar", "Vlog", path);
        if (bytes == null) {
            return null;
        }
        String data = StringUtil.readStringByByteArray(ByteBuffer.wrap(bytes).order(ByteOrder
                .nativeOrder()));
        int index =
                data.lastIndexOf("}");
        if (index > 0) {
            data = data.substring(0, index + 1);
        }
        Gson gson = new Gson();
        if (data != null) {
            try {
                return gson.fromJson(data, VlogTemplate.class);
            } catch (JsonSyntaxException e) {
                LogU.e("error===Gson Parse fail=");
            }
        }
        return null;
    }

    /**
     * Projects the forward direction of a keyframe onto the current screen, for placing a marker.
     * The point (0,0,-10) is passed through the keyframe's rotation, the renderer's roll, a
     * translation by the current center shift and a perspective projection that uses the current
     * FOV and aspect ratio. Non-mono renderers get a zero PointF.
     */
    public PointF getKeyPointPosition(TimePoint point) {
        if (mRenderer instanceof MonoRender) {
            MonoRender render = (MonoRender) mRenderer;
            float[] mProjMatrix = new float[16];
            Matrix.perspectiveM(mProjMatrix, 0, render.getScaleFov(), Constants.RES_RATIO_ARRAY
                    [mCurrentRatioIndex], 0.01f, 100f);
            float[] rotateM = point.rotate_matrix;

            // The globe is pushed back along z by 10 × center shift × 0.999: a shift of 0.7 gives
            // -6.993, and a shift of 0 leaves it in place.
            float translateZ = -10f;
            float[] modelM = new float[16];
            Matrix.setIdentityM(modelM, 0);
            Matrix.translateM(modelM, 0, 0f, 0f,
                    translateZ * getGlobeCenterShift() * 0.999f);

            float[] rotationMatrixInvert = new float[16];
            Matrix.transposeM(rotationMatrixInvert, 0, rotateM, 0);
            Matrix.invertM(rotationMatrixInvert, 0, rotationMatrixInvert, 0);
            float[] rotateRoll = render.getmRotationMatrix();
            float[] tempRoll = new float[16];
            // A point straight ahead at distance 10, matching the -10 scale of the translation
            // above.
            float[] position = new float[]{0f, 0f, -10f, 1f};
            float[] result = new float[4];
            Matrix.transposeM(tempRoll, 0, rotateRoll, 0);
            Matrix.multiplyMV(result, 0, rotationMatrixInvert, 0, position, 0);
            Matrix.multiplyMV(position, 0, tempRoll, 0, result, 0);
            Matrix.multiplyMV(result, 0, modelM, 0, position, 0);
            Matrix.multiplyMV(position, 0, mProjMatrix, 0, result, 0);
            // A point with negative clip-space z is treated as not visible and returned as
            // (-2,-2), outside the [-1,1] range of visible results.
            if (position[2] < 0) {
                return new PointF(-2f, -2f);
            }
            // Perspective divide into normalized coordinates; y is negated because screen y grows
            // downward.
            return new PointF(position[0] / position[3], -position[1] / position[3]);
        }
        return new PointF();
    }

    public void setDoubleFingerScale(boolean doubleFingerScale) {
        mDoubleFingerScale = doubleFingerScale;
    }

    /**
     * Builds a fresh player for mVideoPath. The listeners are attached before the data source,
     * then prepareAsync is requested. The surface captured in onSurfaceCreated must already exist.
     * Export paths release the player, and their completion callbacks call this again, which is
     * why music and the original-audio state are replayed here.
     */
    protected void createPlayer() {
        LogU.d("createPlayer");
        ThreadUtils.runOnUiThread(() -> {
            if (getView() != null) {
                getView().resumeRender();
            }
        });

        // A single video track plays through PlaneEffectVideoPlayer for flat side-by-side media,
        // or through KdMediaPlayer otherwise. Media with more than one video track uses KdPlayer,
        // which can feed one surface per track.
        if (mMediaParser.getInfo().getVideoTrackCount() == 1) {
            if (is90FlatLRMedia()) {
                PlaneEffectVideoPlayer player = new PlaneEffectVideoPlayer(mContext);
                mPlayer = player;
                player.setRenderNoticeSwitch(false);
                if (mRenderer instanceof PlaneEffectVideoRender) {
                    PlaneEffectVideoRender render = (PlaneEffectVideoRender) mRenderer;
                    player.setRenderer(render);
                    SpecialEffectRenderer specialEffect = render.getSpecialEffect(0);
                    if (specialEffect != null) {
                        mPlayer.addSpecialEffect(specialEffect);
                    }
                }
            } else {
                mPlayer = new KdMediaPlayer();
            }
        } else {
            mPlayer = new KdPlayer();
        }

        // Once prepared, the duration is known: an unset trim end is filled from the file length,
        // a requested default play seeks to the trim start, and mPlayerPrepared is set last.
        mPlayer.setOnPreparedListener((IMediaPlayer mp) -> {
            mDuration = mPlayer.getDuration();
            if (mEndTime == 0) {
                mEndTime = getDuration();
            }
            LogU.d("onPrepare  " + mDuration);
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().disLoadingDialog();
                    if (mIsVr360Mode && mDisplayAddKeypointTips) {
                        mDisplayAddKeypointTips = false;
                    }
                }
            });
            if (mPLayDefault) {
                seekStartPosition();
            }
            mPlayerPrepared = true;
        });
        mPlayer.setOnCompletionListener((IMediaPlayer mp) -> {
            LogU.d(" onComplete ");
            mIsPlaying = false;
            if (getView() != null) {
                getView().playOrPause(mIsPlaying);
            }
            playComplete();
        });
        // Both seek completion and buffering updates end the seeking state and close the loading
        // dialog opened by seekTo.
        mPlayer.setOnSeekCompleteListener((IMediaPlayer mp) -> {
            LogU.d("onSeekComplete ");
            mBSeeking = false;
            disLoadingDialog();
        });
        mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.IOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, float percent) {
                mBSeeking = false;
                disLoadingDialog();
            }
        });

        // For flat side-by-side video, the crop is recomputed on every size change. The
        // parallel-eye ratio is set up only while it is still 0 or below, so a ratio set earlier
        // is kept.
        if (mRenderer instanceof PlaneEffectVideoRender) {
            mPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.IOnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(final IMediaPlayer mp, final int width, final int
                        height) {
                    ((PlaneEffectVideoRender) mRenderer).onVideoSizeChanged(mp, width, height);
                    ((PlaneEffectVideoRender) mRenderer).calculateCrop(width, height);
                    if (((PlaneEffectVideoRender) mRenderer).getParallelEyeRatio() <= 0) {
                        ((PlaneEffectVideoRender) mRenderer).setupParallelEyeRatio(width, height);
                    }
                }
            });
        }

        // An IOException from setDataSource is only printed; prepareAsync is still called
        // afterwards.
        try {
            mPlayer.setDataSource(mVideoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Music is replayed only when a URL was stored; the original-audio flag is applied to
        // every new player.
        if (mBackgroundMusicUrl != null) {
            setPlayBackgroundMusic(mPlayBackgroundMusic, mPlayOriginalAudio, false,
                    mBackgroundMusicUrl, mCurVolumeValue);
        }
        mPlayer.setOriginalAudioEnable(mPlayOriginalAudio);
        // A multi-track player receives a list of surfaces, and a double-input renderer
        // contributes its second surface as the second entry.
        if (mPlayer instanceof KdPlayer) {
            List<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(mSurface);
            if (mRenderer instanceof DoubleInputTextureRender) {
                surfaces.add(((DoubleInputTextureRender) mRenderer).getSurface2());
            }
            ((KdPlayer) mPlayer).setSurfaces(surfaces);
        } else {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.prepareAsync();
        // With trimming on and a start inside (0, mEndTime), the first frame shown is at the trim
        // start. Otherwise nextFrame pulls the first frame so the view is not blank.
        if (mTrimEnable && mStartTime > 0 && mStartTime < mEndTime) {
            mPlayer.seekTo(mStartTime);
        } else {
            mPlayer.nextFrame();
        }
    }

    private void disLoadingDialog() {
        ThreadUtils.runOnUiThread(() -> {
            if (getView() != null) {
                getView().disLoadingDialog();
            }
        });
    }

    public void setDefaultPlay(boolean isDefaultPlay) {
        mPLayDefault = isDefaultPlay;
    }

    // 禁止
    public void forbidBackgoundMusic() {
        // One-way switch: nothing in this class clears mBannedMusic again.
        mPlayBackgroundMusic = false;
        mBannedMusic = true;
    }

    /**
     * Stores the settings even when no player exists, so createPlayer can replay them later.
     * resetSource true swaps the source through resetMediaSource, which reset() calls with a null
     * path; false only sets the background source. Turning music off disables it on the player
     * only if a URL is stored. The original-audio flag is applied last on every call that is not
     * banned.
     */
    public void setPlayBackgroundMusic(boolean playMusic, boolean playOriginalAudio, boolean
            resetSource, String path, float volumeValue) {
        if (mBannedMusic) {
            return;
        }
        mPlayBackgroundMusic = playMusic;
        mBackgroundMusicUrl = path;
        mCurVolumeValue = volumeValue;
        if (mPlayBackgroundMusic) {
            if (mPlayer != null) {
                mPlayer.setBackgroundEnable(true);
                if (resetSource) {
                    mPlayer.resetMediaSource(mBackgroundMusicUrl);
                } else {
                    mPlayer.setBackgroundAudioSource(mBackgroundMusicUrl);
                }
                mPlayer.setBackgroundAudioVolume(mCurVolumeValue);
            }
        } else {
            if (mPlayer != null && mBackgroundMusicUrl != null) {
                mPlayer.setBackgroundEnable(false);
            }
        }
        mPlayOriginalAudio = playOriginalAudio;
        LogU.d(" mOriginalAudioEnable " + mPlayOriginalAudio + " mPlayer " + mPlayer);
        if (mPlayer != null) {
            mPlayer.setOriginalAudioEnable(playOriginalAudio);
        }
    }

    /**
     * Preview stitcher for fisheye input, created in setupQooCamStitcher and handed to the
     * renderer once stabilization is prepared.
     */
    protected QooCamStitcher mQooCamStitcher = null;
    /**
     * Created on the first high-quality export, from the .MOV path given by changeHighQualityUrl;
     * its prepared listener then runs that export.
     */
    private QooCamStitcher mHighQualityQooCamStitcher = null;

    /**
     * Builds the preview stitcher and sets stabilization. Time-lapse mode 6 forces anti-shake.
     * Mode 9 disables stabilization, the default phone posture and the camera IMU. Otherwise the
     * global switch decides: anti-shake is used in VR 360 mode with super-steady mode 1, and
     * stabilization is turned off for 3D media. Lens parameters and metadata are set before
     * start(url). Mode 3, read from the file name, also parses a gravity correction matrix.
     */
    protected void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher");
        mQooCamStitcher = new QooCamStitcher();
        boolean isStablization = mGlobalSetting.isStablizationSwitch();
        mQooCamStitcher.setStablizationEnable(isStablization);
        if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 6) {
            mQooCamStitcher.setStablizationEnable(true);
            mQooCamStitcher.setStabilizationMode(QooCamStitcher.ANTISHAKE_STABILIZATION);
        } else if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 9) {
            mQooCamStitcher.setStablizationEnable(false);
            mQooCamStitcher.setUseDefaultPhonePosture(false);
            mQooCamStitcher.setUseCameraImu(false);
        } else {
            if (isStablization) {
                if (mIsVr360Mode) {
                    if (mGlobalSetting.getSuperSteadyMode() == 1) {
                        mQooCamStitcher.setStabilizationMode(QooCamStitcher
                                .ANTISHAKE_STABILIZATION);
                    }
                } else {
                    mQooCamStitcher.setStablizationEnable(false);
                }
            }
        }

        // The player is created only after stabilization is prepared, because the renderer needs
        // this stitcher before it can draw fisheye frames.
        mQooCamStitcher.setStabilizationPreparedListener(() -> {
            LogU.d("stabilizationPrepared ");
            if (mRenderer instanceof MonoRender) {
                final MonoRender mRenderer = (MonoRender) Edit360VideoPresenter.this.mRenderer;
                mRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                mRenderer.setAutoDragEnabled(true);
                if (getView() != null) {
                    getView().startLoadSeekBarBg();
                }
                createPlayer();
            }

        });

        List<String> lensParamStrList = new ArrayList<>();
        LensUtil.getLensParams(mCurrentMedia.getMediaType(), mCurrentMedia.getUri(),
                lensParamStrList);
        LogU.d("lensParamStrList  size " + lensParamStrList.size());
        // Layout codes: top-bottom gives 0, left-right gives 1, and front-back or any unrecognized
        // layout keeps the default of 2.
        int layoutMode = 2;
        if (mMediaParser != null) {
            BasicInfo info = mMediaParser.getInfo();
            String layout = info.getLayout();
            if (!BasicInfo.LAYOUT_FISHEYE_FB_EQUI.equals(layout)) {
                if (BasicInfo.LAYOUT_FISHEYE_TB_EQUI.equals(layout)) {
                    layoutMode = 0;
                } else if (BasicInfo.LAYOUT_FISHEYE_LR_EQUI.equals(layout)) {
                    layoutMode = 1;
                }
            }
        }
        LogU.d("layoutMode " + layoutMode + " mIsVr360Mode " + mIsVr360Mode);
        mQooCamStitcher.setLensParamList(lensParamStrList, layoutMode);
        mQooCamStitcher.setMataData(mMetaData);
        String url = mCurrentMedia.getUri();
        mQooCamStitcher.start(url);
        mQooCamStitcher.setIsVideo(true);
        if (mIsVr360Mode) {
            mQooCamStitcher.setMediaWarppingType(true);
        } else {
            mQooCamStitcher.setMediaWarppingType(false);
        }
        int timeLapseModeByFileName = FileUtils.getTimeLapseModeByFileName(mVideoPath);
        if (timeLapseModeByFileName == 3) {
            mQooCamStitcher.parseGravityCorrectionMatrix(mVideoPath);
        }
    }

    /**
     * High-quality stitcher on the .MOV source. The stabilization rules mirror the preview
     * stitcher without the mode 9 and 3D branches, and no lens list is set here. Its prepared
     * listener runs the export that exportMedia deferred: 200 exports flat video at high quality
     * and saves it to the album, 201 exports the panorama. Both record a click point.
     */
    private void setupHighQualityQooCamStitcher(final int exportType) {
        LogU.d("setupQooCamStitcher");
        String url = changeHighQualityUrl();
        VideoMetaData videoMetaData = new VideoMetaData(url, -1, -1, -1);
        mHighQualityQooCamStitcher = new QooCamStitcher();
        boolean isStablization = mGlobalSetting.isStablizationSwitch();
        mHighQualityQooCamStitcher.setStablizationEnable(isStablization);
        if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 6) {
            mHighQualityQooCamStitcher.setStablizationEnable(true);
            mHighQualityQooCamStitcher.setStabilizationMode(QooCamStitcher.ANTISHAKE_STABILIZATION);
        } else {
            if (isStablization && mGlobalSetting.getSuperSteadyMode() == 1) {
                mHighQualityQooCamStitcher.setStabilizationMode(QooCamStitcher
                        .ANTISHAKE_STABILIZATION);
            }
        }
        mHighQualityQooCamStitcher.setStabilizationPreparedListener(() -> {
            String eventValue = null;
            LogU.d("mBtnSave stabilizationPrepared exportType=" + exportType);
            switch (exportType) {
                case 200:
                    LogU.i("install11   --22--00--=");
                    save2DMedia(true, true);
                    eventValue = "flat";
                    break;
                case 201:
                    saveVrMedia(true);
                    eventValue = "pano";
                    break;
            }
            if (eventValue != null) {
                FillingPointUtil.addClickPoint("filetype_click", "output_type", eventValue);
            }
        });

        mHighQualityQooCamStitcher.setMataData(videoMetaData);

        mHighQualityQooCamStitcher.start(url);
        mHighQualityQooCamStitcher.setIsVideo(true);
        if (mIsVr360Mode) {
            mHighQualityQooCamStitcher.setMediaWarppingType(true);
        } else {
            mHighQualityQooCamStitcher.setMediaWarppingType(false);
        }
    }

    /**
     * A loading dialog is shown first. A worker thread then reads the stereo tag of the file. The
     * convergence slider is set from it. Media that can be stabilized and is not already both
     * rectified and stabilized gets a StabHandler, built from the lens parameters stored under the
     * file's serial. On success a StereoStabRenderer is installed and the anti-shake preference
     * applied; on failure the handler is released and a toast shown. In every case the player is
     * created afterwards on mHandler's thread.
     */
    private void setupStereoStabRenderer() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().showLoadingDialog(false);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                TagInfo tagInfo = new TagInfo(mVideoPath, true);
                TagInfo.StabInfo stabInfo = tagInfo.getStabInfo();
                mStabInfo = stabInfo;
                Log.e("wuhan", "stabInfo: " + stabInfo);
                if (stabInfo != null) {
                    ThreadUtils.runOnUiThread(() -> setupConvergenceProgress(stabInfo));
                    if (stabInfo.isStabilizable && (!stabInfo.isRectified || !stabInfo
                            .isStabilized)) {
                        StabHandler stabHandler = new StabHandler();
                        String lensParam = SharedPreferencesUtils.getString(FileUtils.getFileSN
                                (mCurrentMedia.getUri()));
                        boolean isInit = stabHandler.init(mVideoPath, lensParam, true, false,
                                stabInfo.cropRatio);
                        Log.e("wuhan", "setupStereoStabRenderer isInit: " + isInit + ",VideoPath: "
                                + mVideoPath
                                + ",lensParam: " + lensParam);
                        if (isInit) {
                            mStabHandler = stabHandler;
                            StereoStabRenderer stereoStabRenderer = new StereoStabRenderer();
                            stereoStabRenderer.setStabHandler(stabHandler);
                            ((PlaneEffectRender) mRenderer).setStereoStabRenderer(stereoStabRenderer);
                            changeAntiShake(Util.isOpenAntiShake());
                        } else {
                            stabHandler.release();
                            antiShakeProcessingFailed();
                        }
                    } else if (!stabInfo.isStabilizable && !stabInfo.isStabilized) {
                        antiShakeProcessingFailed();
                    }
                } else {
                    antiShakeProcessingFailed();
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

    /**
     * Resets the renderer's convergence, puts the slider back to the value derived from the file's
     * stereo tag and leaves convergence editing.
     */
    private void resetConvergence() {
        if (mRenderer instanceof PlaneEffectRender) {
            ((PlaneEffectRender) mRenderer).resetConvergence();
        }
        setupConvergenceProgress(mStabInfo);
        stopConvergence();
    }

    private void setupConvergenceProgress(TagInfo.StabInfo stabInfo) {
        if (stabInfo != null) {
            // The slider position comes from the actualD value in the stereo tag, through
            // ConvergenceShape.
            float progress = ConvergenceShape.getVideoConvergenceProgress(stabInfo.actualD);
            if (getView() != null) {
                getView().setConvergenceProgress(progress);
            }
        }
    }

    private void updateConvergenceUI(float convergenceProgress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setConvergenceProgress(convergenceProgress);
                }
            }
        });
    }

    /**
     * Posted through mHandler with a 200 ms delay, so the worker thread in setupStereoStabRenderer
     * can call it.
     */
    private void antiShakeProcessingFailed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() != null && mContext != null) {
                    getView().showToast(mContext.getString(R.string
                            .anti_shake_processing_failed));
                }
            }
        }, 200);

    }

    private void showAntiShakeButton() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().showAntiShakeButton();
                }
            }
        });
    }

    /**
     * Only a positive trim start is sought, 500 ms later, and only if a player still exists by
     * then.
     */
    private void seekStartPosition() {
        LogU.d(" mStartTime " + mStartTime);
        if (mStartTime > 0) {
            mHandler.postDelayed(() -> {
                if (mPlayer != null) {
                    mPlayer.seekTo(mStartTime);
                }
            }, 500);
        }
    }

    public boolean isSeeking() {
        return mBSeeking;
    }

    public String getMeidaUrl() {
        if (mCurrentMedia != null) {
            return mCurrentMedia.getUri();
        }
        return null;
    }

    public QooCamStitcher getQooCamStitcher() {
        return mQooCamStitcher;
    }

    /**
     * Seeks only when the position is more than 30,000 µs from the trim start: a position of
     * 1,020,000 with a start of 1,000,000 stays put.
     */
    public void seekCutStartPoint() {
        if (Math.abs(getCurrentPosition() - mStartTime) > 30 * 1000) {
            seekTo(mStartTime, true);
        }
    }

    /**
     * Negative times are ignored. After asking the player to seek, the interpolated keyframe for
     * the target time is applied at once, so a paused view already shows the right orientation and
     * FOV. reset true shows a loading dialog, which the seek or buffering callback closes.
     */
    public void seekTo(long time, boolean reset) {
        LogU.d("seek to " + time);
        if (time < 0) {
            return;
        }
        if (mPlayer != null) {
            // A time that equals the duration rounded down to whole thousands is treated as the
            // end: with mDuration 10,500,321 a seek to 10,500,000 becomes 10,500,321, so the last
            // frame can be reached.
            if (time == mDuration / 1000 * 1000 && time > 0) {
                time = mDuration;
            }
            mBSeeking = true;
            if (reset) {
                getView().showLoadingDialog();
            }
            mPlayer.seekTo(time);
            mCompleted = false;
            TimePoint point = TimePointUtil.interpolate(time, mPoints);
            LogU.d(" point " + point);
            if (point != null) {
                if (mRenderer instanceof MonoRender) {
                    MonoRender render = (MonoRender) mRenderer;
                    LogU.printFloatArray(" seekto ", point.rotate_matrix);
                    render.setOrientationMatrix(point.rotate_matrix);
                    render.setFov(point.fov);
                }
            }
        }
    }

    /**
     * Reads the length from the file, not from the player, so it works before preparation; the
     * prepared callback uses it to fill an unset mEndTime.
     */
    public long getDuration() {
        return FileUtils.getVideoDuration(mVideoPath) * 1000;
    }

    public void setIsClickPlay(Boolean isClickPlay) {
        mIsClickPlay = isClickPlay;
    }

    /**
     * Seeks 33,000 µs past the trim start; a negative start is skipped.
     */
    public void backtoPlayStart() {
        if (mPlayer != null) {
            if (mStartTime >= 0)
                mPlayer.seekTo(mStartTime + 33 * 1000);
        }
    }

    public void playOrPause() {
        if (mPlayer == null) {
            LogU.e("player has not created! ");
            return;
        }
        LogU.d("playOrPause mTrimEnable " + mTrimEnable + " mCompleted " + mCompleted +
                " mIsPlaying " + mIsPlaying);
        playOrPause(!mIsPlaying);
    }

    /**
     * Ends playback: the seek bar moves to the full length when not trimming, an open smart track
     * is closed, the player pauses, the state is marked completed, the temp point is dropped and
     * the player is sent back to 2 µs past the trim start.
     */
    private void playComplete() {
        if (mPlayer == null) {
            LogU.e("player has not created! ");
            return;
        }
        Log.d("lzh", "mTrimEnable   " + mTrimEnable);
        if (!mTrimEnable && getView() != null) {
            getView().setSeekBarProgress(getDuration(), false);
        }
        if (mSmartTrackStart) {
            stopSmartTrack();
            mSmartTrackStart = false;
        }
        playOrPause(false);
        mIsPlaying = false;
        mCompleted = true;
        removeTempPoint();

        Log.d("lzh", "getCurrentPosition   " + getCurrentPosition() + "mStartPosition: " +
                mStartPosition);
        if (mTrimEnable && getCurrentPosition() <= mStartPosition || mCompleted) {
            if (mPlayer != null) {
                Log.d("lzh", "replay");
                mPlayer.seekTo(mStartTime + 2);
            }
        }
    }

    /**
     * After completion, a play request restarts from mStartTime. Otherwise playback starts only if
     * the player is not already playing, and any other call pauses it. An IllegalStateException
     * from the player is printed and swallowed, and the view still receives the requested state.
     */
    public void playOrPause(boolean toPlay) {
        if (mPlayer == null) {
            LogU.e("player has not created! ");
            return;
        }
        LogU.d("playOrPause toPlay " + toPlay + " mIsPlaying " + mIsPlaying + " mCompleted " +
                mCompleted);
        try {
            if (mCompleted && toPlay) {
                mPlayer.seekTo(mStartTime);
                mPlayer.start();

                mCompleted = false;
                mIsPlaying = true;
            } else {
                if (toPlay && !mPlayer.isPlaying()) {
                    mPlayer.start();

                    mCompleted = false;
                    mIsPlaying = true;
                } else {
                    mPlayer.pause();

                    mIsPlaying = false;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (getView() != null) {
            getView().playOrPause(toPlay);
        }
        LogU.d("playOrPause end  mIsPlaying " + mIsPlaying + " mCompleted " + mCompleted);
    }

    /**
     * Called when a special effect is set up. It has no null check, so a player must exist.
     */
    private void startPlay() {
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
            mCompleted = false;
            mIsPlaying = true;
        }
        if (getView() != null) {
            getView().playOrPause(true);
        }
    }

    /**
     * Records the start position used by playComplete, finishes playback and turns any smart
     * tracking off.
     */
    public void setPlayedOver(int startPosition) {
        mStartPosition = startPosition;
        mIsPlaying = false;
        playComplete();
        cancelSmartTrack();
    }

    public boolean isTrimEnable() {
        return mTrimEnable;
    }

    /**
     * Errors during release are only printed. Rendering is paused 300 ms later through mHandler
     * and only if the view is still attached.
     */
    protected void releasePlayer() {
        LogU.d("releasePlayer");
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
        }
        mHandler.postDelayed(() -> {
            if (getView() != null) {
                getView().pauseRender();
            }
        }, 300);
    }

    /**
     * The player goes first, then the renderer, the stabilization handler, the static handler
     * reference in ExportParams and the preview stitcher.
     */
    public void onDestroy() {
        releasePlayer();
        if (mRenderer != null) {
            mRenderer.destroy();
            mRenderer = null;
        }
        if (mStabHandler != null) {
            mStabHandler.release();
        }
        // getExportParams publishes mStabHandler through this static field; clearing it drops that
        // reference when the screen ends.
        ExportParams.mStabHandler = null;
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
    }

    public GLSurfaceView.Renderer getRenderer() {
        return mRenderer;
    }

    /**
     * After the disposable container is disposed, any Disposable later added by the PIN request or
     * the cloud export is disposed immediately by RxJava.
     */
    @Override
    public void detachView() {
        super.detachView();
        LogU.d("detachView");
        if (mBitmapPreview != null && !mBitmapPreview.isRecycled()) {
            mBitmapPreview.recycle();
            mBitmapPreview = null;
        }
        if (mUploadCloudManager != null) {
            mUploadCloudManager.dispose();
            mUploadCloudManager.cancel();
        }
        compositeDisposable.dispose();
    }

    /**
     * 3D media is recognized by the 180x180 left-right sphere warping or by a name starting with
     * "EquiKD3D".
     */
    private boolean is3DVideo() {
        if (mCurrentMedia != null
                && ("_180x180_sphere_lr".equals(mCurrentMedia.getWarping())
                || mCurrentMedia.getName().startsWith("EquiKD3D"))
        ) {
            return true;
        }
        return false;
    }

    /**
     * Builds the equirectangular render config for the media and takes stabilization from the
     * global setting. For 3D media it leaves VR 360 mode and turns stabilization off. Only a
     * MonoRender receives the input flag and the config.
     */
    public void setPlayerDateSource() {
        mVideoPath = mCurrentMedia.getUri();
        LogU.d(" video path= " + mCurrentMedia.getUri());
        mRenderConfig = RenderConfigUtil.getEquiConfig(mCurrentMedia);
        mRenderConfig.stablization = mGlobalSetting.isStablizationSwitch();
        LogU.d(" media name= " + mCurrentMedia.getName() + " warping= " + mCurrentMedia.getWarping());
        if (is3DVideo()) {
            mIsVr360Mode = false;
            mRenderConfig.stablization = false;
        }
        LogU.d(" timelapse mode " + FileUtils.getTimeLapseModeByFileName(mVideoPath));
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setInputEqui(mIsInputEqui);
            ((MonoRender) mRenderer).setRenderConfig(mRenderConfig);
        }
    }

    public boolean isVr360Mode() {
        return mIsVr360Mode;
    }

    /**
     * Turns one tracker result into a keyframe: the nanosecond texture stamp becomes microseconds,
     * the FOV is read from a mono renderer, and the 16-float rotation is copied so the point does
     * not share the caller's array.
     */
    public TimePoint createTrackPoint(long surfaceTextureTimeStamp, float flatCenterShift, float[]
            rotationMatrix) {
        TimePoint point = new TimePoint();
        point.timeus = surfaceTextureTimeStamp / 1000;
        LogU.d("keypoint time = " + point.timeus + " surfaceTextureTimeStamp = " +
                surfaceTextureTimeStamp);
        if (mRenderer instanceof MonoRender) {
            point.fov = ((MonoRender) mRenderer).getScaleFov();
        }
        point.center_shift = flatCenterShift;
        point.rotate_matrix = new float[16];
        System.arraycopy(rotationMatrix, 0, point.rotate_matrix, 0, 16);
        return point;
    }

    /**
     * Snapshots the current view at the player position, not at the texture stamp. On a non-mono
     * renderer only the type is set.
     */
    public TimePoint createPoint(int type) {
        TimePoint point = new TimePoint();
        point.type = type;
        if (mRenderer instanceof MonoRender) {
            MonoRender render = ((MonoRender) mRenderer);
            long surfaceTextureTimeStame = render.getSurfaceTextureTimeStame();
            point.timeus = getCurrentPosition();
            LogU.d("createPoint keypoint time = " + point.timeus + " surfaceTextureTimeStamp = "
                    + surfaceTextureTimeStame);
            point.fov = render.getScaleFov();
            point.center_shift = render.getGlobeCenterShift();
            point.rotate_matrix = new float[16];
            System.arraycopy(render.getmRotationMatrix(), 0, point.rotate_matrix, 0, 16);
        }
        return point;
    }

    /**
     * Center shift for the current projection index: 0 gives 0.7, 1 gives 1 and 2 gives 0.
     */
    private float getGlobeCenterShift() {
        return CENTER_SHIFT_ARRAY[mCurrentProjectionIndex];
    }

    /**
     * The lookup runs against mPoints whatever list is passed in. A type 2 point landing on a
     * point of another type is shifted 5 µs later and appended without sorting; a speed point at
     * 3,000,000, for instance, puts the track start at 3,000,005. A point with the same type as
     * the one already there is refused. Everything else is appended and the list re-sorted.
     */
    private boolean addOnePoint(TimePoint point, List<TimePoint> points) {
        LogU.d("addOnePoint " + point);
        TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);
        if (currentPoint != null) {
            if (currentPoint.type != 2 && point.type == 2) {
                point.timeus += 5;
                points.add(point);
                return true;
            }
            if (currentPoint.type == point.type) {
                return false;
            }
        }
        points.add(point);
        TimePointUtil.sort(points);
        return true;
    }

    /**
     * The view is told about a point only when it was accepted, and getView() must be attached
     * here.
     */
    public boolean addPointView(TimePoint point) {
        boolean result = addPoint(point);
        if (result) {
            getView().addPoint(point, true);
        }
        LogU.d("addPointView " + result);
        return result;
    }

    /**
     * Admission rules before a point enters mPoints. The point may be refused, accepted or moved
     * by 5 µs, and speed points update an existing one in place. It receives the renderer's
     * current FOV, and the temp point is dropped before the insert.
     */
    private boolean addPoint(TimePoint point) {
        if (point.type == 2 || point.type == 1) {
            TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);
            // A second type 1 point at the same time is refused; type 2 is let through to the
            // checks below.
            if (currentPoint != null && currentPoint.type == point.type && point.type != 2) {
                return false;
            }
            if (currentPoint == null) {
                // With no point at this time, a type 1 point falling inside an earlier track span
                // (start ≤ t < end) is refused. A type 2 that matches the earlier track's start
                // time reports success without being added again.
                TimePoint pre = TimePointUtil.getPreSmartTrackPoint(point.timeus, mPoints);
                if (pre != null) {
                    if (point.type == 1) {
                        if (pre.timeus <= point.timeus && pre.end_timeus > point.timeus) {
                            return false;
                        }
                    } else {
                        if (pre.timeus == point.timeus && point.end_timeus >= point.timeus) {
                            return true;
                        }
                    }
                }
            } else {
                // stopSmartTrack re-submits a track parent that is already in the list once its
                // end is set; this branch accepts it without a duplicate insert, so addPointView
                // can refresh the view. A type 1 point on top of an existing one is refused, and a
                // point on a speed point is moved 5 µs later.
                if (currentPoint.type == 2) {
                    return point.type == 2 && point.end_timeus > 0;
                } else if (currentPoint.type == 1) {
                    return false;
                } else if (currentPoint.type == 3) {
                    point.timeus += 5;
                }
            }
        } else if (point.type == 3) {
            TimePoint currentPoint = TimePointUtil.getCurrentPoint(point.timeus, mPoints);
            // A speed value sent to an existing speed point, or to a point already faster than 1x,
            // updates that point in place and refreshes its marker. It returns false, so no new
            // marker is added.
            if (currentPoint != null && (currentPoint.type == 3 ||
                    currentPoint.speed > 1f)) {
                currentPoint.speed = point.speed;
                currentPoint.blend = point.blend;
                if (getView() != null) {
                    getView().resetSingleSpeedPoint(currentPoint.timeus, currentPoint.speed);
                }
                return false;
            }
            if (currentPoint != null) {
                point.timeus += 5;
            } else {
                TimePoint preSpeedPoint = TimePointUtil.getPreSpeedPoint(point.timeus, mPoints);
                if (preSpeedPoint != null) {
                    // A new speed point is refused within 1 s after the previous one or within 1 s
                    // of the duration rounded down to whole seconds. With mDuration 12,400,000 the
                    // limit is 12,000,000, so a point at 11,300,000 is refused. A previous point
                    // at 2,000,000 also refuses one at 2,600,000.
                    if (point.timeus - preSpeedPoint.timeus < 1000 * 1000 ||
                            ((mDuration / 1000000) * 1000000 - point.timeus) < 1000 * 1000) {
                        return false;
                    }
                } else {
                    // With no earlier speed point, only the end margin applies, and only for clips
                    // longer than 1 s.
                    long time = (mDuration / 1000000) * 1000000;
                    if ((time - point.timeus) < 1000 * 1000 && time > 1000 * 1000) {
                        return false;
                    }
                }

            }
        }

        LogU.d(" addPoint " + point);
        if (mRenderer instanceof MonoRender) {
            point.fov = ((MonoRender) mRenderer).getScaleFov();
        }
        removeTempPoint();
        if (addOnePoint(point, mPoints)) {
            return true;
        }
        return false;
    }

    /**
     * Turns tracking off and closes the segment. For the flat side-by-side player the pause is
     * posted through the player; otherwise it runs directly.
     */
    public void cancelSmartTrack() {
        if (mRenderer instanceof MonoRender) {
            if (((MonoRender) mRenderer).getIsTracking()) {
                ((MonoRender) mRenderer).onOffTracking();
                stopSmartTrack();
            }
        }
        if (mPlayer instanceof PlaneEffectVideoPlayer) {
            ((PlaneEffectVideoPlayer) mPlayer).post(new Runnable() {
                @Override
                public void run() {
                    playOrPause(false);
                }
            });
        } else {
            playOrPause(false);
        }

    }

    /**
     * Closes the open track segment at the current position, smooths its child rotations,
     * re-submits the parent so its marker updates, leaves track view and returns the player to
     * continuous play. When a run is active, mPlayer must not be null.
     */
    public void stopSmartTrack() {
        if (mSmartTrackStart) {
            mSmartTrackStart = false;
            long curTime = getCurrentPosition();
            TimePoint pre = TimePointUtil.getPreSmartTrackPoint(curTime, mPoints);
            if (pre != null) {
                pre.end_timeus = curTime;
                getView().trackStopped();
                smoothTrackMatrices(pre);
                addPointView(pre);
            }
            if (mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).setIsTrackView(false);
            }
            mPlayer.setPlayMode(IEditVideoPlayer.PLAYMODE_CONTINUELLY);
        }
    }

    /**
     * Refused when the list is empty or when the next start point of type 1 or 2 lies less than
     * 500,000 µs ahead: at 4,000,000 with the next at 4,300,000 it fails and tracking stops.
     * Otherwise the frame becomes a child point of type 0 of the preceding type 2 parent, unless
     * one already exists at that time. The method reports success even when no parent was found.
     */
    private boolean addSmartTrackPoint(TimePoint point) {
        if (mPoints.size() <= 0) {
            LogU.e("mPoints.size() " + mPoints.size());
            return false;
        }
        LogU.d("addSmartTrackPoint add point " + point);
        TimePoint targetPoint = TimePointUtil.getNextPoint(point.timeus, mPoints);
        LogU.d("addSmartTrackPoint targetPoint= " + targetPoint);
        if (targetPoint != null && (targetPoint.type == 1 ||
                targetPoint.type == 2)) {
            long deltaTime = targetPoint.timeus - point.timeus;
            LogU.d("addSmartTrackPoint deltaTime " + deltaTime);
            if (deltaTime < 500 * 1000) {
                return false;
            }
        }

        TimePoint pre = TimePointUtil.getPreSmartTrackPoint(point.timeus, mPoints);
        LogU.d("addSmartTrackPoint  pre point= " + pre);
        if (pre != null && pre.getChildPoint(point.timeus) == null) {
            if (pre.type == 2) {
                if (mRenderer instanceof MonoRender) {
                    point.fov = ((MonoRender) mRenderer).getScaleFov();
                }
                point.type = 0;
                pre.addChildPoint(point);
            }
        }
        return true;
    }

    /**
     * Captures the current view as a type 1 point that waits in mTempPoint.
     */
    private void addTempPoint() {
        LogU.d("add Temp point");
        mTempPoint = createPoint(1);

    }

    protected void removeTempPoint() {
        LogU.d("remove temp point");
        if (mTempPoint != null) {
            mTempPoint = null;
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect playback and export directly.
     */
    public List<TimePoint> getPoints() {
        return mPoints;
    }

    public long getCurrentPosition() {
        if (mPlayer == null) {
            return 0L;
        }
        return mPlayer.getCurrentPosition();
    }

    public Boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    /**
     * Seeks and applies the point's orientation; the projection icon follows the point's center
     * shift, but its FOV is not applied here.
     */
    public void setSelectedPoint(TimePoint point) {
        LogU.d("setSelectedPoint " + point);
        mPlayer.seekTo(point.timeus);
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setOrientationMatrix(point.rotate_matrix);
        }
        int index = getPointProjectionIndex(point);
        getView().setProjectionIcon(index);
    }

    /**
     * Exact float comparison against CENTER_SHIFT_ARRAY; a shift of 1f gives index 1, and an
     * unmatched value falls back to 0.
     */
    public int getPointProjectionIndex(TimePoint point) {
        int index = 0;
        for (int i = 0; i < CENTER_SHIFT_ARRAY.length; i++) {
            if (point.center_shift == CENTER_SHIFT_ARRAY[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Releasing the seek bar (false) captures the view as a temp point, unless the change came
     * from a tap, in which case only the tap flag is cleared.
     */
    public void setFromUser(boolean fromUser, boolean startTrack) {
        this.fromUser = fromUser;
        if (!fromUser) {
            if (isClickChangePlaying) {
                isClickChangePlaying = false;
            } else {
                addTempPoint();
            }
        }
    }

    /**
     * List.remove matches through equals, which for TimePoint may be plain identity.
     */
    public boolean removePoint(TimePoint pointView) {
        return mPoints.remove(pointView);
    }

    /**
     * Removes the track segment in effect at the given time, if any, and always reports true.
     */
    public boolean deleteSmartTrack(long time) {
        TimePoint pre = TimePointUtil.getPreSmartTrackPoint(time, mPoints);
        if (pre != null) {
            deleteSmartTrackPoint(pre);
        }
        return true;
    }

    /**
     * A track point at normal speed is deleted together with its marker. One that also carries a
     * speed becomes a plain speed point (type 3) with its children and end cleared, so the speed
     * change survives.
     */
    private void deleteSmartTrackPoint(TimePoint point) {
        if (point == null || point.speed == 1f) {
            getView().deleteSmartTrackPointUI(point);
            TimePointUtil.deletePoint(point, mPoints);
        } else {
            point.type = 3;
            point.removeAllChildPoints();
            point.end_timeus = -1;
        }
    }

    /**
     * A start of -1 keeps the current start. An end equal to the duration rounded down to
     * thousands snaps to the exact duration: with mDuration 10,500,321, an end of 10,500,000
     * becomes 10,500,321. With a start of 0, the span then equals the duration and trimming turns
     * off.
     */
    public void setTrimTime(long startTime, long endTime) {
        mTrimEnable = true;
        if (startTime != -1) {
            mStartTime = startTime;
        }
        mEndTime = endTime;
        LogU.d("timescap setTrimTime " + mStartTime + " endTime " + mEndTime + "mDuration " +
                mDuration);

        if (endTime == mDuration / 1000 * 1000 && endTime > 0) {
            mEndTime = mDuration;
        }
        LogU.i("timescap mStartTime=" + mStartTime + "  ,mEndTime=" + mEndTime);
        // 检查裁剪参数, 如果裁剪结果等于为完整视频时去掉裁剪点信息
        if (mEndTime - mStartTime == mDuration) {
            mTrimEnable = false;
        }

    }


    /**
     * Index into Constants.RES_RATIO_ARRAY. It drives the preview FOV, the 2D export size and
     * keyframe projection, and it is saved to and restored from templates.
     */
    protected int mCurrentRatioIndex = 0;

    /**
     * Also resizes the mono surface on every call, so the preview matches the index it returns.
     */
    public int getCurrentRatioIndex() {
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).resizeSurface();
        }
        return mCurrentRatioIndex;
    }

    /**
     * Cycles through the ratios and wraps to 0 after the last, then resizes the surface.
     */
    public int getNextRatioIndex() {
        if (mCurrentRatioIndex < Constants.RES_RATIO_ARRAY.length - 1) {
            mCurrentRatioIndex++;
        } else {
            mCurrentRatioIndex = 0;
        }
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).resizeSurface();
        }
        return mCurrentRatioIndex;
    }

    public void setAspectRatio(float value) {
        mCurrentRatioIndex = getIndexByRatio(value);
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).resizeSurface();
        }
    }


    /**
     * Exact float match; an unknown ratio falls back to index 0.
     */
    private int getIndexByRatio(float value) {
        int index = 0;
        for (int i = 0; i < Constants.RES_RATIO_ARRAY.length; i++) {
            if (Constants.RES_RATIO_ARRAY[i] == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Parallel to CENTER_SHIFT_ARRAY: index 0 is projection 3 with shift 0.7, 1 is projection 2
     * with shift 1, and 2 is projection 0 with shift 0, matching the cases in setProjection.
     */
    public static int[] PROJECTION_ARRAY = new int[]{3, 2, 0};
    private float[] CENTER_SHIFT_ARRAY = new float[]{0.7f, 1f, 0f};

    private int mCurrentProjectionIndex = 0;

    public int getCurrentProjectionIndex() {
        if (!mIsVr360Mode) {
            mCurrentProjectionIndex = 2;
        }
        return mCurrentProjectionIndex;
    }


    /**
     * VR 360 mode cycles 0, 1, 2, 0; any other mode stays at 2.
     */
    public int getNextProjectionIndex() {
        if (!mIsVr360Mode) {
            mCurrentProjectionIndex = 2;
        } else {
            if (mCurrentProjectionIndex < PROJECTION_ARRAY.length - 1) {
                mCurrentProjectionIndex++;
            } else {
                mCurrentProjectionIndex = 0;
            }
        }
        return mCurrentProjectionIndex;
    }

    /**
     * Playback speeds selected by index; an index outside 0..6 throws.
     */
    private float[] SPEED_ARRAY = new float[]{1f, 2f, 4f, 6f, 8f, 16f, 32f};
    private int mSpeedIndex = 0;

    public int getSpeedIndex() {
        return mSpeedIndex;
    }

    public void setSpeedIndex(int speedIndex) {
        setSpeedIndex(speedIndex, false);
    }

    /**
     * Adds a speed point at the current view and position; addPoint may instead update an existing
     * speed point or refuse a point placed too close.
     */
    public void setSpeedIndex(int speedIndex, boolean blend) {
        mSpeedIndex = speedIndex;
        TimePoint point = createPoint(3);
        point.speed = SPEED_ARRAY[mSpeedIndex];
        point.blend = blend;
        addPointView(point);
    }


    private float mSmoothness = 0f;
    private float mBrightness = 0f;

    /**
     * Strength is a whole number divided by 100, so 35 becomes 0.35. Both beauty values are always
     * sent together, so changing one keeps the other.
     */
    public void adjustWhiteningStrength(int strength) {
        mBrightness = strength / 100f;
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(mSmoothness, mBrightness);
        }
    }

    public void adjustMicrodermabrasionStrength(int strength) {
        mSmoothness = strength / 100f;
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(mSmoothness, mBrightness);
        }
    }

    public void resetBeauty() {
        mSmoothness = 0f;
        mBrightness = 0f;
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setBeauty(mSmoothness, mBrightness);
        }
    }

    /**
     * The mode is stored even when neither renderer type matches, because both export paths read
     * mFilterMode.
     */
    public void setFilterMode(int filterMode) {
        mFilterMode = filterMode;
        if (mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setPanoFilterType(mFilterMode);
        } else if (mRenderer instanceof PlaneEffectVideoRender) {
            ((PlaneEffectVideoRender) mRenderer).setFilterType(mFilterMode);
        }
    }

    private int mFilterMode = 0;
    private int mSpecialEffect = 0;
    private String mSpecialEffectPath = "";

    public String getSpecialEffectPath() {
        return mSpecialEffectPath;
    }

    /**
     * Works only with the flat side-by-side renderer and uses effect slot 0. An empty path removes
     * the effect from the player, removes it on the GL thread and deletes its marker. Otherwise
     * the effect is fitted before the trim end: its span is the file duration minus 100,000 µs,
     * starting at the current position. It fails with a toast when that span does not fit or
     * cannot be read. setGLSurfaceView must have been called first.
     */
    public void setSpecialEffect(final String path, int effect) {
        mSpecialEffect = effect;
        mSpecialEffectPath = path;
        if (mRenderer instanceof PlaneEffectVideoRender) {
            final PlaneEffectVideoRender render = (PlaneEffectVideoRender) mRenderer;
            SpecialEffectRenderer specialEffect = render.getSpecialEffect(0);
            if (TextUtils.isEmpty(path)) {
                // reset to none special effect
                playOrPause(false);
                if (mPlayer != null) {
                    mPlayer.removeSpecialEffectAndRelease(0);
                }
                // GLSurfaceView.queueEvent runs the removal on the render thread, where the
                // renderer's GL resources live.
                mSurfaceView.queueEvent(() -> render.removeSpecialEffectAndRelease(0));
                if (specialEffect != null) {
                    TimePoint timePoint = specialEffect.getTimePoint();
                    if (timePoint != null && getView() != null) {
                        getView().deleteSmartTrackPointUI(timePoint);
                    }
                }
            } else {
                boolean specialEffectFailed = false;
                if (specialEffect == null) {
                    specialEffect = new SpecialEffectRenderer(mContext);
                }
                specialEffect.setSource(path);
                // Worked check: trim end 10 s and position 8 s leave 2,000,000 µs. A 3 s effect
                // file gives 2,900,000 and is refused as too long; a file of 0.1 s or less gives 0
                // or below and is reported as a load failure.
                long duration = getEndTime() - getCurrentPosition();
                long specialEffectDuration = FileUtils.getSpecialEffectDuration(path)
                        - 100000;
                TimePoint timePoint = specialEffect.getTimePoint();
                if (specialEffectDuration > 0 && specialEffectDuration > duration) {
                    specialEffectFailed = true;
                    setSpecialEffectFailed(render, timePoint, mContext.getString(R.string
                            .video_too_short_not_add_special_effects));
                } else if (specialEffectDuration > 0) {
                    if (timePoint == null) {
                        timePoint = new TimePoint();
                        timePoint.type = 2;
                        timePoint.timeus = getCurrentPosition();
                        timePoint.end_timeus = timePoint.timeus + specialEffectDuration;
                        specialEffect.setTimePoint(timePoint);
                        if (getView() != null) {
                            getView().addPoint(timePoint, false);
                        }
                    } else {
                        // An existing span moves only when the position changed; its old marker is
                        // removed before the new one is added.
                        if (timePoint.timeus != getCurrentPosition() && getView() != null) {
                            getView().deleteSmartTrackPointUI(timePoint);
                            timePoint.timeus = getCurrentPosition();
                            timePoint.end_timeus = timePoint.timeus +
                                    specialEffectDuration;
                            getView().addPoint(timePoint, false);
                        }
                    }
                } else {
                    specialEffectFailed = true;
                    setSpecialEffectFailed(render, timePoint, mContext.getString(R.string
                            .loading_fail));
                }

                if (!specialEffectFailed) {
                    checkInitAndStartEffect(render, specialEffect);
                }
            }
        }
    }

    /**
     * Removes the effect from player and renderer, deletes its marker and resets the selection.
     * The view parts, the mSpecialEffect reset included, run only while a view is attached.
     */
    private void setSpecialEffectFailed(final PlaneEffectRender render, final TimePoint
            timePoint, final String msgStr) {
        if (mPlayer != null) {
            mPlayer.removeSpecialEffectAndRelease(0);
        }
        mSurfaceView.queueEvent(() -> render.removeSpecialEffectAndRelease(0));
        if (getView() != null) {
            if (timePoint != null) {
                getView().deleteSmartTrackPointUI(timePoint);
            }
            mSpecialEffect = 0;
            getView().resetSelectedSpecialEffect();
            getView().showToast(msgStr);
        }
    }

    /**
     * The effect is added to the renderer only once. The player either resets the effect it
     * already holds or adds it. When the effect source ends, playback pauses and returns to the
     * effect start; when the source is set up, playback starts.
     */
    private void checkInitAndStartEffect(final PlaneEffectRender render, final
    SpecialEffectRenderer specialEffect) {
        if (render.getSpecialEffect(0) == null) {
            render.addSpecialEffect(specialEffect);
        }
        if (mPlayer.hasSpecialEffect(0)) {
            mPlayer.resetSpecialEffect(0);
        } else {
            mPlayer.addSpecialEffect(specialEffect);
        }
        specialEffect.setOnSourceStateChangeListener(new SpecialEffectRenderer
                .OnSourceStateChangeListener() {
            @Override
            public void onEnd() {
                playOrPause(false);
                TimePoint timePoint = specialEffect.getTimePoint();
                if (timePoint != null) {
                    seekTo(timePoint.timeus, false);
                }
            }

            @Override
            public void onSetup(boolean prepared) {
                startPlay();
            }
        });
    }

    public void clearSpecialEffectCompletionListener() {
        if (mRenderer instanceof PlaneEffectVideoRender) {
            PlaneEffectVideoRender render = (PlaneEffectVideoRender) mRenderer;
            SpecialEffectRenderer specialEffect = render.getSpecialEffect(0);
            if (specialEffect != null) {
                specialEffect.setOnSourceStateChangeListener(null);
            }
        }
    }

    public int getFilterMode() {
        return mFilterMode;
    }

    public int getSpecialEffect() {
        return mSpecialEffect;
    }


    private boolean mSurroundEnable = false;

    /**
     * Only enabling reaches the stitcher; passing false just updates the field.
     */
    protected void setSurroundEnable(boolean surroundEnable) {
        mSurroundEnable = surroundEnable;
        if (mSurroundEnable) {
            if (mQooCamStitcher != null) {
                mQooCamStitcher.setSurroundEnable(true);
            }
        }
    }

    /**
     * Starting requires a track start point to be accepted first. Once tracking is on, the player
     * moves to per-request play mode and is asked for the next frame, so frames advance only as
     * the tracker consumes them.
     */
    public boolean onOffTracking() {
        boolean isTracking = false;
        if (mRenderer instanceof MonoRender) {
            MonoRender render = (MonoRender) mRenderer;
            if (!render.getIsTracking()) {
                if (!addSmartTrackStartPoint()) {
                    return false;
                }
            }
            render.onOffTracking();
            isTracking = render.getIsTracking();
            if (isTracking) {
                render.setIsTrackView(true);
                if (mPlayer != null) {
                    mPlayer.setPlayMode(IEditVideoPlayer.PLAYMODE_WHEN_REQUEST);
                    mPlayer.nextFrame();
                }
            }
        }

        return isTracking;
    }

    /**
     * A track must have at least 1,000,000 µs left before the trim end, or the duration when no
     * end is set: ending at 10 s, a start at 9.5 s is refused.
     */
    private boolean addSmartTrackStartPoint() {
        TimePoint point = createPoint(2);
        long endTime = mEndTime <= 0 ? mDuration : mEndTime;
        long time = endTime - point.timeus;
        return (time < 1 * 1000 * 1000 ? false : true) ? addPointView(point) : false;
    }

    /**
     * For the flat side-by-side renderer, mCurrentProjectionIndex holds a display mode and cycles
     * 0 → 8 → 7 → 0.
     */
    public void switchProjection() {
        if (mRenderer instanceof PlaneEffectVideoRender) {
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
     * 8 shows both eyes, 7 shows the parallel-eye view, and any other value shows the right eye as
     * 2D, each with its label and icon.
     */
    private void setPlaneProjection(int index) {
        if (mRenderer instanceof PlaneEffectVideoRender) {
            PlaneEffectVideoRender render = (PlaneEffectVideoRender) mRenderer;
            if (index == 8) {
                render.showLeftAndRight();
                getView().changeProjectionModel(Util.getStringById(R.string
                                .left_and_right),
                        R.drawable.btn_leftright);
            } else if (index == 7) {
                render.showParallelEye();
                getView().changeProjectionModel(Util.getStringById(R.string
                                .parallel_eyes),
                        R.drawable.icon_parallel_eye);
            } else {
                render.showRight();
                getView().changeProjectionModel(Util.getStringById(R.string.two_d),
                        R.drawable.icon_2d);
            }
        }
    }

    /**
     * Projection 3 uses a 135-degree field with a 0.7 shift, 2 uses 140 degrees with a 1 shift,
     * and 0 uses 120 degrees with no shift; each FOV is adapted to the current aspect ratio. The
     * zoom total is then reset to 0.5, and the new view is captured as a temp point.
     */
    public void setProjection(int projection) {
        LogU.d("projection " + projection);
        if (mRenderer instanceof MonoRender) {
            MonoRender render = (MonoRender) mRenderer;
            switch (projection) {
                case 3:
                    render.setFov(Util.caculateFovy(Constants.RES_RATIO_ARRAY[mCurrentRatioIndex],
                            135));
                    render.setGlobeCenterShift(0.7f);
                    break;
                case 2:
                    render.setFov(Util.caculateFovy(Constants.RES_RATIO_ARRAY[mCurrentRatioIndex],
                            140));
                    render.setGlobeCenterShift(1f);
                    break;
                case 0:
                    render.setFov(Util.caculateFovy(Constants.RES_RATIO_ARRAY[mCurrentRatioIndex],
                            120));
                    render.setGlobeCenterShift(0.0f);
                    break;
            }
            mScale = 0.5f;
            TimePoint point = new TimePoint();
            point.fov = render.getScaleFov();
            point.timeus = 0;
            point.center_shift = CENTER_SHIFT_ARRAY[mCurrentProjectionIndex];
            Matrix.setIdentityM(new float[16], 0);
            addTempPoint();
        }
    }

    /**
     * Clears every edit. Trimming to the full duration turns trimming off, even when mDuration is
     * still 0. Music is dropped through a source reset, the player goes back to position 10, the
     * effect is removed and the stereo controls return to their defaults.
     */
    public void reset() {
        mCurrentRatioIndex = 0;
        mCurrentProjectionIndex = 0;
        if (!mIsVr360Mode) {
            mCurrentProjectionIndex = 2;
        }
        mPoints.clear();
        setTrimTime(0, mDuration);
        removeTempPoint();
        resetPosture();
        setFilterMode(0);
        resetBeauty();

        // clear bg music data
        mBackgroundMusicUrl = null;
        setPlayBackgroundMusic(mPlayBackgroundMusic, mPlayOriginalAudio, true, null, mCurVolumeValue);
        if (mPlayer != null) {
            mPlayer.seekTo(10);
        }
        setSpecialEffect("", 0);
        resetConvergence();
        resetParallelEyeProgress();
        setPlaneProjection(0);
    }


    /**
     * Runs only once the mono renderer has initialized: drag rotation is cleared, orientation set
     * to identity and the current projection re-applied, which also captures a temp point.
     */
    public void resetPosture() {
        if (mRenderer instanceof MonoRender) {
            if (((MonoRender) mRenderer).isInitialized()) {
                ((MonoRender) mRenderer).onRotate(-1.0f, -1.0f, 0, 0);
                float[] matrix = new float[16];
                Matrix.setIdentityM(matrix, 0);
                ((MonoRender) mRenderer).setOrientationMatrix(matrix);
                setProjection(PROJECTION_ARRAY[mCurrentProjectionIndex]);
            }
        }
    }

    /**
     * mDeletedVideo makes savePoints skip writing a template. After deletion, entries in the
     * camera list with the same name are marked not downloaded, and the screen closes.
     */
    public void deleteVideo() {
        mDeletedVideo = true;
        List<Media> videos = new ArrayList<>();
        videos.add(mCurrentMedia);
        FileManager.getInstance().deleteFileByAlbumType(videos,
                0,
                (o, clazz) -> {
                    List<Media> list = FileManager.getInstance().getListCameraVideo();
                    for (Media media : list) {
                        if (media != null) {
                            String name = media.getName();
                            if (!TextUtils.isEmpty(name)) {
                                if (name.equals(mCurrentMedia.getName())) {
                                    media.setDownloaded(false);
                                }
                            }
                        }
                    }
                    getView().finishActivity();
                });
    }

    /**
     * Name pattern: <video name>_<millis>.mp4, in the private DCIM folder, or in the cache folder
     * for a multistage export. mOutputPath is updated as a side effect, and the completion
     * callbacks read it.
     */
    private String getOutputFileName() {
        if (mVideoPath == null) {
            LogU.e("video path is null ");
            return null;
        }
        String videoName = FileUtils.getFileNameFromPath(mVideoPath);
        String dir = FileUtils.QOOCAM_DIR_DCIM_PRIVATE;
        if (mMultistageExport) {
            dir = FileUtils.CACHE_DIR + File.separator;
        }
        mOutputPath = dir + videoName + "_" + System.currentTimeMillis() + ".mp4";
        LogU.d("getOutputFileName " + mOutputPath);
        return mOutputPath;
    }

    /**
     * Takes the base that FileUtils.getFileNameNoEx returns, drops "Proxy/" and adds ".MOV": a
     * base of "/dcim/Proxy/clip" yields "/dcim/clip.MOV".
     */
    private String changeHighQualityUrl() {
        String url = FileUtils.getFileNameNoEx(mVideoPath);
        if (url.contains("Proxy/")) {
            url = url.replaceAll("Proxy/", "");
        }
        url += ".MOV";
        return url;
    }

    /**
     * 4K plane export is allowed for multi-track media or when either side is at least 3840:
     * 3840x1920 qualifies, while a single-track 2880x1440 does not.
     */
    private boolean canExport4KVideoPlane() {
        BasicInfo info = mMediaParser.getInfo();
        if (info.getVideoTrackCount() > 1
                || info.getResolution().getWidth() >= 3840
                || info.getResolution().getHeight() >= 3840) {
            return true;
        }

        return false;
    }

    private boolean mHasAudio = true;

    protected void setHasAudio(boolean hasAudio) {
        this.mHasAudio = hasAudio;
    }

    private long mExportStartTime = 0;

    /**
     * Keeps the effects whose span overlaps [startTimeUs, endTimeUs). An effect at 2–5 s overlaps
     * a range of 4–10 s and is kept. Each kept effect becomes a new renderer with copied times, so
     * the export cannot disturb the preview's instances. An empty or inverted range returns the
     * input list as it is.
     */
    public List<SpecialEffectRenderer> checkSpecialEffectRange(List<SpecialEffectRenderer>
                                                                       specialEffects, long
                                                                       startTimeUs, long endTimeUs) {
        if (startTimeUs >= endTimeUs) {
            return specialEffects;
        }
        if (specialEffects != null) {
            List<SpecialEffectRenderer> specialEffectList = new ArrayList<>();

            for (SpecialEffectRenderer specialEffect : specialEffects) {
                TimePoint timePoint = specialEffect.getTimePoint();
                if (timePoint != null) {
                    if (timePoint.end_timeus > startTimeUs && timePoint.timeus < endTimeUs) {
                        SpecialEffectRenderer specialEffectRenderer = new SpecialEffectRenderer
                                (mContext);
                        specialEffectRenderer.setSource(specialEffect.getSource());
                        TimePoint startTimePoint = new TimePoint();
                        startTimePoint.timeus = timePoint.timeus;
                        startTimePoint.end_timeus = timePoint.end_timeus;
                        startTimePoint.type = timePoint.type;
                        specialEffectRenderer.setTimePoint(startTimePoint);
                        specialEffectList.add(specialEffectRenderer);
                    }
                }

            }
            return specialEffectList;
        }
        return new ArrayList<>();
    }

    public boolean is8kMedia() {
        return mCurrentMedia != null && mCurrentMedia.getResolution() == 101;
    }

    public boolean is90FlatLRMedia() {
        return mCurrentMedia != null && "_90x90_flat_lr".equals(mCurrentMedia.getWarping());
    }

    /**
     * Exports flat side-by-side media. It stops when the file is at least as large as the free
     * space on the card. Otherwise it builds an offscreen renderer with the current filter and the
     * effects that fall in range, and releases the preview player. The converter then encodes at
     * the preview content size with 10 Mbps. On completion the player is recreated after 1 s
     * unless this is a multistage export, and a finished file is copied to the public DCIM folder
     * when requested.
     */
    private void save90FlatLRMedia(boolean saveToBlum) {
        long fileLength = new File(mCurrentMedia.getUri()).length();
        if (fileLength >= FileUtil.getSDFreeSize(mContext)) {
            if (getView() != null) {
                getView().showSDFull();
            }
            return;
        }
        if (getView() != null) {
            getView().showSavingDialog(false);
        }

        final PlaneEffectVideoRender renderer = new PlaneEffectVideoRender(mContext);
        renderer.setFilterType(mFilterMode);
        PlaneVideoTransformRenderer transform = new PlaneVideoTransformRenderer(renderer);
        converter = new VideoConverterNew(mContext, mVideoPath, getOutputFileName(), transform);
        if (mTrimEnable) {
            long endTime = mEndTime;
            // Outside multistage export the trim end gets 100,000 µs of padding when room is left:
            // with a 10 s duration an 8 s end becomes 8.1 s, while a 9.95 s end stays as it is.
            if (!mMultistageExport && endTime <
                    (mDuration - 100000L)) {
                endTime += 100000L;
            }
            converter.setTrimTimeUs(mStartTime, endTime);
        }
        List<SpecialEffectRenderer> effects = ((PlaneEffectRender) mRenderer).getSpecialEffects();
        effects = checkSpecialEffectRange(effects, converter.getStartTimeUs(),
                converter.getEndTimeUs());
        renderer.addAllSpecialEffect(effects);
        converter.setSpecialEffects(effects);
        if (mIsPlaying) {
            mIsPlaying = false;
        }
        if (getView() != null) {
            getView().playOrPause(mIsPlaying);
            getView().pauseLoadSeekBar();
        }
        releasePlayer();
        converter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                LogU.d("onProgressUpdate progress " + progress);
                final int percent = (int) (progress * 100);
                if (getView() != null) {
                    getView().setSavingPercent(percent);
                }
            }

            @Override
            public void onComplete(boolean complete) {
                LogU.d("cross_wall video convert complete " + mOutputPath);

                FillingPointUtil.addStayPoint("output_stay", (int)
                        ((System.currentTimeMillis() - mExportStartTime) / 1000));

                if (!mMultistageExport) {
                    ThreadUtils.runOnUiThread(() -> {
                        if (getView() != null) {
                            getView().resumeRender();
                        }
                    });
                    mHandler.postDelayed(() -> createPlayer(), 1000);
                }
                if (complete) {
                    LogU.i("install11   --11--00--=" + mOutputPath);
                    LogU.i("save11  --22--");
                    if (saveToBlum) {
                        MediaStoreUtils.saveMediaSourceToDCIM(18, mOutputPath,
                                FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis() +
                                        ".mp4", false);
                    }
                    if (getView() != null) {
                        getView().showSavingFinish(mOutputPath);
                    }
                    FileManager.getInstance().changeFileList(mOutputPath, 101);
                }
            }
        });
        PlaneEffectRender mRenderer = (PlaneEffectRender) this.mRenderer;
        EncodeFormat format = new EncodeFormat(mRenderer.getContentWidth(), mRenderer.getContentHeight(), 10000000);
        if (mPlayBackgroundMusic) {
            // Only background tracks ending in "aac" or "wav" are mixed in, and their length is
            // set to the trim end.
            if (mBackgroundMusicUrl != null && (mBackgroundMusicUrl.endsWith("aac") || mBackgroundMusicUrl.endsWith("wav"))) {
                format.backgoundAudioUrl = mBackgroundMusicUrl;
                format.hasBackgoundAudio = true;
                format.backgoundAudioDuration = mEndTime;
                format.backgoundAudioVolume = mCurVolumeValue;
            }
        }
        format.hasAudio = checkExportSourceAudio();
        converter.start(format);
    }

    private IParser mMediaParser = null;

    /**
     * Exports the 2D (flat) view while another conversion is not running. High quality uses the
     * .MOV source, two input textures and the high-quality stitcher. Otherwise it uses the track
     * count and the preview stitcher, with no stitcher for equirectangular input. While the
     * first-time tip flag is set, the call only shows the bitrate options and exports nothing. The
     * keyframes, ratio, filter, beauty and output type shape the render, and the trim and music
     * shape the encode.
     */
    protected void save2DMedia(boolean isHightQuality, boolean saveToBlum) {
        if (converter != null && converter.isConvertering()) {
            LogU.e("converter busy!");
            return;
        }
        mExportStartTime = System.currentTimeMillis();
        String videoPath;
        QooCamStitcher stitcher;
        int inputTextureCount;
        boolean canExport4KVideoPlane = canExport4KVideoPlane();
        videoPath = mVideoPath;
        LogU.d(" mVideoPath " + mVideoPath);
        mMediaParser = new BaseParser(videoPath);
        if (isHightQuality) {
            inputTextureCount = 2;
            videoPath = changeHighQualityUrl();
            stitcher = mHighQualityQooCamStitcher;
        } else {
            inputTextureCount = mMediaParser.getInfo().getVideoTrackCount();
            stitcher = mQooCamStitcher;
        }
        if (mGlobalSetting.get2DVideoExportTipFlag()) {
            mGlobalSetting.set2DVideoExportTipFlag(false);
            getView().showExportBitrateOptions();
        } else {
            if (getView() != null) {
                getView().showSavingDialog(canExport4KVideoPlane);
            }
            String OutputFileName = getOutputFileName();
            KeyPointRender renderer = new KeyPointRender(mContext);
            RenderConfig config = RenderConfigUtil.getPlaneConfig(mCurrentMedia);
            config.filterType = mFilterMode;
            config.inputTextureCount = inputTextureCount;
            config.projectionOutputType = mOutputType;
            config.smoothness = mSmoothness;
            config.brightness = mBrightness;
            LogU.d(" config.inputTextureCount= " + config.inputTextureCount);
            if (mIsInputEqui) {
                config.isInputEquirectangular = true;
            } else {
                renderer.setQooCamStitcher(stitcher);
            }
            renderer.setRenderConfig(config);
            renderer.setVideoPath(videoPath);
            if (mEquiMaskPath != null) {
                renderer.setEquiMaskPath(mEquiMaskPath);
            }
            if (mColorFilterMatrix != null) {
                renderer.setColorFilterMatrix(mColorFilterMatrix);
            }
            removeTempPoint();
            renderer.setPoints(mPoints);
            float ratio = Constants.RES_RATIO_ARRAY[mCurrentRatioIndex];
            LogU.d(" save to phone ratio " + ratio + " mPoints " + mPoints);
            // 4K doubles both sides and quadruples the bitrate: 16:9 goes from 1920x1080 at 10
            // Mbps to 3840x2160 at 40 Mbps.
            EncodeFormat format = EncodeFormat.copy(mFormatMap.get(ratio));
            int scale = 1;
            if (mGlobalSetting.is4KPlaneVideo() && canExport4KVideoPlane) {
                scale = 2;
            }
            format.width = format.width * scale;
            format.height = format.height * scale;
            LogU.d("resolution=  " + format.width + "x" + format.height + " scale " + scale);
            format.videoBitrate = format.videoBitrate * scale * scale;
            // Speed points are rebased to the trim start. The last speed point before the start is
            // carried in at time 0, so the speed in effect at the cut still applies. Copies of
            // these points are adjusted, so mPoints keeps its original times.
            List<TimePoint> points = TimePointUtil.getSubtypeList(3, mPoints);
            List<TimePoint> filterPoints = new ArrayList<>();
            TimePoint tempPoint = null;
            if (points == null) {
                points = new ArrayList<>();
            }
            // Example with speed points at 1 s and 4 s: a 2 s trim start gives a copy of the 1 s
            // point at 0 and the 4 s point at 2 s. With a 5 s start only the 4 s point remains,
            // carried in at 0 by the check below.
            for (TimePoint point : points) {
                LogU.d("mStartTime " + mStartTime + " point " + point);
                if (point.timeus >= mStartTime) {
                    TimePoint shiftedPoint = new TimePoint();
                    shiftedPoint.set(point);
                    shiftedPoint.timeus -= mStartTime;
                    if (tempPoint != null) {
                        TimePoint startPoint = new TimePoint();
                        startPoint.set(tempPoint);
                        startPoint.timeus = 0;
                        filterPoints.add(startPoint);
                        tempPoint = null;
                    }
                    filterPoints.add(shiftedPoint);
                } else {
                    tempPoint = point;
                }
            }
            if (filterPoints.isEmpty() && tempPoint != null) {
                TimePoint startPoint = new TimePoint();
                startPoint.set(tempPoint);
                startPoint.timeus = 0;
                filterPoints.add(startPoint);
            }

            format.hasAudio = checkExportSourceAudio();
            // With no video path the method returns here, after the saving dialog is already
            // shown.
            if (OutputFileName == null) {
                LogU.d("saveToPhone: OutputFileName = null;");
                return;
            }
            converter = new VideoConverterNew(mContext, videoPath, getOutputFileName(), renderer);
            converter.setPoints(filterPoints);
            if (mGlobalSetting.isPlaneWatermarkSwitch()) {
                converter.setPlaneLogoVisible(true);
            }
            if (mTrimEnable) {
                long endTime = mEndTime;
                if (!mMultistageExport && endTime <
                        (mDuration - 100000L)) {
                    endTime += 100000L;
                }
                converter.setTrimTimeUs(mStartTime, endTime);
            }
            if (mIsPlaying) {
                mIsPlaying = false;
            }
            if (getView() != null) {
                getView().playOrPause(mIsPlaying);
                getView().pauseLoadSeekBar();
            }
            releasePlayer();
            converter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
                @Override
                public void onProgressUpdate(float progress) {
                    LogU.d("onProgressUpdate progress " + progress);
                    final int percent = (int) (progress * 100);
                    if (getView() != null) {
                        getView().setSavingPercent(percent);
                    }
                }

                @Override
                public void onComplete(boolean complete) {
                    LogU.d("cross_wall video convert complete " + mOutputPath);
                    FillingPointUtil.addStayPoint("output_stay", (int)
                            ((System.currentTimeMillis() - mExportStartTime) / 1000));
                    if (!mMultistageExport) {
                        ThreadUtils.runOnUiThread(() -> {
                            if (getView() != null) {
                                getView().resumeRender();
                            }
                        });
                        mHandler.postDelayed(() -> createPlayer(), 1000);
                    }
                    if (complete) {
                        LogU.i("install11   --11--00--=" + mOutputPath);
                        LogU.i("save11  --22--");
                        if (saveToBlum) {
                            MediaStoreUtils.saveMediaSourceToDCIM(18, mOutputPath,
                                    FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis() +
                                            ".mp4", false);
                        }
                        if (getView() != null) {
                            getView().showSavingFinish(mOutputPath);
                        }
                        FileManager.getInstance().changeFileList(mOutputPath, 101);
                    }
                }
            });
            converter.setVideoFrameRateMode(1);
            if (mPlayBackgroundMusic) {
                if (mBackgroundMusicUrl != null && (mBackgroundMusicUrl.endsWith("aac") || mBackgroundMusicUrl.endsWith("wav"))) {
                    format.backgoundAudioUrl = mBackgroundMusicUrl;
                    format.hasBackgoundAudio = true;
                    format.backgoundAudioDuration = mEndTime;
                    format.backgoundAudioVolume = mCurVolumeValue;
                }
            }
            format.hasAudio = checkExportSourceAudio();
            converter.start(format);
        }
    }

    public float getSmoothness() {
        return mSmoothness;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public int getBackgroundAudioId() {
        return mCurBackgroundAudioId;
    }

    /**
     * Surface aspect of a mono renderer; any other case reports 1.
     */
    public float getRatio() {
        if (mRenderer != null) {
            if (mRenderer instanceof MonoRender) {
                return ((MonoRender) mRenderer).getSurfaceViewRatio();
            }
        }
        return 1f;
    }

    /**
     * Share preview for the 2D output. The mono renderer saves a screenshot to the cache, and the
     * decoded bitmap goes to the view tagged 200. The flat side-by-side renderer keeps the
     * screenshot path and opens the export screen for the chosen platform. Capture errors are
     * ignored.
     */
    private void get2DPhoto() {
        if (mRenderer instanceof MonoRender) {
            final MonoRender render = ((MonoRender) mRenderer);
            render.onNewFrame();
            render.screenshot(FileUtils.CACHE_DIR + "/screenshot.jpg",
                    new Renderer.CaptureListener() {
                        @Override
                        public void onComplete(String result) {
                            Bitmap bitmap = FileUtil.loadImage(result);
                            if (bitmap != null) {
                                ThreadUtils.postOnUiThread(() -> {
                                    if (getView() != null) {
                                        getView().postSharePreview(bitmap, 200);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String result, String exception) {

                        }
                    });
        } else if (mRenderer instanceof PlaneEffectVideoRender) {
            final PlaneEffectVideoRender render = (PlaneEffectVideoRender) mRenderer;
            render.screenshot(FileUtils.CACHE_DIR + "/screenshot.jpg",
                    new Renderer.CaptureListener() {
                        @Override
                        public void onComplete(String result) {
                            mExportPreviewPath = result;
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
                        public void onError(String result, String exception) {

                        }
                    });
        }
    }


    /**
     * Reports the file name with "thumb" replaced by "jpg", so "a.thumb" appears as "a.jpg"; an
     * empty name is returned unchanged.
     */
    private static class ThumbnailFile extends File {

        public ThumbnailFile(String path) {
            super(path);
        }

        @Override
        public String getName() {
            String name = super.getName();
            if (TextUtils.isEmpty(name)) {
                return name;
            }
            return name.replace("thumb", "jpg");
        }
    }

    private final TemplateSampleManager mTemplateManager;

    /**
     * Share preview for the panorama. For 3D fisheye media the 3D equi mono output is switched off
     * first and the capture waits 500 ms for a new frame; it is switched back on once capture
     * completes. The 1080x540 pixels are turned 180 degrees and posted tagged 201.
     */
    private void getVrPhoto() {
        if (mRenderer instanceof MonoRender) {
            final MonoRender mStitchRenderer = ((MonoRender) mRenderer);
            int delayTime = 0;
            if (!mIsVr360Mode && !mIsInputEqui) {
                mStitchRenderer.set3DEquiMono(false);
                mStitchRenderer.onNewFrame();
                delayTime = 500;
            }
            mHandler.postDelayed(() -> {
                Size thumbnailSize = new Size(1080, 540);
                LogU.d(" getVrPhoto thumbnailSize=" + thumbnailSize);
                // Four bytes per ARGB_8888 pixel: 1080 × 540 × 4 = 2,332,800 bytes.
                final ByteBuffer byteBuffer = ByteBuffer.allocate(thumbnailSize.getHeight() *
                        thumbnailSize.getWidth() * 4);
                mStitchRenderer.captureWithSize(byteBuffer, thumbnailSize, new Renderer
                        .CaptureListener
                        () {
                    @Override
                    public void onComplete(String result) {
                        LogU.d(" getVrPhoto " + result);
                        if (!mIsVr360Mode) {
                            mStitchRenderer.set3DEquiMono(true);
                            mStitchRenderer.onNewFrame();
                        }
                        Bitmap bitmap = Bitmap.createBitmap(thumbnailSize.getWidth(), thumbnailSize
                                .getHeight(), Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(byteBuffer);
                        if (bitmap != null) {
                            android.graphics.Matrix matrix = new android.graphics.Matrix();
                            matrix.postRotate(180);
                            Bitmap afterBp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                            ThreadUtils.postOnUiThread(() -> {
                                if (getView() != null) {
                                    getView().postSharePreview(afterBp, 201);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String result, String exception) {

                    }
                });
            }, delayTime);
        }

    }

    /**
     * Exports the panorama. For media type 0 with the first-time tip flag set, it only shows the
     * bitrate options. Otherwise it pauses and releases the player and encodes at the source size,
     * capped at 3840x1920, with the global bitrate. Unlike save2DMedia, the speed points at or
     * after the trim start are passed on with their times unchanged.
     */
    private void saveVrMedia(boolean saveToBlum) {
        if (mGlobalSetting.getVrVideoExportTipFlag() && mCurrentMedia.getMediaType() == 0) {
            getView().showExportBitrateOptions();
        } else {
            mExportStartTime = System.currentTimeMillis();
            if (prepareRenderer(saveToBlum)) {
                if (mVideoConverter != null) {
                    if (mIsPlaying) {
                        mIsPlaying = false;
                        getView().playOrPause(mIsPlaying);
                    }
                    if (getView() != null) {
                        getView().checkBackSpeedUI();
                        getView().pauseLoadSeekBar();
                    }
                    if (mRenderer instanceof MonoRender) {
                        ((MonoRender) mRenderer).setAutoDragEnabled(false);
                    }
                    releasePlayer();
                    getView().showSavingDialog(false);
                    int width = mSourceWidth;
                    int height = mSourceHeight;
                    if (mSourceWidth > 3840 || mSourceHeight > 1920) {
                        width = 3840;
                        height = 1920;
                    }
                    EncodeFormat format = new EncodeFormat(width, height,
                            mGlobalSetting.getExportBitrate());
                    LogU.d(" mPoints " + mPoints);
                    List<TimePoint> points = TimePointUtil.getSubtypeList(3,
                            mPoints
                    );
                    List<TimePoint> filterPoints = new ArrayList<>();
                    if (points == null) {
                        points = new ArrayList<>();
                    }
                    for (TimePoint point : points) {
                        LogU.d(" edit video mStartTime " + mStartTime + " point " + point);
                        if (point.timeus >= mStartTime) {
                            filterPoints.add(point);
                        }
                    }
                    mVideoConverter.setPoints(filterPoints);
                    LogU.d("mCurVideo.getTimeLapseMode() " + mCurrentMedia.getTimeLapseMode());
                    LogU.d("tag321", "mBackgroundMusicUrl=" + mBackgroundMusicUrl);
                    LogU.d("tag321", "mEndTime=" + mEndTime);
                    LogU.d("tag321", "mCurVolumeValue=" + mCurVolumeValue);
                    if (mPlayBackgroundMusic) {
                        if (mBackgroundMusicUrl != null && (mBackgroundMusicUrl.endsWith("aac") || mBackgroundMusicUrl.endsWith("wav"))) {
                            format.backgoundAudioUrl = mBackgroundMusicUrl;
                            format.hasBackgoundAudio = true;
                            format.backgoundAudioDuration = mEndTime;
                            format.backgoundAudioVolume = mCurVolumeValue;
                        }
                    }
                    format.hasAudio = checkExportSourceAudio();
                    if (mRenderer instanceof MonoRender) {
                        ((MonoRender) mRenderer).setAutoDragEnabled(false);
                    }
                    mVideoConverter.setVideoFrameRateMode(1);
                    mVideoConverter.start(format);
                }
            }

        }
    }

    /**
     * The source audio is kept only when original audio is on, the media has audio, and the media
     * uses time-lapse mode 0, 9 or 6 or is flat side-by-side.
     */
    private boolean checkExportSourceAudio() {
        int timeLapseMode = mCurrentMedia.getTimeLapseMode();
        return (mPlayOriginalAudio && mHasAudio
                && (timeLapseMode == 0
                || timeLapseMode == 9
                || timeLapseMode == 6
                || is90FlatLRMedia()));
    }

    /**
     * The first high-quality request only builds the high-quality stitcher; its prepared listener
     * runs the export later. Flat side-by-side media always takes its own path, whatever the
     * export type.
     */
    public void exportMedia(String resolution, int exportType, boolean bHighQualityExport) {
        LogU.i("install11  exportType=" + exportType + "  ,bHighQualityExport=" +
                bHighQualityExport + "  ,IS NULL=" + (mHighQualityQooCamStitcher == null));
        if (bHighQualityExport && mHighQualityQooCamStitcher == null) {
            setupHighQualityQooCamStitcher(exportType);
        } else {
            if (is90FlatLRMedia()) {
                save90FlatLRMedia(true);
            } else {
                switch (exportType) {
                    case 200:
                        LogU.i("install11   --22--11--=");
                        save2DMedia(bHighQualityExport, true);
                        break;
                    case 201:
                        saveVrMedia(bHighQualityExport);
                        break;
                }
            }
        }
    }

    /**
     * The cloud album platform exports and uploads; other platforms take a preview of the 2D (200)
     * or panoramic (201) output.
     */
    public void getSharePreview(String platform, int saveType) {
        mExportPlatform = platform;
        if (ShareItem.Text.CLOUD_ALBUMS.equals(platform)) {
            exportAndUploadMedia();
        } else {
            switch (saveType) {
                case 200:
                    // save 2d
                    get2DPhoto();
                    break;
                case 201:
                    getVrPhoto();// save pano
                    break;
            }
        }
    }

    /**
     * The parameters are captured before the player is released, since they read the renderer and
     * trim state; the composer reports back through mSourceConverterListener.
     */
    private void exportAndUploadMedia() {
        mExportParams = getExportParams();
        isCancelTransfer = false;
        if (getView() != null) {
            getView().showExportDialog(Util.getStringById(R.string
                    .video_exporting));
        }
        releasePlayerForExport();
        mGPUMp4Composer = PlaneExportUtil.exportVideo(mContext, mExportParams, mSourceConverterListener);
    }

    public void cancelExport() {
        if (mGPUMp4Composer != null) {
            mGPUMp4Composer.cancel();
        }
    }

    /**
     * On an IO thread the exported file is wrapped as a Media and the stereo info is written into
     * it, with its rectified and stabilized flags copied. The upload then starts on the main
     * thread, and a failure recreates the player.
     */
    private void exportEgoCloud(String exportVideo) {
        if (getView() != null) {
            getView().showUploadingDialog();
        }
        compositeDisposable.add(Observable.just(exportVideo)
                .map(new Function<String, Media>() {
                    @Override
                    public Media apply(String path) throws Exception {
                        Media media = new Media();
                        media.setUri(path);
                        TagInfo.StabInfo stabInfo =
                                PlaneExportUtil.addStabInfoToFile(mExportParams, path);
                        if (stabInfo != null) {
                            media.setCorrected(stabInfo.isRectified ? 1 : 0);
                            media.setAntiShaken(stabInfo.isStabilized ? 1 : 0);
                        }
                        return media;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        uploadToCloud(media);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        reCreatePlayerForExport();
                    }
                }));
    }

    /**
     * Every ending of the upload recreates the preview player, but only while a view is attached.
     * On success the file path and the returned source id are kept for loadPinCode and
     * createShareCard.
     */
    public void uploadToCloud(final Media media) {
        Log.d("lzh", media.getUri());
        if (mUploadCloudManager == null) {
            mUploadCloudManager = new UploadCloudManager();
        }
        mUploadCloudManager.uploadMedia(media, 2, new
                UploadCloudManager.Callback() {
                    @Override
                    public void onStart() {
                        if (getView() != null) {
                            getView().showUploadingDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        if (getView() != null) {
                            reCreatePlayerForExport();
                            getView().showUploadingDialogFinish(false);
                            if (errorCode == -1) {
                                getView().showToast(Util.getStringById(R.string
                                        .str_upload_3d_photo_fail));
                            } else {
                                getView().showToast(AccountErrorCodeManager.getInstance()
                                        .getErrorByCode(errorCode));
                            }
                        }
                    }

                    @Override
                    public void onLoginAgain() {
                        if (getView() != null) {
                            reCreatePlayerForExport();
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
                    public void onUploadSuccess(Map<String, Object> resultMap) {
                        if (getView() != null) {
                            reCreatePlayerForExport();
                            Object objResId = resultMap.get("source_id");
                            if (objResId != null) {
                                mOutPath = media.getUri();
                                mOutId = objResId.toString();
                                getView().showUploadingDialogFinish(true);
                            }
                        }
                    }
                });
    }

    private String mOutId;
    private String mOutPath;

    /**
     * Stops playback and tracking before choosing platforms; flat side-by-side media always gets
     * the plain sharing options.
     */
    public void shareMedia() {
        playOrPause(false);
        cancelSmartTrack();
        LogU.i("install11  exportType22=");
        if (is90FlatLRMedia()) {
            getView().showSharePlatform(false, true);
        } else {
            getView().showSharePlatform(mIsVr360Mode, false);
        }
    }

    /**
     * Only media type 0 gets output names and a converter; the bitrate shows in the name, so
     * 50,000,000 becomes "50Mbps". The method always returns true, so saveVrMedia relies on the
     * mVideoConverter null check.
     */
    private boolean prepareRenderer(boolean isVideo) {
        mFileName = FileUtils.getFileNameFromPath(mCurrentMedia.getUri());
        if (mCurrentMedia.getMediaType() == 0) {
            String bitrateStr = String.format(Locale.getDefault(), "%dMbps", mGlobalSetting
                    .getExportBitrate() /
                    1000000);
            String name = mFileName + "_" + System.currentTimeMillis() + "_" + bitrateStr + ".mp4";
            mOutputPath = FileUtils.CACHE_DIR + File.separator + name;

            mQooCamAlbumPath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + name;
            initVideoConverter(isVideo);
        }
        return true;
    }


    public String getProxyEditVideoPath() {
        if (mCurrentMedia.isProxyFile() && mCurrentMedia.getFramerate() != 120) {
            return mCurrentMedia.getUri();
        }
        return null;
    }

    private VideoMetaData mMetaData = new VideoMetaData(mVideoPath, -1, -1, -1);
    private CommonStitchRender mVideoTransformRender = null;
    /**
     * A multistage export writes to the cache folder, skips the trim padding and does not recreate
     * the player when a 2D or flat export completes.
     */
    protected boolean mMultistageExport = false;

    /**
     * Builds the panoramic converter into mOutputPath. Its source comes from the same high-quality
     * or preview choice that save2DMedia makes. On completion the player is recreated after 300 ms
     * and the renderer's auto drag is turned back on. A finished file is copied to the album after
     * 1.5 s.
     */
    private void initVideoConverter(boolean hasVideo) {
        int inputTextureCount;
        QooCamStitcher stitcher;
        String videoPath;
        if (mFileName == null) {
            LogU.d("saveToPhone: OutputFileName = null;");
            return;
        }
        if (hasVideo) {
            videoPath = changeHighQualityUrl();
            inputTextureCount = 2;
            stitcher = mHighQualityQooCamStitcher;
        } else {
            inputTextureCount = mMediaParser.getInfo().getVideoTrackCount();
            videoPath = mCurrentMedia.getUri();
            stitcher = mQooCamStitcher;
        }
        mVideoTransformRender = new CommonStitchRender(mContext, 3840, 1920);
        RenderConfig config = RenderConfigUtil.getEquiConfig(mCurrentMedia);
        config.filterType = mFilterMode;
        config.inputTextureCount = inputTextureCount;
        config.smoothness = mSmoothness;
        config.brightness = mBrightness;
        mVideoTransformRender.setRenderConfig(config);
        if (mIsInputEqui) {
            config.isInputEquirectangular = true;
        } else {
            mVideoTransformRender.setQooCamStitcher(stitcher);
        }
        mVideoConverter = new VideoConverterNew(mContext, videoPath, mOutputPath, mVideoTransformRender);
        LogU.i("tag321", "initVideoConverter mStartTime=" + mStartTime + "  ,mEndTime=" + mEndTime);
        if (mTrimEnable) {
            mVideoConverter.setTrimTimeUs(mStartTime, mEndTime);
        }
        mVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                final int percent = (int) (progress * 100);
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().setSavingPercent(percent);
                    }
                });
            }

            @Override
            public void onComplete(boolean complete) {
                LogU.d("onComplete mOutputPath " + mOutputPath);
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() != null) {
                        getView().resumeRender();
                    }
                });
                mHandler.postDelayed(() -> createPlayer(), 300);
                if (complete) {
                    mHandler.postDelayed(() -> savePanoramaMedia(), 1500);
                }
                FillingPointUtil.addStayPoint("output_stay", (int)
                        ((System.currentTimeMillis() - mExportStartTime) / 1000));
                if (mRenderer instanceof MonoRender) {
                    ((MonoRender) mRenderer).setAutoDragEnabled(true);
                }
            }
        });
    }

    /**
     * Copies the export into the system album and then refreshes the file list and opens the share
     * dialog for the private album copy.
     */
    private void savePanoramaMedia() {
        FileManager fileManager = FileManager.getInstance();
        fileManager.savePanoramaMediaToSystemAlbum(mContext, mOutputPath, new FileManager
                .CopyFileCallBack() {
            @Override
            public void onFinish(int code, Object object) {
                FileManager.getInstance().changeFileList(mQooCamAlbumPath, 101);
                if (getView() != null) {
                    getView().displayShareDialog(mQooCamAlbumPath, 102, mIsVr360Mode);
                }
            }

            @Override
            public void showCopyProgress(int percent) {

            }
        }, mCurrentMedia.getMediaType(), mIsVr360Mode);
    }

    /**
     * Saves the chosen grade and clears the tip flag, so the repeated saveVrMedia call exports at
     * the standard, not the high, quality.
     */
    public void setExportBitrateGrade(int grade) {
        mGlobalSetting.setCurExportBitrateGrade(grade);
        mGlobalSetting.setVrVideoExportTipFlag(false);
        saveVrMedia(false);
    }

    /**
     * Cancels both converters as well as any running media store copy.
     */
    public void cancelSave() {
        if (mVideoConverter != null) {
            mVideoConverter.cancel();
        }
        if (converter != null) {
            converter.cancel();
        }
        MediaStoreUtils.setIsCancel(true);
        FillingPointUtil.addClickPoint("cancel_output_click", "button_type", "cancel");
    }

    private String mExportPreviewPath;
    private String mExportPlatform;

    private int mOutputType = 4;
    private float mScale = 0.f;

    /**
     * Writes the keyframes, trim and ratio beside the video as "<path without
     * extension>.template". It returns null and writes nothing for deleted videos or flat
     * side-by-side media.
     */
    public VideoTemplate savePoints() {
        if (mPoints == null || mDeletedVideo || is90FlatLRMedia()) {
            return null;
        }
        String path = FileUtils.getFileNameNoEx(mVideoPath) + ".template";
        LogU.d(" path " + path);
        VideoTemplate template = VideoTemplate.createTemplate(mCurrentMedia.getName(),
                mPoints);
        template.setEndTimeus(mEndTime);
        template.setStartTimeus(mStartTime);
        template.setResolutionRatio(mCurrentRatioIndex);
        VideoTemplate.saveFile(template, path);
        return template;
    }

    /**
     * Appends copies of the template's keyframes and skips type 2 track parents. The ratio index
     * is restored; the template's trim bounds are not applied here.
     */
    public boolean loadTemplatePoints(VideoTemplate template) {
        List<TimePoint> listPoint = template.getPoints();

        float miniDuration = 0;
        for (TimePoint point : listPoint) {
            float delta = 0.5f;
            if (point.type == 3) {
                delta = 1f;
            }
            miniDuration += delta;
        }
        LogU.d("loadTemplatePoints miniDuration " + (long) (miniDuration * 1000 * 1000) + " duration "
                + getDuration());
        mCurrentRatioIndex = template.getResolutionRatio();
        long endTime = template.getEndTimeus();
        long startTime = template.getStartTimeus();
        LogU.d("loadTemplatePoints listPoint " + listPoint.size());
        for (TimePoint point : listPoint) {
            LogU.d("loadTemplatePoints  " + point.timeus);
            TimePoint uiPoint = new TimePoint();
            if (point.type == 2) {
                continue;
            }
            uiPoint.set(point);
            mPoints.add(uiPoint);
        }
        LogU.d("loadTemplatePoints  end ");
        return true;
    }

    /**
     * Rounds down to whole seconds: 12,345,678 becomes 12,000,000.
     */
    public long changeUIShowDuration(long timeus) {
        long miniDuration = 1000 * 1000;
        return (timeus / miniDuration) * miniDuration;
    }

    /**
     * A vlog template parsed earlier wins. Otherwise time-lapse mode 6 tries to parse one, and the
     * keyframes come from the bundled template for photo-to-video media or from "/a/clip.mp4" →
     * "/a/clip.template". Only version "1.2" is adopted: it replaces the list, sets the trim,
     * seeks to the start (again if the player is already prepared) and restores the ratio. An
     * empty result falls back to the vlog points, and mPoints is never left null.
     */
    public boolean loadPoints(String path) {


        if (path == null) {
            LogU.e(" please set video path first");
            return false;
        }
        if (vlogTemplate != null) {
            setVlogPoints();
        } else {
            VideoTemplate template;
            if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 6) {
                vlogTemplate = parseVLogTemplate(path);
            }
            if (isPtvMedia) {
                template = VideoTemplate.parsFromAssets(mContext, "photo_video.template");
            } else {
                String templatePath = path.substring(0, path.lastIndexOf(".")) + ".template";
                LogU.i("download11 path " + templatePath);
                template = VideoTemplate.parseFrom(templatePath);
            }

            LogU.d(" loadPoints template " + template);
            if (template != null) {
                if ("1.2".equals(template.getVersion())) {
                    mPoints = template.getPoints();
                    setTrimTime(template.getStartTimeus(), template.getEndTimeus());
                    seekStartPosition();
                    mCurrentRatioIndex = template.getResolutionRatio();
                    if (mPlayerPrepared) {
                        seekStartPosition();
                    }
                }

            }
            if (mPoints == null || (mPoints != null && mPoints.size() == 0)) {
                if (vlogTemplate != null) {
                    setVlogPoints();
                }
            }
            if (mPoints == null) {
                mPoints = new ArrayList<>();
            }
        }


        return true;
    }

    private VlogTemplate vlogTemplate = null;

    /**
     * Replaces the keyframes with the vlog ones and makes the first of them the temp point, so it
     * is applied when the renderer initializes.
     */
    private void setVlogPoints() {
        if (vlogTemplate != null) {
            mPoints = new ArrayList<>();
            List<TimePoint> points = vlogTemplate.getPoints();
            if (points != null && points.size() > 0) {
                for (TimePoint point : points) {
                    mPoints.add(point);
                }
            }
            mCurrentRatioIndex = vlogTemplate.getResolutionRatio();
            if (mPoints != null && mPoints.size() > 0) {
                mTempPoint = mPoints.get(0);
                mCurrentProjectionIndex = getPointProjectionIndex(mTempPoint);
            }
        }
    }


    /**
     * Packs 16 floats per child rotation into one array, smooths them natively and copies the
     * results back in place: three child points mean 48 floats each way.
     */
    private void smoothTrackMatrices(TimePoint softPoint) {
        if (softPoint.type != 2) {
            LogU.d("not a smart track point. omit.");
        }
        int point_count = softPoint.list_points.size();
        float[] matrices_input = new float[point_count * 16];
        for (int i = 0; i < point_count; i++)
            System.arraycopy(softPoint.list_points.get(i).rotate_matrix, 0, matrices_input, i * 16,
                    16);
        float[] matrices_output = new float[matrices_input.length];
        NativeMathUtil.nativeSmoothTrackMatrices(matrices_input, matrices_output, point_count);
        for (int i = 0; i < point_count; i++)
            System.arraycopy(matrices_output, i * 16, softPoint.list_points.get(i).rotate_matrix, 0,
                    16);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getmDuration() {
        return mDuration;
    }

    /**
     * Snapshot of the export settings for the composer: trim with the same padding as the
     * converters, music of the aac or wav kind, the source-audio flag, and, for the flat
     * side-by-side renderer, its stereo settings and the effects in range. The stabilization
     * handler is passed through a static field.
     */
    public ExportParams getExportParams() {
        ExportParams params = new ExportParams(mVideoPath, 0);
        params.setFilterMode(mFilterMode);
        params.setVideoPreviewPath(mExportPreviewPath);
        if (mTrimEnable) {
            long endTime = mEndTime;
            if (!mMultistageExport && endTime <
                    (mDuration - 100000L)) {
                endTime += 100000L;
            }
            params.setStartTimeUs(mStartTime);
            params.setEndTimeUs(endTime);
        }
        if (mPlayBackgroundMusic) {
            if (mBackgroundMusicUrl != null && (mBackgroundMusicUrl.endsWith("aac") || mBackgroundMusicUrl.endsWith("wav"))) {
                params.setBackgroundAudioPath(mBackgroundMusicUrl);
                params.setBackgroundAudioVolume(mCurVolumeValue);
            }
        }
        params.setHasAudio(checkExportSourceAudio() ? 1 : 0);
        if (mRenderer instanceof PlaneEffectRender) {
            PlaneEffectRender render = (PlaneEffectRender) mRenderer;
            params.setStabMode(render.getStabMode());
            params.setOpenAntiShake(render.isEnableStereoStab() ? 1 : 0);
            params.setConvergenceProgress(render.getConvergenceProgress());
            params.setParallelEyeLeftStart(render.getParallelEyeLeftStart());
            params.setDisWidthRatio(render.getDisWidthRatio());
            params.setDisHeightRatio(render.getDisHeightRatio());

            ExportParams.mStabHandler = mStabHandler;
            List<SpecialEffectRenderer> effects = checkSpecialEffectRange(render
                    .getSpecialEffects(), params.getStartTimeUs(), params.getEndTimeUs());
            if (!effects.isEmpty()) {
                for (SpecialEffectRenderer effect : effects) {
                    if (effect != null) {
                        ExportParams.SpecialEffectParams specialEffectParams = new ExportParams
                                .SpecialEffectParams(effect.getSource());
                        TimePoint timePoint = effect.getTimePoint();
                        if (timePoint != null) {
                            specialEffectParams.setStartTimeUs(timePoint.timeus);
                            specialEffectParams.setEndTimeUs(timePoint.end_timeus);
                        }
                        params.addSpecialEffect(specialEffectParams);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Stops playback in the view and releases the player, so that the export can use the decoder.
     */
    public void releasePlayerForExport() {
        if (mIsPlaying) {
            mIsPlaying = false;
        }
        if (getView() != null) {
            getView().playOrPause(mIsPlaying);
            getView().pauseLoadSeekBar();
        }
        releasePlayer();
    }

    public void reCreatePlayerForExport() {
        createPlayer();
        if (getView() != null) {
            getView().setSeekBarProgress((int) getCurrentPosition(), fromUser);
        }
    }

    /**
     * Neither rectified nor stabilized: the button is shown and stab mode 3 (pro) or 1 is turned
     * on. Rectified but not stabilized: the button is shown, and pro turns on mode 2 while the
     * other choice turns stabilization off. Stabilized but not rectified: mode 1 is turned on
     * without the button. Media that is both rectified and stabilized is left alone.
     */
    public void changeAntiShake(boolean isPro) {
        if (mRenderer instanceof PlaneEffectRender && mStabInfo != null) {
            PlaneEffectRender render = (PlaneEffectRender) mRenderer;
            if (!mStabInfo.isRectified && !mStabInfo.isStabilized) {
                showAntiShakeButton();
                if (isPro) {
                    render.setStabMode(3);
                } else {
                    render.setStabMode(1);
                }
                render.setEnableStereoStab(true);
            } else if (mStabInfo.isRectified && !mStabInfo.isStabilized) {
                showAntiShakeButton();
                if (isPro) {
                    render.setStabMode(2);
                    render.setEnableStereoStab(true);
                } else {
                    render.setEnableStereoStab(false);
                }
            } else if (!mStabInfo.isRectified) {
                render.setEnableStereoStab(true);
                render.setStabMode(1);
            }
        }
    }

    /**
     * Must be set before special effects are changed, since their GL resources are released
     * through this view's queue.
     */
    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public boolean isPtvMedia() {
        return isPtvMedia;
    }

    private boolean isPtvMedia = false;

    public boolean isVlogMedia() {
        if (mCurrentMedia != null && mCurrentMedia.getTimeLapseMode() == 6) {
            return true;
        }
        return false;
    }

    public boolean isInputEqui() {
        return mIsInputEqui;
    }

    /**
     * Uploads the original media. The preview player is never released for this, so its callbacks
     * only update dialogs and toasts.
     */
    public void uploadMedia() {
        if (mCurrentMedia == null || mContext == null) {
            return;
        }
        if (mUploadCloudManager == null) {
            mUploadCloudManager = new UploadCloudManager();
        }
        mUploadCloudManager.uploadMedia(mCurrentMedia, 0, new
                UploadCloudManager.Callback() {
                    @Override
                    public void onStart() {
                        showUploadingDialog();
                    }

                    @Override
                    public void onError(int errorCode) {
                        showUploadingDialogFinish(false);
                        if (errorCode == -1) {
                            showToast(R.string.str_upload_3d_photo_fail);
                        } else {
                            showToast(AccountErrorCodeManager.getInstance().getErrorByCode
                                    (errorCode));
                        }
                    }

                    @Override
                    public void onLoginAgain() {
                        showUploadingDialogFinish(false);
                        if (getView() != null) {
                            getView().gotoLogin();
                        }
                    }

                    @Override
                    public void onProgress(double percent) {
                        setUploadPercent(percent);
                    }

                    @Override
                    public void onUploadSuccess(Map<String, Object> resultMap) {
                        showUploadingDialogFinish(true);
                    }
                });
    }

    public void cancelUpload() {
        if (mUploadCloudManager != null) {
            mUploadCloudManager.cancel();
        }
    }

    /**
     * mOutId is the source id kept from the last successful cloud upload.
     */
    public void loadPinCode(Map<String, Object> params, int selectIndex) {
        if (mCurrentMedia == null) {
            return;
        }
        params.put("resource_hash", mOutId);
        loadPinCodeImpl(params, selectIndex);
    }

    /**
     * Code 200 saves the share duration and password choice when a duration was requested. It then
     * reads pin, psw and exp from the result, with exp "0" when absent, and builds the share card
     * once a pin is present. Code 90005 refreshes the token and retries with the same parameters;
     * other codes and network errors close the dialog with a toast.
     */
    public void loadPinCodeImpl(final Map<String, Object> params, final int selectIndex) {
        if (getView() != null) {
            getView().showWaitDialog(mContext.getString(R.string.str_loading));
        }
        compositeDisposable.add(mAccountApi.generateResourcePin(params)
                .subscribe(new Consumer<DefaultResp<Object>>() {
                    @Override
                    public void accept(DefaultResp<Object> defaultResp) throws Exception {
                        int code = defaultResp.getCode();
                        if (code == 200) {
                            if (params.containsKey("duration")) {
                                SettingSharedPreferences.saveInt("share_time",
                                        selectIndex);
                                Log.d("lzh", "save index" + selectIndex);
                                SettingSharedPreferences.saveBoolean("share_password",
                                        (Boolean) params.get("add_psw"));
                            }
                            Object obj = defaultResp.getResult();
                            String pinCode = null;
                            String password = "";
                            String expire = "";
                            if (obj instanceof LinkedTreeMap) {
                                LinkedTreeMap resultMap = (LinkedTreeMap) obj;
                                pinCode = (String) resultMap.get("pin");
                                if (resultMap.containsKey("psw")) {
                                    password = (String) resultMap.get("psw");
                                }
                                if (resultMap.containsKey("exp")) {
                                    expire = (String) resultMap.get("exp");
                                } else {
                                    expire = "0";
                                }
                                if (!TextUtils.isEmpty(pinCode) && getView() != null) {
                                    createShareCard(pinCode, password, expire);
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
                        } else if (code == 90005) {
                            compositeDisposable.add(mAccountApi.updateToken(new AccountCommand() {
                                @Override
                                public void execute() {
                                    loadPinCodeImpl(params, selectIndex);
                                }
                            }, new AccountApi.UpdateTokenCallback() {
                                @Override
                                public void onError(int errorCode) {
                                    getView().dismissWaitingDialog();
                                    getView().showToast(mAccountApi.getErrorStringByCode(errorCode))
                                    ;
                                }

                                @Override
                                public void onLoginAgain() {
                                    getView().dismissWaitingDialog();
                                    getView().showToast(mContext.getString(R.string
                                            .plz_login_expired_login_again));
                                }
                            }));
                        } else {
                            getView().dismissWaitingDialog();
                            getView().showToast(mAccountApi.getErrorStringByCode(code));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissWaitingDialog();
                        getView().showToast(mContext.getString(R.string.net_work_error));
                    }
                }));

    }

    /**
     * On a worker thread, a photo is decoded or a frame taken from the video, and the PIN,
     * password and expiry are drawn on it. The result is saved to the screenshot cache, which the
     * dialog then displays. A missing thumbnail only closes the waiting dialog.
     */
    private void createShareCard(final String pinCode, final String password, final String
            expire) {
        new Thread(() -> {
            boolean isLoadBitmap = true;
            Bitmap thumbnail;
            boolean isVideo = false;
            try {
                if (SupportExtension.isPhoto(mOutPath)) {
                    thumbnail = BitmapFactory.decodeFile(mOutPath);
                } else {
                    isVideo = true;
                    thumbnail = FileUtils.getVideoFrame(mOutPath);
                }
                if (thumbnail == null) {
                    isLoadBitmap = false;
                } else {
                    Bitmap addWatermarkForBitmap = WatermarkUtil.addWatermarkForBitmap(thumbnail,
                            pinCode, password, expire, isVideo);
                    FileUtil.saveImage(addWatermarkForBitmap, Constants.SCREENSHOT_CACHE_DIR);
                    addWatermarkForBitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            final boolean finalIsLoadBitmap = isLoadBitmap;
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

    /**
     * These helpers check for an attached view, so upload callbacks can call them after the screen
     * has gone.
     */
    private void showToast(int msgId) {
        if (getView() != null && mContext != null) {
            getView().showToast(mContext.getString(msgId));
        }
    }

    private void showToast(String msg) {
        if (getView() != null && mContext != null) {
            getView().showToast(msg);
        }
    }

    private void dismissWaitDialog() {
        if (getView() != null) {
            getView().dismissWaitingDialog();
        }
    }

    private void showWaitDialog(String msg) {
        if (getView() != null) {
            getView().showWaitDialog(msg);
        }
    }

    private void showUploadingDialog() {
        if (getView() != null) {
            getView().showUploadingDialog();
        }
    }

    private void showUploadingDialogFinish(boolean success) {
        if (getView() != null) {
            getView().showUploadingDialogFinish(success);
        }
    }

    private void setUploadPercent(double percent) {
        if (getView() != null) {
            getView().setUploadPercent(percent);
        }
    }

    protected void playerPrepared() {
    }

    /**
     * One-finger gestures: a press forwards to the mono renderer, a drag turns the view, and a tap
     * toggles playback.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            LogU.d("dsj onDown called");
            if (mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).onDown();
            }
            return true;
        }

        /**
         * Drag distances become angles. In x the full view width equals DEFAULT_FOV_HORIZONTAL, so
         * 108 px of a 1080 px width gives about 13 degrees; in y the full height equals 100
         * degrees, so 192 px of 1920 gives 10. VR 360 mode wraps into [-180, 180), turning 185
         * into -175, while 3D media clamps both angles to ±80.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (mRenderer instanceof MonoRender) {
                mCurrentAngles = ((MonoRender) mRenderer).getRotation();
            }
            distanceX = distanceX * DEFAULT_FOV_HORIZONTAL / getView().getViewWidth();
            distanceY = distanceY * 100 / getView().getViewHeight();
            float yaw = mCurrentAngles[0] + distanceX;
            float roll = mCurrentAngles[1] + distanceY;
            if (!mIsVr360Mode) {
                if (yaw > 80) {
                    yaw = 80;
                } else if (yaw < -80) {
                    yaw = -80;
                }

                if (roll > 80) {
                    roll = 80;
                } else if (roll < -80) {
                    roll = -80;
                }
            } else if (mIsVr360Mode) {
                if (yaw < -180) {
                    yaw += 360;
                } else if (yaw >= 180) {
                    yaw -= 360;
                }

                if (roll < -180) {
                    roll += 360;
                } else if (roll >= 180) {
                    roll -= 360;
                }
            }
            if (mRenderer instanceof MonoRender) {
                ((MonoRender) mRenderer).onRotate(-1, -1, yaw, roll);
            }
            mCurrentAngles[0] = yaw;
            mCurrentAngles[1] = roll;
            if (!mIsPlaying) {
                getView().onTouchAndRotate();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Marks the toggle as tap-driven, so setFromUser does not capture a temp point for it.
            if (mIsClickPlay) {
                isClickChangePlaying = true;
                playOrPause();
            }
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {

        }
    }

    private float newDist;
    private float oldDist;

    /**
     * Loaded into the mono renderer on initialize and, when not null, passed to the 2D export
     * renderer.
     */
    protected String mEquiMaskPath = null;
    protected float[] mColorFilterMatrix = null;
}
