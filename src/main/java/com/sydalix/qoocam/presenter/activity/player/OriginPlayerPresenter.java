/*
 * Runs a single-file viewer for media stored on a connected camera. It picks a Media entry from
 * FileManager using the group type and index read from the launching intent. Videos play through
 * SbcMediaPlayer onto a Surface supplied by a MonoRender, and photos are downloaded whole and
 * drawn onto that same Surface. A dedicated handler thread runs player start and stop calls in
 * order, while view updates are pushed to the UI thread. Camera cache events switch the
 * progress-update flag and the loading dialog, a download listener tracks copying of the current
 * file, and switching, projection, snapshot and delete all act on the shared current index and
 * media fields.
 */
package com.sydalix.qoocam.presenter.activity.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Listener.IOnCompleteListener;
import com.lannotix.sbcapp.Listener.IOnPrepareListener;
import com.lannotix.sbcapp.Listener.VideoFramePtsChangedListener;
import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.file.DownLoadManager;
import com.sydalix.qoocam.module.file.DownloadWorker;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.OriginPlayerCallBack;
import com.sydalix.qoocam.renderer.MonoRender;
import com.sydalix.qoocam.sbc.SbcMediaPlayer;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.NewToast;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;
import com.sydalix.sdk.renderer.QooCamStitcher;
import com.sydalix.sdk.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

