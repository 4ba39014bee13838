/*
 * Drives a media playback screen: the constructor reads a file index and group type from the
 * hosting Activity's intent, loads the matching Media from FileManager and builds a renderer for
 * that group. Once the renderer reports it is initialized, a player is created for the media and
 * bound to the renderer's surface, and its callbacks feed duration, progress, buffering and
 * completion back to the view. Player start, pause, stop and release mostly run on a single
 * HandlerThread, while view updates are pushed to the UI thread. The same presenter also moves
 * between items in the list, deletes the current item, downloads it from the camera or the cloud
 * group, and builds a watermarked share card from a server-issued pin code. destroyPlayer must be
 * called to undo the registrations and release the thread, renderer, stitcher and surface.
 */
package com.sydalix.qoocam.ui.presenter.activity.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.common.util.ConvertTools;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.file.IFile;
import com.sydalix.media.IMediaPlayer;
import com.sydalix.meidacore.renderer.AbstractPlaneShapeRender;
import com.sydalix.meidacore.renderer.AbstractShapeRender;
import com.sydalix.meidacore.renderer.BitmapRender;
import com.sydalix.meidacore.renderer.MonoRender;
import com.sydalix.meidacore.renderer.PlaneRender;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.transform.RenderConfig;
import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.util.WatermarkUtil;
import com.sydalix.qoocam.player.NetImagePlayBackPlayer;
import com.sydalix.qoocam.player.NetVideoPlayBackPlayer;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.callback.OriginPlayerCallBack;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callbacks can arrive after the view is detached, so most view calls are guarded by a getView()
 * null check.
 */
public class OriginPlayerPresenterNew extends BasePresenter<OriginPlayerCallBack> {

    private String TAG = "OriginPlayerPresenter";
    private IMediaPlayer mPlayer;
    private Context mContext = null;

    private long mDurationUs = 0;
    private ICamera mCurCamera = null;

    private DownLoadManager mDownLoadManager = null;

    /**
     * Index into FileManager's list for mMediaGroupType. It is -1 when the intent lacks the extra,
     * and playNext, playLast and delete move it with wrap-around.
     */
    private int mFileIndex = -1;

    private Renderer mRenderer = null;

    private Surface mSurface = null;

    private RenderView mMainView = null;

    private boolean mCompleted = false;
    /**
     * Starts true. It becomes false on pause, completion or download start, and true again when
     * the player is prepared or resumed.
     */
    private boolean isPlay = true;
    private boolean isDownloaded = false;
    /**
     * Values as set in this class: 0 when the current item is not downloaded, 1 once startDownload
     * runs, and 2 when the item is already downloaded or a download finishes.
     */
    private int downloadStatus = 0;
    private boolean is360video = false;

    private Media mCurVideo = null;

    private boolean mSnapshotting = false;

    private volatile boolean mCanUpdateProgress = true;
    private volatile boolean isSeeking = false;

    private InnerDownloadListener mIDownloadListener = new InnerDownloadListener();

    /**
     * Backed by one looper, so tasks posted here run one at a time in posting order; switchPlay
     * relies on this to release the old player before starting the new one.
     */
    private Handler mPlayerHandler = null;
    private HandlerThread mHandlerThread = null;
    private boolean mbStartSwitch = false;
    /**
     * Cleared at the start of initRender and set on the player thread only after the first
     * startMedia and setPlayMode have run.
     */
    private boolean mInitRenderComplete = false;

    private int mDownLoadType;

    /**
     * Groups 4 and 5 select plane renderers and network players; every other value uses MonoRender
     * and the camera's playback player.
     */
    private int mMediaGroupType;

