/*
 * Keeps the app's in-memory catalog of media: local downloads, edited outputs, files listed from
 * the connected camera, and cloud lists. Each catalog is a CopyOnWriteArrayList paired with a
 * shoot-date-to-MediaGroup section map, and the map is rebuilt after every change. init starts
 * background threads that scan the download folder and the private DCIM folder, turn each file
 * into a Media through fileToMedia, and route it into the video, 3D, 360 and photo lists. Camera
 * listings arrive through getRemoteFileCallBack, which groups photos sharing a shoot time into
 * time-lapse or HDR entries and marks items whose key is in the downloaded set built by the local
 * scan. Deletions, single-file events from changeFileList and the editing selection lists update
 * the same shared state, and one FileChangeListener is told about finished loads through the
 * private load-complete codes.
 */
package com.sydalix.qoocam.model.media.manage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sydalix.camera.ICamera;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.MediaStoreUtils;
import com.sydalix.common.util.StorageUtil;
import com.sydalix.file.IFile;
import com.sydalix.file.IFileInfoConverter;
import com.sydalix.meidacore.InputMedia;
import com.sydalix.meidacore.converter.animation.Animation;
import com.sydalix.meidacore.tag.TagInfo;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaGroup;
import com.sydalix.qoocam.model.media.VideoInfo;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.unicorn.camera.EgoCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Only the private constructor exists, so instances come from getInstance. All state below belongs
 * to the instance except fileIndex, which copyFolder shares across its static recursive calls.
 */
public class FileManager {

    /**
     * Group type indexes accepted by getMediaListByGroupType and getMediaGroup; any other value
     * makes both return null.
     */
    public static final int GROUP_TYPE_LOCAL_VIDEO = 0;
    public static final int GROUP_TYPE_LOCAL_PHOTO = 1;
    public static final int GROUP_TYPE_CAMERA_VIDEO = 2;
    public static final int GROUP_TYPE_CAMERA_PHOTO = 3;
    public static final int GROUP_TYPE_CLOUD_VIDEO = 4;
    public static final int GROUP_TYPE_CLOUD_PHOTO = 5;

    private static final String TAG = FileManager.class.getSimpleName();
    /**
     * These lists are CopyOnWriteArrayList so the loader threads started in init and the camera
     * callbacks can add or remove entries while UI code iterates over a snapshot. Every local
     * video sits in mListLocalVideo and also in exactly one of mListLocal360Video or
     * mListLocal3DVideo.
     */
    private List<Media> mListLocalMedia = new CopyOnWriteArrayList<>();
    private List<Media> mListLocalVideo = new CopyOnWriteArrayList<>();
    private List<Media> mListLocal360Video = new CopyOnWriteArrayList<>();
    private List<Media> mListLocal3DVideo = new CopyOnWriteArrayList<>();
    /**
     * mListLocal360Photo receives each scanned photo with one of the two 360 sphere warping
     * values, including JPGs left out of mListLocalPhoto because they failed to decode.
     */
    private List<Media> mListLocalPhoto = new CopyOnWriteArrayList<>();
    private List<Media> mListLocal360Photo = new CopyOnWriteArrayList<>();
    private List<Media> mListLocalOutPutMedia = new CopyOnWriteArrayList<>();

    private List<Media> mListCameraFile = new CopyOnWriteArrayList<>();
    /**
     * Camera time-lapse photo groups are stored in mListCameraVideo rather than mListCameraPhoto
     * (see addCameraFileList).
     */
    private List<Media> mListCameraVideo = new CopyOnWriteArrayList<>();
    private List<Media> mListCameraPhoto = new CopyOnWriteArrayList<>();

    private List<Media> mListCloudVideo = new CopyOnWriteArrayList<>();
    private List<Media> mListCloudPhoto = new CopyOnWriteArrayList<>();

    /**
     * Selection lists for editing stay null until the first select call creates them, so their
     * getters return null until then.
     */
    private List<Media> mlistMoreSelfPhoto = null;

    private List<Media> mlistMoreVideo = null;
    private List<Media> mlistSpaceCrossVideo = null;
    private FileChangeListener mFileChangeListenter = null;
    /**
     * Counts the files finished by copyFolder across its recursive calls, feeding the overall
     * progress formula; only a root call resets it.
     */
    private static int fileIndex;
    /**
     * Holds the shoot-time keys of downloaded files. Video keys are adjusted by
     * processShootTimeForDownloaded so that camera entries can be matched against them, and RAW
     * photos are never recorded.
     */
    private Set<Long> mListDownloaded = new HashSet<>();

    /**
     * Maps from shoot date to MediaGroup, read by getMediaGroup. Each map is replaced wholesale by
     * getMapSectionList rather than edited in place.
     */
    private Map<String, MediaGroup> mSectionMapVideo = new HashMap<>();
    private Map<String, MediaGroup> mSectionMapPhoto = new HashMap<>();
    private Map<String, MediaGroup> mSectionMapCameraVideo = new HashMap<>();
    private Map<String, MediaGroup> mSectionMapCameraPhoto = new HashMap<>();
    private Map<String, MediaGroup> mSectionMapCloudPhoto = new HashMap<>();
    private Map<String, MediaGroup> mSectionMapCloudVideo = new HashMap<>();

    /**
     * Camera photos grouped by shoot-time string, with an R suffix for RAW and fast DNG8 photos.
     * photoPreProcess fills it and addPhotoToList consumes it on each camera listing.
     */
    private Map<String, List<Media>> mMapTimeLapsePhoto = new HashMap<>();
    /**
     * Local HDR frames waiting to be grouped, keyed by shoot time; addHdrPhotoToListPhoto turns
     * each entry into at most one photo and then empties the map.
     */
    private Map<Long, List<Media>> mMapHdrPhoto = new HashMap<>();
    private boolean mIsFirst = true;

    private FileManager() {
    }

    public static FileManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init() {
        // When an SD card is present, the cache index is reset to the saved cache mode index
        // before anything is loaded.
        if (StorageUtil.sdCardExist(Util.getContext())) {
            GlobalSetting.getInstance().setCacheIndex(
                    GlobalSetting.getInstance().getCacheModeIndex());
        }
        // Folders are created on the calling thread so that they are in place before the three
        // loader threads below start.
        FileUtils.createFolders();
        // The three threads run concurrently with no ordering between them, so FileChangeListener
        // callbacks from the two scans arrive on these worker threads, in either order.
        new Thread(() -> {
            createNoMediaFile();
            getLocalMediaList();
        }, "loadMediaList")
            .start();
        new Thread(this::getOutPutMediaList, "loadOutPutMediaList").start();
        new Thread(this::initDefaultBottomLogo).start();
    }

