/*
 * Runs a VR or panorama player screen for the media selected in the global settings. Construction
 * builds a stitch renderer sized to that media. When the renderer's texture surface initializes, a
 * stitcher is prepared with either stabilization data or lens parameters, and then an image
 * decoder or a media player is created to feed that surface. Playback starts only after both the
 * player-ready and stabilization-ready flags are set. A stereo GL renderer forwards surface and
 * per-eye draw callbacks to the stitch renderer. Export paths convert the media to a panoramic or
 * flat video or photo, save it to the album, and recreate the player, reporting to the view
 * through the callback interface.
 */
package com.sydalix.qoocam.presenter.activity.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.google.vr.sdk.base.ScreenParams;
import com.sydalix.apollo.decoder.DataDecoder;
import com.sydalix.apollo.decoder.ImageDataDecoder;
import com.sydalix.apollo.encoder.EncodeFormat;
import com.sydalix.apollo.sdk.bean.VideoMetaData;
import com.sydalix.apollo.sdk.exception.InvalidArgumentException;
import com.sydalix.apollo.sdk.transform.PictureConverter;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.apollo.sdk.view.KdSurface;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.VideoConverterNew;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.ffmpeg.KdMediaPlayer;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.MediaFormatInfo;
import com.sydalix.qoocam.module.gvr.IRenderListener;
import com.sydalix.qoocam.module.gvr.KdVrView;
import com.sydalix.qoocam.module.gvr.StereoRender;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.VrPlayerCallback;
import com.sydalix.qoocam.renderer.CommonStitchRender;
import com.sydalix.qoocam.renderer.KeyPointRender;
import com.sydalix.qoocam.util.LensUtil;
import com.sydalix.qoocam.util.MD5Encoder;
import com.sydalix.qoocam.util.Util;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;
import com.sydalix.sdk.renderer.StitchRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is read through getView(). Some paths check it for null, and others call it directly,
 * so those paths assume a view is attached.
 */
public class VrPlayerPresenter extends BasePresenter<VrPlayerCallback> {

    private Context mContext = null;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the presenter
     * must be built on a thread with a looper. Every Runnable posted through mHandler runs back on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private StitchRenderer mStitchRenderer = null;
    private KdVrView mVrView = null;
    private StereoRender mStereoRender = null;
    private Surface mSurface = null;
    /**
     * Starts in VR mode. The value is pushed to the view in setupVrRender and to the renderer in
     * setupStitchRenderer.
     */
    private boolean mIsVrMode = true;
    private boolean mNeedPlay = true;
    private int mProjectionMode = 2;
    /**
     * Holds an index into mProjectionArray, not a mode value, saved when VR mode is entered. -1
     * means nothing is saved, so leaving VR mode does not restore anything.
     */
    private int mProjectionModeBackup = -1;
    /**
     * These defaults are the encode size for VR video export. They are replaced in
     * setupQooCamStitcher when stabilization is enabled, with the width always set to twice the
     * media height.
     */
    private int mSourceWidth = 3840;
    private int mSourceHeight = 1920;


    /**
     * mProjectionArray and mProjectionIconArray are parallel: the icon at index i belongs to the
     * projection value at index i.
     */
    private int[] mProjectionArray = new int[]{0, 1, 2};
    private int[] mProjectionIconArray = new int[]{R.drawable.icon_perspective,
            R.drawable.btn_cylinder,
            R.drawable.icon_planet};
    private final int[] SUPPORT_OUTPUT_TYPES = {5, 0, 2, 7, 4};
    /**
     * Index into the two projection arrays, and the position that getNextProjectionModeIndex
     * cycles from.
     */
    private int mProjectionModeIndex = 1;

    /**
     * Playback begins only when both mPlayerReady and mStabReady are true. The lock below is held
     * in onPlayPrepare while the player flag is set and both flags are checked.
     */
    private boolean mPlayerReady = false;
    private boolean mStabReady = false;
    private Object playerStabPrepMux = new Object();

    private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;

    private boolean mStabilizationEnable = false;
    private KdMediaPlayer mPlayer = null;

    /**
     * Progress bar scale: 0 is the start of the media and 10000 is its full duration.
     */
    public final float PROGRESS_DIVIDE = 10000.f;
    private long mLastTime = 0;
    private Media mCurVideo = null;
    private MediaFormatInfo mMediaFormatInfo = null;
    private boolean mIsPlaying = false;
    /**
     * Filled from the player once it reports play-prepare. It is used by updateProgress,
     * changeProgress and seekTo.
     */
    private long mDurationUs = 0;
    private int mMediaIndex = 0;
    private long mCurMediaShootTime = 0;

    private CommonStitchRender mPhotoTransformRender = null;
    private CommonStitchRender mVideoTransformRender = null;


    private PictureConverter mPictureConverter = null;
    private VideoConverterNew mVideoConverter = null;

    private VideoConverterNew m2DVideoConverter = null;

    private String mFileName = "";
    private String mOutputPath = "";
    private String mQooCamAlbumPath = "";

    /**
     * Set by switchPlay and consumed by the first video frame of the new media, which then applies
     * the play mode and resets the view angle.
     */
    private boolean mSwitchNewMedia = false;

    /**
     * Looper of the dedicated handler thread. onInitialize posts setPlayMode here rather than
     * running it on the main thread.
     */
    private Handler mPlayerHandler = null;
    private HandlerThread mHandlerThread = null;

