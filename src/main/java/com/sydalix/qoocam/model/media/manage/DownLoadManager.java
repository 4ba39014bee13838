/*
 * Coordinates media downloads from a connected camera and from remote URLs. Camera downloads go
 * through an ordered list of IDownloadQueue objects: entry 0 is a shared DownloadQueueImpl for
 * ordinary files, and each time-lapse photo item gets its own PhotoQueDownloadAndEncode appended
 * after it. mCurDownloadQueue marks the queue that is running, and startDownload plus the
 * ALL_FINISH handler installed by setListener move through the list in order. Progress and state
 * from the current queue are passed on to every registered IDownLoadListener. Cloud album and
 * special-effect downloads skip the queues and start OkDownload tasks directly. Cloud progress is
 * summed in progressMap and reported through a single CloudDownloadListener.
 */
package com.sydalix.qoocam.model.media.manage;

import android.text.TextUtils;
import android.util.Log;

import com.sydalix.camera.ICamera;
import com.sydalix.common.util.AppUtil;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.unicorn.camera.EgoCamera;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * After construction, stop, stopWaitResult or a final ALL_FINISH, the queue list holds a fresh
 * queue 0 that mCurDownloadQueue points at.
 */
public class DownLoadManager {
    /**
     * Queue currently being started or run; it is an element of mDownloadImplList, and its index
     * there decides which queue runs next.
     */
    private IDownloadQueue mCurDownloadQueue;
    private int mDownloadCount = 0;
    // Listeners unregister themselves from their own callbacks (guided shot, HDR, more-self).
    private List<IDownLoadListener> mDownloadListenerList = new CopyOnWriteArrayList<>();
    /**
     * Ordered queues: entry 0 takes ordinary files, and each later entry is one time-lapse photo
     * item, run one after another.
     */
    private List<IDownloadQueue> mDownloadImplList = new ArrayList<>();
    private static DownLoadManager mDownLoadManager;
    /**
     * Failed count saved from queue 0 when the last queue finishes, so it survives the reset of
     * the list; set back to zero at the next ALL_FINISH.
     */
    private int mDownloadFileFailedSize = 0;
    /**
     * Cloud downloads only: fraction (0 to 1) of each task, keyed by its tag, which is the media
     * URL.
     */
    private final Map<String, Float> progressMap = new HashMap<>();
    /**
     * Number of cloud files in the current batch after filtering; the divisor for the overall
     * percentage.
     */
    private int maxProgress = 0;
    private CloudDownloadListener cloudDownloadListener;

    /**
     * Each directory path ends with a separator so a bare file name can be appended.
     */
    public final String cloudDownloadDir = FileUtils.getCloudDownloadDir() + File.separator;
    public final String appDownloadDir = FileUtils.getCameraDownloadDir() + File.separator;
    public final String specialEffectDir = FileUtils.getSpecialEffectDir() + File.separator;

    /**
     * Starts with one DownloadQueueImpl already wired to the listener list, so ordinary files can
     * be queued straight away.
     */
    public DownLoadManager() {
        mDownloadImplList.clear();
        DownloadQueueImpl downloadQueue = new DownloadQueueImpl();
        mDownloadImplList.add(downloadQueue);
        mCurDownloadQueue = mDownloadImplList.get(0);
        setListener(downloadQueue);
    }

    /**
     * The holder class is initialized on the first call, and the instance is created then.
     */
    public static DownLoadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Queues one file into queue 0 under <camera download dir>/<camera name>/; startDownload is
     * not called here.
     */
    public void downloadSingleFile(Media media) {
        String downloadPath = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera()
                .getName() + File.separator;
        String savePath = downloadPath + media.getName();
        mDownloadImplList.get(0).queueDownload(media.getName(), media, media.getUri(), savePath,
                media.getSize(), false);
    }