    /**
     * Read by setPlayMode: 0 and 1 pick different output types depending on the warping, and 2
     * always maps to output type 4.
     */
    private int mProjectionModel = 0;

    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Holds the pin-code requests so destroyPlayer can dispose them together.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The context must be an Activity, because its intent supplies the index and group type.
     */
    public OriginPlayerPresenterNew(Context context) {
        this.mContext = context;
        mFileIndex = ((Activity) mContext).getIntent().getIntExtra("icatch_file_index", -1);
        mMediaGroupType = ((Activity) mContext).getIntent().getIntExtra("cur_media_group", -1);
        mCurCamera = CameraManager.getInstance().getCamera();
        // The callback is registered only if the camera is connected now, and destroyPlayer
        // unregisters under the same check.
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().registerCameraEventCallBack(mCameraEventCallBack);
        }
        // The handler thread has to exist before setCurMedia, which may post a delayed task to
        // mPlayerHandler.
        initHandlerThread();
        setCurMedia();
        // The renderer type depends on mMediaGroupType, which is already set from the intent
        // above.
        initRender();
        mDownLoadManager = DownLoadManager.getInstance();
        // This listener stays registered until destroyPlayer removes it.
        mDownLoadManager.registerDownloadStateListener(mIDownloadListener);
    }

    /**
     * For plane renderers this toggles the model between 0 and 1. Model 1 shows the left and right
     * halves at a 16:9 content ratio, and model 0 shows only the right half.
     */
    public void setProjectionMode() {
        if (mRenderer instanceof AbstractPlaneShapeRender) {
            AbstractPlaneShapeRender r = (AbstractPlaneShapeRender) mRenderer;
            int icon = R.drawable.icon_parallel_eye;
            String renderMode;

            if (mProjectionModel == 0) {
                mProjectionModel = 1;
                icon = R.drawable.icon_parallel_eye;
                renderMode = Util.getStringById(R.string.parallel_eyes);
                r.showLeftAndRight();
                r.setContentRatio(16.0f / 9.0f);
            } else {
                mProjectionModel = 0;
                icon = R.drawable.icon_2d;
                renderMode = Util.getStringById(R.string.two_d);
                r.showRight();
            }

            getView().changeProjectionModeIcon(icon, renderMode);
        } else {
            int icon = R.drawable.btn_cylinder;
            String renderMode;

            // For other renderers mProjectionModel keeps its value, because the 0 branch writes 0
            // again. Only the icon and label vary, and setPlayMode reapplies the current output
            // type.
            if (mProjectionModel == 0) {
                mProjectionModel = 0;
                icon = R.drawable.icon_perspective;
                renderMode = Util.getStringById(R.string.parallel_eyes);
            } else {
                renderMode = "";
            }
            setPlayMode();
            getView().changeProjectionModeIcon(icon, renderMode);
        }
    }

    /**
     * Must run before any post to mPlayerHandler; destroyPlayer ends this thread with quitSafely.
     */
    public void initHandlerThread() {
        mHandlerThread = new HandlerThread("player_thread");
        mHandlerThread.start();
        mPlayerHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The UI refresh is queued on the UI thread and checks the view again, because the view may be
     * gone by the time it runs.
     */
    public void onResume() {
        getView().dismissLoading();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("mCurVideo " + mCurVideo + " getView() " + getView());
                if (getView() == null) {
                    return;
                }
                if (mCurVideo != null) {
                    getView().displayUIByMediaType(downloadStatus, mCurVideo.getMediaType(), mCurVideo.getWarping());
                    setSwitchMediaIconState();
                }
            }
        });
    }

    public void onPause() {
        // The pause and the isPlay update run on the player thread, but the play button is
        // unselected at once on the calling thread.
        if (null != mPlayer && isPlay) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    isPlay = false;
                    mPlayer.pause();
                }
            });
            if (getView() != null) {
                getView().setPlaySelected(false);
            }
        }
    }

    public void onStop(){
    }

    /**
     * Only MonoRender reacts to orientation; it resizes its surface after the flag changes.
     */
    public void setLandscape(boolean isLandscape) {
        if (mRenderer != null && mRenderer instanceof MonoRender) {
            ((MonoRender) mRenderer).setIslandscape(isLandscape);
            ((MonoRender) mRenderer).resizeSurface();
        }
    }

    /**
     * Builds the renderer only once, while mRenderer is null. On later calls only the surface
     * listener is attached again.
     */
    private void initRender() {
        mInitRenderComplete = false;
        LogU.d("initRender ");
        if (null == mRenderer) {
            // Group 5 gets BitmapRender and group 4 gets PlaneRender. A content ratio of 0 is set
            // here; setProjectionMode later sets 16:9 for the side-by-side view.
            if (mMediaGroupType == 4
                    || mMediaGroupType == 5){
                AbstractPlaneShapeRender render;
                if (mMediaGroupType == 5) {
                    render = new BitmapRender();
                } else {
                    render = new PlaneRender();
                }
                render.setContentRatio(0);
                mRenderer = render;
            } else {
                // The MonoRender is built at 3840x1920 with color correction, stabilization and
                // optical flow off, a field of view of 110 and a drag flow interval of 10000.
                MonoRender render = new MonoRender(mContext, 3840, 1920);
                mRenderer = render;
                RenderConfig renderConfig = new RenderConfig();
                renderConfig.colorCorrection = false;
                renderConfig.stablization = false;
                render.setRenderConfig(renderConfig);
                render.setIfUseOptFlow(false);
                render.setFov(110);
                render.setDragFlowInterval(10000);
            }
        }
        LogU.d("initRender render:" + mRenderer);
        // 设置Texture SurfaceView渲染状态
        mRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {

            @Override
            public void onSurfaceCreated(Surface surface) {
                LogU.d("setTextureSurfaceListener onSurfaceCreate ");
                mSurface = surface;
            }

            // Playback starts only from this callback, on the player thread, so a player is never
            // created before the renderer is initialized. startPlay passes mSurface to the player,
            // which is whatever onSurfaceCreated stored.
            @Override
            public void onInitialize() {
                LogU.d("setTextureSurfaceListener onInitialize ");
                mPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRenderer instanceof MonoRender) {
                            setupQooCamStitcher(true);
                            ((MonoRender) mRenderer).setQooCamStitcherPtr(mQooCamStitcher);
                        }
                        LogU.d("setTextureSurfaceListener onInitialize startMedia");
                        // setPlayMode runs after startMedia so the output type is applied to the
                        // renderer that was just set up, and the init flag is raised last.
                        startMedia();
                        setPlayMode();
                        mInitRenderComplete = true;
                    }
                });
            }
        });
    }

    QooCamStitcher mQooCamStitcher = null;

    /**
     * Acts only when the renderer is a MonoRender. During construction mRenderer is still null
     * here, so the stitcher is first built from onInitialize.
     */
    private void setupQooCamStitcher(boolean originWarp) {
        LogU.d("setupQooCamStitcher ");
        if (mRenderer instanceof MonoRender) {
            // Created once. The lens parameters for indices 0 to 2 and the calibration mode are
            // read from the current camera at that point.
            if (mQooCamStitcher == null) {
                mQooCamStitcher = new QooCamStitcher();
                String lensParams0 = CameraManager.getInstance().getCamera().getLensParams(0,false);
                String lensParams1 = CameraManager.getInstance().getCamera().getLensParams(1,false);
                String lensParams2 = CameraManager.getInstance().getCamera().getLensParams(2,false);
                int calibrationMode = CameraManager.getInstance().getCamera().getCalibrationMode();
                mQooCamStitcher.setLensParams(0, 0, lensParams0, calibrationMode);
                mQooCamStitcher.setLensParams(1, 1, lensParams1, calibrationMode);
                mQooCamStitcher.setLensParams(2, 2, lensParams2, calibrationMode);

            }
            // The warping flag is applied on every call, including calls that reuse an existing
            // stitcher.
            mQooCamStitcher.setMediaWarppingType(originWarp);
        }
    }

    private void startMedia() {
        startPlay();
    }

    /**
     * Attaches the renderer to the view with render mode 1, and forwards touch gestures when the
     * renderer implements GestureListener. Groups 4 and 5 show the formatted shoot time as the
     * title; other groups show the file name.
     */
    public void initMainView(RenderView view) {
        mMainView = view;
        mMainView.setRenderer(mRenderer);
        mMainView.setRenderMode(1);
        if (mRenderer instanceof GestureListener) {
            mMainView.setGestureListener((GestureListener) mRenderer);
        }
        if (null != mCurVideo) {
            if (mMediaGroupType == 4
                    || mMediaGroupType == 5) {
                String fileName = FileUtils.formatCameraFileTime(String.valueOf(mCurVideo.getShootTime()));
                getView().setTextTitle(fileName);
            } else {
                getView().setTextTitle(mCurVideo.getName());
            }
        }
    }

    public boolean getInitRenderCompleteFlag() {
        return mInitRenderComplete;
    }

    /**
     * Maps the model and warping to an output type. With model 0, "_180x180_sphere_lr" gives 5 and
     * other warpings give 0. With model 1 they give 7 and 2. Model 2 gives 4. Only MonoRender
     * receives the result.
     */
    private void setPlayMode() {
        if (null != mCurVideo) {
            int outputType = 0 ;
            if (mProjectionModel == 0) {
                if ("_180x180_sphere_lr".equals(mCurVideo.getWarping())) {
                    outputType = 5;
                } else {
                    outputType = 0;
                }
            } else if (mProjectionModel == 1) {
                if ("_180x180_sphere_lr".equals(mCurVideo.getWarping())) {
                    outputType = 7;
                } else {
                    outputType = 2;
                }
            } else if (mProjectionModel == 2) {
                outputType = 4;
            }
            if (mRenderer instanceof MonoRender) {
                setupMonoRenderer((MonoRender) mRenderer, outputType);
            }
        }
    }

    /**
     * Output type 4 uses 140 as the base angle for the vertical field of view, and every other
     * type uses 135. Both are combined with the surface's aspect ratio, and onNewFrame then
     * redraws with the new settings.
     */
    private void setupMonoRenderer(MonoRender monoRender, int outMode) {
        if (null != monoRender) {
            float fovy;
            if (outMode == 4) {
                fovy = Util.caculateFovy(monoRender.getSurfaceViewRatio(),140);
            } else {
                fovy = Util.caculateFovy(monoRender.getSurfaceViewRatio(), 135);
            }
            monoRender.setFov(fovy);
            monoRender.set3DEquiMono(true);
            monoRender.setOutputType(outMode);
            monoRender.onNewFrame();
        }
    }

    /**
     * Returns an image player for group 5, a video player for group 4, and null for any other
     * group. After an IOException the player is still returned, without a data source.
     */
    private IMediaPlayer getNetMediaPlayer() {
        IMediaPlayer player = null;

        if (mMediaGroupType == 5) {
            player = new NetImagePlayBackPlayer();
        } else if (mMediaGroupType == 4) {
            player = new NetVideoPlayBackPlayer(mContext);
        }
        if (null != player) {
            try {
                // A non-empty download URL is preferred over the media URI. Only the URL path
                // installs a seek-complete listener that hides the loading dialog.
                if (TextUtils.isEmpty(mCurVideo.getDownloadUrl())) {
                    player.setDataSource(mCurVideo.getUri());
                } else {
                    player.setDataSource(mCurVideo.getDownloadUrl());
                    player.setOnSeekCompleteListener(mp -> {
                        if (getView() != null) {
                            getView().dismissLoading();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    /**
     * Can run on the player thread (from onInitialize or switchPlay) or on the caller's thread
     * (from resumeOrPause), so the dialog is shown through the UI thread.
     */
    private void startPlay() {
        LogU.d("startPlay");
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().showLoadingDailog();
            }
        });

        if (mCurVideo == null) {
            return;
        }

        // Non-cloud items are converted back to the camera's file form and played through the
        // camera's own playback player.
        if (mMediaGroupType == 4
                || mMediaGroupType == 5) {
            mPlayer = getNetMediaPlayer();
        } else {
            IFile file = mCurCamera.getFileInfoConverter().backward(mCurVideo);
            mPlayer = mCurCamera.getPlayBackPlayer(file);
            mPlayer.setOnSeekCompleteListener(new IMediaPlayer.IOnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer play) {
                    LogU.d("onSeekComplete");
                    if (getView() != null) {
                        getView().dismissLoading();
                    }
                }
            });
        }
        mPlayer.setSurface(mSurface);
        mPlayer.prepareAsync();

        mPlayer.setOnBufferingUpdateListener(new IMediaPlayer.IOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, final float percent) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            // The percent value arrives as a fraction. For example, 0.42 shows 42,
                            // and any value of 1 or more also hides the loading dialog.
                            getView().setLoadPercent((int) (percent * 100));
                            if (percent >= 1f) {
                                getView().dismissLoading();
                            }
                        }
                    }
                });
            }
        });

        mPlayer.setOnPreparedListener(new IMediaPlayer.IOnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogU.d("onPrepared " + mp);
                mp.start();
                isPlay = true;
                // The duration is treated as microseconds. For example, 125,000,000 becomes 125
                // seconds before it is formatted.
                mDurationUs = mp.getDuration();

                final String durationTime = ConvertTools.secondsToMinuteOrHours((int) (mDurationUs / 1000000));
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().dismissLoading();
                            getView().setPlaySelected(true);
                            getView().setDuration(durationTime);
                        }
                    }
                });
            }
        });

        mPlayer.setOnCompletionListener(new IMediaPlayer.IOnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogU.d("onCompletion " + mp);
                onPlayComplete();
            }
        });

        mPlayer.setOnProgressChangedListener(new IMediaPlayer.IOnProgressChangeListener() {
            @Override
            public void onProgressChanged(IMediaPlayer player, float percent) {
                if (getView() != null) {
                    LogU.d("onProgressChanged progress:" + percent);
                    // The progress value is a fraction of the duration. The seek bar uses a 0 to
                    // 10000 scale, so 0.25 of a 60,000,000 duration sets position 2500 and shows
                    // 15 seconds.
                    String currentTime = ConvertTools.secondsToMinuteOrHours((int) (mDurationUs * percent / 1000000));
                    getView().setCurrentTime((int) (percent * 10000), currentTime);
                }
            }
        });

        // notify renderer when video size changes
        if (mRenderer instanceof PlaneRender) {
            mPlayer.setOnVideoSizeChangedListener((player, width, height) -> {
                if (null == mRenderer) {
                    return;
                }
                ((PlaneRender) mRenderer).onVideoSizeChanged(player, width, height);
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() == null) {
                        return;
                    }
                    // Integer division: 3840x1920 gives 2 and 5760x1920 gives 3, so sharing is
                    // enabled. 1920x1080 gives 1, so it is disabled.
                    int ratio = width / height;
                    boolean enabled = (ratio == 3 || ratio == 2);
                    getView().setShareEnabled(enabled);
                });
            });
        }

        if (mPlayer instanceof NetImagePlayBackPlayer && mRenderer instanceof BitmapRender) {
            ((NetImagePlayBackPlayer) mPlayer).setOnBitmapSourceChangedListener((bitmap, bWidth, bHeight) -> {
                if (null == mRenderer) {
                    return;
                }
                ((BitmapRender) mRenderer).onBitmapSourceChanged(bitmap, bWidth, bHeight);
                ThreadUtils.runOnUiThread(() -> {
                    if (getView() == null) {
                        return;
                    }
                    // Integer division again: a 4000x2000 bitmap gives 2 and enables sharing,
                    // while 4000x3000 gives 1 and does not.
                    boolean enabled = (bWidth / bHeight == 2);
                    getView().setShareEnabled(enabled);
                });
            });
        }
    }

    /**
     * A null or recycled bitmap just hides the loading dialog. Otherwise the watermarking and
     * saving run on a new background thread.
     */
    private void saveBitmapForShareCard(Bitmap bmp, String code, String timeStr, String limitTime) {
        if (bmp == null || bmp.isRecycled()) {
            if (getView() != null) {
                getView().dismissLoading();
            }
            return;
        }

        //子线程执行添加水印保存图片操作
        new Thread(() -> {
            try {
                // The last argument is true only when the current media type is 0.
                Bitmap bm = WatermarkUtil.addWatermarkForBitmap(bmp, code, timeStr, limitTime,
                        mCurVideo != null && mCurVideo.getMediaType() == 0);
                FileUtil.saveImage(bm, Constants.SCREENSHOT_CACHE_DIR);
                bm.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even after an IOException, so the loading dialog is always hidden and the share
            // dialog opens on the cache directory.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().dismissLoading();
                        getView().showShareCardDialog(Constants.SCREENSHOT_CACHE_DIR);
                    }
                }
            });
        }).start();
    }

    /**
     * mCompleted makes the next resumeOrPause rebuild the player instead of resuming it.
     */
    private void onPlayComplete() {
        mCompleted = true;
        isPlay = false;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().dismissLoading();
                    getView().setPlaySelected(false);
                }
            }
        });
    }

    /**
     * Only updates the time label while the user drags; -1 leaves the bar position alone. For
     * example, 5000 of 10000 on a 30,000,000 duration shows 15 seconds.
     */
    public void changeProgress(int progress) {
        String currentTime = ConvertTools.secondsToMinuteOrHours(
                (int) (progress / 10000f * mDurationUs / 1000000));
        getView().setCurrentTime(-1, currentTime);
    }

    /**
     * After completion the old player is released and startPlay builds a new one, which restarts
     * from the beginning. Otherwise the call toggles between start and pause and keeps isPlay in
     * step.
     */
    public void resumeOrPause() {
        LogU.d("startOrPause " + isPlay);
        if (mCompleted) {
            mPlayer.release();
            startPlay();
            mCompleted = false;
            isPlay = true;
            mCanUpdateProgress = false;
        } else {
            if (!isPlay) {
                mPlayer.start();
                getView().setPlaySelected(true);
                isPlay = true;
                mCanUpdateProgress = true;
            } else {
                getView().dismissLoading();
                mPlayer.pause();
                getView().setPlaySelected(false);
                isPlay = false;
            }
        }
    }

    /**
     * Playback is paused first. Cloud groups use the cloud download path; other groups queue the
     * item in DownLoadManager and start it.
     */
    public void startDownload() {
        if (null != mPlayer) {
            mPlayer.pause();
            getView().setPlaySelected(false);
            isPlay = false;
            mCompleted = false;
        }
        List<Media> medias = new ArrayList<>();
        medias.add(mCurVideo);
        if (mMediaGroupType == 4
                || mMediaGroupType == 5) {
            downloadCloudAlbum(medias);
        } else {
            mDownLoadManager.download(medias);
            mDownLoadManager.startDownload();
            // Resets the listener's high-water mark so progress for the new download is accepted
            // from 0.
            mIDownloadListener.setDownloadPercent(0);
        }
        downloadStatus = 1;
    }

    public void setSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    /**
     * Rx requests and listeners are detached first so no callback reaches a view that is being
     * torn down.
     */
    public void destroyPlayer() {
        compositeDisposable.dispose();
        mDownLoadManager.setCloudDownloadListener(null);
        mDownLoadManager.unRegisterDownloadStateListener(mIDownloadListener);

        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().unregisterCameraEventCallBack(mCameraEventCallBack);
        }
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
            }
        });
        // quitSafely still runs messages that are already due, so the stop and release posted just
        // above execute before the thread ends.
        mHandlerThread.quitSafely();
        if (null != mRenderer) {
            mRenderer.destroy();
            mRenderer = null;
        }
        if (null != mQooCamStitcher) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * The progress value is on a 0 to 10000 scale. For example, 5000 on a 10,000,000 duration
     * gives 5,000,000, passed as 5000. A value of 10000 is clamped to 9,999,999, which is passed
     * as 9999.
     */
    public void seekTo(int progress) {
        double time = ((double) progress) * ((double) mDurationUs) / (10000.0);

        if (time >= mDurationUs) {
            time = mDurationUs - 1;
        }
        mPlayer.seekTo((long) time / 1000);
        if (getView() != null && isPlay) {
            getView().showLoadingDailog();
            mCanUpdateProgress = false;
        }
    }

    /**
     * Only the upper bound of the index is checked against the list size.
     */
    public Media getCurrentMedia() {
        List<Media> medias = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType);
        if (medias != null && mFileIndex < medias.size()) {
            return medias.get(mFileIndex);
        }
        return null;
    }

    public Media getCurVideo() {
        return mCurVideo;
    }

    public int getMediaGroupType() {
        return mMediaGroupType;
    }

    public boolean isGroupCloud() {
        return mMediaGroupType == 4
                || mMediaGroupType == 5;
    }

    /**
     * Refreshes mCurVideo and its flags from mFileIndex. Both the constructor and switchPlay call
     * it after changing the index.
     */
    private void setCurMedia() {
        LogU.d(" setCurMedia group " + mMediaGroupType + " index " + mFileIndex);
        mCurVideo = getCurrentMedia();
        if (null != mCurVideo) {
            LogU.d("setCurMedia: MediaType  " + mCurVideo.getMediaType());
            isDownloaded = mCurVideo.isDownloaded();
            // is360video is set here only for media type 0 with "_360x180_sphere_mono" warping.
            if (mCurVideo.getMediaType() == 0
                    && "_360x180_sphere_mono".equals(mCurVideo.getWarping())) {
                is360video = true;
            }

            if (isDownloaded) {
                downloadStatus = 2;
                // For already-downloaded items, the downloaded UI is applied 300 ms later on the
                // player thread, and only when the warping is non-empty.
                mPlayerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mCurVideo.getWarping())
                                && getView() != null) {
                            getView().displayUIByMediaType(2,
                                    mCurVideo.getMediaType(), mCurVideo.getWarping());
                        }
                    }
                }, 300);
            }
            setupQooCamStitcher(true);
        }
    }

    /**
     * Adds the current media id as "resource_hash" to the caller's map, which is modified in
     * place, before the request is sent.
     */
    public void loadPinCode(Map<String, Object> params, int index) {
        if (mCurVideo == null || params == null) {
            return;
        }
        if (getView() != null) {
            getView().showLoadingDailog();
        }
        String resourceId = mCurVideo.getId();
        params.put("resource_hash", resourceId);
        loadPinCodeImpl(params, index);
    }

    /**
     * Code 200 builds the share card, 90005 refreshes the token and retries, and any other code or
     * a thrown error hides the loading dialog and shows a message.
     */
    private void loadPinCodeImpl(Map<String, Object> params, int index) {
        compositeDisposable.add(mAccountApi.generateResourcePin(params).subscribe(baseResult -> {
            int code = baseResult.getCode();
            if (code == 200) {
                // Only requests that carry "duration" save the chosen index and the "add_psw" flag
                // to preferences.
                if (params.containsKey("duration")) {
                    SettingSharedPreferences.saveInt("share_time", index);
                    Log.d("devlog", "save index" + index);
                    SettingSharedPreferences.saveBoolean("share_password", (boolean) params.get("add_psw"));
                }

                Object object = baseResult.getResult();
                if (object instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, String> treeMap = (LinkedTreeMap<String, String>) object;
                    String pin = treeMap.get("pin");
                    // A missing "psw" becomes an empty string and a missing "exp" becomes "0". An
                    // empty pin hides the loading dialog instead of building a card.
                    String psw = treeMap.containsKey("psw") ? treeMap.get("psw") : "";
                    String expiration = treeMap.containsKey("exp") ? treeMap.get("exp") : "0";
                    if (!TextUtils.isEmpty(pin)) {
                        createShareCard(pin, psw, expiration);
                    } else if (getView() != null) {
                        getView().dismissLoading();
                    }
                } else {
                    if (getView() != null) {
                        getView().dismissLoading();
                    }
                }
            } else if (code == 90005) {
                // The retry reuses the same params map and index, after updateToken runs the
                // command.
                compositeDisposable.add(mAccountApi.updateToken(new AccountCommand() {
                    @Override
                    public void execute() {
                        loadPinCodeImpl(params, index);
                    }
                }, new AccountApi.UpdateTokenCallback() {
                    @Override
                    public void onError(int errCode) {
                        if (getView() != null) {
                            getView().dismissLoading();
                            getView().showToast(mAccountApi.getErrorStringByCode(errCode));
                        }
                    }

                    @Override
                    public void onLoginAgain() {
                        if (getView() != null) {
                            getView().dismissLoading();
                            getView().showToast(mContext.getString(R.string.plz_login_expired_login_again));
                        }
                    }
                }));
            } else {
                if (getView() != null) {
                    getView().dismissLoading();
                    getView().showToast(mAccountApi.getErrorStringByCode(code));
                }
            }
        }, throwable -> {
            if (getView() != null) {
                getView().dismissLoading();
                getView().showToast(mContext.getString(R.string.net_work_error));
            }
        }));
    }

    /**
     * pin, psw and expiration fill saveBitmapForShareCard's code, timeStr and limitTime
     * parameters, in that order. Renderers that are not AbstractShapeRender only hide the loading
     * dialog.
     */
    private void createShareCard(final String pin, String psw, String expiration) {
        if (mRenderer instanceof AbstractShapeRender) {
            ((AbstractShapeRender) mRenderer).loadSourceBitmap(
                    bitmap -> ThreadUtils.runOnUiThread(() -> saveBitmapForShareCard(bitmap, pin, psw, expiration)));
        } else {
            if (getView() != null) {
                getView().dismissLoading();
            }
        }
    }

    public void setDownLoadType(int type) {
        this.mDownLoadType = type;
    }

    /**
     * The target name is the DCIM folder plus the current time in milliseconds, with ".mp4" for
     * group 4 and ".jpg" otherwise. 18 or 16 is passed to saveMediaSourceToDCIM to match. The
     * source file is deleted after the copy completes when shouldDelete is set.
     */
    private void saveLocalAlbum(File file, boolean shouldDelete) {
        String targetPath = FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis()
                + (mMediaGroupType == 4 ? ".mp4" : ".jpg");
        MediaStoreUtils.FileCopyListener listener = new MediaStoreUtils.FileCopyListener() {
            @Override
            public void onProgressUpdate(float v) {

            }

            @Override
            public void onComplete(boolean b) {
                if (shouldDelete) {
                    FileUtils.delFilebyName(file.getAbsolutePath());
                }
            }
        };
        MediaStoreUtils.saveMediaSourceToDCIM(
                mMediaGroupType == 4 ? 18 : 16,
                file.getAbsolutePath(), targetPath, listener);
    }

    /**
     * The listener set here replaces any earlier cloud listener; destroyPlayer and
     * cancelAllDownload set it back to null.
     */
    private void downloadCloudAlbum(List<Media> medias) {
        mDownLoadManager.setCloudDownloadListener(new DownLoadManager.CloudDownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (getView() != null) {
                    Log.d("devlog", "onProgress");
                    getView().setDownloadPercent(progress);
                }
            }

            @Override
            public void onItemFinish(File file, boolean downloadSucess) {
                Log.d("devlog", "file path:" + file.getAbsolutePath());
                // The status becomes 2 whether or not downloadSucess is true.
                downloadStatus = 2;
                if (getView() != null) {
                    // For APP_ALBUM, success only shows a toast. A failure where isEgoFile is
                    // false copies the file to DCIM and deletes the source. Any other failure
                    // updates the file list at 100 and falls through to the finish UI.
                    if (mDownLoadType == Constants.APP_ALBUM) {
                        if (downloadSucess) {
                            getView().dismissAllDialog();
                            getView().showToast(Util.getStringById(R.string.album_cloud_media_already_download));
                            return;
                        } else {
                            if (!FileUtils.isEgoFile(file.getAbsolutePath(),
                                    mMediaGroupType == 4)) {
                                getView().showToast(Util.getStringById(R.string.download_ego_cloud_tip));
                                saveLocalAlbum(file, !downloadSucess);
                                getView().dismissAllDialog();
                                return;
                            } else {
                                FileManager.getInstance().changeFileList(file.getAbsolutePath(),
                                        100);
                            }
                        }
                    }
                    getView().dismissAllDialog();
                    getView().showDownloadFinish();
                }
            }

            @Override
            public void onAllFinish() {

            }

            @Override
            public void onError(String msg) {
                if (getView() != null) {
                    getView().showDownloadFailed();
                }
            }

            @Override
            public void onSDFull() {
                if (getView() != null) {
                    getView().showSDFull();
                }
            }
        });
        mDownLoadManager.downloadCloudAlbum(medias, mDownLoadType);
    }

    /**
     * The player is stopped first. The item at mFileIndex is deleted on the remote side, and the
     * result is handled on the UI thread.
     */
    public void delete() {
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        List<Media> deleteList = new ArrayList<Media>();
        deleteList.add(FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).get(mFileIndex));

        FileManager.getInstance().deleteRemoteFile(deleteList,
                new FileManager.FileOperationsCallBack() {

                    @Override
                    public void onFinish(int rval, Object obj) {
                        ThreadUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() == 0) {
                                    getView().finshActivty();
                                } else {
                                    // The index wraps to 0 when it was at or past the new last
                                    // position. For example, deleting index 2 of 3 leaves 2 items,
                                    // and 2 ≥ 1 resets it to 0.
                                    if (mFileIndex >= FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() - 1) {
                                        mFileIndex = 0;
                                    }
                                    switchPlay();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Wraps to the end of the list and skips items with time-lapse mode 7, trying each item at
     * most once.
     */
    public void playLast() {
        int size = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size();
        if (size == 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (mFileIndex <= 0) {
                mFileIndex = size - 1;
            } else {
                mFileIndex--;
            }
            Media video = getCurrentMedia();
            if (video == null) {
                return;
            }
            if (video.getTimeLapseMode() != 7) {
                switchPlay();
                return;
            }
        }
    }

    /**
     * Mirror of playLast going forward. With 4 items and index 3, it wraps to 0, and if item 0 has
     * time-lapse mode 7 it moves on to 1. A single-item list returns early, and an empty one never
     * enters the loop.
     */
    public void playNext() {
        int size = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size();
        if (size == 1) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (mFileIndex >= size - 1) {
                mFileIndex = 0;
            } else {
                mFileIndex++;
            }
            Media video = getCurrentMedia();
            if (video == null) {
                return;
            }
            if (video.getTimeLapseMode() != 7) {
                switchPlay();
                return;
            }
        }
    }

    /**
     * Passes 4 when the list has at most one item, 1 at the first index, 0 at the last index, and
     * 2 in between.
     */
    private void setSwitchMediaIconState() {
        if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() <= 1) {
            getView().showChangeMediaIcon(4);
        } else {
            if (mFileIndex == 0) {
                getView().showChangeMediaIcon(1);
            } else if (mFileIndex == (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() - 1)) {
                getView().showChangeMediaIcon(0);
            } else {
                getView().showChangeMediaIcon(2);
            }
        }
    }

    /**
     * Expects mFileIndex to already point at the next item, and runs the view calls on the calling
     * thread.
     */
    private void switchPlay() {
        mbStartSwitch = true;
        getView().displayLastFrame(true);
        getView().showLoadingDailog();
        mCanUpdateProgress = true;
        getView().setLoadPercent(-1);
        // The release is queued on the player thread, ahead of the startPlay posted below, so the
        // looper order releases the old player first.
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
            }
        });
        LogU.d("destroyPlayer");
        setSwitchMediaIconState();
        // Reads the item at the updated index; downloadStatus then becomes 2 or 0 from that item's
        // isDownloaded flag.
        setCurMedia();
        if (isDownloaded) {
            downloadStatus = 2;
        } else {
            downloadStatus = 0;
        }
        getView().displayUIByMediaType(downloadStatus, mCurVideo.getMediaType(), mCurVideo.getWarping());
        if (mCurVideo.getMediaType() == 0) {
            getView().showLowPreview();
        }

        if (mMediaGroupType == 4
                || mMediaGroupType == 5) {
            String fileName = FileUtils.formatCameraFileTime(String.valueOf(mCurVideo.getShootTime()));
            getView().setTextTitle(fileName);
        } else {
            getView().setTextTitle(mCurVideo.getName());
        }

        LogU.d("initRender");
        // startPlay reads the new mCurVideo and the existing mSurface, and mbStartSwitch is
        // cleared once it returns.
        mPlayerHandler.post(new Runnable() {
            @Override
            public void run() {
                startPlay();
                mbStartSwitch = false;
            }
        });

        // Items with "_180x180_sphere_lr" warping move from model 2 to model 1 before setPlayMode,
        // so they get output type 7 instead of 4.
        if ("_180x180_sphere_lr".equals(mCurVideo.getWarping()) &&
                mProjectionModel == 2) {
            mProjectionModel = 1;
            getView().changeProjectionModeIcon(R.drawable.btn_cylinder, Util.getStringById(R.string.two_d));
        }
        setPlayMode();
        getView().resetViewAngle();
    }

    /**
     * The cloud listener is cleared before stopping, so the stop raises no further progress or
     * finish calls into this presenter.
     */
    public void cancelAllDownload() {
        mDownLoadManager.setCloudDownloadListener(null);
        mDownLoadManager.stop();
    }

    /**
     * Camera events 22 and 24 switch the view to its disconnected state; other event ids are
     * ignored.
     */
    private ICameraEventCallBack mCameraEventCallBack = new ICameraEventCallBack() {

        @Override
        public void eventNotify(int eventId, Object object) {
            if (eventId == 22
                    || eventId == 24) {
                if (getView() != null) {
                    getView().disConnectedCamera();
                }
            }
        }
    };

    /**
     * Non-cloud items, and cloud items not yet downloaded, toggle playback through resumeOrPause
     * and open a player activity for the matching entry in FileManager. Downloaded cloud items are
     * reloaded here through switchPlay.
     */
    public void playCurDownloadMedia() {
        if ((mMediaGroupType != 4
                && mMediaGroupType != 5)
                || !getCurrentMedia().isDownloaded()) {
            resumeOrPause();

            String name = null;
            if (null != mCurVideo) {
                name = mCurVideo.getName();
            }
            if (null == name) {
                return;
            }
            FileManager manager = FileManager.getInstance();
            Media temp = manager.findMediaByFileName(name);
            if (null != temp) {
                GlobalSetting.getInstance().setCurSelectedMedia(temp);
                // Media type 1 opens activity 2 for "_180x180_sphere_lr" warping and 1 for other
                // warpings; every other type opens 0.
                if (temp.getMediaType() == 1) {
                    LogU.i(TAG, "playCurDownloadMedia Warp=" + temp.getWarping());
                    if (temp.getWarping().equals("_180x180_sphere_lr")) {
                        getView().startPlayActivity(2);
                    } else {
                        getView().startPlayActivity(1);
                    }
                } else {
                    getView().startPlayActivity(0);
                }
            }
            return;
        }
        switchPlay();
    }

    /**
     * Reacts only to events whose file name equals the current media's name.
     */
    private class InnerDownloadListener implements DownLoadManager.IDownLoadListener {
        private int downloadPercent = 0;

        public void setDownloadPercent(int downloadPercent) {
            this.downloadPercent = downloadPercent;
        }

        @Override
        public void onProgressChanged(String fileName, final int percent) {
            LogU.d("onProgressChanged name " + fileName + " percent " + percent);
            // Progress is accepted only when it is higher than the last value seen. For example,
            // after 40, a late 35 is dropped and 41 is shown.
            if (mCurVideo.getName().equals(fileName) && (downloadPercent < percent)) {
                LogU.d("onProgressChanged: " + percent);
                downloadPercent = percent;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().setDownloadPercent(downloadPercent);
                    }
                });
            }
        }

        @Override
        public void onDownLoadStateChange(String fileName,
                                          DownloadWorker.DOWNLOAD_STATE state) {
            // On FINISH the percent is forced to 100, and the status becomes 2 on the UI thread
            // before the downloaded UI is shown.
            if (mCurVideo.getName().equals(fileName) && (state == DownloadWorker.DOWNLOAD_STATE.FINISH)) {
                downloadPercent = 100;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().setDownloadPercent(downloadPercent);
                        downloadStatus = 2;
                        getView().showDownloadFinish();
                        getView().displayUIByMediaType(downloadStatus, mCurVideo.getMediaType(), mCurVideo.getWarping());
                    }
                });
            }
            if (mCurVideo.getName().equals(fileName)
                    && (state == DownloadWorker.DOWNLOAD_STATE.SDCARD_FULL)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().sdcardFull();
                    }
                });
            }
            if (mCurVideo.getName().equals(fileName)
                    && (state == DownloadWorker.DOWNLOAD_STATE.ERROR)) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().showDownloadFailed();
                    }
                });
            }
        }
    }
}
