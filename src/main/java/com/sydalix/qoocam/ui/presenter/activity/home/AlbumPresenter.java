/*
 * Presenter for the album screen: it turns camera and cloud download events into view calls, runs
 * HDR synthesis over downloaded photos, and loads, deletes and downloads cloud album items through
 * AccountApi. Camera downloads report through mListener, which moves to the main thread, marks
 * entries in FileManager, and at the end of a batch calls notifyDownloadResult. That method either
 * reports the result or passes pending HDR photos to startBatchProcessHdrPhoto. The batch
 * counters, the last downloaded name and the save root are fields shared by these callbacks. Cloud
 * requests share one CompositeDisposable, and a 90005 response code leads to a token refresh that
 * carries the original arguments.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.common.crash.DateUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.media.manage.HdrGenerateQueue;
import com.sydalix.qoocam.model.media.manage.IDownloadQueue;
import com.sydalix.qoocam.model.thumbnail.FileDownLoadManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.util.FormatterUtil;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.DeleteCloudAlbum;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.LoadCloudAlbum;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.LoadCloudUsableCapa;
import com.sydalix.qoocam.ui.presenter.callback.AlbumActivityCallBack;
import com.lzy.okserver.OkDownload;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumPresenter extends BasePresenter<AlbumActivityCallBack> {
    private Context mContext = null;
    private DownLoadManager mDownLoadManager = null;
    /**
     * Number of files in the current camera batch, and the denominator for overall progress.
     * onProgressChanged only raises it, to the largest queue size seen, and notifyDownloadResult
     * resets it to 0.
     */
    private int mDownloadCount = 0;
    /**
     * Copied from DownLoadManager on ERROR and ALL_FINISH. It is reset only by setDownloadCount.
     */
    private int mDownloadFailedCount = 0;
    /**
     * Camera downloads store the bare file name reported with FINISH. Cloud downloads store the
     * absolute path of the finished file. playCurDownloadMedia and getDownloadName read it.
     */
    private String mDownloadName = null;
    /**
     * Downloaded photos waiting for HDR synthesis. It is the caller's list, kept by reference, so
     * every clear() in this class also empties the caller's list.
     */
    private List<Media> mDownloadedHdrPhotoList = null;
    /**
     * Only the batch queue created by startBatchProcessHdrPhoto is kept here. The queue made in
     * processSingleHdrPhoto is local and is not seen by checkHdrRunning or cancelAllDownload.
     */
    private HdrGenerateQueue mHdrGenerateQueue = null;
    /**
     * Folder that finished camera downloads are resolved against. It is computed lazily on the
     * first FINISH and set back to null by transformHdrPhotoList, so the next batch recomputes it
     * from the camera connected at that time.
     */
    private String mSaveRootPath = null;
    private final AccountApi mAccountApi = new AccountApi();
    /**
     * Collects every cloud request subscription so that onDestroy can dispose all of them at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Bound to the main looper, so download state changes and delayed dialog dismissals run on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to DownLoadManager.downloadCloudAlbum and compared with Constants.APP_ALBUM in the
     * cloud item callback.
     */
    private int mDownLoadType;


    public AlbumPresenter(Context context) {
        mContext = context;
        initData();
    }

    /**
     * Wrapper around mListener, used only for camera type 261. It stays null for other cameras,
     * and onDestroy checks it for null before unregistering.
     */
    private DownLoadManager.IDownLoadListener mInterceptDownLoadListener;

    private final DownLoadManager.IDownLoadListener mListener = new DownLoadManager.IDownLoadListener() {

        @Override
        public void onDownLoadStateChange(String name, DownloadWorker.DOWNLOAD_STATE state) {
            // The callback is posted to mHandler, so all view and field updates below happen on
            // the main thread, whichever thread reports the state.
            LogU.d(" name= " + name + " state= " + state + " " + DownloadWorker.DOWNLOAD_STATE.FINISH);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case FINISH: {
                            LogU.d(" mDownloadName= " + mDownloadName + " name= " + name);
                            // This is the first FINISH since the last reset. The root is built
                            // from the camera download dir plus the current camera name, ending in
                            // a separator, and is later joined with file names.
                            if (mSaveRootPath == null)
                                mSaveRootPath = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera().getName() + File.separator;
                            mDownloadName = name;
                            // The finished file's entry in FileManager is marked with status 100.
                            FileManager.getInstance().changeFileList(mDownloadName, 100);
                            String displayName = mDownloadName;
                            // The suffix check is case-sensitive. "A.MP4" is shown as "A.MOV",
                            // while "a.mp4" is shown unchanged.
                            if (displayName != null && displayName.endsWith("MP4")) {
                                displayName = FileUtils.getFileNameNoEx(displayName) + ".MOV";
                            }
                            if (getView() != null) {
                                getView().singleFileDownloaded(displayName);
                            }
                            break;
                        }
                        case ERROR:
                            // Only the failure count is refreshed here. Failures are reported once
                            // the whole batch ends.
                            mDownloadFailedCount = mDownLoadManager.getDownloadFileFailedSize();
                            break;
                        case SDCARD_FULL:
                            if (getView() != null) {
                                getView().sdcardFull();
                            }
                            break;
                        case ALL_FINISH: {
                            // The count is refreshed just before notifyDownloadResult, which
                            // chooses between the failure and success paths on it.
                            mDownloadFailedCount = mDownLoadManager.getDownloadFileFailedSize();
                            if (getView() != null) {
                                notifyDownloadResult(false, false);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Every state, including those not handled above, is also passed on to the
                    // view after the switch.
                    if (getView() != null) {
                        getView().showDownLoadState(name, state);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(String name, int progress) {
            // The denominator only grows. It keeps the largest remaining queue size seen, so it
            // stays fixed as the queue drains.
            if (mDownloadCount < mDownLoadManager.getDownloadFileSize()) {
                mDownloadCount = mDownLoadManager.getDownloadFileSize();
            }
            float sp = 100 * 1f / mDownloadCount;
            // Finished files count as full steps, and the current file adds its fraction of one
            // step. With mDownloadCount 4, 2 still queued and progress 50: sp is 25, (4 - 1 - 2) *
            // 25 = 25, plus 0.5 * 25 = 12.5, giving 37.5, which is shown as 37.
            float result = (mDownloadCount - 1 - mDownLoadManager.getDownloadFileSize()) * sp + progress / 100f * sp;
            final int result_i = (int) result;
            LogU.d("onProgressChanged " + mDownloadCount + " remain= " + mDownLoadManager.getDownloadFileSize()
                    + " percent " + progress + " result " + result_i + " progress " + result);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().showDownLoadProgress(null, null, result_i);
                    }
                }
            });
        }
    };

    /**
     * Called when the camera batch ends. It shows either the success and failure counts, the
     * finish dialog, or starts HDR synthesis for pending photos.
     */
    private void notifyDownloadResult(boolean isAllfinish, boolean isCancel) {
        int mTimeLapseFlag = FileUtils.getTimeLapseModeByFileName(mDownloadName);
        // The mode is read from the last finished file name. Only flag value 2 turns the toast on
        // below.
        boolean isTimeLapseMode = mTimeLapseFlag == 2 ? true : false;
        if (mDownloadFailedCount > 0) {
            // Successes are total minus failures. Five files with 2 failures give 3 and 2.
            getView().showDownloadFailed(mDownloadCount - mDownloadFailedCount, mDownloadFailedCount);
        } else {
            // The toast is wanted for a single-file batch or for time-lapse files.
            boolean isShowToast = mDownloadCount == 1 || isTimeLapseMode;
            if (mDownloadedHdrPhotoList != null && mDownloadedHdrPhotoList.size() > 0) {
                startBatchProcessHdrPhoto();
            } else {
                // With isAllfinish true, the toast also requires isCancel. Otherwise isShowToast
                // is passed unchanged.
                getView().showAllDownloadFinish(isAllfinish ? isCancel && isShowToast : isShowToast);
            }
        }
        // The reset comes last because startBatchProcessHdrPhoto, called above, still reads
        // mDownloadCount.
        mDownloadCount = 0;
    }

    private void initData() {
        ThumbnailManager.getInstance().initLruCache();
        mDownLoadManager = DownLoadManager.getInstance();
        // For camera type 261, FileDownLoadManager wraps mListener and only the wrapper is
        // registered. Other cameras register mListener directly.
        if (CameraManager.getInstance().getCameraType() == 261) {
            mInterceptDownLoadListener = FileDownLoadManager.Companion.getInstance().getInterceptDownloadStateListener(mListener);
            mDownLoadManager.registerDownloadStateListener(mInterceptDownLoadListener);
        } else {
            mDownLoadManager.registerDownloadStateListener(mListener);
        }
        // Camera events are subscribed only if the camera is connected when the presenter is
        // built. onDestroy checks the connection again before unregistering.
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().registerCameraEventCallBack(mCameraEventCallBack);
        }
    }

    public void onResume() {
        // The settings icon reflects whether an upgrade reminder is pending, and it is re-checked
        // each time the screen resumes.
        boolean hasNewVersion = CheckUpdateNew.getInstance().isUpgradeRemind();
        getView().changeSettingIcon(hasNewVersion);
    }

    public void onPause() {

    }

    public void onDestroy() {
        mCompositeDisposable.dispose();//取消请求
        ThumbnailManager.getInstance().clearCache();
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().unregisterCameraEventCallBack(mCameraEventCallBack);
        }
        // Both the wrapper and the plain listener are unregistered, since either may have been
        // registered in initData.
        if (mInterceptDownLoadListener != null) {
            mDownLoadManager.unRegisterDownloadStateListener(mInterceptDownLoadListener);
        }
        mDownLoadManager.unRegisterDownloadStateListener(mListener);
        // The download manager is stopped only while files are still queued.
        if (mDownLoadManager.getDownloadFileSize() > 0) {
            mDownLoadManager.stop();
        }
        OkDownload.getInstance().removeAll();//移除所有下载任务
        // The cloud listener is cleared so a running cloud download cannot call back into a
        // destroyed view.
        mDownLoadManager.setCloudDownloadListener(null);
        FileManager.getInstance().clearListCameraFile();
        FileDownLoadManager.Companion.getInstance().onDestroyed();
    }

    /**
     * Starts a new camera batch count and clears failures from the previous batch. Both values
     * feed onProgressChanged and notifyDownloadResult.
     */
    public void setDownloadCount(int count) {
        mDownloadCount = count;
        mDownloadFailedCount = 0;
    }

    public void setDownLoadType(int mDownLoadType) {
        this.mDownLoadType = mDownLoadType;
    }

    /**
     * Only the cloud listener is cleared here. Cloud progress and finish callbacks stop reaching
     * this presenter.
     */
    public void cancelCloudDownload() {
        mDownLoadManager.setCloudDownloadListener(null);
    }

    public void cancelAllDownload() {
        // The cloud listener is cleared first, whichever branch runs below.
        mDownLoadManager.setCloudDownloadListener(null);

        int cameraMode = CameraManager.getInstance().getCameraType();
        // A running HDR batch takes priority. The queue is told to stop, and its hdrCancel
        // callback then reports to the view.
        if (mHdrGenerateQueue != null && mHdrGenerateQueue.isHdrRunning()) {
            getView().showWaitDialog(Util.getStringById(R.string.str_stop_hdr) + "...");
            mHdrGenerateQueue.stop();
        } else if (cameraMode == 261) {
            Log.d("tmpLog", "cancelAllDownload: cancelAllDownload");
            if (getView() != null) {
                getView().showWaitDialog(Util.getStringById(R.string.cancel));
            }
            // For camera type 261, the wait dialog is dismissed only when FileDownLoadManager
            // reports the cancel is done. That callback is moved to the UI thread.
            FileDownLoadManager.Companion.getInstance().stopDownLoadFile(new IDownloadQueue.CancelDownLoadFinishListener() {
                @Override
                public void cancelFinish() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().dismissWaitDialog();
                            }
                        }
                    });
                }
            });
            // Marks the camera file list with status 103 once the cancel is requested.
            FileManager.getInstance().changeFileList(null, 103);
        } else {
            if (getView() != null) {
                getView().showWaitDialog(Util.getStringById(R.string.cancel));
            }
            // The dialog closes after a fixed 1000 ms, independent of when mDownLoadManager.stop
            // finishes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        getView().dismissWaitDialog();
                    }
                }
            }, 1000);
            mDownLoadManager.stop();
            FileManager.getInstance().changeFileList(null, 103);
        }
    }

    public String getDownloadName() {
        return mDownloadName;
    }

    public void playCurDownloadMedia() {
        // Pending HDR photos take precedence. Only the first one is synthesized and then opened,
        // and the rest of the list is dropped.
        if (mDownloadedHdrPhotoList != null && mDownloadedHdrPhotoList.size() > 0) {
            Media media = mDownloadedHdrPhotoList.get(0);
            processSingleHdrPhoto(media);
            mDownloadedHdrPhotoList.clear();
            return;
        }

        if (mDownloadName != null) {
            // The media is looked up by the last finished name. If no media matches, nothing is
            // opened.
            Media media = FileManager.getInstance().findMediaByFileName(mDownloadName);
            if (media != null) {
                GlobalSetting.getInstance().setCurSelectedMedia(media);
                // Media type 1 opens player 2 when its warping is "_180x180_sphere_lr", and player
                // 1 otherwise. Every other media type opens player 0.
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

    public void setbatchProcessHdrPhoto(List<Media> downloadedHdrPhotoList) {
        mDownloadedHdrPhotoList = downloadedHdrPhotoList;
    }

    /**
     * Points each photo, and each time-lapse sub-photo, at mSaveRootPath plus its name. This
     * requires that a FINISH event has already set the root.
     */
    private void transformHdrPhotoList(List<Media> downloadedHdrPhotoList) {
        for (Media media : downloadedHdrPhotoList) {
            media.setUri(mSaveRootPath + media.getName());
            List<Media> listtimeMedia = media.getListTimeLapsePhotoFile();
            if (listtimeMedia != null) {
                for (Media tempMedia : listtimeMedia) {
                    tempMedia.setUri(mSaveRootPath + tempMedia.getName());
                }
            }
        }
        // The root is cleared after use, so the next batch's first FINISH rebuilds it.
        mSaveRootPath = null;
    }

    private void startBatchProcessHdrPhoto() {
        if (mDownloadedHdrPhotoList != null && mDownloadedHdrPhotoList.size() > 0) {

            transformHdrPhotoList(mDownloadedHdrPhotoList);
            // With a batch count of 3 and exactly one pending photo, the finish dialog is shown
            // with the toast flag and no queue is started.
            if (mDownloadCount == 3 && mDownloadedHdrPhotoList.size() == 1) {
                getView().showAllDownloadFinish(true);
            } else {
                // The bar starts at step 0 before the queue exists. refreshGenerateProcess raises
                // 0% to 2% so the bar is visible.
                refreshGenerateProcess(0, mDownloadedHdrPhotoList.size());
                mHdrGenerateQueue = new HdrGenerateQueue();
                for (Media media : mDownloadedHdrPhotoList) {
                    mHdrGenerateQueue.queueTask(media);
                }
                // The pending list is emptied once its items are queued, so checkHdrRunning then
                // relies on the queue's own running state.
                mDownloadedHdrPhotoList.clear();
                // The callback is attached before start() so that events from the queue have a
                // receiver.
                mHdrGenerateQueue.setHdrGenerateCallBack(new HdrGenerateQueue.HdrGenerateCallBack() {
                    @Override
                    public void lowMemory() {
                        FileManager.getInstance().changeFileList(null, 103);
                        mDownloadedHdrPhotoList.clear();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().showLowMemory();
                                }
                            }
                        });
                    }

                    @Override
                    public void hdrCancel() {
                        FileManager.getInstance().changeFileList(null, 103);
                        mDownloadedHdrPhotoList.clear();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().hdrCancelComplete();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgressChanged(Media curFinishMedia, int curFinishCount, int totalCount) {
                        // Each synthesized photo's file entry is marked with status 100, using its
                        // uri.
                        FileManager.getInstance().changeFileList(curFinishMedia.getUri(), 100);
                        refreshGenerateProcess(curFinishCount, totalCount);
                    }

                    @Override
                    public void allFinish() {
                        FileManager.getInstance().changeFileList(null, 103);
                        mDownloadedHdrPhotoList.clear();
                        // The finish dialog waits 1500 ms after the queue reports that all photos
                        // are done.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    getView().showAllDownloadFinish(false);
                                }
                            }
                        }, 1500);
                    }
                });
                mHdrGenerateQueue.start();
            }
        }
    }

    public boolean checkHdrRunning() {
        // True while photos are still pending or the batch queue is running. The single-photo
        // queue is not counted.
        boolean isShow = mDownloadedHdrPhotoList != null && mDownloadedHdrPhotoList.size() > 0;
        if (mHdrGenerateQueue != null && mHdrGenerateQueue.isHdrRunning()) {
            isShow = true;
        }
        return isShow;
    }

    private void refreshGenerateProcess(final int curProcessCount, final int totalProcessCount) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    // The tip shows the photo being worked on, counted from 1. With cur 1 and
                    // total 4, the tip reads "2/4" and progress is 25. When cur equals total, the
                    // tip is null and progress is 100.
                    String tip = curProcessCount < totalProcessCount ? String.format(Util.getStringById(R.string.hdr_synthesiz_progress), (curProcessCount + 1) + "/" + totalProcessCount) : null;
                    int progress = (int) ((curProcessCount * 1.0f / totalProcessCount) * 100);
                    //进度为0时显示一个最小值
                    if (progress == 0) {
                        progress = 2;
                    }
                    getView().showDownLoadProgress(tip, Util.getStringById(R.string.str_stop_hdr), progress);
                }
            }
        });
    }

    /**
     * Synthesizes one photo on its own queue. When the queue reports progress, it selects the
     * result and opens player 1.
     */
    public void processSingleHdrPhoto(Media media) {
        if (getView() != null) {
            getView().showHdrWaitDialog();
        }
        HdrGenerateQueue hdrGenerateQueue = new HdrGenerateQueue();
        hdrGenerateQueue.setHdrGenerateCallBack(new HdrGenerateQueue.HdrGenerateCallBack() {
            @Override
            public void lowMemory() {
                FileManager.getInstance().changeFileList(null, 103);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().showLowMemory();
                        }
                    }
                });
            }

            @Override
            public void hdrCancel() {

            }

            @Override
            public void onProgressChanged(Media curFinishMedia, int curFinishCount, int totalCount) {
                FileManager.getInstance().changeFileList(curFinishMedia.getUri(), 100);
                // The finished photo becomes the selected media before the player opens, so the
                // player shows the synthesized result.
                GlobalSetting.getInstance().setCurSelectedMedia(curFinishMedia);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().startPlayActivity(1);
                        }
                    }
                });
            }

            @Override
            public void allFinish() {
                FileManager.getInstance().changeFileList(null, 103);
            }
        });
        hdrGenerateQueue.queueTask(media);
        hdrGenerateQueue.start();
    }


    /*--------------------------相机事件处理-----------------------------*/

    private ICameraEventCallBack mCameraEventCallBack = new ICameraEventCallBack() {
        @Override
        public void eventNotify(int i, Object o) {
            // Event codes 16 and 17 call removedSdCard with true and false, 21 reports a
            // connection, and 22 and 24 both report a disconnection. Other codes are ignored.
            switch (i) {
                case 16:
                    if (getView() != null) {
                        getView().removedSdCard(true);
                    }
                    break;
                case 17:
                    if (getView() != null) {
                        getView().removedSdCard(false);
                    }
                    break;
                case 21:
                    if (getView() != null) {
                        getView().connectedCamera();
                    }
                    break;
                case 22:
                case 24:
                    if (getView() != null) {
                        getView().disConnectedCamera();
                    }
                    break;
            }
        }
    };

    /*--------------------------云相册处理-----------------------------*/

    public interface LoadAlbumCallback {

        /**
         * Receives the cloud items after they have been parsed and sorted newest-first by shoot
         * time.
         */
        void onSuccess(List<Media> media);

        void onFailed(String msg);

    }

    public void loadCloudAlbum(String mediaGroup, final LoadAlbumCallback loadAlbumCallback) {
        // If the user is not logged in, no request is sent. The wait dialog is closed and the view
        // is asked to log in.
        if (KDAccountSingleton.getInstance().isLogin()) {
            MapParamsBuilder mapParamsBuilder = new MapParamsBuilder();
            mapParamsBuilder.put("type", mediaGroup);
            mCompositeDisposable.add(mAccountApi
                    .loadCloudAlbum(mapParamsBuilder.build())
                    .subscribe(listDefaultResp -> {
                        // Code 200 parses the result, 90005 refreshes the token, and every other
                        // code shows the matching error text.
                        switch (listDefaultResp.getCode()) {
                            case 200:
                                dismissWaitDialog();
                                Object result = listDefaultResp.getResult();
                                List<Media> files = new ArrayList<>();
                                // If the result is not a list, onSuccess is not called, files
                                // stays empty, and the no-data UI is still shown below.
                                if (result instanceof List) {
                                    List resultList = (List) result;
                                    for (Object object : resultList) {
                                        if (object instanceof LinkedTreeMap) {
                                            Media media = new Media();
                                            LinkedTreeMap treeMap = (LinkedTreeMap) object;
                                            String urlString = (String) treeMap.get("url");
                                            // Entries without a url are skipped, because the file
                                            // name and media type are both taken from it.
                                            if (TextUtils.isEmpty(urlString)) {
                                                continue;
                                            }
                                            String name = new File(urlString).getName();

                                            //不符合相机命名格式的文件，用其中的时间戳重新命名
                                            String pattern = "^[0-9]{4}_[0-9]{8}_[0-9]{6}.*";
                                            // Names already in the form of 4 digits, 8 digits and
                                            // 6 digits joined by underscores are kept. Everything
                                            // below reads time and mode from the name.
                                            if (name.matches(pattern)) {
                                                media.setName(name);
                                            } else {
                                                // All digits in the name are joined and read as
                                                // epoch milliseconds. An entry whose digits cannot
                                                // be read as a long is skipped.
                                                long shootTime;
                                                try {
                                                    // getNumberString("a1b2c3") gives "123". No digits
                                                    // gives "", and too many digits overflow a long.
                                                    // Both throw NumberFormatException.
                                                    shootTime = Long.parseLong(getNumberString(name));
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                                String dateTime = DateUtil.getDateFormatFormTimeMillis(shootTime).replace("-", "").replace(":", "");
                                                // The new name is the entry's 4-digit position in
                                                // the result list, an underscore, and the formatted
                                                // time with '-' and ':' removed. Position 3 gives a
                                                // name starting "0003_".
                                                media.setName(String.format("%04d_", resultList.indexOf(object)) + dateTime);
                                                Log.d("tmpLog", media.getName());
                                            }
                                            media.setUri(urlString);
                                            media.setId((String) treeMap.get("id"));
                                            media.setMode((String) treeMap.get("mode"));
                                            media.setThumbnailUri((String) treeMap.get("thumbnail"));
                                            // boolToInt accepts Boolean or Integer values. Any
                                            // other type, or a missing key, gives 0.
                                            media.setAntiShaken(boolToInt(treeMap.get("anti_shaken")));
                                            media.setCorrected(boolToInt(treeMap.get("corrected")));

                                            Object size = treeMap.get("size");
                                            // Gson reads JSON numbers in an untyped map as Double,
                                            // so only Double values are taken. The size is
                                            // truncated to a long.
                                            if (size instanceof Double) {
                                                media.setSize(((Double) size).longValue());
                                            }

                                            Object duration = treeMap.get("fduration");
                                            if (duration instanceof Double) {
                                                // The value is multiplied by 1000 and truncated, so
                                                // 2.5 becomes 2500.
                                                media.setDuration((long) (((Double) duration).doubleValue() * 1000));
                                            }
                                            String appDownloadDir = DownLoadManager.getInstance().appDownloadDir;
                                            // The local copy is searched under the url's original
                                            // file name, not the renamed one.
                                            File file = new File(appDownloadDir + File.separator + name);
                                            if (file.exists()) {
                                                media.setDownloaded(true);
                                                media.setDownloadUrl(file.getAbsolutePath());
                                            }

                                            // Time-lapse mode, warping, dates and shoot time are
                                            // parsed from the final name, which may be the rebuilt
                                            // one. The media type comes from the url.
                                            media.setTimeLapseMode(FileUtils.getTimeLapseModeByFileName(media.getName()));
                                            media.setWarping(FileUtils.getWarpingByFileName(media.getName()));
                                            media.setMediaType(FileUtils.getFileType(urlString));
                                            String currentDataTime = FileUtils.getFileDateFromName(media.getName());
                                            media.setCreateDate(currentDataTime);
                                            media.setShootDate(currentDataTime);
                                            media.setShootTime(FileUtils.getShootTimeByFileName(media.getName()));
                                            media.setFromType(1);
                                            files.add(media);
                                        }
                                    }
                                    files.sort((o1, o2) -> {
                                        // The long difference is mapped to -1, 0 or 1 rather than
                                        // cast to int, so large gaps cannot flip the sign. A later
                                        // shoot time sorts first.
                                        long step = o1.getShootTime() - o2.getShootTime();
                                        if (step > 0) {
                                            return -1;
                                        } else if (step == 0) {
                                            return 0;
                                        } else {
                                            return 1;
                                        }
                                    });
                                    loadAlbumCallback.onSuccess(files);
                                }
                                // After each successful load, the remaining cloud capacity is
                                // refreshed.
                                loadCloudUsableCapa();
                                if (getView() != null) {
                                    getView().changeNodataUI(files.isEmpty());
                                }
                                break;
                            case 90005:
                                // On code 90005, the same media group and callback are handed to
                                // updateToken.
                                LoadCloudAlbum loadCloudAlbum = new LoadCloudAlbum(this);
                                loadCloudAlbum.setParams(mediaGroup, loadAlbumCallback);
                                mCompositeDisposable.add(mAccountApi.updateToken(loadCloudAlbum, new AccountApi.UpdateTokenCallback() {
                                    @Override
                                    public void onError(int errorCode) {
                                        dismissWaitDialog();
                                        if (getView() != null) {
                                            getView().showToast(mAccountApi.getErrorStringByCode(errorCode));
                                        }
                                    }

                                    @Override
                                    public void onLoginAgain() {
                                        dismissWaitDialog();
                                        if (getView() != null && mContext != null) {
                                            getView().showToast(mContext.getString(R.string.plz_login_expired_login_again));
                                        }
                                    }
                                }));
                                break;
                            default:
                                dismissWaitDialog();
                                if (mContext != null && getView() != null) {
                                    getView().showToast(mAccountApi.getErrorStringByCode(listDefaultResp.getCode()));
                                }
                                break;
                        }
                    }, throwable -> {
                        // Any stream error closes the dialog and shows a generic network error.
                        dismissWaitDialog();
                        if (mContext != null && getView() != null) {
                            getView().showToast(mContext.getString(R.string.net_work_error));
                        }
                    }));
        } else {
            dismissWaitDialog();
            getView().noLoginToLogin();
        }
    }

    /**
     * Maps a JSON flag to 0 or 1. true gives 1, an Integer is passed through unchanged, and null
     * or any other type gives 0.
     */
    private int boolToInt(Object object) {
        if (object == null)
            return 0;
        if (object instanceof Boolean) {
            return (Boolean) object ? 1 : 0;
        }
        if (object instanceof Integer) {
            return (int) object;
        }
        return 0;
    }

    private String getNumberString(String str) {
        // Removes every non-digit, so "a1b2c3" becomes "123".
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }

    public void deleteCloudAlbum(Consumer<Integer> consumer, String... ids) {
        if (KDAccountSingleton.getInstance().isLogin()) {
            Map<String, String[]> map = new HashMap<>();
            // All ids are sent in one request as a string array under the "ids" key.
            map.put("ids", ids);
            mCompositeDisposable.add(mAccountApi.deleteCloudAlbum(map)
                    .subscribe(listDefaultResp -> {
                        dismissWaitDialog();
                        switch (listDefaultResp.getCode()) {
                            case 200:
                                dismissWaitDialog();
                                getView().showToast(mContext.getString(R.string.delete_success));
                                // On code 200, the consumer receives that code, and capacity is
                                // refreshed because deleting frees space.
                                consumer.accept(listDefaultResp.getCode());
                                loadCloudUsableCapa();
                                break;
                            case 90005:
                                // The consumer and ids are stored so the delete can be handed to
                                // updateToken.
                                DeleteCloudAlbum deleteCloudAlbum = new DeleteCloudAlbum(this);
                                deleteCloudAlbum.setParams(consumer, ids);
                                mCompositeDisposable.add(mAccountApi.updateToken(deleteCloudAlbum, new AccountApi.UpdateTokenCallback() {
                                    @Override
                                    public void onError(int errorCode) {
                                        dismissWaitDialog();
                                        if (getView() != null) {
                                            getView().showToast(mAccountApi.getErrorStringByCode(errorCode));
                                        }
                                    }

                                    @Override
                                    public void onLoginAgain() {
                                        dismissWaitDialog();
                                        if (getView() != null && mContext != null) {
                                            getView().showToast(mContext.getString(R.string.plz_login_expired_login_again));
                                        }
                                    }
                                }));
                                break;
                            default:
                                dismissWaitDialog();
                                if (getView() != null) {
                                    getView().showToast(mAccountApi.getErrorStringByCode(listDefaultResp.getCode()));
                                }
                                break;
                        }
                    }, throwable -> {
                        dismissWaitDialog();
                        if (getView() != null) {
                            // A stream error is reported with the error text for code -1.
                            getView().showToast(mAccountApi.getErrorStringByCode(-1));
                        }
                    }));
        } else {
            dismissWaitDialog();
            getView().noLoginToLogin();
        }
    }

    public void loadCloudUsableCapa() {
        if (KDAccountSingleton.getInstance().isLogin()) {
            mCompositeDisposable.add(mAccountApi.loadCloudUsableCapa()
                    .subscribe(listDefaultResp -> {
                        // Only codes 200 and 90005 are handled. Other codes are ignored, and
                        // stream errors are only logged.
                        switch (listDefaultResp.getCode()) {
                            case 200:
                                Long result = listDefaultResp.getResult();
                                if (result != null) {
                                    // The byte count is formatted as a readable size before it
                                    // reaches the view.
                                    getView().cloudUsableCapa(FormatterUtil.INSTANCE.formatFileSize(mContext, result));
                                }
                                break;
                            case 90005:
                                LoadCloudUsableCapa loadCloudUsableCapa = new LoadCloudUsableCapa(this);
                                mCompositeDisposable.add(mAccountApi.updateToken(loadCloudUsableCapa, null));
                                break;
                        }
                    }, throwable -> LogU.d("loadCloudUsableCapa error " + throwable)));
        }
    }

    private void saveLocalAlbum(File file, int mType, boolean isDeleteSource) {
        // The target name is the current time in milliseconds under the public DCIM folder. Type 4
        // gets ".mp4" and every other type ".jpg".
        String newFilePath = FileUtils.QOOCAM_DIR_DCIM_PUBLIC + System.currentTimeMillis();
        newFilePath = newFilePath + (mType == 4 ? ".mp4" : ".jpg");
        // Type 4 passes 18 as the first argument, and every other type passes 16.
        MediaStoreUtils.saveMediaSourceToDCIM(mType == 4 ? 18 : 16, file.getAbsolutePath(), newFilePath, new MediaStoreUtils.FileCopyListener() {

            @Override
            public void onProgressUpdate(float progress) {
            }

            @Override
            public void onComplete(boolean success) {
                // The source is removed only when the caller asks and the copy has reported
                // completion.
                if (isDeleteSource)
                    FileUtils.delFilebyName(file.getAbsolutePath());
            }

        });
    }

    /**
     * Installs a fresh cloud listener, replacing any earlier one, and then starts the download
     * with the stored download type.
     */
    public void downloadCloudAlbum(List<Media> downloadList, int mMediaGroupType) {
        mDownLoadManager.setCloudDownloadListener(new DownLoadManager.CloudDownloadListener() {

            // Per-download flag. It is set only when at least one finished item should produce the
            // success toast in onAllFinish.
            boolean showAllDownLoadDialog = false;

            @Override
            public void onItemFinish(File file, boolean iscdn) {
                if (getView() != null) {
                    // Cloud downloads store the absolute path, unlike camera downloads, which
                    // store the bare name.
                    mDownloadName = file.getAbsolutePath();
                    /*************** 单张下载完成 ***************/
                    if (mDownLoadType == Constants.APP_ALBUM) {
                        // Items flagged as cdn only show an "already downloaded" toast and are not
                        // recorded.
                        if (iscdn) {
                            getView().showToast(Util.getStringById(R.string.album_cloud_media_already_download));
                        } else {
                            //非ego文件保存到系统相册
                            if (!FileUtils.isEgoFile(file.getAbsolutePath(), mMediaGroupType == 4)) {
                                getView().showToast(Util.getStringById(R.string.download_ego_cloud_tip));
                                saveLocalAlbum(file, mMediaGroupType, !iscdn);
                            } else {
                                getView().singleFileDownloaded(file.getName());
                                showAllDownLoadDialog = true;
                                // Only files that isEgoFile accepts are marked with status 100 and
                                // count toward the success toast.
                                FileManager.getInstance().changeFileList(file.getAbsolutePath(), 100);
                            }
                        }
                    } else {
                        // For download types other than APP_ALBUM, every finished item allows the
                        // success toast.
                        showAllDownLoadDialog = true;
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
                if (getView() != null) {
                    getView().showDownLoadProgress(null, null, progress);
                }
            }

            @Override
            public void onError(String name) {
                if (getView() != null) {
                    getView().showDownLoadState(name, DownloadWorker.DOWNLOAD_STATE.ERROR);
                }
            }

            @Override
            public void onAllFinish() {
                if (getView() != null) {
                    // The success toast appears only if some item set the flag. The finish notice
                    // is shown either way.
                    if (showAllDownLoadDialog) {
                        getView().showToast(Util.getStringById(R.string.download_success));
                    }
                    getView().showCloudDownLoadFinish();
                }
            }

            @Override
            public void onSDFull() {
                if (getView() != null) {
                    getView().showSDFull();
                }
            }

        });
        mDownLoadManager.downloadCloudAlbum(downloadList, mDownLoadType);
    }


    private float getDownloadPercent(Map<String, Float> downloadList, int toatleFileCount) {
        float downloadPercent;
        float toatleProcess = 0;
        for (Float progress : downloadList.values()) {
            toatleProcess += progress;
        }
        downloadPercent = toatleProcess / toatleFileCount;
        return downloadPercent;
    }

    private void dismissWaitDialog() {
        if (getView() != null) {
            getView().dismissWaitDialog();
        }
    }
}