    private GlobalSetting mGlobalSetting = null;

    /**
     * Set true on the main handler only after setPlayMode has run on the player thread after
     * renderer initialization.
     */
    private boolean mInitRenderComplete = false;
    /**
     * Both flags are derived from the media's warping string in setCurMedia.
     */
    private boolean mIsVr360Mode = true;
    private boolean mIsInputEqui = false;
    /**
     * Placeholder metadata with a null URI and -1 values until stabilization preparation replaces
     * it with the media's URI, frame rate rational and duration.
     */
    VideoMetaData mMetaData = new VideoMetaData(null, -1, -1, -1);
    QooCamStitcher mQooCamStitcher = null;

    /**
     * initData needs mContext, so the context is stored before initData runs.
     */
    public VrPlayerPresenter(Context ctx) {
        mContext = ctx;
        initData();
    }

    /**
     * setCurMedia must run before setupStitchRenderer, because the renderer is sized from the
     * selected media and reads its warping and time-lapse mode.
     */
    private void initData() {
        mInitRenderComplete = false;
        mGlobalSetting = GlobalSetting.getInstance();
        initHandlerThread();
        setCurMedia();
        setupStitchRenderer();
    }

    /**
     * The thread is started before getLooper is called. HandlerThread.getLooper returns null for a
     * thread that is not alive, so the Handler could not be built before start.
     */
    public void initHandlerThread() {
        mHandlerThread = new HandlerThread("vr_player_thread");
        mHandlerThread.start();
        mPlayerHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Connects the GL view to a StereoRender whose listener forwards surface creation, resize,
     * per-eye draws and teardown to the stitch renderer. The stitch renderer must already exist,
     * which the constructor guarantees.
     */
    public void setupVrRender(KdVrView sv) {
        mVrView = sv;
        mVrView.setVrMode(mIsVrMode);
        mStereoRender = new StereoRender();
        mVrView.setRenderer(mStereoRender);
        mStereoRender.setIRenderListener(new IRenderListener() {
            @Override
            public void onSurfaceCreate(int what) {
                // The stitch renderer's GL setup is run inside the stereo renderer's context, with
                // null GL arguments.
                mStitchRenderer.onSurfaceCreated(null, null);
                GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
            }

            @Override
            public void onSurfaceChange(int width, int height) {
                LogU.d("onSurfaceChange width " + width + " height " + height);
                // The field of view is recomputed after resize because setDefaultFov derives it
                // from the renderer's surface aspect ratio.
                mStitchRenderer.onSurfaceChanged(null, width, height);
                int outputType = getCurOutputType();
                setDefaultFov(outputType);
            }

            @Override
            public void onDrawEye(int what,
                                  float[] offset, float[] frustumv, float[] persptive, float[] viewm) {
                // Outside VR mode only eye 0 is drawn, and eyes with index above 0 are skipped,
                // giving a single view instead of a stereo pair.
                if (!mIsVrMode && what > 0) {
                    return;
                }
                mStitchRenderer.setEyeView(what, offset, persptive);
                mStitchRenderer.onDrawFrame(null);
            }


            @Override
            public void onRenderDestroy() {
                LogU.d("onRenderDestroy");
                // The stitch renderer's GL resources are released when the render thread tears
                // down.
                mStitchRenderer.destroy();
            }
        });
    }

    public void setmScreenOrientation(int mOrientation) {
        this.mScreenOrientation = mOrientation;
    }

    /**
     * Both branches attach to the renderer's current texture surface. Media type 1 goes through an
     * image decoder, which marks the player ready on its own. Other types use the media player,
     * whose onPlayPrepare callback decides whether to start playback or stay paused.
     */
    private void createPlayer() {
        mSurface = mStitchRenderer.getTextureSurface();
        if (mCurVideo.getMediaType() == 1) {
            ImageDataDecoder mImageDecoder = new ImageDataDecoder(mContext, mCurVideo.getUri());
            // The decoded image is capped at the renderer's maximum texture width and half that
            // height, a 2:1 box. For example, a limit of 8192 gives 8192x4096.
            mImageDecoder.setMaxTextureSize(mStitchRenderer.getMaxTextureWidth(),
                    mStitchRenderer.getMaxTextureWidth() / 2);
            mImageDecoder.setDecodeStateListener(new DataDecoder.IonDecodeStateListener() {
                @Override
                public void onDecodeStateChange(int newState) {
                    // Decoder state 0 is the only state acted on here. It marks the player ready
                    // and dismisses the loading dialog, without checking mStabReady.
                    if (newState == 0) {
                        mPlayerReady = true;
                        getView().disLoadingDialog();
                    }
                }
            });
            mImageDecoder.setSurface(mSurface);

        } else {
            mPlayer = new KdMediaPlayer();
            mPlayer.setDataSource(mCurVideo.getUri());
            mPlayer.setSurface(mSurface);
            LogU.d("createPlayer " + mSurface + " invalid  " + mSurface.isValid());
            mPlayer.setMediaPlayerListener(new KdMediaPlayer.IMediaPlayerListener() {


                @Override
                public void onPrepare(KdMediaPlayer mediaPlayer) {
                    LogU.d("onPrepare");
                }

                @Override
                public void onPlayPrepare(KdMediaPlayer mediaPlayer) {
                    LogU.d("onPlayPrepare " + mNeedPlay);
                    mDurationUs = mediaPlayer.getDuration();
                    // mNeedPlay is cleared by the export paths before they release the player. The
                    // player recreated after export then pauses on prepare and restores the flag,
                    // so the screen returns paused rather than auto-playing.
                    if (mNeedPlay) {
                        synchronized (playerStabPrepMux) {
                            mPlayerReady = true;
                            // The play state is shown as stopped first. maybeStartMedia flips it
                            // to playing only if stabilization is also ready. Otherwise
                            // stabilizationPrepared later calls createPlayer again.
                            waitStabPreparation();
                            maybeStartMedia();

                        }
                    } else {
                        mediaPlayer.pause();
                        mNeedPlay = true;
                    }
                }

                @Override
                public void onError(int i, String s) {
                    LogU.d("onError " + s);
                }

                @Override
                public void onProgress(long l) {
                    LogU.d("onProgress " + l);
                    updateProgress(l);

                }

                @Override
                public void onComplete(KdMediaPlayer mediaPlayer) {
                    LogU.d("onComplete");
                    // At the end, the progress is pinned to the full duration, then the player
                    // pauses and seeks back to 0 so the next play starts from the beginning.
                    updateProgress(mDurationUs);
                    mIsPlaying = false;
                    mediaPlayer.pause();
                    mediaPlayer.seekto(0);
                    if (getView() != null) {
                        getView().setPlayerState(mIsPlaying);
                    }


                }

                @Override
                public void onSeekComplete() {
                    LogU.d("onSeekComplete");
                }

                @Override
                public void onFinished(KdMediaPlayer mediaPlayer) {
                    LogU.d("onFinished");

                }
            });
            // Only a single frame is decoded here. Continuous playback begins later through
            // maybeStartMedia, startPlay, onResume or playMedia.
            mPlayer.decodeOneFrame();
        }
    }

    /**
     * Image media has no player to start. Any exception from start is printed and swallowed, so a
     * failure leaves the player stopped without notifying the view.
     */
    private void startPlay(String path) {
        if (mCurVideo.getMediaType() == 1) {
            return;
        }

        try {

            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The renderer is sized from the media's resolution. Its texture-surface listener drives the
     * rest of setup once GL is ready, and its frame listener reports playback progress.
     */
    private void setupStitchRenderer() {
        mMediaFormatInfo = new MediaFormatInfo(mCurVideo);
        mStitchRenderer = new StitchRenderer(mContext,
                mMediaFormatInfo.getResolutionSize().getWidth(),
                mMediaFormatInfo.getResolutionSize().getHeight());
        // This block is repeated just below with the same time-lapse check.
        if (mIsInputEqui) {
            mStitchRenderer.setInputEqui(true);
        } else {
            // For input that is not equirectangular, the drag flow interval is set to 10000, and
            // optical flow is enabled only when timeLapseMode is 0.
            mStitchRenderer.setDragFlowInterval(10000);
            if (mCurVideo.getTimeLapseMode() == 0) {
                mStitchRenderer.setIfUseOptFlow(true);
            } else {
                mStitchRenderer.setIfUseOptFlow(false);
            }

        }
        if (mIsInputEqui) {
            mStitchRenderer.setInputEqui(true);
        } else {
            mStitchRenderer.setDragFlowInterval(10000);
            mStitchRenderer.setIfUseOptFlow(mCurVideo.getTimeLapseMode() == 0);
        }
        mStitchRenderer.setVrMode(mIsVrMode);
        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                // Colour correction follows the global AWB switch each time the renderer
                // initializes.
                mStitchRenderer.setColorCorrectionEnable(GlobalSetting.getInstance()
                        .isAWBSwitch());
                // Equirectangular input needs no stitcher, so stabilization is marked ready and
                // the player is created at once. Other input waits for the stitcher's prepared
                // callback to create the player.
                if (mIsInputEqui) {
                    mStabReady = true;
                    createPlayer();
                } else {
                    maybePrepareStab();
                }

                // setPlayMode runs on the player thread. mInitRenderComplete is then flipped on
                // the main handler, so readers on the main thread see it only after the play mode
                // has been applied.
                mPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayMode();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInitRenderComplete = true;
                            }
                        });

                    }
                });
            }
        });

        mStitchRenderer.setFBOTextureListener(new StitchRenderer.FBOTextureListener() {
            @Override
            public void onVideoFrameAvailable() {
                // This casts mSurface to KdSurface, so the texture surface must be of that type.
                // The frame PTS is multiplied by 1000 so it can be compared with mDurationUs in
                // updateProgress.
                long mCurrentFramePts = (long) (1000.0 * ((KdSurface) mSurface).getFramePTS());
                updateProgress(mCurrentFramePts);
                // Only the first frame after switchPlay applies the new media's output type and
                // resets the view angle, because the flag is cleared immediately.
                if (mSwitchNewMedia) {
                    mSwitchNewMedia = false;
                    setPlayMode();
                    if (getView() != null) {
                        getView().resetViewAngle();
                    }
                }

            }

            @Override
            public void onFBOTextureAvailable(int i) {

            }
        });
    }

    public boolean getInitRenderCompleteFlag() {
        return mInitRenderComplete;
    }

    public void setOrientation(float x, float y) {
        mStitchRenderer.onRotate(-1, -1, x, y);
    }

    /**
     * Returns whatever value the renderer's onScale produces for the gesture.
     */
    public float setScale(float x, float y) {
        return mStitchRenderer.onScale(x, y);
    }

    public int getMediaIndex() {
        return mMediaIndex;
    }

    /**
     * Sets mode 0 without touching mProjectionModeIndex, so the next cycle continues from the
     * previously selected index.
     */
    public void setDefaultProjection() {
        mProjectionMode = 0;
        setPlayMode();
        getView().changeProjectionModeIcon(R.drawable.icon_perspective);
    }

    public void onResume() {
        getView().displayUIByMediaType(mCurVideo.getMediaType(),
                mCurVideo.getWarping());
        // Resuming the player is posted to the main handler. It runs after the current main-thread
        // work and restarts playback only if playback was active when paused.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsPlaying && mPlayer != null) {
                    mPlayer.start();
                }
                if (getView() != null) {
                    getView().setPlayerState(mIsPlaying);
                }
            }
        });

        // Auto drag is re-enabled only once stabilization is ready, matching
        // stabilizationPrepared, which is the other place that turns it on.
        if (mStitchRenderer != null) {
            if (mStabReady) {
                mStitchRenderer.setAutoDragEnabled(true);
            }
        }
    }

    /**
     * Auto drag is disabled and the player paused, but mIsPlaying is left unchanged so onResume
     * can restart playback.
     */
    public void onPause() {
        if (mStitchRenderer != null) {
            mStitchRenderer.setAutoDragEnabled(false);
        }
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * The player is stopped before it is released. quitSafely lets messages already due on the
     * player thread finish and drops delayed ones. The stitcher is released and nulled so it is
     * not released twice.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        FileUtils.clearAllCache();
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
    }

    /**
     * Computes the next projection index without changing any state, wrapping from the last index
     * to 0. For example, index 1 gives 2 and index 2 gives 0. For "_180x180_sphere_lr" media, a
     * step onto projection value 2 is replaced with index 0.
     */
    public int getNextProjectionModeIndex() {
        int nextProjectionModeIndex = 0;
        int curProjectionIndex = mProjectionModeIndex;
        if (curProjectionIndex < mProjectionArray.length - 1) {
            nextProjectionModeIndex = curProjectionIndex + 1;
        } else {
            nextProjectionModeIndex = 0;
        }
        if (mCurVideo.getWarping().equals("_180x180_sphere_lr")
                && mProjectionArray[nextProjectionModeIndex] == 2) {
            nextProjectionModeIndex = 0;
        }
        return nextProjectionModeIndex;
    }

    /**
     * Out-of-range indexes are logged and ignored. A valid index updates the mode, the index and
     * the icon together, so the three stay in step.
     */
    public void setProjectionMode(int index) {
        LogU.d("setProjectionMode " + index);
        if (index < 0 || index >= mProjectionArray.length) {
            LogU.e("setProjectionMode out of boundary ");
            return;
        }
        mProjectionMode = mProjectionArray[index];
        int nextIconId = mProjectionIconArray[index];
        mProjectionModeIndex = index;
        setPlayMode();
        getView().changeProjectionModeIcon(nextIconId);

    }

    /**
     * Re-applies the field of view and output type, then requests a new frame so the change shows
     * even while playback is paused. Nothing happens before the renderer exists.
     */
    private void setPlayMode() {
        int outputType = getCurOutputType();
        if (mStitchRenderer != null) {
            setDefaultFov(outputType);
            mStitchRenderer.setOutputType(outputType);
            mStitchRenderer.onNewFrame();
        }
    }

    /**
     * The default of 90 is passed through Util.caculateFovy together with the surface aspect
     * ratio. The globe centre shift is reset to 0 each time. The outputType argument does not
     * affect the result.
     */
    private void setDefaultFov(int outputType) {
        if (mStitchRenderer != null) {
            float defaultFov = 90;
            mStitchRenderer.setFov(Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), defaultFov));
            mStitchRenderer.setGlobeCenterShift(0f);
        }
    }

    /**
     * The output type depends only on the warping: 11 for "_180x180_sphere_lr" and 4 otherwise.
     * mProjectionMode is only logged.
     */
    private int getCurOutputType() {
        LogU.d("setPlayMode " + mProjectionMode);
        if (mCurVideo != null && mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
            return 11;
        }
        return 4;
    }

    /**
     * Cancels any VR or 2D export in progress, then recreates the player, which both export paths
     * had released.
     */
    public void stopExport() {
        if (mVideoConverter != null) {
            mVideoConverter.cancel();
        }
        if (m2DVideoConverter != null) {
            m2DVideoConverter.cancel();
        }

        resetMediaplayer();
    }

    /**
     * The first video export, while the tip flag is set, only shows the bitrate options.
     * setExportBitrateGrade clears the flag and calls back in here. prepareRenderer returns false
     * when the album file already exists, in which case nothing is exported.
     */
    public void shareMedia() {

        if (mGlobalSetting.getVrVideoExportTipFlag() && mCurVideo.getMediaType() == 0) {
            getView().showExportBitrateOptions();
            return;
        }
        if (prepareRenderer()) {
            if (mCurVideo.getMediaType() == 0) {
                saveVrVideo();
            } else {
                saveVrPhoto();
            }
        }
    }

    public void share2DMedia() {
        if (mCurVideo.getMediaType() == 0) {
            save2DVideo();
        } else {
            save2DPhoto();
        }
    }

    /**
     * The grade is saved and the tip disabled before calling shareMedia again, so that call
     * proceeds to export instead of showing the options again.
     */
    public void setExportBitrateGrade(int grade) {
        mGlobalSetting.setCurExportBitrateGrade(grade);
        mGlobalSetting.setVrVideoExportTipFlag(false);
        shareMedia();
    }

    /**
     * A shoot time of 0 is treated as unknown and yields an empty string.
     */
    public String getMediaDate() {
        if (mCurMediaShootTime != 0) {
            return FileUtils.formatCameraFileTime(
                    String.valueOf(mCurMediaShootTime));
        } else {
            return "";
        }
    }

    public String getUri() {
        if (mCurVideo != null) {
            return mCurVideo.getUri();
        }
        return "";
    }

    /**
     * Reads the current selection from the global settings. "_180x180_sphere_lr" clears
     * mIsVr360Mode, "equi_360x180_sphere_mono" sets mIsInputEqui, and timeLapseMode 0 enables
     * stabilization. Each flag is only set here and is never cleared.
     */
    private void setCurMedia() {
        mCurVideo = GlobalSetting.getInstance().getCurSelectedMedia();
        mCurMediaShootTime = mCurVideo.getShootTime();
        if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
            mIsVr360Mode = false;
        } else if ("equi_360x180_sphere_mono".equals(mCurVideo.getWarping())) {
            mIsInputEqui = true;
        }
        if (mCurVideo.getTimeLapseMode() == 0) {
            mStabilizationEnable = true;
        }
    }

    /**
     * Builds the cache output path and the album path for the export. For example, a file name
     * "abc" with an export bitrate of 60000000 gives "60Mbps", so the paths end in
     * "abc_60Mbps.mp4". Integer division truncates, so 12500000 becomes "12Mbps". QOOCAM_DIR is
     * joined without a separator.
     */
    private boolean prepareRenderer() {
        mFileName = FileUtils.getFileNameFromPath(mCurVideo.getUri());

        if (mCurVideo.getMediaType() == 0) {
            String bitrate = String.format("%dMbps", mGlobalSetting.getExportBitrate() / 1000000);
            mOutputPath = FileUtils.CACHE_DIR
                    + File.separator
                    + mFileName + "_" + bitrate
                    + ".mp4";
            mQooCamAlbumPath = FileUtils.QOOCAM_DIR + mFileName +
                    "_" + bitrate + ".mp4";
        } else {
            mOutputPath = FileUtils.CACHE_DIR
                    + File.separator
                    + mFileName + "_"
                    + ".jpg";
            mQooCamAlbumPath = FileUtils.QOOCAM_DIR + mFileName +
                    "_" + ".jpg";
        }


        File qooCamPicFile = new File(mQooCamAlbumPath);
        // If the same export already exists in the album, the share dialog opens on it and the
        // export is skipped.
        if (qooCamPicFile.exists()) {
            getView().displayShareDialog(mQooCamAlbumPath, mCurVideo.getMediaType(), 102, mIsVr360Mode);
            return false;
        }

        if (mCurVideo.getMediaType() == 0) {
            initVideoConverter();
        }

        return true;
    }

    /**
     * The conversion renderer is always 3840x1920. Flow and the stitcher are used only for
     * timeLapseMode 0, and output type 6 replaces 1 for "_180x180_sphere_lr". If mFileName is
     * null, no converter is created, and saveVrVideo then does nothing.
     */
    private void initVideoConverter() {
        mVideoTransformRender = new CommonStitchRender(mContext,
                3840, 1920);
        mVideoTransformRender.setMediaPathandType(mCurVideo.getUri(),
                mCurVideo.getMediaType());

        if (mCurVideo.getTimeLapseMode() != 0) {
            mVideoTransformRender.setFlowEnable(false);
        } else {
            mVideoTransformRender.setQooCamStitcher(mQooCamStitcher);
            mVideoTransformRender.setFlowEnable(true);
        }

        int outputType = 1;

        if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
            outputType = 6;
        }
        mVideoTransformRender.setOutputType(outputType);

        if (mFileName == null) {
            LogU.d("saveToPhone: OutputFileName = null;");
            return;
        }

        mVideoConverter = new VideoConverterNew(mCurVideo.getUri(),
                mOutputPath, mVideoTransformRender);
        mVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                // Converter progress is a fraction scaled to a percentage and truncated, for
                // example 0.375 gives 37. It is posted to the main thread before reaching the
                // view.
                final int progressInt = (int) (progress * 100);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showExportingPrograss(progressInt);
                    }
                });
            }

            @Override
            public void onComplete(boolean cancel) {

            }
        });

    }

    /**
     * Renders a flat video with a single time point at 0, using the current output type and the
     * renderer's current scaled field of view, so the export matches the on-screen framing. The
     * stitcher is attached only for timeLapseMode 0.
     */
    private void init2DVideoConverter() {
        KeyPointRender r = new KeyPointRender(mContext);
        r.setVideoPath(mCurVideo.getUri());
        if (mCurVideo.getTimeLapseMode() == 0) {
            r.setQooCamStitcher(mQooCamStitcher);
        }

        TimePoint p = new TimePoint();
        p.timeus = 0;
        List<TimePoint> points = new ArrayList<TimePoint>();
        points.add(p);
        r.setPoints(points);
        r.setOutputType(getCurOutputType());
        float fov = mStitchRenderer.getScaleFov();
        r.setFov(fov);
        String outPath = getOutputFileName();
        m2DVideoConverter = new VideoConverterNew(mCurVideo.getUri(),
                outPath, r);
        m2DVideoConverter.setVideoConverterListener(new VideoConverterNew.VideoConverterListener() {
            @Override
            public void onProgressUpdate(float progress) {
                final int progressInt = (int) (progress * 100);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().showExportingPrograss(progressInt);
                        }
                    }
                });
            }

            @Override
            public void onComplete(boolean cancel) {

            }
        });

    }

    /**
     * This also overwrites mOutputPath. The name carries the current millisecond time, so repeated
     * 2D exports do not overwrite each other. It returns null when no media is selected.
     */
    private String getOutputFileName() {
        if (mCurVideo == null) {
            LogU.e("video path is null ");
            return null;
        }
        String fileName = FileUtils.getFileNameFromPath(mCurVideo.getUri());
        mOutputPath = FileUtils.OUTPUT_MEDIA_DIR
                + File.separator
                + fileName + "_" + System.currentTimeMillis()
                + ".mp4";
        LogU.d("getOutputFileName " + mOutputPath);
        return mOutputPath;
    }

    /**
     * Any exception while recreating the player is printed and swallowed.
     */
    private void resetMediaplayer() {
        try {

            createPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies mOutputPath into the system album. On finish, video exports close the export dialog
     * and recreate the player, while photo exports close the loading dialog. Both then open the
     * share dialog on the album path.
     */
    private void savePanoramaMedia() {

        FileManager.getInstance().savePanoramaMediaToSystemAlbum(mContext, mOutputPath, new FileManager.CopyFileCallBack() {
            @Override
            public void onFinish(int code, Object file) {

                if (getView() != null) {
                    if (mCurVideo.getMediaType() == 0) {
                        getView().disExportingDialog();
                        resetMediaplayer();
                    } else {
                        getView().disLoadingDialog();
                    }

                    getView().displayShareDialog(
                            mQooCamAlbumPath, mCurVideo.getMediaType(), 102, mIsVr360Mode);

                }
            }

            @Override
            public void showCopyPrograss(int prograss) {

            }

        }, mCurVideo.getMediaType(), mIsVr360Mode);
    }

    /**
     * The bounds-only decode reads the photo size without loading its pixels, so the conversion
     * renders at the photo's native size. Output type 6 replaces 1 for "_180x180_sphere_lr" media.
     */
    private void initPictureConverter() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurVideo.getUri(), options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        mPhotoTransformRender = new CommonStitchRender(mContext,
                photoWidth, photoHeight);
        mPhotoTransformRender.setMediaPathandType(mCurVideo.getUri(),
                mCurVideo.getMediaType());
        try {

            int outputType = 1;

            if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
                outputType = 6;
            }
            mPhotoTransformRender.setOutputType(outputType);

            mPictureConverter = new PictureConverter(mCurVideo.getUri(),
                    mPhotoTransformRender);

            mPictureConverter.setOutPutSize(photoWidth, photoHeight);
            mPictureConverter.start();


            mPictureConverter.setConverterListener(new PictureConverter.IConverterListener() {
                @Override
                public void onComplete(String path) {
                    // The converter is stopped and the file saved on the UI thread, because
                    // savePanoramaMedia touches the view.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPictureConverter.stop();
                            savePanoramaMedia();
                        }
                    });
                }

                @Override
                public void onCompleteBitmap(Bitmap b) {
                    LogU.d("onCompleteBitmap ");
                }

                @Override
                public void onError(String mOrigPath, String error) {

                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both readiness flags, releases the old player, reloads the selected media and
     * rebuilds the stitcher. The new player is created after a 300 ms delay on the main thread,
     * once the renderer's texture surface has been refreshed.
     */
    private void switchPlay() {
        LogU.d("switchPlay called 0");
        mSwitchNewMedia = true;
        mNeedPlay = true;
        mPlayerReady = false;
        mStabReady = false;
        if (mPlayer != null) {
            mPlayer.release();
        }
        mStitchRenderer.setPrepMedia();
        getView().showLoadingDialog();
        setCurMedia();
        getView().changeTitleName();
        getView().displayUIByMediaType(mCurVideo.getMediaType(),
                mCurVideo.getWarping());
        // Stereo 180 media cannot use projection value 2, so it falls back to 1 along with its
        // icon.
        if (mCurVideo.getWarping().equals("_180x180_sphere_lr") && mProjectionMode == 2) {
            mProjectionMode = 1;
            setPlayMode();
            getView().changeProjectionModeIcon(R.drawable.btn_cylinder);
        }

        maybePrepareStab();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStitchRenderer.updateSurfaceTexture();
                mSurface = mStitchRenderer.getTextureSurface();
                // For image media on a KdSurface, the frame timestamps are reset before the
                // decoder writes to the refreshed surface.
                if (mCurVideo.getMediaType() == 1 && mSurface instanceof KdSurface) {
                    ((KdSurface) mSurface).resetPts(true);
                }
                createPlayer();
                startPlay(mCurVideo.getUri());
            }
        }, 300);

    }

    /**
     * Screen parameters are rebuilt from the current display before the mode changes. Entering VR
     * saves the projection index and forces mode 0. Leaving restores the saved index through
     * setProjectionMode only if one was saved.
     */
    public void setVrMode(boolean mode) {
        mIsVrMode = mode;
        ScreenParams screenParams = new ScreenParams(mVrView.getDisplay());
        mVrView.updateScreenParams(screenParams);
        mVrView.setVrMode(mode);
        mStitchRenderer.setVrMode(mode);
        if (mIsVrMode) {
            mProjectionModeBackup = mProjectionModeIndex;
            mProjectionMode = 0;
            setPlayMode();
        } else {
            if (mProjectionModeBackup > -1) {
                mProjectionModeIndex = mProjectionModeBackup;
                setProjectionMode(mProjectionModeIndex);
            }
        }
    }

    /**
     * Runs only when prepareRenderer created a converter. Playback is marked stopped and mNeedPlay
     * cleared before the player is released, so the player recreated after export stays paused.
     */
    private void saveVrVideo() {
        if (mVideoConverter != null) {

            if (mIsPlaying) {
                mIsPlaying = false;
            }
            getView().setPlayerState(mIsPlaying);

            mNeedPlay = false;
            mPlayer.release();
            getView().showExportingDialog();

            // The encode size is mSourceWidth x mSourceHeight, and time-lapse media is encoded
            // without audio.
            EncodeFormat encodeFormat = new EncodeFormat(mSourceWidth,
                    mSourceHeight, mGlobalSetting.getExportBitrate());
            LogU.d("mCurVideo.getTimeLapseMode() " + mCurVideo.getTimeLapseMode());
            if (mCurVideo.getTimeLapseMode() != 0) {
                encodeFormat.hasAudio = false;
            }
            mStitchRenderer.setAutoDragEnabled(false);
            mVideoConverter.start(encodeFormat);
            // Resets the progress display to 0. Passing false keeps 0 as the cached progress.
            changeProgress(0, false);
        }

    }

    /**
     * The capture is written to mOutputPath, and the album save runs on the UI thread. onNewFrame
     * requests a redraw after the capture listener is registered.
     */
    private void saveVrPhoto() {
        getView().showLoadingDialog();
        mStitchRenderer.capture(mOutputPath, new Renderer.CaptureListener() {
            @Override
            public void onComplete(String s) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        savePanoramaMedia();
                    }
                });

            }

            @Override
            public void onError(String s, String s1) {

            }
        });
        mStitchRenderer.onNewFrame();
    }

    /**
     * The frame size follows the screen orientation: portrait gives 1080x1920 and any other
     * orientation gives 1920x1080. The bitrate is fixed at 12000000, and time-lapse media is
     * encoded without audio.
     */
    public void save2DVideo() {
        init2DVideoConverter();


        if (mIsPlaying) {
            mIsPlaying = false;
        }
        getView().setPlayerState(mIsPlaying);

        mNeedPlay = false;
        mPlayer.release();
        getView().showExportingDialog();
        int width = 1080;
        int height = 1920;
        if (mScreenOrientation != Configuration.ORIENTATION_PORTRAIT) {
            width = 1920;
            height = 1080;
        }

        EncodeFormat encodeFormat = new EncodeFormat(width, height, 12000000);
        mStitchRenderer.setAutoDragEnabled(false);
        if (mCurVideo.getTimeLapseMode() != 0) {
            encodeFormat.hasAudio = false;
        }
        m2DVideoConverter.start(encodeFormat);
        changeProgress(0, false);
    }


    public void save2DPhoto() {
        // The screenshot is renamed to the MD5 of its contents in the output directory, so
        // identical screenshots share one name. Only a new name is added to the file list with
        // 101, and the share dialog opens on the UI thread.
        mStitchRenderer.screenshot(FileUtils.CACHE_DIR + "/screenshot.jpg", new Renderer.CaptureListener() {
            @Override
            public void onComplete(String s) {
                LogU.d("screenshot ok " + s);
                File photo = new File(s);
                String md5name = MD5Encoder.getMd5ByFile(photo);
                md5name = md5name + ".jpg";
                String outputPath = FileUtils.OUTPUT_MEDIA_DIR
                        + File.separator
                        + md5name;

                final File md5photo = new File(outputPath);
                if (!md5photo.exists()) {
                    photo.renameTo(md5photo);
                    FileManager.getInstance().changeFileList(md5name, 101);
                } else {
                    photo.renameTo(md5photo);
                }

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().displayShareDialog(md5photo.getPath(),
                                mCurVideo.getMediaType(), 100, mIsVr360Mode);
                    }
                });
            }

            @Override
            public void onError(String i, String s) {

            }
        });
    }

    /**
     * Video opens the video editor. Images are routed by warping: the two 360 mono strings open
     * the panorama editor, "_180x180_sphere_lr" opens the 3D image editor, and any other warping
     * does nothing.
     */
    public void EditMedia() {

        if (mCurVideo.getMediaType() == 0) {
            getView().startEditVideoActivity(getUri());
        } else {
            if (mCurVideo.getWarping().equals("_360x180_sphere_mono") ||
                    mCurVideo.getWarping().equals("equi_360x180_sphere_mono")) {
                getView().startPanoramaActivity(mCurVideo.getUri());
            } else if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
                getView().startEdit3DImageActivity(mCurVideo.getUri());
            }
        }
    }


    /**
     * Maps a 0..10000 bar position to a time label. For example, 5000 with a duration of 60000000
     * gives a ratio of 0.5, so 30000000 / 1000 = 30000 goes to Util.generateTime. User drags
     * report -1 as the cached progress instead of the position.
     */
    public void changeProgress(int progress, boolean fromuser) {
        float progressRatio = (progress / PROGRESS_DIVIDE);
        String curTime = Util.generateTime((long) (progressRatio * mDurationUs) / 1000);
        int cacheprogress = fromuser ? -1 : progress;
        getView().updatePlayProgress(curTime, null, cacheprogress);
    }

    /**
     * Values within 20 of mLastTime are ignored. For the rest, the position is scaled to the bar:
     * for example, 30000000 of 60000000 gives (int)(0.5 * 10000) = 5000. Both labels divide by
     * 1000 before formatting.
     */
    private void updateProgress(long curtime) {

        if (Math.abs(curtime - mLastTime) < 20) {
            return;
        }
        String ctime = Util.generateTime(curtime / 1000);
        String dtime = Util.generateTime(mDurationUs / 1000);

        int progress = (int) ((curtime / (double) mDurationUs) * PROGRESS_DIVIDE);

        if (getView() != null) {
            getView().updatePlayProgress(ctime, dtime, progress);
        }
    }

    public void seekTo(int progress) {
        // progress * mDurationUs is computed in long arithmetic and then divided by the float
        // constant. For example, 2500 * 60000000 / 10000 gives 15000000.
        long seekProgress = (long) (progress * mDurationUs / PROGRESS_DIVIDE);
        mPlayer.seekto(seekProgress);
    }

    /**
     * Toggles between playing and paused and mirrors the new state to the view. It needs a
     * non-null player.
     */
    public void playMedia() {
        mIsPlaying = !mIsPlaying;
        if (mIsPlaying) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
        getView().setPlayerState(mIsPlaying);
    }

    /**
     * Does nothing until both readiness flags are set. It marks the renderer's media ready, starts
     * the player if one exists, and posts the view update to the UI thread because the caller may
     * be a player callback.
     */
    private void maybeStartMedia() {
        LogU.d("maybeStartMedia " + mPlayerReady + " mStabReady= " + mStabReady);
        if (mPlayerReady && mStabReady) {
            mStitchRenderer.setMediaReady();
            if (mPlayer != null) {
                mPlayer.start();
            }
            mIsPlaying = true;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().setPlayerState(mIsPlaying);
                        getView().disLoadingDialog();
                    }

                }
            });

        }
    }

    private void maybePrepareStab() {
        LogU.d("maybePrepareStab ");
        setupQooCamStitcher();
    }

    /**
     * A new stitcher is built on each call. Its prepared callback attaches it to the renderer,
     * marks stabilization ready, creates the player and enables auto drag. With stabilization, the
     * encode width becomes twice the media height, for example 2880 gives 5760.
     */
    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");
        mQooCamStitcher = new QooCamStitcher();
        mQooCamStitcher
                .setStabilizationPreparedListener(new QooCamStitcher.StabilizationPreparedListener() {
                    @Override
                    public void stabilizationPrepared() {
                        LogU.d("stabilizationPrepared ");
                        mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);

                        mStabReady = true;

                        createPlayer();
                        mStitchRenderer.setAutoDragEnabled(true);
                    }
                });
        if (mStabilizationEnable) {
            MediaFormatInfo mMediaFormatInfo = new MediaFormatInfo(mCurVideo);
            mSourceHeight = mMediaFormatInfo.getResolutionSize().getHeight();
            mSourceWidth = mSourceHeight * 2;
            mMetaData = new VideoMetaData(mCurVideo.getUri(),
                    mMediaFormatInfo.getRational().getNumerator(),
                    mMediaFormatInfo.getRational().getDenominator(),
                    mMediaFormatInfo.getDuration());
            mQooCamStitcher.prepareStablization(mMetaData);
        } else {
            // Lens parameters are read from the media file, and at least three entries must be
            // present, or get(2) throws. The warping flag is true only for "_360x180_sphere_mono".
            List<String> lensParamStrList = new ArrayList<String>();
            LensUtil.getLensParamsFromFile(mCurVideo.getUri(), lensParamStrList);
            LogU.d("lensParamStrList  size " + lensParamStrList.size());
            mQooCamStitcher.setLensParams(0, 0, lensParamStrList.get(0));
            mQooCamStitcher.setLensParams(1, 1, lensParamStrList.get(1));
            mQooCamStitcher.setLensParams(2, 2, lensParamStrList.get(2));

            if ("_360x180_sphere_mono"
                    .equals(mCurVideo.getWarping())) {
                mQooCamStitcher.setMediaWarppingType(true);
            } else {
                mQooCamStitcher.setMediaWarppingType(false);
            }
        }

    }

    /**
     * Marks playback as stopped and updates the view. onPlayPrepare calls this just before
     * maybeStartMedia checks whether playback can begin.
     */
    private void waitStabPreparation() {
        mIsPlaying = false;
        getView().setPlayerState(mIsPlaying);
    }


}