public class OriginPlayerPresenter extends BasePresenter<OriginPlayerCallBack> {
    private String TAG = "OriginPlayerPresenter";
    private Context mContext = null;
    private SbcMediaPlayer mSbcMediaPlayer = null;
    private ICatchFile mFile = null;
    /**
     * Position of the current media inside the list for mMediaGroupType; -1 when the intent
     * carries no index. playLast and playNext change it and then call switchPlay.
     */
    private int mFileIndex = -1;
    private MonoRender mStitchRenderer = null;
    private Surface mSurface = null;
    private RenderView mMainView = null;
    /**
     * Duration as returned by SbcMediaPlayer.getDuration() divided by 100; the 0..10000 progress
     * scale is computed against this value.
     */
    private int mDurationSecond = 0;
    /**
     * Set when playback reaches its end, so that the next resumeOrPause restarts the player with
     * start instead of calling resume.
     */
    private boolean mCompleted = false;
    /**
     * Set by onPrepared and by resumeOrPause. onPause does not clear it, so onResume can tell that
     * a stopped player should be restarted.
     */
    private boolean isPlay = false;
    private boolean isDownloaded = false;
    /**
     * Download state passed to the view: 0 when the file is not downloaded, 1 after startDownload
     * submits it, 2 once it is on the device.
     */
    private int downloadStatus = 0;
    private boolean is360video = false;
    private String mFileSrc = null;
    private String mSnapshotPath = null;
    private Media mCurVideo = null;
    private CameraAction cameraAction = null;
    private CacheProgressListener cacheProgressListener = null;
    private CacheStateChangedListener mCacheStateChangedListener = null;
    private boolean mSnapshotting = false;
    /**
     * Cleared while the camera reports buffering or a restart is pending, and set again by cache
     * state 2. Frame timestamps only move the progress bar while it is true.
     */
    private volatile boolean mCanUpdateProgress = true;
    /**
     * Set by the view through setSeeking while the user drags, so that frame timestamps do not
     * overwrite the dragged position; cache state 2 clears it.
     */
    private volatile boolean isSeeking = false;
    private SDKEvent sdkEvent = null;
    private InnerDownloadListener mIDownloadListener = new InnerDownloadListener();
    /**
     * Looper of mHandlerThread. Player start and stop calls are posted here so they run one after
     * another, off the caller's thread.
     */
    private Handler mPlayerHandler = null;
    private HandlerThread mHandlerThread = null;
    /**
     * True from the start of switchPlay until the posted startPlay for the new file has run; while
     * true, cache progress is reported to the view as -1.
     */
    private boolean mbStartSwitch = false;
    private boolean mIsFirstLoad = true;
    /**
     * Set only after the renderer's onInitialize work has run on the player thread; read through
     * getInitRenderCompleteFlag.
     */
    private boolean mInitRenderComplete = false;
    /**
     * Projection choice read by setPlayMode: 0, 1 or 2, with any other value handled like 0.
     */
    private int mProjectionModel = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    CameraMessenger.getInstance().setSdCardState(false);
                    if (getView() != null) {
                        getView().removedSdCard();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared with the renderer in onInitialize; created once in setupQooCamStitcher and released
     * in destroyPlayer.
     */
    QooCamStitcher mQooCamStitcher = null;

    /**
     * The steps run in a fixed order. The intent extras must be read before setCurMedia can look
     * up the media. The handler thread and the stitcher must exist before initRender's listener
     * posts work that uses them. The download listener registered here is removed in
     * destroyPlayer.
     */
    public OriginPlayerPresenter(Context context) {
        mContext = context;
        // The cast assumes the context is an Activity, since the index and group come from its
        // intent.
        mFileIndex = ((Activity) mContext).getIntent().getIntExtra("icatch_file_index", -1);
        mMediaGroupType = ((Activity) mContext).getIntent().getIntExtra("cur_media_group", -1);
        initHandlerThread();
        setCurMedia();
        initRender();
        DownLoadManager.getInstance().registerDownloadStateListener(mIDownloadListener);
    }

    /**
     * Chooses the icon from the current projection value: any non-zero value shows the cylinder
     * icon, and zero shows the perspective icon. The value itself is not changed for non-zero
     * input. It then reapplies the output mode through setPlayMode.
     */
    public void setProjectionMode() {
        int icoId = 0;
        if (mProjectionModel != 0) {
            icoId = R.drawable.btn_cylinder;
        } else {
            mProjectionModel = 0;
            icoId = R.drawable.icon_perspective;
        }
        setPlayMode();
        getView().changeProjectionModeIcon(icoId);
    }

    /**
     * Starts the "player_thread" looper and binds mPlayerHandler to it. destroyPlayer ends the
     * thread with quitSafely.
     */
    public void initHandlerThread() {
        mHandlerThread = new HandlerThread("player_thread");
        mHandlerThread.start();
        mPlayerHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The cameraAction reference is taken here, so addEventListener and removeEventListener depend
     * on onResume having run at least once.
     */
    public void onResume() {
        cameraAction = CameraAction.getInstance();
        List<Media> mList = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType);
        // The index is checked against the list size before use, because the list may have shrunk
        // since the activity was launched.
        if (mList.size() <= mFileIndex) {
            LogU.e("onResume invalid media");
            return;
        }
        if (mList.get(mFileIndex).isDownloaded()) {
            downloadStatus = 2;
        }

        getView().displayUIByMediaType(downloadStatus, mCurVideo.getMediaType(), mCurVideo.getWarping());
        // The low preview is shown only on the first resume, and only for media type 0.
        if (mIsFirstLoad) {
            if (mCurVideo.getMediaType() == 0) {
                getView().showLowPreview();
            }
            mIsFirstLoad = false;
        }
        addEventListener();
        // onPause posted a stop for a playing video, so the player is started again here. Progress
        // updates stay off until the camera sends cache state 2.
        if (mSbcMediaPlayer != null && isPlay) {
            getView().showLoadingDailog();
            mCanUpdateProgress = false;
            MyCamera curCamera = GlobalInfo.getInstance().getCurrentCamera();
            mSbcMediaPlayer.start(curCamera, 1, mMainView, mSurface);
            getView().setPlaySelected(true);
        }
        setSwitchMediaIconState();
    }

    /**
     * The stop is posted to the player thread so it queues behind any pending startPlay. isPlay is
     * left set so onResume restarts playback.
     */
    public void onPause() {
        if (mSbcMediaPlayer != null && isPlay) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSbcMediaPlayer.stop();
                }
            });
        }
    }

    public void onStop() {
        removeEventListener();
    }

    public void setLandscape(boolean isLandScape) {
        if (mStitchRenderer != null) {
            mStitchRenderer.setIslandscape(isLandScape);
            mStitchRenderer.resizeSurface();
        }
    }

    /**
     * Clears any earlier registrations first, so repeated calls from onResume leave only one SDK
     * event 19 listener and one listener each for camera events 69 and 70.
     */
    public void addEventListener() {
        removeEventListener();
        try {
            if (sdkEvent == null) {
                sdkEvent = new SDKEvent(mHandler);
            }
            sdkEvent.addEventListener(19);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // New listener objects are made on every call; the previous ones were removed above, so
        // only one set is registered at a time.
        cacheProgressListener = new CacheProgressListener();
        cameraAction.addEventListener(69, cacheProgressListener);

        mCacheStateChangedListener = new CacheStateChangedListener();
        cameraAction.addEventListener(70, mCacheStateChangedListener);
    }

    /**
     * Each removal is guarded, so this is safe to call before anything has been registered.
     */
    public void removeEventListener() {
        if (sdkEvent != null) {
            try {
                sdkEvent.delEventListener(19);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cacheProgressListener != null) {
            cameraAction.delEventListener(69, cacheProgressListener);
        }
        if (mCacheStateChangedListener != null) {
            cameraAction.delEventListener(70, mCacheStateChangedListener);
        }
    }

    /**
     * Only the first call creates the 3840x1920 renderer; later calls reset its options and
     * replace the surface listener.
     */
    private void initRender() {
        mInitRenderComplete = false;
        LogU.d("initRender ");
        if (mStitchRenderer == null) {
            mStitchRenderer = new MonoRender(mContext, 3840, 1920);
        }
        mStitchRenderer.setIfUseOptFlow(false);
        mStitchRenderer.setFov(110.0F);
        mStitchRenderer.setDragFlowInterval(10000);
        // The Surface arrives in onSurfaceCreated and is kept for the player and for photo
        // drawing. onInitialize then, on the player thread, hands the stitcher to the renderer,
        // starts the media, applies the projection, and finally sets mInitRenderComplete.
        mStitchRenderer.setTextureSurfaceListener(new Renderer.TextureSurfaceListener() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                LogU.d("setTextureSurfaceListener onSurfaceCreate ");
                mSurface = surface;
            }

            @Override
            public void onInitialize() {
                mPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStitchRenderer.setQooCamStitcherPtr(mQooCamStitcher);
                        startMedia();
                        setPlayMode();
                        mInitRenderComplete = true;
                    }
                });
            }
        });
    }

    /**
     * The stitcher and its lens parameters for indices 0 to 2 are set up only once. The warping
     * flag is refreshed on every call, because setCurMedia calls this for each newly selected
     * file.
     */
    private void setupQooCamStitcher(boolean isMonoEquir) {
        LogU.d("setupQooCamStitcher ");
        if (mQooCamStitcher == null) {
            mQooCamStitcher = new QooCamStitcher();
            mQooCamStitcher.setLensParams(0, 0, XemeApplication.mCamera.getLensParams(0));
            mQooCamStitcher.setLensParams(1, 1, XemeApplication.mCamera.getLensParams(1));
            mQooCamStitcher.setLensParams(2, 2, XemeApplication.mCamera.getLensParams(2));
        }
        mQooCamStitcher.setMediaWarppingType(isMonoEquir);
    }

    /**
     * Does nothing without a current media file. A video is started only while the camera is
     * connected, and its startPlay is posted so it runs after the current player-thread task. Any
     * other file type is loaded as a photo.
     */
    private void startMedia() {
        if (mCurVideo == null || mCurVideo.getCatchFile() == null) {
            LogU.e("file is null ");
            return;
        }
        if (mFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
            if (CameraConnect.getInstance().isCameraConnected()) {
                mPlayerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlay();
                    }
                });
            }
        } else {
            new GetPhotoAsyncTask(null, 0).execute();
        }
    }

    /**
     * The renderer also acts as the gesture listener, so touch drags on the view reach the
     * renderer directly.
     */
    public void initMainView(RenderView mainView) {
        mMainView = mainView;
        mMainView.setRenderer(mStitchRenderer);
        mMainView.setRenderMode(1);
        mMainView.setGestureListener(mStitchRenderer);
        if (mFile != null) {
            getView().setTextTitle(mFile.getFileName());
        }
    }

    public boolean getInitRenderCompleteFlag() {
        return mInitRenderComplete;
    }

    /**
     * Maps the projection value and warping to a renderer output mode. Value 0 gives mode 5 for
     * "_180x180_sphere_lr" and mode 0 otherwise; value 1 gives mode 7 or 2 the same way; value 2
     * gives mode 4; anything else gives mode 0.
     */
    private void setPlayMode() {
        if (mCurVideo == null) {
            return;
        }
        int nStitchMode = 0;
        switch (mProjectionModel) {
            case 0:
                if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
                    nStitchMode = 5;
                } else {
                    nStitchMode = 0;
                }
                break;
            case 1:
                if (mCurVideo.getWarping().equals("_180x180_sphere_lr")) {
                    nStitchMode = 7;
                } else {
                    nStitchMode = 2;
                }
                break;
            case 2:
                nStitchMode = 4;
                break;
            default:
                nStitchMode = 0;
                break;
        }
        if (mStitchRenderer != null) {
            // Output mode 4 derives its field of view from a 140-degree base and every other mode
            // from 100 degrees, in both cases combined with the surface's aspect ratio.
            boolean isFisheye = (nStitchMode == 4);
            float fov = isFisheye ? Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), 140.0F) :
                    Util.caculateFovy(mStitchRenderer.getSurfaceViewRatio(), 100.0F);
            mStitchRenderer.setFov(fov);
            mStitchRenderer.set3DEquiMono(true);
            mStitchRenderer.setOutputType(nStitchMode);
            mStitchRenderer.onNewFrame();
        }
    }

    /**
     * Builds a new player for the current file on each call. This runs on the player thread, so
     * every view update from here is sent to the UI thread.
     */
    private void startPlay() {
        MyCamera curCamera = GlobalInfo.getInstance().getCurrentCamera();
        mSbcMediaPlayer = new SbcMediaPlayer(curCamera, mFile);
        mSbcMediaPlayer.setVideoFramePtsChangedListener(new VideoFramePtsChangedListener() {
            @Override
            public void onFramePtsChanged(double pts) {
                // Frame timestamps are ignored while buffering or dragging, so the bar does not
                // jump back during a seek.
                if (mCanUpdateProgress && !isSeeking) {
                    // If the duration was not yet known when playback started, it is fetched on
                    // the first frame.
                    if (mDurationSecond <= 0) {
                        mDurationSecond = mSbcMediaPlayer.getDuration() / 100;
                        getView().setDuration(ConvertTools.secondsToMinuteOrHours(mDurationSecond));
                    }
                    final int curSecond = new Double(pts).intValue();
                    // Progress is on a 0..10000 scale. Example: with mDurationSecond 200 and pts
                    // 50.0, progress is 50*10000/200 = 2500 and the shown time is 50 seconds.
                    final int progress = (int) (pts * 10000 / mDurationSecond);
                    if (getView() != null) {
                        getView().setCurrentTime(progress,
                                ConvertTools.secondsToMinuteOrHours(curSecond));
                    }
                }

            }
        });
        mSbcMediaPlayer.setOnCompleteListener(new IOnCompleteListener() {
            @Override
            public void onCompletion() {
                LogU.d("onCompletion");
                onPlayComplete();
            }
        });
        mSbcMediaPlayer.setOnPrepareListener(new IOnPrepareListener() {

            @Override
            public void onPrepared() {
                LogU.d("onPrepared");
                // isPlay is set on the callback's thread, and only the view changes are moved to
                // the UI thread.
                isPlay = true;
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().displayLastFrame(false);
                            getView().dismissLoading();
                            getView().setPlaySelected(true);
                        }
                    }
                });

            }
        });
        mSbcMediaPlayer.start(curCamera, 1, mMainView, mSurface);
        // The duration is read after start and shown on the UI thread; it can still be 0 here,
        // which is why the frame listener fetches it again.
        mDurationSecond = mSbcMediaPlayer.getDuration() / 100;
        LogU.d("startPlay  mDurationSecond " + mDurationSecond);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().setDuration(ConvertTools.secondsToMinuteOrHours(mDurationSecond));
                }
            }
        });
    }

    /**
     * Called from the player's completion callback. The flags are changed at once, while the
     * button state is updated on the UI thread.
     */
    private void onPlayComplete() {
        mCompleted = true;
        isPlay = false;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getView().setPlaySelected(false);
            }
        });
    }

    /**
     * Only updates the time label while the user drags, passing -1 as progress so the bar is left
     * as it is. Example: paras 2500 with mDurationSecond 200 gives 0.25*200 = 50 seconds.
     */
    public void changeProgress(int paras) {
        int currentSecond = (int) ((paras / 10000.0f) * mDurationSecond);
        String timeStr = ConvertTools.secondsToMinuteOrHours(currentSecond);
        getView().setCurrentTime(-1, timeStr);
    }

    /**
     * Works as a three-way toggle. After completion it restarts with start and waits for cache
     * state 2 before progress updates resume. When paused it resumes and re-enables progress. When
     * playing it pauses and hides any loading dialog.
     */
    public void resumeOrPause() {
        LogU.d("startOrPause " + isPlay);
        if (mCompleted) {
            getView().showLoadingDailog();
            MyCamera curCamera = GlobalInfo.getInstance().getCurrentCamera();
            mSbcMediaPlayer.start(curCamera, 1, mMainView, mSurface);
            mCompleted = false;
            isPlay = true;
            mCanUpdateProgress = false;
        } else {
            if (!isPlay) {
                mSbcMediaPlayer.resume();
                getView().setPlaySelected(true);
                isPlay = true;
                mCanUpdateProgress = true;
            } else {
                getView().dismissLoading();
                mSbcMediaPlayer.pause();
                getView().setPlaySelected(false);
                isPlay = false;
            }

        }
    }

    /**
     * Pauses any playing video before queueing the file under its file name. Resetting the
     * listener's percent to 0 lets the new download's progress show from the start, since lower
     * values are otherwise ignored.
     */
    public void startDownload() {
        if (mSbcMediaPlayer != null) {
            mSbcMediaPlayer.pause();
            getView().setPlaySelected(false);
            isPlay = false;
            mCompleted = false;
        }
        DownLoadManager.getInstance().submitWorker(mFile.getFileName(), mFile);
        DownLoadManager.getInstance().startDownloadInOrder();
        mIDownloadListener.setDownloadPercent(0);
        downloadStatus = 1;
    }

    public void setSeeking(boolean isSeeking) {
        this.isSeeking = isSeeking;
    }

    /**
     * quitSafely lets the stop posted just before it still run, because messages already queued
     * are handled before the looper ends. Renderer, stitcher and Surface are released after that
     * and set to null.
     */
    public void destroyPlayer() {
        DownLoadManager.getInstance().unRegisterDownloadStateListener(mIDownloadListener);
        if (mSbcMediaPlayer != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSbcMediaPlayer.stop();
                }
            });
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        if (mStitchRenderer != null) {
            mStitchRenderer.destroy();
            mStitchRenderer = null;
        }
        if (mQooCamStitcher != null) {
            mQooCamStitcher.release();
            mQooCamStitcher = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Converts the 0..10000 bar value into seconds and clamps it below the end. Example: 10000
     * with mDurationSecond 200 gives 200, which becomes 199. While playing, it shows the loading
     * dialog and holds progress updates until cache state 2.
     */
    public void seekTo(int progress) {
        double curTimeSec = (progress * mDurationSecond) / 10000.0;
        curTimeSec = curTimeSec >= mDurationSecond ? mDurationSecond - 1 : curTimeSec;
        mSbcMediaPlayer.seek(curTimeSec);
        if (getView() != null) {
            if (isPlay) {
                getView().showLoadingDailog();
                mCanUpdateProgress = false;
            }
        }
    }

    /**
     * The mSnapshotting guard drops taps made while a capture is running; both renderer callbacks
     * clear it again.
     */
    public void screenshot() {
        if (mSnapshotting)
            return;
        mSnapshotting = true;
        String fileNameWithoutPostfix = mFile.getFileName();
        // A ".jpg" name (in any case) loses its extension before the timestamp is added, and other
        // names keep theirs. Example: "A.JPG" becomes "A_<millis>.jpg" and "V.MP4" becomes
        // "V.MP4_<millis>.jpg".
        if (fileNameWithoutPostfix.toLowerCase().endsWith(".jpg"))
            mSnapshotPath = fileNameWithoutPostfix.substring(0, fileNameWithoutPostfix.lastIndexOf('.')) + "_" + System.currentTimeMillis();
        else
            mSnapshotPath = fileNameWithoutPostfix + "_" + System.currentTimeMillis();
        final String snapshotFilename = mSnapshotPath + ".jpg";
        // mSnapshotPath is reused here to hold the full output path, while snapshotFilename keeps
        // the bare name for FileManager.
        mSnapshotPath = FileUtils.OUTPUT_MEDIA_DIR + "/" + mSnapshotPath + ".jpg";
        LogU.d("onItemClick: " + mSnapshotPath);
        mStitchRenderer.screenshot(mSnapshotPath, new Renderer.CaptureListener() {
            @Override
            public void onComplete(String path) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d("onItemClick: show result");
                        NewToast.makeText(mContext, R.string.snapshot, Toast.LENGTH_LONG, 0, android.view.Gravity.BOTTOM);
                    }
                });
                mSnapshotting = false;
                // The bare file name is reported to FileManager with code 101 once the capture has
                // been written.
                FileManager.getInstance().changeFileList(snapshotFilename, 101);
            }

            @Override
            public void onError(String path, String error) {
                Log.e(TAG, "onItemClick: capture onError path " + path + " error msg " + error);
                mSnapshotting = false;
            }
        });
    }

    /**
     * Reads the index and group from the fields, so playLast and playNext must update mFileIndex
     * before switchPlay calls this. If the index is out of range, the previous media fields stay
     * as they were.
     */
    private void setCurMedia() {
        LogU.d(" setCurMedia group " + mMediaGroupType + " index " + mFileIndex);
        List<Media> meidaList = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType);
        if (meidaList != null && mFileIndex < meidaList.size()) {
            Media media = meidaList.get(mFileIndex);
            mCurVideo = media;
            mFile = mCurVideo.getCatchFile();
            LogU.d("setCurMedia: MediaType  " + mCurVideo.getMediaType());
            isDownloaded = mCurVideo.isDownloaded();
            if (mCurVideo.getMediaType() == 0) {
                // is360video is only ever set to true here and is not cleared when a later file
                // has another warping.
                if ("_360x180_sphere_mono".equals(mCurVideo.getWarping())) {
                    is360video = true;
                }
            }
            mFileSrc = mCurVideo.getUri();
            // A "_360x180_sphere_mono" warping switches the stitcher to mono equirectangular, and
            // every other warping switches it off.
            setupQooCamStitcher("_360x180_sphere_mono".equals(mCurVideo.getWarping()));
        }
    }

    private int mMediaGroupType;

    /**
     * Unlike the other stop calls, this one runs on the caller's thread and drops the player. Only
     * the file at the current index is sent for remote deletion, and the activity is finished when
     * that finishes, whatever the error code.
     */
    public void delete() {
        if (mSbcMediaPlayer != null) {
            mSbcMediaPlayer.stop();
            mSbcMediaPlayer = null;
        }

        List<Media> meidaList = new ArrayList<Media>();
        meidaList.add(FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).get(mFileIndex));
        FileManager.getInstance().deleteRemoteFile(meidaList, new FileManager.FileOperationsCallBack() {
            @Override
            public void onFinish(int errorcode, Object obj) {
                if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() == 0) {
                    getView().finshActivty();
                } else {
                    getView().finshActivty();
                }
            }
        });
    }

    /**
     * Does nothing when the group holds exactly one item; otherwise the index wraps around.
     * Example: with 5 items, index 0 moves to 4.
     */
    public void playLast() {
        if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() == 1) {
            return;
        }
        if (mFileIndex <= 0) {
            mFileIndex = FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() - 1;
        } else {
            mFileIndex--;
        }
        switchPlay();
    }

    /**
     * Does nothing when the group holds exactly one item; otherwise the index wraps around.
     * Example: with 5 items, index 4 moves to 0.
     */
    public void playNext() {
        if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() == 1) {
            return;
        }
        if (mFileIndex >= FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() - 1) {
            mFileIndex = 0;
        } else {
            mFileIndex++;
        }
        switchPlay();
    }

    /**
     * Passes 4 to the view when there is at most one item, 1 at the first index, 0 at the last
     * index, and 2 in between.
     */
    private void setSwitchMediaIconState() {
        if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() <= 1) {
            getView().showChangeMediaIcon(4);
            return;
        }

        if (mFileIndex == 0) {
            getView().showChangeMediaIcon(1);
        } else if (mFileIndex == FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).size() - 1) {
            getView().showChangeMediaIcon(0);
        } else {
            getView().showChangeMediaIcon(2);
        }
    }

    /**
     * Must run after mFileIndex has changed. The old stop and the new startPlay are posted to the
     * same thread, so the stop always runs first. Photos are loaded through the async task instead
     * of the player.
     */
    private void switchPlay() {
        mbStartSwitch = true;
        getView().displayLastFrame(true);
        getView().showLoadingDailog();
        mCanUpdateProgress = true;
        getView().setLoadPercent(-1);
        // The old player is stopped on the player thread, so a startPlay still pending there
        // finishes before it.
        if (mSbcMediaPlayer != null) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSbcMediaPlayer.stop();
                }
            });
        }
        LogU.d("destroyPlayer");
        setSwitchMediaIconState();
        setCurMedia();
        if (FileManager.getInstance().getMediaListByGroupType(mMediaGroupType).get(mFileIndex).isDownloaded()) {
            downloadStatus = 2;
        } else {
            downloadStatus = 0;
        }
        getView().displayUIByMediaType(downloadStatus, mCurVideo.getMediaType(), mCurVideo.getWarping());
        if (mCurVideo.getMediaType() == 0) {
            getView().showLowPreview();
        }
        getView().setTextTitle(mFile.getFileName());
        LogU.d("initRender");
        if (mFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
            mPlayerHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPlay();
                    // mbStartSwitch is cleared only after the new player exists, which keeps cache
                    // progress hidden until then.
                    mbStartSwitch = false;
                }
            });
        } else {
            new GetPhotoAsyncTask(null, 0).execute();
        }

        // Projection 2 is not kept for "_180x180_sphere_lr" media; it falls back to 1 and its
        // cylinder icon before the mode is applied.
        if (mCurVideo.getWarping().equals("_180x180_sphere_lr") && mProjectionModel == 2) {
            mProjectionModel = 1;
            getView().changeProjectionModeIcon(R.drawable.btn_cylinder);
        }
        setPlayMode();
        getView().resetViewAngle();
    }

    public void cancelAllDownload() {
        DownLoadManager.getInstance().stopAll();
    }

    /**
     * Looks up the current file by name and opens the matching player screen: media type 1 with
     * "_180x180_sphere_lr" warping opens 2, other media type 1 opens 1, and any other type opens
     * 0. Nothing happens if there is no file or no match.
     */
    public void playCurDownloadMedia() {
        String fileName = null;
        if(mFile != null) {
            fileName = mFile.getFileName();
        }
        if (fileName != null) {
            Media media = FileManager.getInstance().findMediaByFileName(fileName);
            if (media != null) {
                GlobalSetting.getInstance().setCurSelectedMedia(media);
                if (media.getMediaType() == 1) {
                    if (media.getWarping().equals("_180x180_sphere_lr")) {
                        getView().startPlayActivity(2);
                    } else {
                        getView().startPlayActivity(1);
                    }
                } else {
                    getView().startPlayActivity(0);
                }
            }
        }
    }

    /**
     * Receives state and progress for every queued download and acts only on events whose file
     * name matches the current file.
     */
    private class InnerDownloadListener implements DownLoadManager.IDownLoadListener {
        /**
         * The highest percent shown so far for the current file; startDownload resets it to 0.
         */
        private int downloadPercent = 0;

        public void setDownloadPercent(int downloadPercent) {
            this.downloadPercent = downloadPercent;
        }

        @Override
        public void onDownLoadStateChange(String fileName,
                                          DownloadWorker.DOWNLOAD_STATE downloadState, String errMsg) {
            // On FINISH the percent is forced to 100, and downloadStatus becomes 2 on the UI
            // thread, so the view is redrawn in its downloaded form.
            if (mFile.getFileName().equals(fileName)) {
                if (downloadState == DownloadWorker.DOWNLOAD_STATE.FINISH) {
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
            }
            if (mFile.getFileName().equals(fileName)) {
                if (downloadState == DownloadWorker.DOWNLOAD_STATE.SDCARD_FULL) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().sdcardFull();
                        }
                    });
                }
            }
            if (mFile.getFileName().equals(fileName)) {
                if (downloadState == DownloadWorker.DOWNLOAD_STATE.ERROR) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getView().showDownloadFailed();
                        }
                    });
                }
            }
        }

        @Override
        public void onProgressChanged(String fileName, final int percent) {
            LogU.d("onProgressChanged name " + fileName + " percent " + percent);
            if (mFile.getFileName().equals(fileName)) {
                // Only rising values are forwarded, so repeated or lower reports are dropped.
                // Example: after 40, a report of 35 is ignored and 41 is shown.
                if (downloadPercent < percent) {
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
        }

    }

    /**
     * Registered for camera event 69. It forwards the event's first integer as the buffering
     * percent.
     */
    public class CacheProgressListener implements ICatchWificamListener {
        @Override
        public void eventNotify(ICatchEvent arg0) {
            if (getView() != null) {
                int percent = arg0.getIntValue1();
                // Sends -1 instead whenever the media type is not 0 or a switch is still starting
                // the new player.
                if (mCurVideo.getMediaType() != 0 || mbStartSwitch) {
                    percent = -1;
                }
                getView().setLoadPercent(percent);
            }
        }

    }

    /**
     * Registered for camera event 70, with the event's first integer as the state. State 1 pauses
     * progress and shows loading if playing; state 2 resumes progress, ends any seek and hides
     * loading. Other states are ignored.
     */
    public class CacheStateChangedListener implements ICatchWificamListener {
        @Override
        public void eventNotify(ICatchEvent arg0) {
            int state = arg0.getIntValue1();
            // Each branch acts only on a real change of mCanUpdateProgress, so repeated events of
            // the same state post nothing.
            if (state == 1) {
                if (mCanUpdateProgress) {
                    mCanUpdateProgress = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                if (isPlay) {
                                    getView().showLoadingDailog();
                                }
                            }
                        }
                    });
                }
            } else if (state == 2) {
                if (!mCanUpdateProgress) {
                    mCanUpdateProgress = true;
                    isSeeking = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().dismissLoading();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the current file as a photo and draws it straight onto the renderer's Surface.
     */
    class GetPhotoAsyncTask extends AsyncTask<String, Integer, Bitmap> {
        ICatchFile iCatchFile;
        ICatchFrameBuffer buffer;
        int fileHandle;
        int position;
        boolean isZoom = false;

        /**
         * Both arguments are ignored: the file comes from mFile when the task runs, and position
         * stays 0.
         */
        public GetPhotoAsyncTask(ICatchFile iCatchFile, int position) {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bm;
            iCatchFile = mFile;
            Log.d(TAG, " iCatchFile=" + iCatchFile.toString());
            // buffer starts out null, so each run downloads the whole file through FileOperation.
            if (buffer == null || buffer.getFrameSize() <= 0) {
                Log.e(TAG, "buffer == null  send _LOAD_BITMAP_FAILED 01");
                buffer = FileOperation.getInstance().downloadFile(iCatchFile);
                isZoom = true;
            }
            if (buffer != null && buffer.getFrameSize() > 0) {
                bm = BitmapTools.decodeByteArray(buffer.getBuffer());
                Log.d(TAG, "position= " + position + " decodeByteArray bm= " + bm);
                if (bm == null) {
                    return null;
                }
                Log.d(TAG, "11 position= " + position + "filePath= " + fileHandle + " buffer size= " + buffer.getFrameSize() + " bm size=" + bm.getByteCount());

                if (mStitchRenderer != null) {
                    // A bitmap wider than the renderer's maximum texture width is scaled to that
                    // width at a 2:1 ratio. Example: 7680 wide with a maximum of 4096 becomes
                    // 4096x2048.
                    if (bm.getWidth() > mStitchRenderer.getMaxTextureWidth()) {
                        bm = BitmapTools.zoomBitmap(bm, mStitchRenderer.getMaxTextureWidth(), mStitchRenderer.getMaxTextureWidth() / 2);
                    }
                }
                return bm;
            } else {
                Log.e(TAG, "buffer == null  send _LOAD_BITMAP_FAILED 02");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                Log.e(TAG, "onPostExecute bitmap is null");
                return;
            }
            if (getView() != null) {
                getView().displayLastFrame(false);
                getView().dismissLoading();
            }

            Log.d(TAG, "onPostExecute " + result.getWidth() + " bitmap.getHeight() " + result.getHeight());
            // Nothing is drawn if the Surface has not been created yet; the bitmap is recycled
            // only after a successful post.
            if (mSurface != null) {
                Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
                try {
                    // The bitmap is drawn at the top-left of the Surface using a rectangle of its
                    // own size.
                    Canvas canvas = mSurface.lockCanvas(rect);
                    canvas.drawBitmap(result, rect, rect, null);
                    mSurface.unlockCanvasAndPost(canvas);
                    result.recycle();
                    System.gc();
                } catch (Exception e) {
                    // If locking or drawing fails, the Surface is released but mSurface keeps its
                    // reference.
                    mSurface.release();
                    System.gc();
                    e.printStackTrace();
                }
            }
        }

    }
}