    /**
     * Fills the queues for a batch; nothing is started here. downloadPath must end with a
     * separator, because file names are appended to it directly.
     */
    public void download(List<Media> mediaList, String downloadPath) {
        mDownloadCount = mediaList.size();
        if (!new File(downloadPath).exists()) {
            FileUtil.createFileDirectorys(downloadPath);
        }
        LogU.i("download11 downloadDir " + downloadPath);
        LogU.i("download11 mediaList size " + mediaList.size());
        for (Media media : mediaList) {
            LogU.i("download11 media " + media.toString());
            // Each time-lapse photo item gets a new queue whose listeners are attached before any
            // frame is queued; frames are saved under TimeLapse/, and the batch folder is passed
            // as the extra last argument.
            if (media.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
                IDownloadQueue downloadQueue = new PhotoQueDownloadAndEncode();
                setListener(downloadQueue);
                List<Media> mListTimeLapseMedia = media.getListTimeLapsePhotoFile();
                for (Media subMedia : mListTimeLapseMedia) {
                    String downDirParent = downloadPath + "/TimeLapse/";
                    if (!new File(downDirParent).exists()) {
                        FileUtil.createFileDirectorys(downDirParent);
                    }
                    String savePath = downDirParent + subMedia.getName();
                    downloadQueue.queueDownload(subMedia.getName(), subMedia, subMedia.getUri(),
                            savePath, subMedia.getSize(), false, downloadPath);
                }
                // Appended after the existing queues, so it runs only after the queues before it.
                mDownloadImplList.add(downloadQueue);
            } else {
                String savePath;
                boolean isProxy = false;
                // Qualifying videos go to a Proxy subfolder and are flagged as proxy for the
                // queue.
                if (checkDownloadProxyFile(media)) {
                    String downloadProxyDir = downloadPath + "Proxy" + File.separator;
                    if (!new File(downloadProxyDir).exists()) {
                        FileUtil.createFileDirectorys(downloadProxyDir);
                    }
                    savePath = downloadProxyDir + media.getName();
                    isProxy = true;
                } else {
                    savePath = downloadPath + media.getName();
                }
                mDownloadImplList.get(0).queueDownload(media.getName(), media, media.getUri(), savePath,
                        media.getSize(), isProxy);
            }
        }
    }

