/*
 * Plays the media currently selected in GlobalSetting inside a VR view, with stitching, optional
 * stabilization and a progress readout. Construction reads the media, starts a worker thread and
 * builds a StitchRenderer sized from the media's format. setupVrRender then routes the
 * StereoRender callbacks into that renderer. When the renderer reports its texture ready,
 * equirectangular input goes straight to createPlayer. Other input first sets up a QooCamStitcher,
 * whose stabilization-prepared callback creates the player. Playback starts only once mPlayerReady
 * and mStabReady are both true, and progress is shown on a 0..10000 scale.
 */
package com.sydalix.qoocam.ui.presenter.activity.player;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.common.util.TimeUtil;
import com.sydalix.meidacore.bean.VideoMetaData;
import com.sydalix.meidacore.decoder.ImageDataDecoder;
import com.sydalix.meidacore.parser.BaseParser;
import com.sydalix.meidacore.parser.BasicInfo;
import com.sydalix.meidacore.parser.IParser;
import com.sydalix.meidacore.player.KdMediaPlayer;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.gvr.IRenderListener;
import com.sydalix.qoocam.model.gvr.KdVrView;
import com.sydalix.qoocam.model.gvr.StereoRender;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaFormatInfo;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.VrPlayerCallback;

import java.util.ArrayList;

public class VrPlayerPresenter extends BasePresenter<VrPlayerCallback> {

    private Context mContext = null;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; mInitRenderComplete is set through it.
     */
    private Handler mHandler = new Handler();

    private StitchRenderer mStitchRenderer = null;
    private KdVrView mVrView = null;
    private StereoRender mStereoRender = null;
    private Surface mSurface = null;

    private boolean mIsVrMode = true;
    private boolean mNeedPlay = true;
    private int mProjectionMode = 2;
    private int mSourceWidth = 3840;
    private int mSourceHeight = 1920;
    /**
     * Readiness gates for playback: maybeStartMedia starts only when both are true, and the
     * player's prepared callback sets mPlayerReady while holding playerStabPrepMux.
     */
    private boolean mPlayerReady = false;
    private boolean mStabReady = false;
    private Object playerStabPrepMux = new Object();

    private int mScreenOrientation = 1;

    private boolean mStabilizationEnable = false;

    private KdMediaPlayer mPlayer = null;
    /**
     * Full scale of the progress values exchanged with the view, so 10000 means the end of the
     * media and 5000 the middle.
     */
    public final float PROGRESS_DIVIDE = 10000f;

    private long mLastTime = 0;

    private Media mCurVideo = null;
    private MediaFormatInfo mMediaFormatInfo = null;

    private boolean mIsPlaying = false;

    private long mDurationUs = 0;

    private int mMediaIndex = 0;

    private long mCurMediaShootTime = 0;
    /**
     * When true, the next decoded video frame reapplies the play mode and asks the view to reset
     * its viewing angle.
     */
    private boolean mSwitchNewMedia = false;
    private Handler mPlayerHandler = null;
    private HandlerThread mHandlerThread = null;

    private GlobalSetting mGlobalSetting = null;
    private boolean mInitRenderComplete = false;
    private boolean mIsVr360Mode = true;
    /**
     * Set from the warping in setCurMedia; equirectangular input skips the QooCamStitcher and
     * stabilization path entirely.
     */
    private boolean mIsInputEqui = false;
    private IParser mMediaParser = null;

    public VrPlayerPresenter(Context context) {
        super();
        mContext = context;
        // setCurMedia must run before setupStitchRenderer, which sizes the renderer from mCurVideo
        // and reads mIsInputEqui. The handler thread must also exist before the renderer's
        // onInitialize posts to mPlayerHandler.
        initData();
    }

    private void initData() {
        mInitRenderComplete = false;
        mGlobalSetting = GlobalSetting.getInstance();
        initHandlerThread();
        setCurMedia();
        setupStitchRenderer();
    }

    public void initHandlerThread() {
        mHandlerThread = new HandlerThread("vr_player_thread");
        mHandlerThread.start();
        mPlayerHandler = new Handler(mHandlerThread.getLooper());
    }