    private void createNoMediaFile() {
        // A .nomedia file tells the Android media scanner to skip the folder, keeping these files
        // out of system galleries. A failure to create it is only logged.
        String noMediaFilePath = AppConstant.ROOT_DIR_PATH + "/Northwind/.nomedia";
        File file = new File(noMediaFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Media> getList360Photo() {
        return mListLocal360Photo;
    }

    public final List<Media> getListLocalVideo() {
        return mListLocalVideo;
    }

    public final List<Media> getLocal360VideoList() {
        return mListLocal360Video;
    }

    public final List<Media> getLocal3DVideoList() {
        return mListLocal3DVideo;
    }

    public final List<Media> getListLocalPhoto() {
        return mListLocalPhoto;
    }

    public List<Media> getListLocalOutPutMedia() {
        return mListLocalOutPutMedia;
    }

    public List<Media> getListCloudVideo() {
        return mListCloudVideo;
    }

    public List<Media> getListCloudPhoto() {
        return mListCloudPhoto;
    }

    /**
     * The contents are replaced inside the same list object, so callers holding the list from
     * getListCloudVideo see the new data. The cloud video sections are rebuilt afterwards.
     */
    public void setListCloudVideoNewData(List<Media> listCloudVideo) {
        mListCloudVideo.clear();
        mListCloudVideo.addAll(listCloudVideo);
        mSectionMapCloudVideo = getMapSectionList(mListCloudVideo);
    }

    /**
     * The same in-place replacement as for cloud videos, followed by a rebuild of the cloud photo
     * sections.
     */
    public void setListCloudPhotoNewData(List<Media> listCloudPhoto) {
        mListCloudPhoto.clear();
        mListCloudPhoto.addAll(listCloudPhoto);
        mSectionMapCloudPhoto = getMapSectionList(mListCloudPhoto);
    }

    public List<Media> getListCameraPhoto() {
        LogU.d("camera photo list size  " + mListCameraPhoto.size());
        return mListCameraPhoto;
    }

    /**
     * True when at least one of the two camera lists has an entry.
     */
    public boolean existCameraMedias() {
        if (mListCameraVideo != null && mListCameraVideo.size() > 0) {
            return true;
        } else if (mListCameraPhoto != null && mListCameraPhoto.size() > 0) {
            return true;
        }
        return false;
    }

    public List<Media> getListCameraVideo() {
        LogU.d("camera video list size  " + mListCameraVideo.size());
        return mListCameraVideo;
    }

    /**
     * Forwards an externally counted camera load to the listener with the same camera code the
     * listing callbacks use.
     */
    public void cameraMediasLoadComplete(int count) {
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(CAMERA_LOAD_COMPLETE, count);
        }
    }

    /**
     * get the media list for the group type
     *
     * @param type
     * @return
     */
    public final List<Media> getMediaListByGroupType(int type) {
        // Returns the live list for a GROUP_TYPE_* value, not a copy; an unknown type leaves it
        // null.
        List<Media> list = null;
        switch (type) {
            case GROUP_TYPE_LOCAL_VIDEO:
                list = getListLocalVideo();
                break;
            case GROUP_TYPE_LOCAL_PHOTO:
                list = getListLocalPhoto();
                break;
            case GROUP_TYPE_CAMERA_VIDEO:
                list = getListCameraVideo();
                break;
            case GROUP_TYPE_CAMERA_PHOTO:
                list = getListCameraPhoto();
                break;
            case GROUP_TYPE_CLOUD_VIDEO:
                list = getListCloudVideo();
                break;
            case GROUP_TYPE_CLOUD_PHOTO:
                list = getListCloudPhoto();
                break;
        }
        return list;
    }

    /**
     * Empties the camera lists in place; the camera section maps keep their old contents until the
     * next rebuild.
     */
    public void clearListCameraFile() {
        mListCameraFile.clear();
        mListCameraPhoto.clear();
        mListCameraVideo.clear();
    }

    private List<Media> getOutPutMediaList() {
        // Runs on the loadOutPutMediaList thread from init and rebuilds the edited-output list
        // from disk. The listener hears EDITING_LOAD_COMPLETE from getEditedMediaList before this
        // sort runs.
        mListLocalOutPutMedia.clear();
        getEditedMediaList();
        Collections.sort(mListLocalOutPutMedia, FileUtils.compareByTime);
        return mListLocalOutPutMedia;
    }

    private void initDefaultBottomLogo() {
        // Copies the three bundled asset files into BOTTOM_LOGO_DIR. Files already present are
        // kept, so later launches overwrite nothing.
        String[] bottomLogo = {"example_equi.jpg", "default_bottom_logo1.png",
            "default_bottom_logo2.png"};
        for (int i = 0; i < bottomLogo.length; i++) {
            String targetPath = FileUtils.BOTTOM_LOGO_DIR + File.separator
                + bottomLogo[i];
            File file = new File(targetPath);
            if (!file.exists()) {
                FileUtils.copyAssetsFileToFileSystem(bottomLogo[i], file);
            }
        }
    }

    /**
     * Clears the combined, photo, video, 3D and 360 lists before rescanning.
     */
    private List<Media> getLocalMediaList() {
        // Runs on the loadMediaList thread from init. Clearing every local list first makes a
        // rescan replace the catalog rather than append to it.
        mListLocalMedia.clear();
        mListLocalPhoto.clear();
        mListLocalVideo.clear();
        mListLocal360Video.clear();
        mListLocal3DVideo.clear();
        mListLocal360Photo.clear();
        // getDownloadedFileList does the scan, HDR grouping, sorting and section rebuild, and
        // fires DOWNLOADED_LOAD_COMPLETE.
        getDownloadedFileList();
        // switch sorting to the legacy merge sort before sorting the lists
        System.setProperty("java.util.Arrays.useLegacyMergeSort",
            "true");
        Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
        Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);
        return mListLocalMedia;
    }

    /**
     * Load-complete code for camera listings. Together with DOWNLOADED_LOAD_COMPLETE and
     * EDITING_LOAD_COMPLETE, it tells FileChangeListener.loadCompleted which list the count
     * belongs to.
     */
    private static final int CAMERA_LOAD_COMPLETE = 0x0066;
    /**
     * Builds the callback that turns a camera file listing into the camera lists, using the
     * converter to map each IFile to a Media. type only affects whether the listener is told.
     */
    public ICommandCallBack getRemoteFileCallBack(FileOperationsCallBack fileOperationsCallBack, IFileInfoConverter convert, int type) {
        return new ICommandCallBack() {
            @Override
            public void onResult(int i, float v, Object o) {
                // A non-negative result code means the listing succeeded. The previous camera
                // lists and pending photo groups are discarded first, so the new listing replaces
                // the old one rather than appending to it.
                if (i >= 0) {
                    clearListCameraFile();
                    mMapTimeLapsePhoto.clear();
                    // When the payload is null on success, none of the steps below run: neither
                    // the callback nor the listener is called.
                    if (o != null) {
                        List<IFile> listFile = (List<IFile>) o;
                        LogU.d(" listFile=  " + listFile.size());
                        if (listFile != null && listFile.size() > 0) {
                            for (IFile iFile : listFile) {
                                Media media = (Media) convert.forward(iFile);
                                // Marks as downloaded any file already saved in the camera
                                // download folder, inside a subfolder named after the connected
                                // camera; addCameraFileList can also set the flag later by
                                // shoot-time key.
                                String downloadFile = FileUtils.getCameraDownloadDir()
                                    + File.separator + CameraManager.getInstance()
                                    .getCamera()
                                    .getName() + File.separator + media.getName();
                                if (new File(downloadFile).exists()) {
                                    media.setDownloaded(true);
                                }

                                // Photos are held back for grouping by shoot time; everything else
                                // goes straight into the camera lists.
                                if (media.getMediaType() == Media.MEDIA_TYPE_PHOTO) {
                                    photoPreProcess(media);
                                } else {
                                    addCameraFileList(media);
                                }
                            }
                        }
                        // This must run after the loop, so that every photo sharing a shoot time
                        // is in mMapTimeLapsePhoto before the groups are sized.
                        addPhotoToList();
                        mListCameraVideo.sort(FileUtils.compareByShootTime);
                        mListCameraPhoto.sort(FileUtils.compareByShootTime);
                        // Sections are rebuilt only after sorting, because getMapSectionList
                        // numbers the groups in list order.
                        mSectionMapCameraPhoto = getMapSectionList(mListCameraPhoto);
                        mSectionMapCameraVideo = getMapSectionList(mListCameraVideo);
                        fileOperationsCallBack.onFinish(0, null);
                        // The listener fires when videos exist or when type is 3, the same value
                        // as GROUP_TYPE_CAMERA_PHOTO, and it reports the video count.
                        if (mListCameraVideo.size() > 0 || type == 3) {
                            if (mFileChangeListenter != null) {
                                mFileChangeListenter.loadCompleted(CAMERA_LOAD_COMPLETE,
                                    mListCameraVideo.size());
                            }
                        }
                    }
                } else {
                    // On failure the camera's raw payload goes to the caller with code -1; with
                    // type 3 the listener also receives a zero count.
                    fileOperationsCallBack.onFinish(-1, o);
                    if (type == 3 && mFileChangeListenter != null) {
                        mFileChangeListenter.loadCompleted(CAMERA_LOAD_COMPLETE,
                            0);
                    }
                }
            }
        };
    }