    /**
     * True only for a video on a Unicorn camera over Wi-Fi or USB, with the proxy-download switch
     * on, at 30 fps or at 120 fps with 10-bit depth; for example, 120 fps 8-bit or 60 fps returns
     * false.
     */
    private boolean checkDownloadProxyFile(Media media) {
        if (media == null || media.getMediaType() != Media.MEDIA_TYPE_VIDEO) {
            return false;
        }
        int cameraType = CameraManager.getInstance().getCameraType();
        if ((cameraType == CameraManager.UNICORN_CAMERA_WIFI || cameraType == CameraManager.UNICORN_CAMERA_USB)
                && GlobalSetting.getInstance().isDownloadProxyFileSwitch()
                && (media.getFramerate() == 30
                || (media.getFramerate() == 120 && media.getBits() == 10))) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the current camera is an EgoCamera. Sizes must be known before queuing.
     * If any item reports a size of zero or less, the camera is asked for all sizes first;
     * otherwise the batch is queued and started at once.
     */
    public void loadMediasSizeAndDownload(List<Media> mediaList) {
        ICamera camera = CameraManager.getInstance().getCamera();
        if (camera instanceof EgoCamera) {
            EgoCamera egoCamera = (EgoCamera) camera;
            List<String> uriList = new ArrayList<>();
            boolean zeroSize = false;
            for (Media media : mediaList) {
                uriList.add(media.getUri());
                if (media.getSize() <=0L)
                    zeroSize = true;
            }
            if (!zeroSize) {
                Log.d("lzh", "download mediaSize:  " +mediaList.size() );
                download(mediaList);
                startDownload();
            } else {
                // The answer list is matched to mediaList by index, and entries past its end or
                // not of type Long are ignored. The download still starts even when result is not
                // a list.
                egoCamera.loadMediasSize(uriList, ((code, fraction, result) -> {
                    if (result instanceof List<?>) {
                        List<?> mediaSizeList = (List<?>) result;
                        for (int i = 0; i < mediaSizeList.size(); i++) {
                            Object size = mediaSizeList.get(i);
                            if (i < mediaList.size() && size instanceof Long) {
                                Media downloadMedia = mediaList.get(i);
                                if (downloadMedia != null) {
                                    downloadMedia.setSize((Long) size);
                                }
                            }
                        }
                    }
                    Log.d("lzh", "download mediaSize:  " + mediaList.size() );
                    download(mediaList);
                    startDownload();
                }));
            }
        }
    }

    /**
     * Saves into <camera download dir>/<camera name>/, the same folder downloadSingleFile uses.
     */
    public void download(List<Media> mediaList) {
        LogU.d(" download --00--" + mediaList.size());
        String downloadPath = FileUtils.getCameraDownloadDir() + File.separator + CameraManager.getInstance().getCamera()
                .getName() + File.separator;
        LogU.d(" download --11--downloadDir=" + downloadPath);
        download(mediaList, downloadPath);
    }

    /**
     * Moves the queue chain forward by at most one step per call. An empty, idle current queue
     * hands over to the next queue in the list. An idle queue with files is started, and if that
     * start returns false the next queue is started instead. A queue that is already running is
     * left alone.
     */
    public void startDownload() {
        int downloadQueueSize = mCurDownloadQueue.getDownloadFileSize();
        LogU.d("startDownload count " + downloadQueueSize);
        Log.d("lzh", "DownloadManager:  startDownload");
        if (downloadQueueSize < 1) {
            if (!mCurDownloadQueue.isDownloading()) {
                int index = mDownloadImplList.indexOf(mCurDownloadQueue);
                if (index < mDownloadImplList.size() - 1) {
                    mCurDownloadQueue = mDownloadImplList.get(index + 1);
                    mCurDownloadQueue.startDownload();
                }
            }
            LogU.d("startDownload count " + downloadQueueSize);
        } else {
            if (!mCurDownloadQueue.isDownloading()) {
                boolean ret = mCurDownloadQueue.startDownload();
                int index = mDownloadImplList.indexOf(mCurDownloadQueue);
                Log.d("lzh", "DownloadManager:  index:   " + index);
                Log.d("lzh", "DownloadManager:  mDownloadImplList\uff1a  " + mDownloadImplList.size());
                Log.d("lzh", "DownloadManager:  ret:   " + ret);
                if (!ret && index < mDownloadImplList.size() - 1) {
                    mCurDownloadQueue = mDownloadImplList.get(index + 1);
                    mCurDownloadQueue.startDownload();
                }
            }

        }
    }

    /**
     * Passing null also removes every OkDownload task, which ends any cloud batch still running.
     */
    public void setCloudDownloadListener(CloudDownloadListener cloudDownloadListener) {
        this.cloudDownloadListener = cloudDownloadListener;
        if (cloudDownloadListener == null) {
            OkDownload.getInstance().removeAll();
        }
    }

    /**
     * Drops entries whose URI gives no file name. In APP_ALBUM mode a file already in
     * appDownloadDir is reported as finished when cloudDownloadListener is set, and is
     * skipped.
     */
    private List<Media> filterMedia(List<Media> mediaList, int downLoadType) {
        List<Media> list = new ArrayList<>();
        File localfile;
        for (Media medias : mediaList) {
            String medianame = FileUtils.getFileNameFromPathWithSuffix(medias.getUri());
            if (!TextUtils.isEmpty(medianame)) {
                localfile = new File(appDownloadDir + medianame);
                // Outside APP_ALBUM mode the local check does not apply, and every item with a
                // file name is kept.
                if (localfile.exists() && downLoadType == Constants.APP_ALBUM) {
                    if (cloudDownloadListener != null) {
                        cloudDownloadListener.onItemFinish(localfile, true);
                    }
                } else {
                    list.add(medias);
                }
            }
        }
        return list;
    }

    /**
     * Sums the reported sizes and requires the total to be strictly below the free space; for
     * example, 100 MB needed with exactly 100 MB free fails.
     */
    private boolean hasEnoughCapacity(List<Media> medias) {
        long needsize = 0;
        for (Media media : medias) {
            needsize += media.getSize();
        }
        long freeSize = FileUtil.getSDFreeSize(Util.getContext());
        if (needsize < freeSize) {
            return true;
        }
        return false;
    }

    /**
     * Order: reset progress, filter, check space, choose the folder, then create one OkDownload
     * task per remaining item, all started together. An empty filtered list reports onAllFinish
     * and too little space reports onSDFull; neither case creates a task.
     */
    public void downloadCloudAlbum(List<Media> mediaList, int downLoadType) {
        // 初始化下载进度信息
        progressMap.clear();
        mediaList = filterMedia(mediaList, downLoadType);
        // Set after filtering, so the divisor counts only files that are actually downloaded. Past
        // the empty check below it is at least 1, so getDownloadPercent never divides by zero.
        maxProgress = mediaList.size();

        if (mediaList.isEmpty()) {
            // 如果这些媒体文件已经下载过了，则直接回调下载完成
            if (cloudDownloadListener != null) {
                cloudDownloadListener.onAllFinish();
            }
            return;
        }
        if (!hasEnoughCapacity(mediaList)) {
            if (cloudDownloadListener != null) {
                cloudDownloadListener.onSDFull();
            }
            return;
        }
        // The folder is stored on the shared OkDownload instance and used for tasks created after
        // it, so it must be set before the requests below.
        if (downLoadType == Constants.APP_ALBUM) {
            OkDownload.getInstance().setFolder(appDownloadDir);
        } else {
            OkDownload.getInstance().setFolder(cloudDownloadDir);
        }
        for (final Media media : mediaList) {
            String url = media.getUri();
            // One listener per file, tagged with its URL; the task tag is the same URL, so
            // duplicate URLs would share one progressMap slot.
            DownloadListener downloadListener = new DownloadListener(url) {
                @Override
                public void onStart(Progress progress) {

                }

                @Override
                public void onProgress(Progress progress) {
                    // 记录下载进度信息
                    if (progress.fraction >= 0) {
                        progressMap.put(progress.tag, progress.fraction);
                    }
                    // 计算并返回当前的总下载百分比
                    int totalPercent = (int) (getDownloadPercent(progressMap, maxProgress) * 100f);
                    // 回调给调用者
                    if (cloudDownloadListener != null) {
                        cloudDownloadListener.onProgress(totalPercent);
                    }

                }

                @Override
                public void onError(Progress progress) {
                    Log.d("wuhan", "onError filepath: " + progress.exception);
                    // A task that failed before finishing leaves a partial file, which is deleted.
                    // Every task is then removed, so one failure cancels the whole batch, and the
                    // listener gets the file name.
                    if (progress.fraction < 1) {
                        if (!TextUtils.isEmpty(progress.filePath)) {
                            File curDeleteFile = new File(progress.filePath);
                            if (curDeleteFile.exists()) {
                                curDeleteFile.delete();
                            }
                        }
                    }
                    OkDownload.getInstance().removeAll();
                    if (cloudDownloadListener != null) {
                        cloudDownloadListener.onError(progress.fileName);
                    }
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    // Stores the final fraction before the all-done check below, so this file is
                    // counted.
                    progressMap.put(progress.tag, progress.fraction);
                    // Cloud files are renamed from the .temp name to QooCam_<current millis>,
                    // ending in .mp4 for video and .jpg otherwise, and added to the system album.
                    // App-album files take the media name inside appDownloadDir. In both cases
                    // file then refers to the new path.
                    if (downLoadType != Constants.APP_ALBUM) {
                        String path = cloudDownloadDir + "QooCam_" + System.currentTimeMillis() + (media.getMediaType() == Media.MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg");
                        File newFile = new File(path);
                        file.renameTo(newFile);
                        file = newFile;
                        AppUtil.refreshAlbum(path);
                    } else {
                        String path = appDownloadDir + media.getName();
                        File newFile = new File(path);
                        file.renameTo(newFile);
                        file = newFile;
                    }

                    if (cloudDownloadListener != null) {
                        cloudDownloadListener.onItemFinish(file, false);
                    }
                    // The batch ends when the summed fractions equal maxProgress; for example, 3
                    // files each at 1.0 give 3 / 3 = 1.0. Only then is onAllFinish sent and the
                    // tasks removed.
                    if (getDownloadPercent(progressMap, maxProgress) == 1.0f && cloudDownloadListener != null) {
                        cloudDownloadListener.onAllFinish();
                        OkDownload.getInstance().removeAll(); // 下载全部完成，删除所有下载任务
                    }

                }

                @Override
                public void onRemove(Progress progress) {
                    // Runs for each task dropped by removeAll; only tasks below fraction 1 lose
                    // their partial file.
                    if (progress.fraction < 1) {
                        if (!TextUtils.isEmpty(progress.filePath)) {
                            File curDeleteFile = new File(progress.filePath);
                            if (curDeleteFile.exists()) {
                                boolean isDeleted = curDeleteFile.delete();
                                Log.e("wuhan", "onRemove isDeleted: " + isDeleted + ",file: " + curDeleteFile);
                            }
                        }
                    }
                }
            };
            // 并发下载
            OkDownload.request(url, OkGo.<File>get(url)).register(downloadListener).fileName(media.getName() + ".temp").save().start();
        }


    }

    /**
     * Average of the stored fractions over total, from 0 to 1; files with no progress yet count as
     * 0.
     */
    private float getDownloadPercent(Map<String, Float> progressMap, int total) {
        float percent = 0;
        for (Float number : progressMap.values()) {
            percent += number;
        }
        return percent / total;
    }

    /**
     * Fetches the effect list and, for response code 200 only, downloads each item's "link" URL
     * unless a valid copy already exists. An item that is not a map, or whose link is not a
     * string, throws; the exception is caught here and stops the remaining items. Request errors
     * are ignored.
     */
    public void downloadSpecialEffect() {
        AccountApi accountApi = new AccountApi();
        accountApi.loadMp4Effect().subscribe(resp -> {
            if (resp.getCode() == 200) {
                try {
                    List<?> list = resp.getResult();
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i++) {
                            Map<?, ?> map = (Map<?, ?>) list.get(i);
                            if (map == null) {
                                continue;
                            }
                            String url = (String) map.get("link");
                            checkSpecialEffectAndDownload(url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, throwable -> {
        });
    }

    /**
     * The local name is the last path segment of the URL; for example, .../fx/snow.mp4 maps to
     * specialEffectDir/snow.mp4.
     */
    private void checkSpecialEffectAndDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File localfile = new File(url);
        String filePath = specialEffectDir + localfile.getName();
        if (!isValid(filePath)) {
            downloadEffect(url);
        }
    }

    /**
     * Saved under the URL's last segment, the same name isValid checks. A failed download deletes
     * its partial file, so the next check does not find it.
     */
    private void downloadEffect(String url) {
        OkDownload.getInstance().setFolder(specialEffectDir);
        OkDownload.request(url, OkGo.<File>get(url)).register(new DefaultDownloadListener(url) {
            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {
                if (!TextUtils.isEmpty(progress.filePath)) {
                    File curDeleteFile = new File(progress.filePath);
                    if (curDeleteFile.exists()) {
                        curDeleteFile.delete();
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {

            }

        }).fileName(new File(url).getName()).save().start();
    }

    /**
     * A file counts as valid only if it exists and reports a positive duration. An existing file
     * that fails this check is deleted so it is downloaded again.
     */
    private boolean isValid(String filePath) {
        File localfile = new File(filePath);
        if (localfile.exists()) {
            if (FileUtils.getSpecialEffectDuration(filePath) > 0) {
                return true;
            } else {
                localfile.delete();
            }
        }
        return false;
    }

    /**
     * Stops only the current queue and detaches its listeners, so late callbacks from it do not
     * reach registered listeners. The list is then rebuilt with a fresh queue 0, and any
     * time-lapse queues still waiting are dropped.
     */
    public void stop() {
        mDownloadImplList.clear();
        mCurDownloadQueue.stopAll();
        mCurDownloadQueue.setProgressListener(null);
        mCurDownloadQueue.setDownloadStateListener(null);
        mCurDownloadQueue = new DownloadQueueImpl();
        mDownloadImplList.add(mCurDownloadQueue);
        setListener(mCurDownloadQueue);
    }

    /**
     * Same reset as stop, except that the current queue reports the finished cancellation to
     * onDownloadListener.
     */
    public void stopWaitResult(IDownloadQueue.CancelDownLoadFinishListener onDownloadListener) {
        mDownloadImplList.clear();
        mCurDownloadQueue.stopAllWaitResult(onDownloadListener);
        mCurDownloadQueue.setProgressListener(null);
        mCurDownloadQueue.setDownloadStateListener(null);
        mCurDownloadQueue = new DownloadQueueImpl();
        mDownloadImplList.add(mCurDownloadQueue);
        setListener(mCurDownloadQueue);
    }


    /**
     * Counts files still to download: plain queues add their own count, while a time-lapse queue
     * counts as one item while idle and as none once running.
     */
    public int getDownloadFileSize() {
        int downloadSize = 0;
        for (IDownloadQueue downloadQueue : mDownloadImplList) {
            if (downloadQueue instanceof PhotoQueDownloadAndEncode) {
                if (!downloadQueue.isDownloading()) {
                    downloadSize = downloadSize + 1;
                }
            } else {
                downloadSize = downloadSize + downloadQueue.getDownloadFileSize();
            }

        }
        return downloadSize;
    }

    /**
     * Reflects only the current queue, not queues waiting later in the list.
     */
    public boolean isDownloading() {
        return mCurDownloadQueue != null && mCurDownloadQueue.isDownloading();
    }

    /**
     * A count saved at the last final ALL_FINISH takes precedence; otherwise the value comes from
     * the queues in the list.
     */
    public int getDownloadFileFailedSize() {
        if (mDownloadFileFailedSize > 0) {
            return mDownloadFileFailedSize;
        }
        int downloadSize = 0;
        for (IDownloadQueue downloadQueue : mDownloadImplList) {
            downloadSize = downloadQueue.getDownloadFileFailedSize();
        }
        return downloadSize;
    }

    public void registerDownloadStateListener(IDownLoadListener listener) {
        LogU.d(" listener " + listener);
        mDownloadListenerList.add(listener);
    }

    public void unRegisterDownloadStateListener(IDownLoadListener listener) {
        mDownloadListenerList.remove(listener);
    }

    /**
     * Connects a queue's progress and state callbacks to the shared listener list. Each queue
     * reports only to the listeners set on it, so this is called for every queue when it is
     * created.
     */
    private void setListener(IDownloadQueue curDownloadQueue) {
        curDownloadQueue.setProgressListener(new IDownloadQueue.IOnProgressListener() {
            @Override
            public void onProgressChanged(String name, int progress) {
                for (IDownLoadListener listener : mDownloadListenerList) {
                    listener.onProgressChanged(name, progress);
                }
            }
        });
        curDownloadQueue.setDownloadStateListener((name, state) -> {
            LogU.d("name=  " + name + " state " + state);
            // On ALL_FINISH with another queue after the current one, the next queue is started
            // and registered listeners are not told of this finish. After the last queue, queue
            // 0's failed count is kept and the list is reset to one fresh queue 0 before listeners
            // hear ALL_FINISH.
            if (state == DownloadWorker.DOWNLOAD_STATE.ALL_FINISH) {
                mDownloadFileFailedSize = 0;
                int index = mDownloadImplList.indexOf(mCurDownloadQueue);
                if (index < mDownloadImplList.size() - 1) {
                    mCurDownloadQueue = mDownloadImplList.get(index + 1);
                    mCurDownloadQueue.startDownload();
                    return;
                }
                if (!mDownloadImplList.isEmpty()) {
                    mDownloadFileFailedSize = mDownloadImplList.get(0).getDownloadFileFailedSize();
                }
                mDownloadImplList.clear();
                mCurDownloadQueue = new DownloadQueueImpl();
                mDownloadImplList.add(mCurDownloadQueue);
                setListener(mCurDownloadQueue);
            }
            LogU.d(" download state listener size " + mDownloadListenerList.size());
            for (IDownLoadListener downloadListener : mDownloadListenerList) {
                LogU.d(" listener " + downloadListener + " index "
                        + mDownloadListenerList.indexOf(downloadListener));
                downloadListener.onDownLoadStateChange(name, state);
            }

        });
    }

    /**
     * Afterwards no progress or state is delivered until listeners register again.
     */
    public void clearAllDownloadListener() {
        if (mDownloadListenerList != null) {
            mDownloadListenerList.clear();
        }
    }

    private static class SingletonHolder {

        private static final DownLoadManager instance;

        static {
            instance = new DownLoadManager();
        }
    }

    /**
     * Callbacks for cloud and app-album batches; onItemFinish gets isDownloaded true for files
     * skipped because they already exist locally.
     */
    public interface CloudDownloadListener {
        void onProgress(int percent);

        void onItemFinish(File albumFile, boolean isDownloaded);

        void onAllFinish();

        void onSDFull();

        void onError(String msg);
    }

    /**
     * Receives progress and state from whichever camera download queue is current.
     */
    public interface IDownLoadListener {
        void onProgressChanged(String name, int progress);

        void onDownLoadStateChange(String name, DownloadWorker.DOWNLOAD_STATE state);
    }

}