    public void setupVrRender(KdVrView vrView) {
        mVrView = vrView;
        mVrView.setVrMode(mIsVrMode);
        mStereoRender = new StereoRender();
        mVrView.setRenderer(mStereoRender);

        // Each GL callback is forwarded to mStitchRenderer, so setupStitchRenderer must already
        // have run, as the constructor guarantees.
        mStereoRender.setIRenderListener(new IRenderListener() {
            @Override
            public void onSurfaceCreate(int eglConfig) {
                mStitchRenderer.onSurfaceCreated(null, null);
                GLES20.glClearColor(0.1f, 0.1f, 0.1f, 0.5f);
            }

            @Override
            public void onSurfaceChange(int width, int height) {
                LogU.d("onSurfaceChange width " + width + " height " + height);
                mStitchRenderer.onSurfaceChanged(null, width, height);
                // The surface aspect ratio may have changed, and setDefaultFov derives the field
                // of view from it.
                int outputType = getCurOutputType();
                setDefaultFov(outputType);
            }

            @Override
            public void onDrawEye(int eye, float[] type, float[] eyeTransform,
                    float[] eyeMatrix, float[] cubicProjectionMatrix) {
                // Outside VR mode, only eye 0 is drawn, which gives a single view; in VR mode,
                // every eye index is rendered.
                if (!mIsVrMode && eye > 0) {
                    return;
                }
                mStitchRenderer.setEyeView(eye, type, eyeMatrix);
                mStitchRenderer.onDrawFrame(null);
            }

            @Override
            public void onRenderDestroy() {
                LogU.d("onRenderDestroy");
                mStitchRenderer.destroy();
            }

        });
    }

    public void setmScreenOrientation(int mScreenOrientation) {
        this.mScreenOrientation = mScreenOrientation;
    }

    private void createPlayer() {
        mSurface = mStitchRenderer.getTextureSurface();
        // Images (media type 1) are decoded into the renderer's surface, and no KdMediaPlayer is
        // created, so mPlayer stays null and later calls guard against that.
        if (mCurVideo.getMediaType() == 1) {
            ImageDataDecoder decoder = new ImageDataDecoder(mContext, mCurVideo.getUri());
            // The decode size is capped at a 2:1 width-to-height box; for example, a max texture
            // width of 8192 gives 8192x4096.
            decoder.setMaxTextureSize(mStitchRenderer.getMaxTextureWidth(),
                    mStitchRenderer.getMaxTextureWidth() / 2);
            decoder.setDecodeStateListener((newState) -> {
                if (newState == 0) {
                    mPlayerReady = true;
                    getView().disLoadingDialog();
                }
            });
            decoder.setSurface(mSurface);
            return;
        }

        mPlayer = new KdMediaPlayer();
        mPlayer.setDataSource(mCurVideo.getUri());
        mPlayer.setSurface(mSurface);
        mPlayer.setRenderNoticeSwitch(false);

        LogU.d("createPlayer " + mSurface + " invalid  " + mSurface.isValid());

        // If mNeedPlay was cleared, the first prepare only pauses and re-arms the flag. Otherwise,
        // the player is marked ready under the mutex, the view is shown paused, and playback
        // starts only if stabilization is already ready.
        mPlayer.setOnPreparedListener(mp -> {
            mDurationUs = mp.getDuration();
            if (!mNeedPlay) {
                mp.pause();
                mNeedPlay = true;
            } else {
                synchronized (playerStabPrepMux) {
                    mPlayerReady = true;
                    waitStabPreparation();
                    maybeStartMedia();
                }
            }
        });

        // On completion, the progress is pushed to the full duration, then the player pauses and
        // rewinds to zero, so the next playMedia toggle plays from the start.
        mPlayer.setOnCompletionListener(mp -> {
            LogU.d("onComplete");
            updateProgress(mDurationUs);
            mIsPlaying = false;
            mp.pause();
            mp.seekTo(0L);
            if (getView() != null) {
                getView().setPlayerState(mIsPlaying);
            }

        });

        mPlayer.decodeOneFrame();
    }