    /**
     * Asks an EgoCamera for the stabilization and rectification details of each media, one request
     * per item; for any other camera nothing happens and the callback is not called. Replies are
     * collected in resultList, and the final sort, section rebuild, onFinish and listener call run
     * once the reply count reaches the list size.
     */
    private void loadMediaAntiShakenAndCorrected(List<Media> mediaList,
                                                 int type, FileOperationsCallBack fileOperationsCallBack) {
        ICamera camera = CameraManager.getInstance().getCamera();
        if (camera instanceof EgoCamera) {
            EgoCamera egoCamera = (EgoCamera) camera;
            List resultList = new ArrayList();
            // An empty list finishes immediately with code 0, since no replies would ever arrive
            // to trigger completion.
            if (mediaList != null && mediaList.size() == 0) {
                fileOperationsCallBack.onFinish(0, null);
            } else {
                for (Media media : mediaList) {
                    egoCamera.loadAntiShakenAndCorrected(media.getUri(),
                        new ICommandCallBack() {
                            @Override
                            public void onResult(int i, float v, Object o) {
                                resultList.add(o);
                                if (o instanceof JSONObject) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) o;
                                        // A reply carrying an error key drops the media from the
                                        // camera photo or video list, chosen by its media type.
                                        if (jsonObject.has("error")) {
                                            if (media.getMediaType() == Media.MEDIA_TYPE_PHOTO) {
                                                mListCameraPhoto.remove(media);
                                            } else {
                                                mListCameraVideo.remove(media);
                                            }
                                        } else {
                                            // Missing fields default to zero or false, so a
                                            // partial reply still sets the duration, size and both
                                            // flags, to those defaults.
                                            long duration = jsonObject.optLong("duration", 0);
                                            long fileSize = jsonObject.optLong("fileSize", 0);
                                            boolean isAntishaked = jsonObject.optBoolean("isAntishaked", false);
                                            boolean isRectified = jsonObject.optBoolean("isRectified", false);
                                            media.setDuration(duration);
                                            media.setSize(fileSize);
                                            media.setAntiShaken(isAntishaked ? 1 : 0);
                                            media.setCorrected(isRectified ? 1 : 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.e(TAG,
                                    "loadMediaAntiShaken onResult: " + resultList.size()
                                        + ",mediaList: " + mediaList.size());
                                // Every reply counts toward completion, including error replies
                                // and non-JSON ones; for 3 items the wrap-up runs when the third
                                // reply arrives.
                                if (resultList.size() >= mediaList.size()) {
                                    Collections.sort(mListCameraVideo,
                                        FileUtils.compareByShootTime);
                                    Collections.sort(mListCameraPhoto,
                                        FileUtils.compareByShootTime);
                                    mSectionMapCameraPhoto = getMapSectionList(
                                        mListCameraPhoto);
                                    mSectionMapCameraVideo = getMapSectionList(
                                        mListCameraVideo);
                                    fileOperationsCallBack.onFinish(0, null);
                                    if (mListCameraVideo.size() > 0 || type == 3) {
                                        if (mFileChangeListenter != null) {
                                            mFileChangeListenter.loadCompleted(
                                                CAMERA_LOAD_COMPLETE,
                                                mListCameraVideo.size());
                                        }
                                    }
                                }
                            }
                        });
                }
            }
        }
    }
    
    public void getRemoteFileList(FileOperationsCallBack fileOperationsCallBack, int type) {
        LogU.d("getRemoteFileList " + fileOperationsCallBack);
        ICamera camera = CameraManager.getInstance().getCamera();
        // Requests the camera's "all" listing with the arguments 0 and 1000, and hands the result
        // to getRemoteFileCallBack with the camera's own converter.
        camera.listFiles("all", 0, 1000, getRemoteFileCallBack(fileOperationsCallBack, camera.getFileInfoConverter(), type));
    }

    public void getRemoteEgoFileList(String type, FileOperationsCallBack fileOperationsCallBack, int fileType) {
        LogU.d("getRemoteFileList " + fileOperationsCallBack);
        ICamera camera = CameraManager.getInstance().getCamera();
        // Same flow through listEgoFiles with a caller-chosen listing type string; here fileType
        // plays the role of type in the callback.
        camera.listEgoFiles(type,0, 1000, getRemoteFileCallBack(fileOperationsCallBack, camera.getFileInfoConverter(), fileType));
    }

    /**
     * Builds a Media purely from the file on disk. It takes the name, path and modification time,
     * warping and time-lapse mode parsed from the name, and the file type, then probes video info
     * or photo resolution.
     */
    public Media fileToMedia(File file) {
        Media media = new Media();
        media.setName(file.getName());
        media.setWarping(FileUtils.getWarpingByFileName(file.getName()));
        media.setUri(file.getAbsolutePath());
        media.setCreateTime(file.lastModified());
        // For the equi mono sphere warping the shoot time comes from the file's modification time;
        // for every other warping it is parsed from the file name.
        if (media.getWarping().equals("equi_360x180_sphere_mono")) {
            media.setShootTime(
                FileUtils.getNormalTime(file.lastModified()));
        } else {
            media.setShootTime(FileUtils.getShootTimeByFileName(file.getName()));
        }
        media.setMediaType(FileUtils.getFileType(file.getAbsolutePath()));
        media.setTimeLapseMode(
            FileUtils.getTimeLapseModeByFileName(media.getName()));
        // Time-lapse photos override the shoot time, parsing it from a name in which Equi_Q360 has
        // been replaced by 360.
        if (media.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
            media.setShootTime(
                FileUtils.getShootTimeByFileName(file.getName().replace("Equi_Q360", "360")));
        }
        // The shoot date is the shoot time with its last six digits dropped by integer division;
        // for example, 12345678901234 gives "12345678". This string keys every section map.
        media.setShootDate(
            String.valueOf(media.getShootTime() / (long) Math.pow(10, 6)));
        if (media.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
            final VideoInfo videoInfo = FileUtils.getVideoInfo(media.getUri());
            // When getVideoInfo returns null, duration, resolution and frame rate are left unset.
            if (videoInfo != null) {
                media.setDuration(videoInfo.getDuration());
                media.setResolution(videoInfo.getResolution());
                media.setFramerate(videoInfo.getFps());
            }
        } else {
            media.setResolution(FileUtils.getPhotoResolution(media.getUri()));
        }
        String parent = file.getParent();
        // A parent path containing Proxy marks a proxy file; processShootTimeForDownloaded uses
        // this flag to adjust local video keys.
        if (parent != null && parent.contains("Proxy")) {
            media.setProxyFile(true);
        }
        return media;
    }

    private void getEditedMediaList() {
        // Scans only the top level of the private DCIM folder, without recursing into subfolders.
        File fileDir = new File(FileUtils.QOOCAM_DIR_DCIM_PRIVATE);
        if (fileDir.isDirectory()) {
            if (fileDir.listFiles() != null) {
                for (File file : fileDir.listFiles()) {
                    // Files under 200 bytes are ignored. Only type 0 files that are not high
                    // resolution and have a duration of at least 1000 are kept, so type 1 files
                    // never enter the output list here.
                    if (file.length() < 200) {
                        continue;
                    }
                    if (FileUtils.getFileType(file.getAbsolutePath()) == 0) {
                        if (FileUtils.isHighResolutionVideo(file.getAbsolutePath())) {
                            continue;
                        } else if (fileToMedia(file).getDuration() < 1000) {
                            continue;
                        } else {
                            mListLocalOutPutMedia.add(fileToMedia(file));
                        }
                    }
                }
            }
        }
        // The count is reported even when the folder is missing or empty.
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(EDITING_LOAD_COMPLETE,
                    mListLocalOutPutMedia.size());
        }
    }

