/*
 * Runs the shooting flow for a selected template after each capture. For a template of type 4 it
 * collects several photos and merges them with MoreSelfManager. For other templates it fetches the
 * captured photo or video from the camera, turns a photo into a video, and opens the template
 * screen with the result. Fetching runs as a message chain on mHandler: LOAD_CAMERA_LIST polls the
 * camera's file list, ENTER_PLAYBACK switches the camera into playback net mode, and
 * DOWNLOAD_MEDIA starts DownLoadManager, whose listener ends in downloadComplate. Camera type 260
 * skips the camera fetch and uses the local path given to setRhinoDownloadPath. The view callback,
 * guided callback and stitcher are used without null checks on most paths, so they must be set
 * before checkDownload or download.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.os.Handler;
import android.os.Message;
import android.util.Size;

import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.file.IFile;
import com.sydalix.meidacore.converter.ImageToVideoEncoder;
import com.sydalix.meidacore.renderer.QooCamStitcher;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.MoreSelfManager;
import com.sydalix.qoocam.model.template.PhotosynthBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.presenter.callback.PreviewCallBackNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateGuidedManager {
    /**
     * Lets the manager stop the live preview before a camera download or multi-shot processing,
     * and restart it after a conversion or processing failure; these calls are skipped for camera
     * type 260.
     */
    public interface IGuidedCallBack {
        void startPreview();

        void stopPreview();
    }

    /**
     * Message codes handled by mHandler; each step of the fetch chain posts the next one instead
     * of calling it directly.
     */
    private static final int LOAD_CAMERA_LIST = 100;
    private static final int DOWNLOAD_MEDIA = 101;
    private static final int ENTER_PLAYBACK = 102;
    /**
     * Caps the list polling: mCurLoadCount is reset to 0 before a poll chain and grows on each
     * empty list, so with 3 the list is fetched at counts 0, 1 and 2, and the fourth
     * LOAD_CAMERA_LIST only dismisses the wait dialog.
     */
    private final int MAX_LOAD_COUNT = 3;
    private int mCurLoadCount = 0;

    private TemplateSampleManager mTemplateSampleManager = null;
    /**
     * Media being fetched; each lookup clears it first, and the playback-mode callback only moves
     * on to the download when it is non-null.
     */
    private Media mCurDownloadMedia = null;
    // 1 = photo, 0 = video
    private int mDownloadMediaType = 1;
    private PreviewCallBackNew mViewCallBack = null;
    private IGuidedCallBack mGuidedCallBack = null;
    private DownLoadManager mDownLoadManager = null;
    private String mPhotoToVideoFilePath = null;
    private QooCamStitcher mQooCamStitcher = null;
    /**
     * Stays -1 unless the template manager was in its shooting state when this object was built;
     * it is read only once, in the constructor.
     */
    private int mCurTemplateType = -1;

    /**
     * Created only for the type 4 flow; holds the number of shots to merge (mTotalChilds) and the
     * output path (mSavePath).
     */
    private PhotosynthBean mPhotosynthBean = null;
    private List<String> mListIndicatorData = null;
    private String[] mListMoriSelfCountData = null;
    /**
     * Photos taken so far in the multi-shot flow; compared with mTotalChilds and reset to 0 by
     * setMoreSelfCount.
     */
    private int mCurShootPhotos = 0;
    /**
     * Local file of the last capture on camera type 260, used in place of a camera download.
     */
    private String mRhinoDownloadPath = null;

    /**
     * Reads the template type once, so a selection made later is not seen. For type 4 it creates
     * the bean before building the indicator labels, because setListIndicatorData needs
     * mTotalChilds, and it clears any multi-shot media left from an earlier session.
     */
    public TemplateGuidedManager() {
        mTemplateSampleManager = TemplateSampleManager.getInstance();
        if(mTemplateSampleManager.isToShoot()) {
            mCurTemplateType = mTemplateSampleManager.getSelectTemplateType();
        }
        if(isFormMoreSelfTemplate()) {
            mPhotosynthBean = new PhotosynthBean();
            setListIndicatorData();
            FileManager.getInstance().clearMoreSelfMediaList();
        }
    }

    public void setQooCaStitcher(QooCamStitcher qooCaStitcher) {
        mQooCamStitcher = qooCaStitcher;
    }

    public void setViewCallBack(PreviewCallBackNew viewCallBack) {
        mViewCallBack = viewCallBack;
    }

    public void setGuidedCallBack(IGuidedCallBack callBack) {
        mGuidedCallBack = callBack;
    }

    public void setRhinoDownloadPath(String filePath) {
        mRhinoDownloadPath = filePath;
    }

    private boolean checkFormTemplate() {
        return mTemplateSampleManager.isToShoot();
    }

    public boolean isFormMoreSelfTemplate() {
        return mTemplateSampleManager.isToShoot() &&
                (mCurTemplateType == 4);
    }

    public int getCurTemplateType() {
        return mCurTemplateType;
    }

    /**
     * Maps the template type to a shoot mode: types 1, 2, 5, 6 and 7 give 2, types 3 and 4 give 1,
     * and any other type, or no template in use, gives -1. For example type 6 returns 2.
     */
    public int getShootModeByTemplate() {
        if(mTemplateSampleManager.isToShoot() && mCurTemplateType >= 0) {
            switch (mCurTemplateType) {
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                    return 2;

                case 3:
                case 4:
                    return 1;
            }
        }
        return -1;
    }

    /**
     * Called after each capture, with 1 for a photo and 0 for a video; it does nothing when no
     * template is in use. A video must be strictly longer than the template time: if the template
     * time is 10 and the recording lasts 10, the short-time message is shown instead of the
     * download dialog.
     */
    public void checkDownload(int downloadMediaType, int recorderDuration) {
        mDownloadMediaType = downloadMediaType;
        if(checkFormTemplate()) {
            if(isFormMoreSelfTemplate()) {
                mCurShootPhotos++;
                // Type 260 uses the local capture file; other cameras turn the template manager's
                // current camera file into a Media through the camera's converter.
                if (CameraManager.getInstance().getCameraType() == 260) {
                    if (mRhinoDownloadPath != null) {
                        FileManager.getInstance().selectMoreSelfMedia(FileManager.getInstance().fileToMedia(new File(mRhinoDownloadPath)));
                    }
                } else {
                    IFile selectMedia = TemplateSampleManager.getInstance().getCurDownloadFile();
                    if (selectMedia != null) {
                        Media media = (Media)CameraManager.getInstance().getCamera().getFileInfoConverter().forward(selectMedia);
                        if (media != null) {
                            FileManager.getInstance().selectMoreSelfMedia(media);
                        }
                    }
                }
                // With mTotalChilds 3, the first and second shots pass 1 and 2 to
                // showShootPosition, and the third starts the merge.
                if (mCurShootPhotos < mPhotosynthBean.mTotalChilds) {
                    mViewCallBack.showShootPosition(mCurShootPhotos);
                } else {
                    startMoreSelf();
                }
            } else if(mDownloadMediaType == 0) {
                int templateTime = TemplateSampleManager.getInstance().getTemplateTime();
                if(recorderDuration > templateTime) {
                    mViewCallBack.showDownloadConfirmDialog();
                } else {
                    mViewCallBack.showShortShootTime(templateTime);
                }
            } else {
                mViewCallBack.showDownloadConfirmDialog();
            }
        }
    }

    /**
     * Registers mProcessCallBack before startWork so that the result comes back here. The output
     * name carries the current millisecond time, for example DOWNLOAD_DIR +
     * "/Output_MoreSelf_<millis>_app.JPG", so repeated runs do not overwrite one another. The
     * preview is stopped only for cameras other than type 260, which also get true as the second
     * argument of startWork.
     */
    public void startMoreSelf() {
        mViewCallBack.showStartMoreSelf(Util.getStringById(R.string.processing));
        MoreSelfManager.getInstance().setProcessCallBack(mProcessCallBack);
        mPhotosynthBean.mSavePath = FileUtils.DOWNLOAD_DIR.concat("/Output_").concat("MoreSelf" + "_" + System.currentTimeMillis() + "_app.JPG");
        if (CameraManager.getInstance().getCameraType() == 260) {
            MoreSelfManager.getInstance().startWork(mPhotosynthBean, false);
        } else {
            mGuidedCallBack.stopPreview();
            MoreSelfManager.getInstance().startWork(mPhotosynthBean, true);
        }
    }

    /**
     * Entry point after the user confirms. Type 260 goes straight to downloadComplate with the
     * local path and does nothing if that path is null; other cameras stop the preview and fetch
     * from the camera.
     */
    public void download() {
        if (CameraManager.getInstance().getCameraType() == 260) {
            if (mRhinoDownloadPath != null) {
                downloadComplate(mRhinoDownloadPath);
            }
        } else {
            mGuidedCallBack.stopPreview();
            checkDownloadMedia();
        }
    }

    /**
     * Tries the template manager's current file first. If it converts to a Media, that media is
     * queued and playback mode is entered after 1.5 s; otherwise the retry count is reset and the
     * camera list is polled after 1.5 s.
     */
    private void checkDownloadMedia() {
        mCurDownloadMedia = null;
        IFile selectMedia = TemplateSampleManager.getInstance().getCurDownloadFile();
        if(selectMedia != null) {
            mCurDownloadMedia = (Media)CameraManager.getInstance().getCamera().getFileInfoConverter().forward(selectMedia);
        }
        if(mCurDownloadMedia != null) {
            addMeidaToDownloadList();
            mHandler.sendEmptyMessageDelayed(ENTER_PLAYBACK, 1500);
        } else {
            mCurLoadCount = 0;
            mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 1500);
        }
    }

    /**
     * The result arguments are ignored. Posting DOWNLOAD_MEDIA moves startDownload onto the
     * handler's thread instead of running it inside the camera callback.
     */
    private void enterPlayback() {
        CameraManager.getInstance().getCamera().enterPlaybackNetMode(new ICommandCallBack() {
            @Override
            public void onResult(int i, float v, Object o) {
                if(mCurDownloadMedia != null) {
                    mHandler.sendEmptyMessage(DOWNLOAD_MEDIA);
                }
            }
        });
    }

    /**
     * Waits 2 s before entering playback mode. Because mCurDownloadMedia was just cleared, the
     * callback goes to LOAD_CAMERA_LIST unless the field is set again during that wait.
     */
    private void pullMediaList() {
        mCurDownloadMedia = null;
        mCurLoadCount = 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraManager.getInstance().getCamera().enterPlaybackNetMode(new ICommandCallBack() {
                    @Override
                    public void onResult(int i, float v, Object o) {
                        if (mCurDownloadMedia != null) {
                            mHandler.sendEmptyMessage(DOWNLOAD_MEDIA);
                        } else {
                            mHandler.sendEmptyMessage(LOAD_CAMERA_LIST);
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * Asks the camera for its file list and passes the current attempt number along. An empty
     * result increments the count and polls again after 1 s, and the handler enforces the cap.
     * Otherwise the first photo or video is picked, the camera list is cleared, and the pick is
     * queued before playback mode is entered. If no media of the wanted type is found, no further
     * message is sent.
     */
    private void loadCameraList() {
        FileManager.getInstance().getRemoteFileList(new FileManager.FileOperationsCallBack(){
            @Override
            public void onFinish(int code, Object param) {
                if(!FileManager.getInstance().existCameraMedias()) {
                    mCurLoadCount++;
                    mHandler.sendEmptyMessageDelayed(LOAD_CAMERA_LIST, 1000);
                } else {
                    getFirstMediaInMediaList();
                    FileManager.getInstance().clearListCameraFile();
                    if(mCurDownloadMedia != null) {
                        addMeidaToDownloadList();
                        mHandler.sendEmptyMessage(ENTER_PLAYBACK);
                    }
                }
            }
        }, mCurLoadCount);
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates this
     * object, and every step of the fetch chain runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_CAMERA_LIST:
                    if(mCurLoadCount < MAX_LOAD_COUNT) {
                        loadCameraList();
                    } else {
                        mViewCallBack.dismissWaitDialog();
                    }
                    break;

                case DOWNLOAD_MEDIA:
                    startDownload();
                    break;

                case ENTER_PLAYBACK:
                    enterPlayback();
                    break;
            }
        }
    };

    /**
     * Only videos show the downloading dialog here; photos show it later from changePhotoToVideo.
     * The listener is registered before the download starts so that no state change is missed.
     * mDownLoadManager has already been set by addMeidaToDownloadList on every path that posts
     * DOWNLOAD_MEDIA.
     */
    private void startDownload() {
        if(mCurDownloadMedia != null) {
            if(mDownloadMediaType == 0) {
                mViewCallBack.showDownloadingDialog(false);
            }
            // download notification
            mDownLoadManager.registerDownloadStateListener(mDownloadListener);
            mDownLoadManager.startDownload();
        }
    }

    /**
     * Gets the singleton lazily and queues exactly one item, the current media.
     */
    private void addMeidaToDownloadList() {
        if(mDownLoadManager == null) {
            mDownLoadManager = DownLoadManager.getInstance();
        }
        List<Media> pList = new ArrayList<Media>();
        pList.add(mCurDownloadMedia);
        mDownLoadManager.download(pList);
    }

    /**
     * Picks the first entry of the camera's photo list or video list, based on the last media
     * type; it stays null when that list is null or empty.
     */
    private void getFirstMediaInMediaList() {
        mCurDownloadMedia = null;
        if(mDownloadMediaType == 1) {
            List<Media> pList = FileManager.getInstance().getListCameraPhoto();
            if(pList != null && pList.size() > 0) {
                mCurDownloadMedia = pList.get(0);
            }
        } else {
            List<Media> pList = FileManager.getInstance().getListCameraVideo();
            if(pList != null && pList.size() > 0) {
                mCurDownloadMedia = pList.get(0);
            }
        }
    }

    /**
     * Forwards progress to the view and, on FINISH, rebuilds the local path from the download
     * directory and camera name.
     */
    DownLoadManager.IDownLoadListener mDownloadListener = new DownLoadManager.IDownLoadListener() {
        @Override
        public void onProgressChanged(String fileName, int progress) {
            if (mViewCallBack != null) mViewCallBack.showDownLoadProgress(progress);
        }
        @Override
        public void onDownLoadStateChange(String fileName, DownloadWorker.DOWNLOAD_STATE state) {
            switch (state) {
                case FINISH:
                    String filePath = null;
                    // Names ending in upper-case "MP4" sit in a Proxy subfolder: "a.MP4" maps to
                    // <dir>/<camera>/Proxy/a.MP4, while "a.JPG" maps to <dir>/<camera>/a.JPG.
                    if (fileName != null && fileName.endsWith("MP4")) {
                        filePath = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera().getName()
                                + File.separator + "Proxy" + File.separator + fileName;
                    } else {
                        filePath = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera().getName()
                                + File.separator + fileName;
                    }
                    downloadComplate(filePath);
                    break;
                default:
                    break;
            }

            // Any final state unregisters the listener, so a later download by the shared manager
            // does not run this flow again.
            if (state != DownloadWorker.DOWNLOAD_STATE.READY && state != DownloadWorker.DOWNLOAD_STATE.DOWNLOADING) {
                DownLoadManager.getInstance().unRegisterDownloadStateListener(mDownloadListener);
            }
        }
    };

    /**
     * Photos are first encoded into a video, and videos go straight to the template.
     */
    private void downloadComplate(String filePath) {
        if(filePath == null) {
            return;
        }
        if(mDownloadMediaType == 1) {
            changePhotoToVideo(filePath);
        } else {
            setTemplateMedia(filePath);
        }
    }

    /**
     * Encodes the downloaded photo into a 3840x1920 video, using the stitcher, at a path derived
     * from the photo's path. The dialog is posted to the UI thread because this can run from the
     * download listener.
     */
    private void changePhotoToVideo(String photoFilePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mViewCallBack.showDownloadingDialog(true);
            }
        });
        ImageToVideoEncoder imageToVideoEncoder = new ImageToVideoEncoder();
        imageToVideoEncoder.setVideoSize(new Size(3840, 1920));
        mPhotoToVideoFilePath = FileUtils.getPhotoToVideoFileName(photoFilePath);
        imageToVideoEncoder.setOutputVideoPath(mPhotoToVideoFilePath);
        imageToVideoEncoder.setInputPhotoPath(photoFilePath);
        imageToVideoEncoder.setQooCamStitcher(mQooCamStitcher);
        imageToVideoEncoder.setOnTransformListener(new ImageToVideoEncoder.ITransformListener() {

            @Override
            public void onProgressChange(float val) {
                // The encoder reports progress from 0 to 1, so 0.42 is shown as 42.
                mViewCallBack.showDownLoadProgress((int)(val * 100));
            }

            @Override
            public void onComplete(String filePath) {
                pTvComplate(filePath);
            }

            @Override
            public void onError(String msg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraManager.getInstance().getCameraType() != 260) {
                            mGuidedCallBack.startPreview();
                        }
                        mViewCallBack.dismissDownLoadProgress();
                    }
                });
            }
        });
        // The warping is looked up from the file name; a null result falls to the second mode.
        String warping = FileUtils.getWarpingByFileName(FileUtils.getFileName(photoFilePath));
        // 101 = mono sphere, 102 = everything else
        if(warping != null && warping.equals("equi_360x180_sphere_mono")) {
            imageToVideoEncoder.setEncodeMode(101);
        } else {
            imageToVideoEncoder.setEncodeMode(102);
        }
        imageToVideoEncoder.start();
    }

    /**
     * Does nothing when the file does not exist or cannot be turned into a Media; otherwise it
     * selects that media and opens the template screen.
     */
    private void setTemplateMedia(String videoFilePath) {
        File videoFile = new File(videoFilePath);
        if(videoFile.exists()) {
            Media media = FileManager.getInstance().fileToMedia(videoFile);
            if(media != null) {
                TemplateSampleManager.getInstance().setCurSelectMedia(media);
                if(mViewCallBack != null) {
                    mViewCallBack.startLoadTemplateActivity();
                }
            }
        }
    }

    /**
     * Registers the new video in the file list before handing it to the template, both on the UI
     * thread.
     */
    private void pTvComplate(final String videoFilePath) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileManager.getInstance().changeFileList(videoFilePath, 100);
                setTemplateMedia(videoFilePath);
            }
        });
    }

    /**
     * On failure it restarts the preview (except on type 260) and dismisses the dialog. On success
     * it registers the merged file, looks for the local photo whose URI equals the save path, and
     * if none is found builds a Media from the file, then makes it the current selection.
     */
    private MoreSelfManager.ProcessCallBack mProcessCallBack = new MoreSelfManager.ProcessCallBack() {

        @Override
        public void progressComplete(boolean result) {
            if (!result) {
                if (CameraManager.getInstance().getCameraType() != 260) {
                    mGuidedCallBack.startPreview();
                }
                mViewCallBack.dismissWaitDialog();
                return;
            }
            FileManager.getInstance().changeFileList(mPhotosynthBean.mSavePath, 100);
            Media media = null;
            List<Media> listMedia = FileManager.getInstance().getListLocalPhoto();
            if (listMedia != null) {
                for (Media m: listMedia) {
                    if (m.getUri().equals(mPhotosynthBean.mSavePath)) {
                        media = m;
                        break;
                    }
                }
            }
            if (media == null) {
                media = FileManager.getInstance().fileToMedia(new File(mPhotosynthBean.mSavePath));
            }
            GlobalSetting.getInstance().setCurSelectedMedia(media);
            mViewCallBack.showMoreSelfComplete();
        }
    };

    /**
     * Builds 1-based labels, for example "1", "2", "3", "4" for four shots. The same list object
     * is reused, so a list returned earlier by getListIndicatorData shows the new labels.
     */
    private void setListIndicatorData() {
        if (mListIndicatorData == null) {
            mListIndicatorData = new ArrayList<>();
        } else {
            mListIndicatorData.clear();
        }
        if (mPhotosynthBean != null) {
            for (int index = 0; index < mPhotosynthBean.mTotalChilds; index ++) {
                mListIndicatorData.add(String.valueOf(index + 1));
            }
        }
    }

    public List<String> getListIndicatorData() {
        return mListIndicatorData;
    }


    /**
     * Choices for the number of shots, from 2 to 6; the array is created on first call.
     */
    public String[] getMoreSelfCountData() {
        if (mListMoriSelfCountData == null) {
            mListMoriSelfCountData = new String[]{"2","3","4","5","6"};
        }
        return mListMoriSelfCountData;
    }

    /**
     * position indexes the array from getMoreSelfCountData, which must be called first because
     * only that method creates it. Position 2 gives "4", so four shots are needed. It also clears
     * the collected media and restarts the count at 0.
     */
    public void setMoreSelfCount(int position) {
        FileManager.getInstance().clearMoreSelfMediaList();
        int count = Integer.parseInt(mListMoriSelfCountData[position]);
        if (mPhotosynthBean != null) {
            mPhotosynthBean.mTotalChilds = count;
        }
        setListIndicatorData();
        mCurShootPhotos = 0;
        mViewCallBack.setGridViewMaxCount(count);
        mViewCallBack.showShootPosition(mCurShootPhotos);
    }

}