    private void startPlay(String from) {
        // Images have no player to start, and start failures are only printed, not rethrown.
        if (mCurVideo.getMediaType() == 1) {
            return;
        }
        try {
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupStitchRenderer() {
        mMediaFormatInfo = new MediaFormatInfo(mCurVideo);

        mStitchRenderer = new StitchRenderer(mContext,
                mMediaFormatInfo.getResolutionSize().getWidth(),
                mMediaFormatInfo.getResolutionSize().getHeight());

        // Equirectangular input needs no stitching. For fisheye input, optical flow is enabled
        // only when the time-lapse mode is 0.
        if (mIsInputEqui) {
            mStitchRenderer.setInputEqui(true);
        } else {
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
        // onInitialize is where player and stabilizer setup begin, so nothing plays until the
        // renderer has its texture.
        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {

            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                mStitchRenderer.setColorCorrectionEnable(
                        GlobalSetting.getInstance().isAWBSwitch());
                // mStabReady is set before createPlayer because no stabilizer will ever report
                // ready for this input; the prepared callback can then start playback on its own.
                if (mIsInputEqui) {
                    mStabReady = true;
                    createPlayer();
                } else {
                    maybePrepareStab();
                }
                // setPlayMode runs on the player thread, and only afterwards is the completion
                // flag set through mHandler, so a true flag means the output type and FOV were
                // applied.
                mPlayerHandler.post(() -> {
                    setPlayMode();
                    mHandler.post(() ->
                            mInitRenderComplete = true);
                });
            }
        });

        mStitchRenderer.addFBOTextureListener(new StitchRenderer.FBOTextureListener() {

            @Override
            public void onVideoFrameAvailable() {

                // For images, mPlayer is null, so the progress reported is 0.
                long currentMs = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
                updateProgress(currentMs);

                if (mSwitchNewMedia) {
                    // reset viewport
                    mSwitchNewMedia = false;
                    setPlayMode();
                    if (getView() != null) {
                        getView().resetViewAngle();
                    }
                }
            }

            @Override
            public void onFBOTextureAvailable(int textureId) {
            }
        });

    }

    public boolean getInitRenderCompleteFlag() {
        return mInitRenderComplete;
    }

    public int getMediaIndex() {
        return mMediaIndex;
    }

    /**
     * Playback is resumed only if it was playing before, and auto-drag is re-enabled only once
     * stabilization has been prepared.
     */
    public void onResume() {
        getView().displayUIByMediaType(mCurVideo.getMediaType(), mCurVideo.getWarping());
        mHandler.post(() -> {
            if (mIsPlaying && mPlayer != null) {
                mPlayer.start();
            }
            if (getView() != null) {
                getView().setPlayerState(mIsPlaying);
            }
        });

        if (mStitchRenderer != null && mStabReady)
            mStitchRenderer.setAutoDragEnabled(true);
    }

    public void onPause() {
        if (mStitchRenderer != null)
            mStitchRenderer.setAutoDragEnabled(false);
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * quitSafely lets messages already due on the worker thread finish before it stops. The
     * stitcher is released and nulled, so a repeated call does nothing more.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;

        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        FileUtils.clearAllCache();
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
    }

    private void setPlayMode() {

        // The output type is chosen first, and then the FOV is reset and a new frame requested so
        // the change shows at once.
        int outputType = getCurOutputType();

        if (mStitchRenderer != null) {
            setDefaultFov(outputType);
            mStitchRenderer.setOutputType(outputType);
            mStitchRenderer.onNewFrame();
        }
    }

    private void setDefaultFov(int after) {
        if (mStitchRenderer != null) {
            // The vertical FOV comes from the surface aspect ratio and a fixed 120, and the globe
            // centre shift is cleared.
            mStitchRenderer.setFov(Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), 120));
            mStitchRenderer.setGlobeCenterShift(0);
        }
    }

    /**
     * Returns 11 for left-right 180x180 stereo media or names starting with "EquiKD3D", and 4 for
     * everything else, including when no media is set.
     */
    private int getCurOutputType() {
        LogU.d("setPlayMode " + mProjectionMode);
        int outputType;
        if (mCurVideo != null && (mCurVideo.getWarping().equals("_180x180_sphere_lr")
                || mCurVideo.getName().startsWith("EquiKD3D"))) {
            outputType = 11;
        } else {
            outputType = 4;
        }
        return outputType;
    }

    public void setExportBitrateGrade(int exportGradeType) {
        mGlobalSetting.setCurExportBitrateGrade(exportGradeType);
        mGlobalSetting.setVrVideoExportTipFlag(false);
    }

    public String getUri() {
        if (mCurVideo != null) {
            return mCurVideo.getUri();
        }
        return "";
    }

    private void setCurMedia() {
        // getWarping is compared with equals without a null check, so the selected media must
        // carry a non-null warping. Stabilization is enabled only for time-lapse mode 0.
        mCurVideo = GlobalSetting.getInstance().getCurSelectedMedia();
        mCurMediaShootTime = mCurVideo.getShootTime();
        mMediaParser = new BaseParser(mCurVideo.getUri());
        if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
            mIsVr360Mode = false;
        } else if ("equi_360x180_sphere_mono".equals(mCurVideo.getWarping())) {
            mIsInputEqui = true;
        }

        if (mCurVideo.getTimeLapseMode() == 0) {
            mStabilizationEnable = true;
        }
    }

    private void resetMediaplayer() {
        try {
            createPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Videos (type 0) always open the video editor. For other types, the warping picks the
     * panorama or 3D-image editor, and any other warping does nothing.
     */
    public void EditMedia() {
        if (mCurVideo.getMediaType() == 0) {
            getView().startEditVideoActivity(getUri());
        } else if (mCurVideo.getWarping().equals("_360x180_sphere_mono")
                || mCurVideo.getWarping().equals("equi_360x180_sphere_mono")) {
            getView().startPanoramaActivity(mCurVideo.getUri());
        } else if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
            getView().startEdit3DImageActivity(mCurVideo.getUri());
        }
    }

    public void changeProgress(int progress, boolean fromUser) {
        // For example, progress 5000 with mDurationUs 10,000,000 gives 0.5 × 10,000,000 =
        // 5,000,000, and after dividing by 1000, 5000 goes to generateTime. While the user drags,
        // -1 is sent so the view leaves its slider alone.
        String currTime = TimeUtil.generateTime((long) (progress / PROGRESS_DIVIDE * mDurationUs) / 1000);
        int updateProgress = fromUser ? -1 : progress;
        getView().updatePlayProgress(currTime, null, updateProgress);
    }

    private void updateProgress(long currentUs) {
        // Values within 20 of mLastTime are dropped.
        if (Math.abs(currentUs - mLastTime) < 20)
            return;

        String currTime = TimeUtil.generateTime(currentUs / 1000);
        String totalTime = TimeUtil.generateTime(mDurationUs / 1000);
        // For example, 2,500,000 of 10,000,000 gives 2500. Before prepare sets the duration, the
        // double division by zero yields NaN (0) or Infinity (Integer.MAX_VALUE) after the cast.
        int progress = (int) (((double) currentUs / (double) mDurationUs) * 10000);
        if (getView() != null) {
            getView().updatePlayProgress(currTime, totalTime, progress);
        }
    }

    public void seekTo(int progress) {
        if (mPlayer != null) {
            // The multiplication is done in long arithmetic before the float division; for
            // example, 2500 × 10,000,000 / 10000 gives 2,500,000.
            mPlayer.seekTo((long) (progress * mDurationUs / PROGRESS_DIVIDE));
        }
    }

    public void playMedia() {
        // This toggles the state and then applies it to the player and the view.
        mIsPlaying = !mIsPlaying;
        if (mIsPlaying) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
        getView().setPlayerState(mIsPlaying);
    }

    private void maybeStartMedia() {
        LogU.d("maybeStartMedia " + mPlayerReady + " mStabReady= " + mStabReady);
        // This is called from the prepared callback while holding playerStabPrepMux. If
        // stabilization is not ready yet, nothing starts here, and the shown code does not retry.
        if (mPlayerReady && mStabReady) {
            mStitchRenderer.setMediaReady();
            if (mPlayer != null) {
                mPlayer.start();
            }
            mIsPlaying = true;

            // The view update is forced onto the UI thread because this may run on a player
            // callback thread.
            ThreadUtils.runOnUiThread(() -> {
                if (getView() != null) {
                    getView().setPlayerState(mIsPlaying);
                    getView().disLoadingDialog();
                }
            });
        }
    }

    private void maybePrepareStab() {
        LogU.d("maybePrepareStab ");
        setupQooCamStitcher();
    }

    /**
     * Placeholder metadata, of which only videoPath is filled in, just before it is handed to the
     * stitcher.
     */
    VideoMetaData mMetaData = new VideoMetaData(null,
            -1, -1, -1L);
    QooCamStitcher mQooCamStitcher = null;

    private void setupQooCamStitcher() {
        LogU.d("setupQooCamStitcher ");

        mQooCamStitcher = new QooCamStitcher();

        mMetaData.videoPath = mCurVideo.getUri();

        // This listener is registered before start so that the ready notification cannot be
        // missed. When it fires, it links the stitcher to the renderer, marks stabilization ready
        // and only then creates the player.
        mQooCamStitcher.setStabilizationPreparedListener(() -> {
            LogU.d("stabilizationPrepared ");
            mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
            mStitchRenderer.setAutoDragEnabled(true);
            mStabReady = true;
            createPlayer();
        });

        ArrayList<String> lensParamStrList = new ArrayList<String>();
        LensUtil.getLensParams(mCurVideo.getMediaType(), mCurVideo.getUri(),
                lensParamStrList);
        LogU.d("lensParamStrList  size " + lensParamStrList.size());
        LogU.d(" mMediaParser " + mMediaParser);
        // The default of 2 is kept when there is no parser or the layout is not recognized.
        // Front-back maps to 2, top-bottom to 0 and left-right to 1.
        int layoutMode = 2;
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
        LogU.d("layoutMode " + layoutMode);

        mQooCamStitcher.setLensParamList(lensParamStrList, layoutMode);
        mQooCamStitcher.setMataData(mMetaData);
        mQooCamStitcher.start(mCurVideo.getUri());

        // Stabilization is forced off for time-lapse modes 7 and 8; otherwise it follows the
        // global switch. It is applied after start has been called.
        if (mCurVideo.getTimeLapseMode() == 7 ||
                mCurVideo.getTimeLapseMode() == 8) {
            mQooCamStitcher.setStablizationEnable(false);
        } else {
            mQooCamStitcher.setStablizationEnable(GlobalSetting.getInstance().isStablizationSwitch());
        }
    }

    /**
     * The view is shown paused while the player waits for stabilization; maybeStartMedia overrides
     * this straight away if both gates are open.
     */
    private void waitStabPreparation() {
        mIsPlaying = false;
        getView().setPlayerState(mIsPlaying);
    }
}