    private static final int DOWNLOADED_LOAD_COMPLETE = 0x0064;
    private static final int EDITING_LOAD_COMPLETE = 0x0065;


    private void getDownloadedFileList() {
        // The HDR map is emptied first, so frames left over from a previous scan cannot join new
        // groups. parseFileList fills it, and it is flushed before sorting so that HDR
        // representatives are sorted with everything else.
        mMapHdrPhoto.clear();
        parseFileList(FileUtils.DOWNLOAD_DIR);
        addHdrPhotoToListPhoto();

        Collections.sort(mListLocal3DVideo, FileUtils.compareByShootTime);
        Collections.sort(mListLocal360Video, FileUtils.compareByShootTime);
        Collections.sort(mListLocal360Photo, FileUtils.compareByShootTime);
        Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);
        Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
        // Only the all-video and all-photo section maps are rebuilt; the 3D and 360 lists have no
        // sections.
        mSectionMapVideo = getMapSectionList(mListLocalVideo);
        mSectionMapPhoto = getMapSectionList(mListLocalPhoto);
        // The count reported is the size of the photo list, not the video list.
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(DOWNLOADED_LOAD_COMPLETE,
                mListLocalPhoto.size());
        }
        LogU.d("getDownloadList " + mListLocalMedia.size());
    }

    private void parseFileList(String path) {
        // Walks the folder tree depth first; each subfolder is fully scanned, through the
        // recursive call, before the next entry in the current folder is handled.
        File fileDir = new File(path);
        Log.d("jdoe", "read photo path: " + path);
        if (fileDir.isDirectory()) {
            if (fileDir.listFiles() != null) {
                for (File file : fileDir.listFiles()) {
                    if (file.isDirectory()) {
                        parseFileList(file.getAbsolutePath());
                    } else if (file.length() < 100) {
                        continue;
                    } else {
                        // Upper-casing makes the suffix check case-insensitive, so clip.mp4 and
                        // CLIP.MP4 both count as video; only names ending in MOV, MP4 or JPG are
                        // considered.
                        String fileName = file.getName().toUpperCase();
                        if (fileName.endsWith("MOV")
                            || fileName.endsWith("MP4")) {
                            Media video = fileToMedia(file);
                            // Videos with a duration below 1000 are left out of every list and are
                            // never registered as downloaded.
                            if (video.getDuration() >= 1000) {
                                addShootTimeForDownloaded(
                                    processShootTimeForDownloaded(video, false),
                                    video.getTimeLapseMode());
                                setVideoAntiShakenAndCorrected(video);
                                mListLocalVideo.add(video);
                                // The _180x180_sphere_lr warping selects the 3D list; every other
                                // video goes to the 360 list.
                                if (video.getWarping()
                                    .equals("_180x180_sphere_lr")) {
                                    mListLocal3DVideo.add(video);
                                } else {
                                    mListLocal360Video.add(video);
                                }
                            }
                        } else if (fileName.endsWith("JPG")) {
                            Media photo = fileToMedia(file);
                            // HDR frames are only grouped here; they reach the photo lists later
                            // through addHdrPhotoToListPhoto.
                            if (photo.getTimeLapseMode() == Media.KD_HDR_PHOTO) {
                                processHdrPhoto(photo);
                            } else {
                                // For photos the downloaded key is the raw shoot time, and it is
                                // recorded even when the JPG then fails to decode.
                                addShootTimeForDownloaded(photo.getShootTime(),
                                    photo.getTimeLapseMode());
                                // Only files whose bounds BitmapFactory can read join the main
                                // photo list.
                                if (isImageFile(photo.getUri())) {
                                    setVideoAntiShakenAndCorrected(photo);
                                    mListLocalPhoto.add(photo);
                                }
                                // The 360 test does not depend on the decode check, so a 360 JPG
                                // that fails to decode still lands in mListLocal360Photo.
                                if (photo.getWarping()
                                        .equals("_360x180_sphere_mono") || photo
                                    .getWarping()
                                    .equals("equi_360x180_sphere_mono")) {
                                    mListLocal360Photo.add(photo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the stabilization tags through TagInfo, treating the file as video only for
     * MEDIA_TYPE_VIDEO. Without stab info the existing flags are kept. It is called for photos as
     * well as videos.
     */
    private void setVideoAntiShakenAndCorrected(Media media) {
        TagInfo tagInfo = new TagInfo(media.getUri(), media.getMediaType() == Media.MEDIA_TYPE_VIDEO);
        TagInfo.StabInfo stabInfo = tagInfo.getStabInfo();
        if (stabInfo != null) {
            media.setAntiShaken(stabInfo.isStabilized ? 1 : 0);
            media.setCorrected(stabInfo.isRectified ? 1 : 0);
        }
    }

    /**
     * Decodes only the image header through inJustDecodeBounds, so no pixel memory is allocated.
     * BitmapFactory leaves outWidth at -1 when the file cannot be decoded, and that is the failure
     * signal used here.
     */
    public boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        return options.outWidth != -1;
    }

    private void addShootTimeForDownloaded(long shootTime, int timeLapseMode) {
        // RAW photos are never recorded in the set, so they cannot mark camera items as downloaded
        // by shoot time; addCameraFileList checks RAW files by path instead.
        if (timeLapseMode != Media.KD_RAW_PHOTO) {
            mListDownloaded.add(shootTime);
        }
    }

    private void removeShootTimeForDownload(long shootTime, int timeLapseMode) {
        // Mirrors addShootTimeForDownloaded. The set holds no counts, so removing a key that
        // another file shares clears it for that file too.
        if (timeLapseMode != Media.KD_RAW_PHOTO) {
            mListDownloaded.remove(shootTime);
        }
    }

    private void addHdrPhotoToListPhoto() {
        // Turns each pending HDR group into at most one photo entry. A lone frame is kept only if
        // its name ends with 00000H.JPG. A group of exactly 3 is sorted by photo index, and its
        // first frame stands for the group and carries all 3 as members. Groups of 2, or of 4 and
        // more, are dropped. Kept entries are registered as downloaded, and 360 ones also join the
        // 360 list.
        if (mMapHdrPhoto != null) {
            Iterator iterator = mMapHdrPhoto.keySet().iterator();
            while (iterator.hasNext()) {
                Long key = (Long) iterator.next();
                List<Media> listHdrPhoto = mMapHdrPhoto.get(key);
                if (listHdrPhoto != null && listHdrPhoto.size() > 0) {
                    Media photo = null;
                    if (listHdrPhoto.size() == 1) {
                        Media oriPhoto = listHdrPhoto.get(0);
                        if (oriPhoto.getName().endsWith("00000H.JPG")) {
                            photo = oriPhoto;
                        }
                    } else if (listHdrPhoto.size() == 3) {
                        Collections.sort(listHdrPhoto,
                            FileUtils.compareByPhotoIndex);
                        photo = listHdrPhoto.get(0);
                        photo.setmListTimeLapsePhotoFile(listHdrPhoto);
                    }
                    if (photo != null) {
                        mListLocalPhoto.add(photo);
                        addShootTimeForDownloaded(photo.getShootTime(),
                            photo.getTimeLapseMode());
                        if (photo.getWarping().equals("_360x180_sphere_mono")
                            || photo.getWarping()
                            .equals("equi_360x180_sphere_mono")) {
                            mListLocal360Photo.add(photo);
                        }
                    }
                }
            }
            // Clearing after the flush stops a later flush, such as changeFileList case 103, from
            // adding the same photos twice.
            mMapHdrPhoto.clear();
        }
    }

    private void processHdrPhoto(Media photo) {
        // Collects HDR frames by shoot time. An inside-HDR photo arriving for a time that already
        // has frames clears them and becomes the group's only member. An inside-HDR photo arriving
        // first is added to the lists at once through addMedia and is never grouped. Other HDR
        // frames start or extend the group.
        long shootTime = photo.getShootTime();
        if (mMapHdrPhoto.containsKey(shootTime)) {
            List<Media> listHdrPhoto = mMapHdrPhoto.get(shootTime);
            if (photo.getTimeLapseMode() == Media.KD_INSIDE_HDR_PHOTO) {
                listHdrPhoto.clear();
            }
            listHdrPhoto.add(photo);
        } else {
            if (photo.getTimeLapseMode() == Media.KD_INSIDE_HDR_PHOTO) {
                addMedia(photo);
            } else {
                List<Media> listHdrPhoto = new ArrayList<Media>();
                listHdrPhoto.add(photo);
                mMapHdrPhoto.put(shootTime, listHdrPhoto);
            }
        }
    }

    public boolean FileIsDownloaded(long shootTime) {
        // Checks a key against the set built by local scans; the key comes from
        // processShootTimeForDownloaded for videos or is the raw shoot time for photos.
        return mListDownloaded != null && mListDownloaded.contains(shootTime);
    }

    public boolean highQualityVideoDownloaded(String uuid) {
        // True when uuid begins with the name of any local video; with an empty list the result is
        // false.
        if (mListLocalVideo != null) {
            for (Media media : mListLocalVideo) {
                if (uuid.startsWith(media.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addCameraFileList(Media media) {
        if (media != null) {
            // The key is computed from the shoot time the converter supplied, before the shoot
            // time is re-parsed from the name further down.
            long shootTime = processShootTimeForDownloaded(media, true);
            // RAW photos are matched by file path in the camera download folder, since their shoot
            // times are never in the downloaded set.
            if (media.getTimeLapseMode() == Media.KD_RAW_PHOTO) {
                String downloadFile = FileUtils.getCameraDownloadDir()
                    + File.separator + CameraManager.getInstance().getCamera()
                    .getName() + File.separator + media.getName();
                if (new File(downloadFile).exists()) {
                    media.setDownloaded(true);
                }
            } else {
                if (FileIsDownloaded(shootTime)) {
                    media.setDownloaded(true);
                }
            }
            // The time-lapse mode of a video is re-derived from its file name, replacing whatever
            // the converter set.
            if (media.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                media.setTimeLapseMode(
                    FileUtils.getTimeLapseModeByFileName(media.getName()));
            }
            // The create date and shoot date both take the date parsed from the name, so the
            // camera sections group entries by that date.
            String createDate = FileUtils.getFileDateFromName(media.getName());
            media.setCreateDate(createDate);
            media.setShootDate(createDate);
            media.setShootTime(FileUtils.getShootTimeByFileName(media.getName()));
            if (media.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                mListCameraVideo.add(media);
            } else {
                // Time-lapse photo groups built by addPhotoToList are listed with the camera
                // videos.
                if (media.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
                    mListCameraVideo.add(media);
                } else {
                    mListCameraPhoto.add(media);
                }
            }
        }
    }

    private void addPhotoToList() {
        // Turns each shoot-time group from photoPreProcess into camera entries. Groups of one or
        // two non-HDR photos are added one by one, and HDR groups of that size are dropped. Larger
        // groups are sorted by photo index and represented by a copy of the photo that was listed
        // first, renamed to the first member after sorting and holding all members; non-HDR groups
        // become TIMELAPSE_PHOTO.
        Iterator iterator = mMapTimeLapsePhoto.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            List<Media> listPhoto = mMapTimeLapsePhoto.get(key);
            if (listPhoto != null && listPhoto.size() > 0) {
                Media photo = new Media();
                photo.copy(listPhoto.get(0));
                if (listPhoto.size() <= 2) {
                    if (photo.getTimeLapseMode() != Media.KD_HDR_PHOTO) {
                        for (Media temp : listPhoto) {
                            Media realCameraMedia = new Media();
                            realCameraMedia.copy(temp);
                            addCameraFileList(temp);
                        }
                    }
                } else {
                    Collections.sort(listPhoto,
                        FileUtils.compareByPhotoIndex);
                    if (photo.getTimeLapseMode() != Media.KD_HDR_PHOTO) {
                        photo.setTimeLapseMode(Media.TIMELAPSE_PHOTO);//time lapse mode
                    } else {
                        if (listPhoto.size() < 3) {
                            continue;
                        }
                    }

                    photo.setmListTimeLapsePhotoFile(listPhoto);
                    photo.setName(listPhoto.get(0).getName());
                    addCameraFileList(photo);
                }
            }
        }
    }

    private void photoPreProcess(Media photo) {
        // Keys photos by the shoot time parsed from the name. RAW and FAST_DNG8 photos get an R
        // suffix, so they form groups apart from other photos with the same time; for example,
        // 1234 and 1234R are separate keys.
        if (photo != null) {
            long shootTime = FileUtils.getShootTimeByFileName(photo.getName());
            String shootTimeStr = String.valueOf(shootTime);
            if (photo.getTimeLapseMode() == Media.KD_RAW_PHOTO || photo.getTimeLapseMode() == Media.FAST_DNG8_PHOTO) {
                shootTimeStr += "R";
            }
            if (mMapTimeLapsePhoto.containsKey(shootTimeStr)) {
                List<Media> listPhoto = mMapTimeLapsePhoto.get(shootTimeStr);
                listPhoto.add(photo);
            } else {
                List<Media> listPhoto = new ArrayList<Media>();
                listPhoto.add(photo);
                mMapTimeLapsePhoto.put(shootTimeStr, listPhoto);
            }
        }
    }

    public void deleteFileByAlbumType(List<Media> list, int groupType,
                                      FileOperationsCallBack fileOperationsCallBack) {
        // Deletes each file on disk and, only when that succeeds, updates the in-memory lists and
        // removes the thumbnail. Files that no longer exist are skipped without touching the
        // lists. groupType 0 means local downloads; any other value is treated as the
        // edited-output list.
        int count = 0;
        for (Media delete : list) {
            boolean deleteSuccess;
            File file = new File(delete.getUri());
            if (file.exists()) {
                deleteSuccess = file.delete();
            } else {
                continue;
            }
            if (deleteSuccess) {
                if (groupType == 0) { //delete local file
                    long shootTime = delete.getShootTime();
                    if (delete.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                        // Videos are unregistered with the same adjusted key that the scan
                        // registered, while photos keep their raw shoot time.
                        shootTime = processShootTimeForDownloaded(delete, false);
                        mListLocalVideo.remove(delete);
                        if (delete.getWarping().equals("_180x180_sphere_lr")) {
                            mListLocal3DVideo.remove(delete);
                        } else {
                            mListLocal360Video.remove(delete);
                        }
                    } else {
                        mListLocalPhoto.remove(delete);
                        if (delete.getWarping().equals("_360x180_sphere_mono")
                            || delete.getWarping()
                            .equals("equi_360x180_sphere_mono")) {
                            mListLocal360Photo.remove(delete);
                        }
                        // For an HDR entry the member frames are deleted as well; their delete
                        // results are not checked.
                        if (delete.getTimeLapseMode() == Media.KD_HDR_PHOTO) {
                            List<Media> listTimeLapsePhoto = delete.getListTimeLapsePhotoFile();
                            if (listTimeLapsePhoto != null) {
                                for (Media timeLapsePhoto : listTimeLapsePhoto) {
                                    String filePath = timeLapsePhoto.getUri();
                                    File memberFile = new File(filePath);
                                    if (memberFile.exists()) {
                                        memberFile.delete();
                                    }
                                }
                            }
                        }
                    }
                    removeShootTimeForDownload(shootTime,
                        delete.getTimeLapseMode());
                    // Removes any .template file that sits beside the media file, under the same
                    // name without its extension.
                    deleteVideoEditTemplateByFilePath(delete.getUri());
                    // The count reported for local files is the size of the downloaded-key set,
                    // not the size of any list.
                    count = mListDownloaded.size();
                } else {
                    mListLocalOutPutMedia.remove(delete);
                    count = mListLocalOutPutMedia.size();
                }
                ThumbnailManager.getInstance()
                    .deleteThumbnailByFileName(delete.getName());
            }
        }
        // The listener and the callback each fire once after the loop, even when nothing was
        // deleted, and the callback always receives code 0.
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(DOWNLOADED_LOAD_COMPLETE,
                count);
        }
        if (fileOperationsCallBack != null) {
            fileOperationsCallBack.onFinish(0, null);
        }
    }

    private long processShootTimeForDownloaded(Media delete,
                                               boolean isCamera) {
        if (delete == null) {
            return 0;
        }
        long shootTime = delete.getShootTime();
        if (delete.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
            shootTime += FileUtils.getMediaIndex(delete.getName()) * 100;
            if (isCamera) {
                if (GlobalSetting.getInstance().isDownloadProxyFileSwitch() && delete.getFramerate() == 30) {
                    shootTime += 1;
                }
            } else {
                if (delete.isProxyFile() && delete.getFramerate() != 120) {
                    shootTime += 1;
                }
            }
        }
        return shootTime;
    }

    private void deleteVideoEditTemplateByFilePath(String mediaPath) {
        // The template path is the path returned by getFileNameNoEx with .template appended.
        String templatePath = FileUtils.getFileNameNoEx(mediaPath) + ".template";
        LogU.i("download11 deleteVideoEditTemplateByFilePath path " + templatePath);
        File templateFile = new File(templatePath);
        if (templateFile.exists()) {
            templateFile.delete();
        }
    }

    public void deleteRemoteFile(List<Media> list,
                                 FileOperationsCallBack fileOperationsCallBack) {
        // An empty list finishes at once with code 0 and no camera call.
        if (list.size() < 1) {
            fileOperationsCallBack.onFinish(0, "");
            LogU.e("delete list is null, need not delete any");
            return;
        }

        List DelFileList = new ArrayList<>();
        ICamera Cam = CameraManager.getInstance().getCamera();
        // Time-lapse and HDR entries are expanded into their member files, so the camera is asked
        // to delete every frame; such entries without members are sent as themselves.
        for (Media delfile : list) {
            if (delfile.getTimeLapseMode() != Media.TIMELAPSE_PHOTO && delfile.getTimeLapseMode() != Media.KD_HDR_PHOTO) {
                DelFileList.add(Cam.getFileInfoConverter().backward(delfile));
            } else {
                if (delfile.getListTimeLapsePhotoFile() != null) {
                    for (Media meadeletefile : delfile.getListTimeLapsePhotoFile()) {
                        DelFileList.add(Cam.getFileInfoConverter().backward(meadeletefile));
                    }
                } else {
                    DelFileList.add(Cam.getFileInfoConverter().backward(delfile));
                }
            }
        }

        Cam.deleteFile(DelFileList, (i, v, o) -> {
            // On code 0 the deleted entries leave the camera lists: videos and time-lapse photos
            // from the video list, other photos from the photo list. The count sent to the
            // listener comes from the list matching the last item's media type.
            if (i == 0) {
                List<Media> listCameraMedia = getMediaListByGroupType(
                    list.get(0).getMediaType());
                LogU.d(" before delete media size " + listCameraMedia.size());
                for (Media delete : list) {
                    if (delete.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                        listCameraMedia = mListCameraVideo;
                        mListCameraVideo.remove(delete);
                    } else {
                        if (delete.getTimeLapseMode() == Media.TIMELAPSE_PHOTO) {
                            mListCameraVideo.remove(delete);
                        } else {
                            mListCameraPhoto.remove(delete);
                        }
                        listCameraMedia = mListCameraPhoto;
                    }
                }
                if (fileOperationsCallBack != null) {
                    fileOperationsCallBack.onFinish(0, "");
                }
                LogU.d(" remind media size= " + listCameraMedia.size());
                if (mFileChangeListenter != null) {
                    mFileChangeListenter.loadCompleted(CAMERA_LOAD_COMPLETE,
                        listCameraMedia.size());
                }
            } else {
                // On failure the caller gets -1 and the in-memory camera lists are left unchanged.
                if (fileOperationsCallBack != null) {
                    fileOperationsCallBack.onFinish(-1, "");
                }
            }
        });
    }

    public void changeFileList(String fileName, int fileSource) {
        // Applies one file event chosen by fileSource. 100 adds a newly saved local file, 101 adds
        // an edited output, 103 flushes pending HDR groups, and any other value is ignored.
        LogU.d(" FileName = " + fileName + " FileSource= " + fileSource);
        switch (fileSource) {
            case 100:
                Log.d("jdoe", "file path: " + fileName);
                // A path that is already in the local photo or video list is ignored, so repeated
                // events for the same file add it only once.
                Media media = findMediaByUri(fileName);
                if (media != null) {
                    return;
                }
                File file = new File(fileName);
                if (file.exists()) {
                    media = fileToMedia(file);
                    // Non-HDR media are added and sorted at once. HDR frames wait in the grouping
                    // map until a 103 event or the next full scan flushes them; an inside-HDR
                    // photo with no group yet is added at once.
                    if (media.getTimeLapseMode() != Media.KD_HDR_PHOTO && media.getTimeLapseMode() != Media.KD_INSIDE_HDR_PHOTO) {
                        addMedia(media);
                    } else {
                        processHdrPhoto(media);
                    }
                    // The downloaded key is registered in every case, HDR frames included.
                    long shootTime = processShootTimeForDownloaded(media, false);
                    addShootTimeForDownloaded(shootTime, media.getTimeLapseMode());
                    if (mFileChangeListenter != null) {
                        mFileChangeListenter.OnFileChange(DOWNLOADED_LOAD_COMPLETE);
                    }
                }
                break;
            case 101:
                file = new File(fileName);
                if (file.exists()) {
                    // The media store is refreshed for every existing file, including the ones
                    // excluded below.
                    Util.refreshAlbum(fileName);
                    String filePath = file.getAbsolutePath();
                    if (FileUtils.getFileType(filePath) == 1) { //not include photo
                        break;
                    } else if (FileUtils.getFileType(filePath) == 0
                        && FileUtils.isHighResolutionVideo(filePath)) { //not include highresolution video
                        break;
                    } else {
                        mListLocalOutPutMedia.add(fileToMedia(file));
                        Collections.sort(mListLocalOutPutMedia,
                            FileUtils.compareByTime);
                        if (mFileChangeListenter != null) {
                            mFileChangeListenter.OnFileChange(EDITING_LOAD_COMPLETE);
                        }
                    }
                }
                break;
            case 103:
                // Flushes pending HDR groups into the photo lists and rebuilds the photo sections;
                // no listener call is made for this event.
                if (mMapHdrPhoto != null && mMapHdrPhoto.size() > 0) {
                    addHdrPhotoToListPhoto();
                    Collections.sort(mListLocalPhoto,
                        FileUtils.compareByShootTime);
                    mSectionMapPhoto = getMapSectionList(mListLocalPhoto);
                }
                break;
            default:
                break;
        }
    }

    private void addMedia(Media media) {
        // Inserts one local media into its matching lists, re-sorts each list it touched and
        // rebuilds the all-video or all-photo sections. Every non-video type takes the photo path,
        // with no decode check.
        if (media != null) {
            if (media.getMediaType() == Media.MEDIA_TYPE_VIDEO) {
                setVideoAntiShakenAndCorrected(media);
                mListLocalVideo.add(media);
                Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);
                mSectionMapVideo = getMapSectionList(mListLocalVideo);
                if (media.getWarping().equals("_180x180_sphere_lr")) {
                    mListLocal3DVideo.add(media);
                    Collections.sort(mListLocal3DVideo,
                        FileUtils.compareByShootTime);
                } else {
                    mListLocal360Video.add(media);
                    Collections.sort(mListLocal360Video,
                        FileUtils.compareByShootTime);
                }
            } else {
                setVideoAntiShakenAndCorrected(media);
                mListLocalPhoto.add(media);
                Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
                mSectionMapPhoto = getMapSectionList(mListLocalPhoto);
                if (media.getWarping().equals("_360x180_sphere_mono")
                    || media.getWarping().equals("equi_360x180_sphere_mono")) {
                    mListLocal360Photo.add(media);
                    Collections.sort(mListLocal360Photo,
                        FileUtils.compareByShootTime);
                }
            }
        }
    }

    public void setFileChangeListenter(
        FileChangeListener fileChangeListener) {
        mFileChangeListenter = fileChangeListener;
    }

    /**
     * Copies a folder tree file by file and reports overall progress across recursive calls
     * through the static fileIndex. fileIndex is reset only when isNeedClearZero is true, which is
     * the root call; nested calls pass false. fileCount is expected to be the total from
     * getFileCount, so that progress ends near 100.
     */
    public static boolean copyFolder(String oldPath, String newPath,
                                     int fileCount, boolean isNeedClearZero,
                                     CopyFileCallBack callBack) {
        boolean isEnd = true;
        try {
            // Destination folders are created up front; mkdirs leaves existing folders alone.
            new File(newPath).mkdirs();
            File sourceDir = new File(oldPath);
            LogU.d(" copyFolder file count  " + fileCount + " is root dir"
                + isNeedClearZero);
            if (isNeedClearZero) {
                fileIndex = 0;
            }
            String[] fileNames = sourceDir.list();
            File temp = null;
            // A directory that cannot be listed makes fileNames null, so the exception handler returns
            // false.
            for (int i = 0; i < fileNames.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + fileNames[i]);
                } else {
                    temp = new File(oldPath + File.separator + fileNames[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(
                        newPath + "/" + (temp.getName()).toString());
                    byte[] buff = new byte[1024 * 5];
                    int len;
                    int byteSum = 0, byteRead;
                    // available() serves as the file length; when it returns 0, no progress is
                    // reported for that file.
                    len = input.available();
                    while ((byteRead = input.read(buff)) != -1) {
                        byteSum += byteRead;
                        // Interruption is checked on every 5 KB chunk and makes the whole copy
                        // return false.
                        if (Thread.currentThread() != null
                            && Thread.currentThread().isInterrupted()) {
                            return false;
                        }
                        output.write(buff, 0, byteRead);
                        if (len != 0) {
                            if (callBack != null) {
                                // Progress is (finished files + fraction of the current file) /
                                // total × 100. For example, fileIndex 2 with 500 of 1000 bytes
                                // copied and 4 files in total gives (2 + 0.5) / 4 × 100 = 62.
                                int progress = (int) (((fileIndex * 1.0f + byteSum * 1.0f / len) / fileCount) * 100);
                                LogU.d("copyFolder move progress " + progress
                                    + " fileIndex " + fileIndex
                                    + " bytesum " + byteSum + " length " + len
                                    + " fileCount " + fileCount);
                                callBack.showCopyProgress(progress);
                            }
                        }
                    }
                    fileIndex++;
                    output.flush();
                    output.close();
                    input.close();
                } else if (temp.isDirectory()) {//If temp is a directory, apply copyFolder recursively
                    // Subfolders recurse with isNeedClearZero set to false, so fileIndex keeps
                    // counting across the whole tree.
                    isEnd = copyFolder(oldPath + "/" + fileNames[i],
                        newPath + "/" + fileNames[i], fileCount, false, callBack);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isEnd = false;
        }
        return isEnd;
    }

    public static int getFileCount(File dirFile) {
        // Counts the regular files in a tree. Each subfolder is first counted among its siblings,
        // then its own count is added and 1 subtracted. For example, a folder with 2 files and a
        // subfolder holding 3 files gives 3 + 3 - 1 = 5. A null or missing folder gives 0.
        int count = 0;
        if (dirFile == null || !dirFile.exists()) {
            return count;
        }
        File[] list = dirFile.listFiles();
        if (list != null) {
            count += list.length;
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    count += getFileCount(list[i]);
                    count--;
                }
            }
        }
        return count;
    }

    public void savePanoramaMediaToSystemAlbum(Context context,
                                               String sourcePath, CopyFileCallBack copyFileCallBack,
                                               int mediaType, boolean is16k) {
        // Writes a panorama into the private DCIM folder with rewritten metadata, and also saves
        // the source into the public DCIM folder under a time-stamped name. If the private copy
        // already exists, only its modification time is refreshed and success is reported. The
        // result is 0 on success, and -1 when a write throws or sourcePath is null.
        boolean result = false;
        if (sourcePath != null) {
            File file = new File(sourcePath);
            String mediaName = file.getName();
            String strNewPath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + mediaName;
            File fileNew = new File(strNewPath);
            if (fileNew.exists()) {
                fileNew.setLastModified(new Date().getTime());
                copyFileCallBack.onFinish(0, null);
                return;
            }
            LogU.i("mBtnSave savePanoramaMediaToSystemAlbum=" + strNewPath);
            try {
                if (mediaType == Media.MEDIA_TYPE_PHOTO) {
                    LogU.i("mBtnSave MEDIA_TYPE_PHOTO strNewPath==" + strNewPath);
                    MetadataUtil.writeImage(sourcePath, strNewPath, is16k);
                    MediaStoreUtils.saveMediaSourceToDCIM(
                        MediaStoreUtils.MEDIA_TYPE_BITMAP, sourcePath,
                        FileUtils.QOOCAM_DIR_DCIM_PUBLIC
                            + System.currentTimeMillis()
                            + ".jpg", false);
                } else {
                    LogU.i("mBtnSave MEDIA_TYPE_VIDEO strNewPath=" + strNewPath);
                    MetadataUtil.writeVideo(sourcePath, strNewPath, !is16k,
                        is16k ? 0 : 1);
                    LogU.i("save11  --33--");
                    MediaStoreUtils.saveMediaSourceToDCIM(MediaStoreUtils.MEDIA_TYPE_VIDEO, sourcePath,
                        FileUtils.QOOCAM_DIR_DCIM_PUBLIC + "more_video_" + System.currentTimeMillis() + ".mp4",
                        false);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the private copy is refreshed in the album.
            if (result) {
                Util.refreshAlbum(strNewPath);
            }
        }

        if (result) {
            if (copyFileCallBack != null) {
                copyFileCallBack.onFinish(0, null);
            }
        } else {
            if (copyFileCallBack != null) {
                copyFileCallBack.onFinish(-1, null);
            }
        }
    }

    /**
     * Receives whole-percent progress from copyFolder. In this class onFinish gets 0 for success
     * and -1 for failure.
     */
    public interface CopyFileCallBack {
        void onFinish(int code, Object result);

        void showCopyProgress(int progress);
    }

    /**
     * onFinish gets 0 on success and -1 on failure; a failed camera listing passes the camera's
     * payload as the result.
     */
    public interface FileOperationsCallBack {
        void onFinish(int code, Object result);
    }

    /**
     * Receives one of the private load-complete codes. The count in loadCompleted depends on the
     * code: local photos for downloads, or the remaining key-set size after a local delete;
     * outputs for edits; camera videos, or the remaining list size after a camera delete.
     */
    public interface FileChangeListener {
        void OnFileChange(int fileSource);

        void loadCompleted(int loadCompelete, int fileCount);
    }

    /**
     * get the list grouped by date
     *
     * @param listMedia
     * @return
     */
    private Map<String, MediaGroup> getMapSectionList(List<Media> listMedia) {
        // Groups media by shoot date. A new date gets group id = current group count + 1 but is
        // stored only if the media is valid, and each media's group number is the number of groups
        // seen so far. Example in list order: dates A, A, B, all valid, give groups A = 1 with
        // count 2 and B = 2, with group numbers 1, 1, 2. An invalid media with a new date creates
        // no group, so the next valid media for that date gets the same id.
        Map<String, MediaGroup> sectionMap = new HashMap<String, MediaGroup>();
        for (Media media : listMedia) {
            String date = media.getShootDate();
            if (!sectionMap.containsKey(date)) {
                MediaGroup dataSection = new MediaGroup();
                dataSection.setGroupId(sectionMap.size() + 1);
                dataSection.setTime(media.getShootDate());
                if (media.isValid()) {
                    sectionMap.put(media.getShootDate(), dataSection);
                    sectionMap.get(media.getShootDate()).increaseTotalCount();
                }
            } else {
                if (media.isValid()) {
                    sectionMap.get(media.getShootDate()).increaseTotalCount();
                }
            }
            media.setGroupNumber(sectionMap.size());
        }

        return sectionMap;
    }

    /**
     * get media date group for the media
     *
     * @param media
     * @param groupType
     * @return
     */
    public MediaGroup getMediaGroup(Media media, int groupType) {
        // Looks the date group up in the section map for the group type; the result is null for an
        // unknown type, or for a date absent from the last rebuild.
        MediaGroup group = null;
        switch (groupType) {
            case GROUP_TYPE_LOCAL_VIDEO:
                group = getLocalVideoGroup(media);
                break;
            case GROUP_TYPE_LOCAL_PHOTO:
                group = getLocalPhotoGroup(media);
                break;
            case GROUP_TYPE_CAMERA_VIDEO:
                group = getCameraVideoGroup(media);
                break;
            case GROUP_TYPE_CAMERA_PHOTO:
                group = getCameraPhotoGroup(media);
                break;
            case GROUP_TYPE_CLOUD_PHOTO:
                group = getCloudPhotoGroup(media);
                break;
            case GROUP_TYPE_CLOUD_VIDEO:
                group = getCloudVideoGroup(media);
                break;
            default:
                break;
        }

        return group;
    }

    private MediaGroup getCloudVideoGroup(Media media) {
        return mSectionMapCloudVideo.get(media.getShootDate());
    }

    private MediaGroup getCloudPhotoGroup(Media media) {
        return mSectionMapCloudPhoto.get(media.getShootDate());
    }

    public MediaGroup getLocalVideoGroup(Media media) {
        return mSectionMapVideo.get(media.getShootDate());
    }

    public MediaGroup getLocalPhotoGroup(Media media) {
        return mSectionMapPhoto.get(media.getShootDate());
    }

    public MediaGroup getCameraVideoGroup(Media media) {
        return mSectionMapCameraVideo.get(media.getShootDate());
    }

    public MediaGroup getCameraPhotoGroup(Media media) {
        return mSectionMapCameraPhoto.get(media.getShootDate());
    }

    public Media findMediaByFileName(String fileName) {
        Media result = null;
        // A null name returns null. A name that parses as type 1 is searched only in the local
        // photo list, and any other name only in the local video list; names must match exactly
        // and the first match wins.
        if (fileName != null) {
            if (FileUtils.parseFileTypeByFileName(fileName) == 1) {
                if (mListLocalPhoto == null) {
                    return null;
                }
                for (Media media : mListLocalPhoto) {
                    if (media.getName().equals(fileName)) {
                        result = media;
                        break;
                    }
                }
            } else {
                if (mListLocalVideo == null) {
                    return null;
                }
                for (Media media : mListLocalVideo) {
                    if (media.getName().equals(fileName)) {
                        result = media;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public Media findMediaByUri(String uri) {
        Media result = null;
        // The same lookup by full path. changeFileList uses it to avoid adding a file twice.
        if (uri != null) {
            if (FileUtils.parseFileTypeByFileName(uri) == 1) {
                if (mListLocalPhoto == null) {
                    return null;
                }
                for (Media media : mListLocalPhoto) {
                    if (media.getUri().equals(uri)) {
                        result = media;
                        break;
                    }
                }
            } else {
                if (mListLocalVideo == null) {
                    return null;
                }
                for (Media media : mListLocalVideo) {
                    if (media.getUri().equals(uri)) {
                        result = media;
                        break;
                    }
                }
            }
        }
        return result;
    }


    public void selectMoreVideoMedia(Media media) {
        // Keeps selection order, allows the same media to be selected twice, and creates the list
        // on first use.
        if (mlistMoreVideo == null) {
            mlistMoreVideo = new ArrayList<Media>();

        }
        mlistMoreVideo.add(media);
    }

    public void deSelectMoreVideoMedia(Media media) {
        if (mlistMoreVideo != null) {
            mlistMoreVideo.remove(media);
        }
    }

    public void clearMoreVideoMediaList() {
        if (mlistMoreVideo != null) {
            mlistMoreVideo.clear();
        }
    }

    public int getIndexInMediaList(Media media) {
        // Returns the first position in selection order, or -1 when nothing has been selected yet,
        // the media is null, or it is not selected.
        if (mlistMoreVideo != null && media != null) {
            return mlistMoreVideo.indexOf(media);
        } else {
            return -1;
        }
    }

    public List<Media> getlistMoreVideo() {
        // Returns the live list, or null before the first selection.
        return mlistMoreVideo;
    }

    public void selectSpaceCrossVideo(Media media) {
        // Follows the same rules as the multi-video selection: creation on first use, insertion
        // order kept, duplicates allowed.
        if (mlistSpaceCrossVideo == null) {
            mlistSpaceCrossVideo = new ArrayList<Media>();
        }
        mlistSpaceCrossVideo.add(media);
    }

    public void deSelectSpaceCrossVideo(Media media) {
        if (mlistSpaceCrossVideo != null) {
            mlistSpaceCrossVideo.remove(media);
        }
    }

    public void clearSpaceCrossVideoList() {
        if (mlistSpaceCrossVideo != null) {
            mlistSpaceCrossVideo.clear();
        }
    }

    public int getIndexInSpaceCrossVideoList(Media media) {
        if (mlistSpaceCrossVideo != null && media != null) {
            return mlistSpaceCrossVideo.indexOf(media);
        } else {
            return -1;
        }
    }

    public List<Media> getlistSpaceCrossVideo() {
        return mlistSpaceCrossVideo;
    }

    public List<InputMedia> getlistInputMedia() {
        // Converts the multi-video selection, in order, into InputMedia with the duration copied
        // and no in or out animation. The result is empty when nothing is selected.
        List<InputMedia> listInputMedia = new ArrayList<InputMedia>();
        if (mlistMoreVideo != null) {
            for (Media media : mlistMoreVideo) {
                InputMedia inputMedia = new InputMedia(media.getUri());
                inputMedia.mDuration = media.getDuration();
                inputMedia.setAnimationOut(
                    Animation.ANIMATION_TYPE.NONE);
                inputMedia.setAnimationIn(Animation.ANIMATION_TYPE.NONE);
                listInputMedia.add(inputMedia);
            }
        }
        return listInputMedia;
    }

    /**
     * more自拍使用
     *
     * @param photo
     */
    public void selectMoreSelfMedia(Media photo) {
        // The list is created here on first use; every other self-photo method depends on a call
        // to this one first.
        if (mlistMoreSelfPhoto == null) {
            mlistMoreSelfPhoto = new ArrayList<Media>();
        }
        mlistMoreSelfPhoto.add(photo);
    }

    /**
     * more自拍使用
     *
     * @param photo
     */
    public void deSelectMoreSelfMedia(Media photo) {
        if (mlistMoreSelfPhoto != null) {
            mlistMoreSelfPhoto.remove(photo);
        }
    }

    /**
     * more自拍使用
     */
    public void clearMoreSelfMediaList() {
        if (mlistMoreSelfPhoto != null) {
            mlistMoreSelfPhoto.clear();
        }
    }

    /**
     * more自拍使用
     */
    public void moreSelfMediaListSort() {
        // Requires an earlier selectMoreSelfMedia, since that call creates the list being sorted.
        Collections.sort(mlistMoreSelfPhoto,
            FileUtils.compareMoreselfByShootTime);
    }

    public List<Media> getMoreSelfMediaList() {
        return mlistMoreSelfPhoto;
    }

    /**
     * Holder class: the JVM creates instance the first time getInstance touches this class and
     * guarantees that the initialization happens only once, even across threads.
     */
    private static class SingletonHolder {

        private static final FileManager instance = new FileManager();
    }
}
