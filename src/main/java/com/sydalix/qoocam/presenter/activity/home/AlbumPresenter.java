/*
 * Drives the album screen's download flow and camera status updates for an AlbumActivityCallBack
 * view. On construction it prepares the thumbnail LRU cache and registers a download listener with
 * the shared DownLoadManager. If a camera is connected at that moment, it also registers a
 * heartbeat listener for SD card changes. Download events are posted to mHandler and forwarded to
 * the view. The batch size given to setDownloadCount drives both the overall percent and the final
 * success or failure summary. onDestroy unregisters both listeners and stops downloads; it must be
 * called because those managers are singletons.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.file.DownLoadManager;
import com.sydalix.qoocam.module.file.DownloadWorker;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.update.CheckUpdate;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.AlbumActivityCallBack;
import com.sydalix.qoocam.util.CameraMessenger;

public class AlbumPresenter extends BasePresenter<AlbumActivityCallBack> {

    private Context mContext = null;
    private DownLoadManager mDownLoadManager = null;
    private int mDownloadCount = 0;
    private int mDownloadFailedCount = 0;
    private String mDownloadName = null;
    private SDKEvent sdkEvent = null;
    private CameraMessenger.HeartbeatListener mHeartbeatListener = null;

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * presenter; that thread must have one, and state events posted here run on it in order.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler();

    /**
     * Receives events from the singleton DownLoadManager; state changes are queued to mHandler
     * rather than handled on the calling thread.
     */
    private DownLoadManager.IDownLoadListener mListener = new DownLoadManager.IDownLoadListener() {

        @Override
        public void onDownLoadStateChange(final String name, final DownloadWorker.DOWNLOAD_STATE state, final
        String msg) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    switch (state) {
                        case FINISH:
                            // Keeps the last finished file name so playCurDownloadMedia can open
                            // it later.
                            mDownloadName = name;
                            getView().singleFileDownloaded(name);
                            break;
                        case ERROR:
                            // The failed total is taken from the manager's own count rather than
                            // incremented once per event.
                            mDownloadFailedCount = mDownLoadManager.getDownloadFileFailedSize();
                            break;
                        case SDCARD_FULL:
                            getView().sdcardFull();
                            break;
                        case ALL_FINISH:
                            notifyDownloadResult();
                            break;
                        default:
                            break;
                    }
                    // Every state, including ones not handled above, is still passed to the view
                    // after any specific handling.
                    getView().showDownLoadState(name, state);
                }
            });


        }

        @Override
        public void onProgressChanged(final String name, final int progress) {

            // Each file in the batch owns an equal share of 100 percent; mDownloadCount must be
            // set through setDownloadCount before progress arrives.
            float unit = 100.0f / mDownloadCount;
            // Finished files add whole shares and the current file adds a fraction: with 4 files,
            // getDownloadFileSize returning 2 and progress 50, unit is 25 and result is (4-2-1)*25
            // + 0.5*25 = 37.5.
            float result = (mDownloadCount - mDownLoadManager.getDownloadFileSize() - 1) * unit + (float) progress /
                    100.0f * unit;

            // The cast truncates, so 37.5 is shown as 37.
            final int r = (int) result;


            LogU.d("onProgressChanged " + mDownloadCount + " remain= " + mDownLoadManager.getDownloadFileSize() +
                    " percent " + progress + " result " + r + " progress " + result);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getView().showDownLoadProgress(name, r);
                }
            });

        }
    };
    public AlbumPresenter(Context context) {
        mContext = context;
        initData();

    }

    /**
     * Called on ALL_FINISH: with 5 files and 2 failures the view gets showDownloadFailed(3, 2),
     * and with no failures showAllDownloadFinish(5). The count is reset afterwards, so the next
     * batch needs another setDownloadCount.
     */
    private void notifyDownloadResult() {
        if (mDownloadFailedCount <= 0) {
            getView().showAllDownloadFinish(mDownloadCount);
        } else {
            getView().showDownloadFailed(mDownloadCount - mDownloadFailedCount, mDownloadFailedCount);
        }
        mDownloadCount = 0;
    }

    private void initData() {
        ThumbnailManager.getInstance().initLruCache();
        mDownLoadManager = DownLoadManager.getInstance();
        mDownLoadManager.registerDownloadStateListener(mListener);

        // The heartbeat listener is attached only if the camera is already connected when the
        // presenter is built; a later connection does not register it from here.
        if (CameraConnect.getInstance().isCameraConnected()) {
            addEventListener();
        }
    }

    private void addEventListener() {
        // The listener object is created once and reused, so repeated calls register the same
        // instance.
        if (mHeartbeatListener == null) {
            mHeartbeatListener = new CameraMessenger.HeartbeatListener() {
                @Override
                public void onBatteryStatusChange(Boolean isCharging) {

                }

                @Override
                public void onBatteryLeaveChange(int level) {

                }

                @Override
                public void onSDCardStatusChange(final Boolean isSDCard) {
                    // The view is checked before posting; the update itself runs on the handler's
                    // thread.
                    if (getView() != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getView().removedSdCard(isSDCard);
                            }
                        });

                    }

                }

                @Override
                public void received(String message) {

                }

                @Override
                public void onSDRemainChange(Float remain) {

                }

                @Override
                public void disConnected() {

                }
            };
        }
        CameraMessenger.getInstance().registerHeartbeatListener(mHeartbeatListener);
    }

    private void deleteEventListener() {
        if (mHeartbeatListener != null) {
            CameraMessenger.getInstance().unRegisterHeartbeatListener(mHeartbeatListener);
        }
    }

    public void onResume() {
        boolean isUpgradeRemind = CheckUpdate.getInstance(mContext).isUpgradeRemind();
        getView().changeSettingIcon(isUpgradeRemind);
    }

    /**
     * Releases in this order: thumbnail cache, download listener, heartbeat listener, active
     * downloads, then FileManager's camera file list.
     */
    public void onDestroy() {
        ThumbnailManager.getInstance().clearCache();
        mDownLoadManager.unRegisterDownloadStateListener(mListener);
        deleteEventListener();
        mDownLoadManager.stopAll();
        FileManager.getInstance().clearListCameraFile();
    }

    public void onPause() {

    }

    /**
     * Starts a new batch: stores its file count for the progress and summary arithmetic and clears
     * the failed count left from the previous batch.
     */
    public void setDownloadCount(int count) {
        mDownloadCount = count;
        mDownloadFailedCount = 0;
    }

    /**
     * Stops downloads but keeps the listener registered, so later events still reach the view.
     */
    public void cancelAllDownload() {
        mDownLoadManager.stopAll();
    }

    /**
     * Opens the most recently finished download and does nothing if no file has finished or
     * FileManager has no matching media. Media type 1 with warping _180x180_sphere_lr starts play
     * mode 2, other type 1 media mode 1, and every other type mode 0.
     */
    public void playCurDownloadMedia(){
        if(mDownloadName != null){
            Media media = FileManager.getInstance().findMediaByFileName(mDownloadName);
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
}
