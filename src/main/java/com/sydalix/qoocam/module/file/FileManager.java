/*
 * Keeps one shared, in-memory catalogue of media files, built from the phone's download and output
 * folders and from the connected camera's file list, and reports progress to a single registered
 * listener. init creates the folders and starts two threads that scan local storage;
 * getRemoteFileList starts an AsyncTask that asks the camera SDK for its files and groups them by
 * shoot time. Each list can be regrouped by shoot date into MediaGroup section maps, which
 * getMediaGroup reads. Listener calls carry a code telling which catalogue changed: 100 for
 * downloads, 101 for output media, 102 for the camera. Static helpers copy files and folders with
 * percentage progress, save bitmaps and screenshots, and keep the firmware upgrade text files; two
 * selection lists hold user picks for merging videos and sorting photos.
 */
package com.sydalix.qoocam.module.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.Tools.StorageUtil;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.sydalix.apollo.sdk.util.MetadataUtil;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.bean.MediaGroup;
import com.sydalix.qoocam.module.transform.InputMedia;
import com.sydalix.qoocam.module.transform.animation.Animation;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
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

public class FileManager {
    /**
     * Group type codes accepted by getMediaListByGroupType and getMediaGroup to pick a list or a
     * section map; any other value makes both return null.
     */
    public static final int GROUP_TYPE_LOCAL_VIDEO = 0;
    public static final int GROUP_TYPE_LOCAL_PHOTO = 1;
    public static final int GROUP_TYPE_CAMERA_VIDEO = 2;
    public static final int GROUP_TYPE_CAMERA_PHOTO = 3;

    /**
     * Running count of files already copied, shared by every copyFolder call in the process; only
     * a call with isRootDir true resets it, so the recursive calls keep adding to one total for
     * the progress figure.
     */
    private static int fileIndex;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FileManager instance = null;

    private List<Media> mListLocalMedia = new ArrayList<Media>();
    /**
     * parseFileList, addMedia and deleteFileByAlbumType keep these lists in step: each local video
     * sits in mListLocalVideo and in exactly one of the 3D or 360 lists, and each photo sits in
     * mListLocalPhoto and also in mListLocal360Photo when its warping is one of the two
     * sphere-mono values.
     */
    private List<Media> mListLocalVideo = new ArrayList<Media>();
    private List<Media> mListLocal360Video = new ArrayList<Media>();
    private List<Media> mListLocal3DVideo = new ArrayList<Media>();
    private List<Media> mListLocalPhoto = new ArrayList<Media>();
    private List<Media> mListLocal360Photo = new ArrayList<Media>();
    /**
     * Holds videos found in the output folder that are of file type 0 and not high resolution,
     * ordered by FileUtils.compareByTime.
     */
    private List<Media> mListLocalOutPutMedia = new ArrayList<Media>();

    /**
     * Camera lists are written from LoadRemoteFileListTask's background thread and read from the
     * UI. mListCameraVideo also receives grouped time-lapse photo sets (time-lapse mode 2), not
     * only files of media type 0.
     */
    private List<Media> mListCameraFile = new CopyOnWriteArrayList<Media>();
    private List<Media> mListCameraVideo = new CopyOnWriteArrayList<Media>();
    private List<Media> mListCameraPhoto = new CopyOnWriteArrayList<Media>();

    /**
     * Both selection lists stay null until the first select call creates them, so their getters
     * can return null.
     */
    private List<Media> mlistMoreSelfPhoto = null;
    private List<Media> mlistMoreVideo = null;

    /**
     * Only one listener is kept; setFileChangeListenter replaces any earlier one.
     */
    private FileChangeListener mFileChangeListenter = null;

    /**
     * Names of local files seen during scans and downloads, matched by exact name when camera
     * files are marked as downloaded; being a set, a rescan adds the same names without
     * duplicates.
     */
    private Set<String> mListDownloaded = new HashSet<String>();

    /**
     * Section maps are keyed by shoot date string and are replaced as a whole by
     * getMapSectionList, never edited entry by entry.
     */
    private Map<String, MediaGroup> mSectionMapVideo = new HashMap<String, MediaGroup>();
    private Map<String, MediaGroup> mSectionMapPhoto = new HashMap<String, MediaGroup>();
    private Map<String, MediaGroup> mSectionMapCameraVideo = new HashMap<String, MediaGroup>();
    private Map<String, MediaGroup> mSectionMapCameraPhoto = new HashMap<String, MediaGroup>();

    /**
     * Camera files grouped by the shoot time parsed from their names; created on the first camera
     * load and cleared at the start of each later one.
     */
    private Map<String, List<ICatchFile>> mListTimeLaspsePhoto = null;

    /**
     * Creates the instance lazily on first use.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private FileManager() {
    }

    /**
     * The cache index is set only when an SD card exists. Folders are created before the two
     * loader threads start, so the scans find the directories in place; the threads run in
     * parallel, so the download and output lists, and their listener calls, can finish in either
     * order and off the main thread.
     */
    public void init() {
        // default set cache folder
        if (StorageUtil.sdCardExist(Util.getContext())) {
            int index = GlobalSetting.getInstance().getCacheModeIndex();
            GlobalSetting.getInstance().setCacheIndex(index);
        }

        FileUtils.createFolders();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getLocalMediaList();
            }
        }, "loadMediaList").start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                getOutPutMediaList();
            }
        }, "loadOutPutMediaList").start();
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


    /**
     * get output media list
     */
    public List<Media> getListLocalOutPutMedia() {
        return mListLocalOutPutMedia;
    }

    public List<Media> getListCameraPhoto() {
        return mListCameraPhoto;
    }

    /**
     * Looks only at the camera video and photo lists; time-lapse photo sets count because they are
     * stored in the video list.
     */
    public boolean existCameraMedias() {
        return (mListCameraVideo != null && mListCameraVideo.size() > 0)
                || (mListCameraPhoto != null && mListCameraPhoto.size() > 0);
    }

    public List<Media> getListCameraVideo() {
        return mListCameraVideo;
    }

    /**
     * Forwards code 102 with the caller's requestCode as the second argument, in place of the file
     * count the load task passes.
     */
    public void cameraMediasLoadComplete(int requestCode) {
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(102, requestCode);
        }
    }

    /**
     * Returns the live field, not a copy, so changes made by the loaders show through it; an
     * unknown groupType gives null.
     */
    public final List<Media> getMediaListByGroupType(int groupType) {
        List<Media> _List = null;
        switch (groupType) {
            case GROUP_TYPE_LOCAL_VIDEO:
                _List = this.getListLocalVideo();
                break;
            case GROUP_TYPE_LOCAL_PHOTO:
                _List = this.getListLocalPhoto();
                break;
            case GROUP_TYPE_CAMERA_VIDEO:
                _List = this.getListCameraVideo();
                break;
            case GROUP_TYPE_CAMERA_PHOTO:
                _List = this.getListCameraPhoto();
                break;
        }
        LogU.d("getMediaListByGroupType  " + _List);
        return _List;
    }

    /**
     * Only the lists are emptied; the camera section maps keep their old groups until the next
     * load rebuilds them.
     */
    public void clearListCameraFile() {
        mListCameraFile.clear();
        mListCameraPhoto.clear();
        mListCameraVideo.clear();
    }

    /**
     * The listener receives code 101 with the count from inside getEditedMediaList, which runs
     * before the sort below, so a listener reading the list at once may see it unsorted.
     */
    private List<Media> getOutPutMediaList() {
        mListLocalOutPutMedia.clear();
        getEditedMediaList();
        Collections.sort(mListLocalOutPutMedia, FileUtils.compareByTime);
        return mListLocalOutPutMedia;
    }

    /**
     * Scans the download folder, then sorts photos and videos by shoot time; the listener's code
     * 100 call fires inside getDownloadedFileList, before these sorts run.
     */
    private List<Media> getLocalMediaList() {
        // All local lists are cleared here, so reloading starts from an empty state.
        mListLocalMedia.clear();
        mListLocalPhoto.clear();
        mListLocalVideo.clear();
        mListLocal360Video.clear();
        mListLocal3DVideo.clear();
        mListLocal360Photo.clear();
        getDownloadedFileList();

        // This is a process-wide system property, so it affects sorts elsewhere too; on runtimes
        // that honor it, Collections.sort uses the legacy merge sort in place of TimSort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
        Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);

        return mListLocalMedia;
    }

    /*
     * load remote file list task
     */
    public void getRemoteFileList(FileOperationsCallBack callBack, int requestCode) {
        LogU.d("getRemoteFileList " + callBack);
        LoadRemoteFileListTask fileListTask = new LoadRemoteFileListTask(requestCode);
        fileListTask.execute(XemeApplication.mCamera.getIP(), callBack);

    }

    /**
     * Builds a Media from a local file. Shoot time comes from the file's last-modified time when
     * the warping is "equi_360x180_sphere_mono", otherwise it is parsed from the file name. The
     * shoot date is the shoot time with its last six digits removed, e.g. a shoot time of
     * 123456789012 gives shoot date "123456". Duration is read from the media file for every file,
     * photos included.
     */
    public Media FileToMedia(File file) {
        Media media = new Media();
        media.setName(file.getName());
        media.setWarping(FileUtils.getWarpingByFileName(file.getName()));
        media.setUri(file.getAbsolutePath());
        media.setUri(file.getAbsolutePath());
        media.setCreateTime(file.lastModified());
        if (media.getWarping().equals("equi_360x180_sphere_mono")) {
            media.setShootTime(FileUtils.getNormalTime(file.lastModified()));
        } else {
            media.setShootTime(FileUtils.getShootTimeByFileName(file.getName()));
        }

        // Math.pow returns a double; casting gives exactly 1000000 as a long for the integer
        // division below.
        long unit = (long) Math.pow(10, 6);
        media.setShootDate(String.valueOf(media.getShootTime() / unit));
        media.setMediaType(FileUtils.getFileType(file.getAbsolutePath()));
        media.setTimeLapseMode(FileUtils.getTimeLapseModeByFileName(media.getName()));
        media.setDuration(Util.getVideoDuration(media.getUri()));
        return media;
    }

    /**
     * Keeps only files of type 0 that are not high resolution, then sends code 101 with the number
     * kept; files in subfolders are not visited.
     */
    private void getEditedMediaList() {

        File mDir = new File(FileUtils.QOOCAM_DIR);
        if (mDir.isDirectory()) {
            File[] mList = mDir.listFiles();

            for (File _file : mList) {
                if (FileUtils.getFileType(_file.getAbsolutePath()) == 0 && !Util.isHighResolutionVideo(_file.getAbsolutePath())) {
                    mListLocalOutPutMedia.add(FileToMedia(_file));
                }
            }
        }
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(101, mListLocalOutPutMedia.size());
        }
    }

    /**
     * Scans DOWNLOAD_DIR with all its subfolders, rebuilds the video and photo section maps from
     * the filled lists, then reports code 100 with the photo count.
     */
    @SuppressLint("WrongConstant")
    private void getDownloadedFileList() {
        parseFileList(FileUtils.DOWNLOAD_DIR);

        mSectionMapVideo = getMapSectionList(mListLocalVideo);
        mSectionMapPhoto = getMapSectionList(mListLocalPhoto);

        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(100, mListLocalPhoto.size());
        }

        LogU.d("getDownloadList " + mListLocalMedia.size());
    }

    /**
     * Recurses into subfolders. Files are matched by upper-cased name suffix, without a dot, so
     * "MOV", "MP4" and "JPG" in any case qualify and every other file is skipped. A video with
     * warping "_180x180_sphere_lr" goes to the 3D list, any other to the 360 list.
     */
    private void parseFileList(String path) {
        File mDir = new File(path);
        Media file = null;
        if (mDir.isDirectory()) {
            File[] mList = mDir.listFiles();

            for (File _file : mList) {

                if (_file.isDirectory()) {
                    parseFileList(_file.getAbsolutePath());
                } else if (_file.getName().toUpperCase().endsWith("MOV") || _file.getName().toUpperCase().endsWith("MP4")) {
                    mListDownloaded.add(_file.getName());
                    file = FileToMedia(_file);
                    mListLocalVideo.add(file);
                    if (file.getWarping().equals("_180x180_sphere_lr")) {
                        mListLocal3DVideo.add(file);
                    } else {
                        mListLocal360Video.add(file);
                    }
                } else if (_file.getName().toUpperCase().endsWith("JPG")) {
                    mListDownloaded.add(_file.getName());
                    file = FileToMedia(_file);
                    mListLocalPhoto.add(file);
                    if (file.getWarping().equals("_360x180_sphere_mono") || file.getWarping().equals("equi_360x180_sphere_mono")) {
                        mListLocal360Photo.add(file);
                    }
                }
            }
            // These sorts run at the end of each folder level, including nested calls, so the
            // lists are re-sorted after every folder and end up ordered once the outermost folder
            // finishes.
            Collections.sort(mListLocal3DVideo, FileUtils.compareByShootTime);
            Collections.sort(mListLocal360Video, FileUtils.compareByShootTime);
            Collections.sort(mListLocal360Photo, FileUtils.compareByShootTime);
            Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);
            Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
        }

    }

    /**
     * Matches by exact file name against the names collected by the local scans and downloads.
     */
    private boolean FileIsDownloaded(String fileName) {

        if (mListDownloaded != null && mListDownloaded.contains(fileName)) {
            return true;
        }
        return false;
    }

    // group ICatchFiles by shoot time
    private void PhotoPreprocess(ICatchFile catchFile) {

        if (catchFile != null) {
            String timekey = String.valueOf(FileUtils.getShootTimeByFileName(catchFile.getFileName()));

            if (mListTimeLaspsePhoto.containsKey(timekey)) {
                mListTimeLaspsePhoto.get(timekey).add(catchFile);
            } else {
                List<ICatchFile> mList = new ArrayList<ICatchFile>();
                mList.add(catchFile);
                mListTimeLaspsePhoto.put(timekey, mList);
            }

        }

    }

    // delete Media from local list
    public void deleteFileByAlbumType(List<Media> list, int albumType, FileOperationsCallBack callback) {
        int result = 0;

        for (Media media : list) {
            File file = new File(media.getUri());
            if (file != null && file.exists()) {

                if (file.delete()) {
                    if (albumType == 0) {
                        if (media.getMediaType() == 0) {
                            mListLocalVideo.remove(media);
                            if (media.getWarping().equals("_180x180_sphere_lr")) {
                                mListLocal3DVideo.remove(media);
                            } else {
                                mListLocal360Video.remove(media);
                            }

                        } else {
                            mListLocalPhoto.remove(media);
                            if (media.getWarping().equals("_360x180_sphere_mono") || media.getWarping().equals("equi_360x180_sphere_mono")) {
                                mListLocal360Photo.remove(media);
                            }
                        }
                        mListDownloaded.remove(media.getName());
                        deleteVideoEditTemplateByFilePath(media.getUri());
                        // For album 0 the reported figure is the number of known downloaded names
                        // left, not the size of one list.
                        result = mListDownloaded.size();
                    } else {
                        mListLocalOutPutMedia.remove(media);
                        result = mListLocalOutPutMedia.size();
                    }
                    ThumbnailManager.getInstance().deleteThumbnailByFileName(media.getName());
                }
            }
        }
        if (mFileChangeListenter != null) {
            mFileChangeListenter.loadCompleted(100, result);
        }

        callback.onFinish(0, null);
    }

    /**
     * The template path is the media path without its extension plus ".template"; if
     * getFileNameNoEx returned "/a/clip" the file "/a/clip.template" would be removed. A missing
     * template is ignored.
     */
    private void deleteVideoEditTemplateByFilePath(String path) {
        String mProfileName = FileUtils.getFileNameNoEx(path) + ".template";
        File mProfileFile = new File(mProfileName);
        if (mProfileFile.exists()) {
            mProfileFile.delete();
        }
    }

    /**
     * Runs DeleteRemoteFileListTask in the background with the camera IP, the callback and the
     * list as its three parameters.
     */
    public void deleteRemoteFile(List<Media> list, FileOperationsCallBack callback) {
        DeleteRemoteFileListTask deleteTask = new FileManager.DeleteRemoteFileListTask();
        deleteTask.execute(XemeApplication.mCamera.getIP(), callback, list);

    }

    /**
     * Code 100 takes a name inside the camera download folder; 101 a name inside the output
     * folder; 103 and 104 a full path and behave alike, both notifying with 100. Unknown codes do
     * nothing. Only 100 and 101 check that the file exists first.
     */
    public void changeFileList(String fileName, int requestCode) {
        switch (requestCode) {
            case 100:
                File file = new File(FileUtils.getCameraDownloadDir() + "/" + fileName);
                if (file.exists()) {
                    addMedia(FileToMedia(file));
                    mListDownloaded.add(file.getName());
                    if (mFileChangeListenter != null) {
                        mFileChangeListenter.OnFileChange(100);
                    }
                }
                break;
            case 101:
                File saveFile = new File(FileUtils.QOOCAM_DIR + "/" + fileName);
                String savePath = null;
                if (saveFile.exists()) {
                    savePath = saveFile.getAbsolutePath();
                    if (FileUtils.getFileType(savePath) == 0 && Util.isHighResolutionVideo(savePath)) {
                        // High-resolution videos are left out of the output list, and returning
                        // here also skips the album refresh below.
                        return;
                    }
                    mListLocalOutPutMedia.add(FileToMedia(saveFile));
                    Collections.sort(mListLocalOutPutMedia, FileUtils.compareByTime);
                    if (mFileChangeListenter != null) {
                        mFileChangeListenter.OnFileChange(101);
                    }
                }

                // savePath is set only when the file existed, so the album is refreshed only for
                // files that were found.
                if (savePath != null) {
                    Util.refreshAlbum(savePath);
                }
                break;

            case 103:
                File bliops_file_entity = new File(fileName);
                String bliops_filePath = bliops_file_entity.getAbsolutePath();
                addMedia(FileToMedia(bliops_file_entity));
                mListDownloaded.add(bliops_file_entity.getName());
                if (mFileChangeListenter != null) {
                    mFileChangeListenter.OnFileChange(100);
                }

                break;

            case 104:
                File bliops_file = new File(fileName);
                addMedia(FileToMedia(bliops_file));
                mListDownloaded.add(bliops_file.getName());
                if (mFileChangeListenter != null) {
                    mFileChangeListenter.OnFileChange(100);
                }
                break;

        }

    }

    /**
     * Each insert re-sorts the whole target list and rebuilds its section map, so group numbers
     * stay consistent after a single download. No section map exists for the 3D, 360 or 360-photo
     * lists, so those are only re-sorted.
     */
    private void addMedia(Media file) {
        if (file != null) {
            if (file.getMediaType() == 0) {
                mListLocalVideo.add(file);
                Collections.sort(mListLocalVideo, FileUtils.compareByShootTime);
                mSectionMapVideo = getMapSectionList(mListLocalVideo);
                if (file.getWarping().equals("_180x180_sphere_lr")) {
                    mListLocal3DVideo.add(file);
                    Collections.sort(mListLocal3DVideo, FileUtils.compareByShootTime);
                } else {
                    mListLocal360Video.add(file);
                    Collections.sort(mListLocal360Video, FileUtils.compareByShootTime);
                }

            } else {
                mListLocalPhoto.add(file);
                Collections.sort(mListLocalPhoto, FileUtils.compareByShootTime);
                mSectionMapPhoto = getMapSectionList(mListLocalPhoto);
                if (file.getWarping().equals("_360x180_sphere_mono") || file.getWarping().equals("equi_360x180_sphere_mono")) {
                    mListLocal360Photo.add(file);
                    Collections.sort(mListLocal360Photo, FileUtils.compareByShootTime);
                }
            }
        }

    }

    /**
     * mCurLoadCount holds the requestCode passed in; the value 3 makes the listener fire even when
     * the camera returns no files.
     */
    private class LoadRemoteFileListTask extends AsyncTask<Object, Void, Integer> {

        private String ip = null;
        private FileOperationsCallBack mCallback = null;
        private int mCurLoadCount = 0;

        public LoadRemoteFileListTask(int requestCode) {
            mCurLoadCount = requestCode;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            LogU.d("LoadRemoteFileListTask doinBackground ");
            Map<String, List<ICatchFile>> Stitchingmap = new HashMap<String, List<ICatchFile>>();
            ip = (String) params[0];
            mCallback = (FileOperationsCallBack) params[1];
            // Camera lists are cleared and refilled from the background thread while the UI may
            // read them; being copy-on-write, a reader never meets one half-changed, and
            // loadCompleted tells it when the refill is done.
            clearListCameraFile();

            Media file = null;

            // When the SDK gives null, grouping is skipped but the sorts, map rebuilds and
            // listener call below still run on the emptied lists.
            List<ICatchFile> cameraFileList = FileOperation.getInstance().getFileList(ICatchFileType.ICH_TYPE_ALL);

            if (cameraFileList != null) {
                if (mListTimeLaspsePhoto == null) {
                    mListTimeLaspsePhoto = new HashMap<String, List<ICatchFile>>();
                } else
                    mListTimeLaspsePhoto.clear();

                for (ICatchFile _file : cameraFileList) {

                    PhotoPreprocess(_file);

                }

                if (mListTimeLaspsePhoto != null) {

                    // HashMap iteration order is unspecified; the name sorts after the loop fix
                    // the final order.
                    Iterator<Map.Entry<String, List<ICatchFile>>> photofile_iterator = mListTimeLaspsePhoto.entrySet().iterator();
                    while (photofile_iterator.hasNext()) {

                        Map.Entry entry = (Map.Entry) photofile_iterator.next();
                        List<ICatchFile> _list = (List<ICatchFile>) entry.getValue();

                        if (_list != null && _list.size() > 0) {
                            if (_list.size() == 1) {
                                // one photo
                                file = new Media();
                                file.setCatchFile(_list.get(0));

                            } else {
                                // In a group led by a video, every file becomes its own Media:
                                // e.g. with 3 files, indexes 0 and 1 are added inside the loop and
                                // index 2 is added by the call after the branch.
                                Collections.sort(_list, FileUtils.compareByPhotoIndex);
                                if (_list.get(0).getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                                    for (int i = 0; i < _list.size(); i++) {
                                        if (i < _list.size() - 1) {
                                            file = new Media();
                                            file.setCatchFile(_list.get(i));
                                            LogU.d("debug====subFileName====" + file.getName());

                                            addCameraFileList(file);
                                        } else if (i == _list.size() - 1) {
                                            file = new Media();
                                            file.setCatchFile(_list.get(i));
                                        }
                                    }
                                } else {
                                    // A group led by a non-video becomes one Media standing for
                                    // the whole set, marked time-lapse mode 2 and carrying the
                                    // group list, which DeleteRemoteFileListTask later walks to
                                    // delete each file.
                                    file = new Media();
                                    file.setCatchFile(_list.get(0));
                                    file.setTimeLapseMode(2);
                                    file.setmListTimeLapsePhotoFile(_list);

                                }

                            }
                            addCameraFileList(file);

                        }
                    }
                }

            }

            // Both lists are sorted descending by name before the maps are rebuilt, so group ids
            // and group numbers follow that order.
            Collections.sort(mListCameraVideo, FileUtils.DescendingCameraFileOnName);
            Collections.sort(mListCameraPhoto, FileUtils.DescendingCameraFileOnName);
            mSectionMapCameraPhoto = getMapSectionList(mListCameraPhoto);
            mSectionMapCameraVideo = getMapSectionList(mListCameraVideo);

            // Called on the background thread with the camera video count as the second argument.
            if (mFileChangeListenter != null) {
                if (mListCameraPhoto.size() > 0 || mListCameraVideo.size() > 0
                        || mCurLoadCount == 3)
                    mFileChangeListenter.loadCompleted(102, mListCameraVideo.size());
            }

            LogU.d("LoadRemoteFileListTask doinBackground return  ");

            return 0;
        }

        /**
         * For a mode-2 set the name is converted with changeTimepalsePhotoName before the
         * downloaded check, so the match is against the local file name. The create date parsed
         * from the name also becomes the shoot date that keys the camera section maps. Videos and
         * mode-2 sets go to the video list, all else to the photo list.
         */
        private void addCameraFileList(Media file) {
            if (file == null) {
                return;
            }
            String fileName = file.getName();
            if (file.getTimeLapseMode() == 2) {
                fileName = FileUtils.changeTimepalsePhotoName(file.getName());
            }
            if (FileIsDownloaded(fileName)) {
                file.setDownloaded(true);
            }
            if (file.getMediaType() == 0) {
                file.setTimeLapseMode(FileUtils.getTimeLapseModeByFileName(file.getName()));
            }
            file.setCreateDate(FileUtils.getFileDateFromName(file.getName()));
            file.setShootDate(file.getCreateDate());
            if (file.getMediaType() == 0) {
                mListCameraVideo.add(file);
            } else if (file.getTimeLapseMode() == 2) {
                mListCameraVideo.add(file);
            } else {
                mListCameraPhoto.add(file);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mCallback != null) {
                mCallback.onFinish(result, null);

            }

        }
    }

    /**
     * Deletes camera files through the SDK and removes each deleted one from the camera lists,
     * then reports code 102.
     */
    private class DeleteRemoteFileListTask extends AsyncTask<Object, Void, Integer> {

        private String ip = null;
        private FileOperationsCallBack mCallback = null;

        @Override
        protected Integer doInBackground(Object... params) {
            ip = (String) params[0];
            mCallback = (FileOperationsCallBack) params[1];
            List<Media> list = (List<Media>) params[2];
            List<Media> _List = new ArrayList<Media>();
            boolean result = false;
            for (Media file : list) {
                // For a set, result starts true and ends as the outcome of the last file deleted;
                // an empty set leaves it true.
                if (file.getTimeLapseMode() == 2) {
                    result = true;
                    List<ICatchFile> mTimeLapseList = file.getListTimeLapsePhotoFile();
                    for (ICatchFile f : mTimeLapseList) {
                        result = FileOperation.getInstance().deleteFile(f);
                    }
                } else {
                    result = FileOperation.getInstance().deleteFile(file.getCatchFile());
                }

                // _List ends as the list that matched the last successful delete, so its size is
                // what the listener gets; with no success it stays the new empty list and 0 is
                // sent.
                if (result) {
                    if (file.getMediaType() == 0) {
                        _List = mListCameraVideo;
                        mListCameraVideo.remove(file);
                    } else {
                        if (file.getTimeLapseMode() == 2) {
                            mListCameraVideo.remove(file);
                        } else {
                            mListCameraPhoto.remove(file);
                        }
                        _List = mListCameraPhoto;
                    }
                }

            }

            if (mFileChangeListenter != null) {

                mFileChangeListenter.loadCompleted(102, _List.size());
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Unlike the load task, no null check is made, so a callback must be passed.
            mCallback.onFinish(result, null);

        }
    }

    public void setFileChangeListenter(FileChangeListener listenter) {
        mFileChangeListenter = listenter;
    }

    /**
     * Both camera tasks finish with resultCode 0; deleteFileByAlbumType also sends 0, and
     * objectList is always null in this class.
     */
    public interface FileOperationsCallBack {
        public void onFinish(int resultCode, Object objectList);
    }

    /**
     * loadCompleted's second argument is usually a count, but cameraMediasLoadComplete passes the
     * caller's requestCode in its place. OnFileChange receives 100 for download changes and 101
     * for output changes.
     */
    public interface FileChangeListener {
        public void loadCompleted(int albumType, int requestCode);

        public void OnFileChange(int albumType);
    }

    /**
     * Rescans all local lists from disk on every call, then searches the returned list; when no
     * name matches it returns the list size.
     */
    public int getIndexFromName(String fileName) {
        List<Media> mLdata = getLocalMediaList();
        int index = 0;
        for (index = 0; index < mLdata.size(); index++) {
            if (fileName.equals(mLdata.get(index).getName())) {
                return index;
            }
        }
        return mLdata.size();

    }

    /**
     * The percentage covers the whole tree: (fraction of current file + files done) /
     * totalFileSize * 100. With totalFileSize 4, fileIndex 1 and half the current file copied,
     * (0.5 + 1) / 4 * 100 = 37.5, cast to 37. Pass the count from getFileCount for the source
     * folder with isRootDir true. Returns false on an exception or when the thread is interrupted.
     */
    public static boolean copyFolder(String oldPath, String newPath, int totalFileSize, boolean isRootDir, CopyFileCallBack back) {

        try {
            (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            File a = new File(oldPath);
            String[] file = a.list();
            File temp = null;
            int fileLength = 0;
            int bytesum = 0;
            int byteread = 0;
            boolean result = true;
            LogU.d(" copyFolder file count  " + totalFileSize + " is root dir" + isRootDir);
            if (isRootDir) {
                fileIndex = 0;
            }

            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when the source path already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    // The target is opened for writing without checking, so an existing file of
                    // the same name is overwritten.
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    // On a freshly opened file stream available() gives the bytes left, used here
                    // as the file size; when it is 0 no progress is sent for that file.
                    fileLength = input.available();
                    bytesum = 0;

                    while ((byteread = input.read(b)) != -1) {
                        bytesum += byteread; // 字节数 文件大小

                        // Checked after every read, so an interrupted thread stops in the middle
                        // of a file and the partly written copy remains.
                        if (Thread.currentThread() != null && Thread.currentThread().isInterrupted()) {
                            return false;
                        }

                        output.write(b, 0, byteread);


                        if (fileLength != 0 && back != null) {
                            int progress = (int) (((float) bytesum / fileLength + fileIndex *1.0F )/ totalFileSize * 100);
                            LogU.d("copyFolder move progress " + progress + " fileIndex " + fileIndex + " bytesum " + bytesum + " length "
                                    + fileLength + " fileCount " + totalFileSize);
                            back.showCopyPrograss(progress);

                        }
                    }
                    // Counted only after a file is fully copied, so the next file's progress
                    // starts from the new total.
                    fileIndex++;
                    output.flush();
                    output.close();
                    input.close();
                }
                // Recursion passes isRootDir false so fileIndex keeps counting across subfolders.
                if (temp.isDirectory()) {// 如果是子文件夹
                    result = copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i], totalFileSize, false, back);
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Counts files in the whole tree, not folders: each folder entry is subtracted and replaced by
     * its own count. A folder holding 2 files and 1 subfolder with 3 files gives 3 - 1 + 3 = 5. A
     * null or missing file gives 0.
     */
    public static int getFileCount(File file) {
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            int length = files.length;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    length--;
                    length = length + getFileCount(files[i]);
                }
            }
            return length;
        } else {
            return 0;
        }

    }

    /**
     * 复制单个文件
     *
     * @param oldFullPath 原文件完整路径
     * @param newFullPath 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldFullPath, String newFullPath, CopyFileCallBack back) {
        try {
            File nFullPath = new File(newFullPath);
            if (nFullPath.exists()) {
                return true;
            }
            File oFullPath = new File(oldFullPath);
            if (oFullPath.exists()) {
                InputStream inputStream = new FileInputStream(oldFullPath);
                FileOutputStream outputStream = new FileOutputStream(newFullPath);
                byte[] b = new byte[1444];
                int byteread = 0, bytesum = 0;
                int fileLength = inputStream.available();
                while ((byteread = inputStream.read(b)) != -1) {
                    bytesum += byteread; // 字节数 文件大小

                    if (Thread.currentThread() != null && Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    if (fileLength != 0 && back != null) {
                        int dd = (int) (((float) bytesum / fileLength) * 100);
                        back.showCopyPrograss(dd);
                    }
                    outputStream.write(b, 0, byteread);
                }
                inputStream.close();
                outputStream.close();
                return true;
            } else {
                return true;
            }

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns null when the file is missing, when BitmapFactory cannot decode it, or when an
     * exception is thrown.
     */
    public Bitmap loadImage(String filePath) {

        try {
            File file = new File(filePath);
            Bitmap bitmap = null;
            if (!file.exists()) {
                return null;
            } else {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
            return bitmap;
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * Writes JPEG at quality 100, replacing any file at path; a null bitmap is only logged. The
     * stream is closed in finally, and an IOException from closing reaches the caller.
     */
    public static void saveImage(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            Log.e("FileManager", " bitmap is null !!");
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } finally {
            if (out != null)
                out.close();
        }

    }

    /**
     * 截取当前屏幕
     */
    @SuppressWarnings("deprecation")
    public static Bitmap takeScreenShot(Activity context) {
        // 1.构建View对象
        View view = context.getWindow().getDecorView(); // 获取View窗口对象
        // 2.设置View的可绘制缓存
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache(); // 获取Bitmap对象
        // 3.获取手机的分辨率
        Rect frame = new Rect();
        // The visible frame's top edge is the height taken by the status bar.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top; // 拿到状态栏的高
        int width = context.getWindowManager().getDefaultDisplay().getWidth();// 手机屏幕的宽度
        int height = context.getWindowManager().getDefaultDisplay().getHeight();// 手机屏幕的高度
        // 4.获取截屏的bitmap
        Bitmap mbitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight + 50, width, height - statusBarHeight - 50);
        view.destroyDrawingCache();
        return mbitmap;
    }

    /**
     * The target path is QOOCAM_DIR joined directly to the source file name. When it already
     * exists only its modification time is updated and 0 is reported, and callBack is used without
     * a null check on that path. category 1 writes image metadata, anything else video metadata.
     * On success the source is deleted, the album refreshed and 0 reported; a null source or a
     * metadata failure reports -1.
     */
    public void savePanoramaMediaToSystemAlbum(Context context, String srcPath, CopyFileCallBack callBack, int category, boolean isStabEanble) {
        boolean isSucceed = true;
        if (srcPath != null) {
            File recoverFile = new File(srcPath);
            String fileName = recoverFile.getName();
            // save to system album 
            String savePath = FileUtils.QOOCAM_DIR + fileName;

            File objectFile = new File(savePath);
            //if file has already save to system album, just return
            if (objectFile.exists()) {
                objectFile.setLastModified(new Date().getTime());
                callBack.onFinish(0, null);
                return;
            }

            boolean res = true;
            try {
                if (category == 1) {
                    MetadataUtil.writeImage(srcPath, savePath, isStabEanble);

                } else {
                    MetadataUtil.writeVideo(srcPath, savePath, !isStabEanble, isStabEanble);
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
            if (res) {
                if (recoverFile != null) {
                    recoverFile.delete();
                }
                Util.refreshAlbum(savePath);
            } else {
                isSucceed = false;
            }
        } else {
            isSucceed = false;
        }

        if (isSucceed) {
            //save media success
            if (callBack != null) {
                callBack.onFinish(0, null);
            }
        } else {
            //fail
            if (callBack != null) {
                callBack.onFinish(-1, null);
            }
        }
    }

    /**
     * Moves the file with renameTo into QOOCAM_DIR and refreshes the album; the rename result is
     * not checked, so 0 is reported even when the move fails.
     */
    public void saveMediaToSystemAlbum(Context context, String srcPath, CopyFileCallBack callBack, int category) {
        if (srcPath != null) {
            File recoverFile = new File(srcPath);
            String fileName = recoverFile.getName();
            // save to system album 
            String savePath = FileUtils.QOOCAM_DIR + fileName;
            recoverFile.renameTo(new File(savePath));
            Util.refreshAlbum(savePath);
        }
        if (callBack != null) {
            callBack.onFinish(0, null);
        }
    }

    /**
     * Adds a MediaStore video row pointing at the file path, with MIME type video/mp4 and the
     * file's current size.
     */
    private void saveVideoToGallery(Context context, String videoPath) {
        File videoFile = new File(videoPath);
        String videoFileName = videoFile.getName();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, videoPath);
        values.put(MediaStore.Video.Media.TITLE, videoFileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFileName);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Walks the list in its current order. A new shoot date creates a group whose id is the map
     * size plus one; a repeated date increases that group's count. Each media gets the number of
     * distinct dates seen so far: dates A, A, B give ids A=1, B=2 and group numbers 1, 1, 2, so
     * the numbers match the ids only while equal dates are adjacent, as after sorting by shoot
     * time.
     */
    private Map<String, MediaGroup> getMapSectionList(List<Media> _List) {
        Map<String, MediaGroup> sectionList = new HashMap<String, MediaGroup>();
        MediaGroup mSection = null;
        for (Media file : _List) {
            if (!sectionList.containsKey(file.getShootDate())) {
                mSection = new MediaGroup();
                mSection.setGroupId(sectionList.size() + 1);
                mSection.setTime(file.getShootDate());
                sectionList.put(file.getShootDate(), mSection);
            } else {
                sectionList.get(file.getShootDate()).increaseTotalCount();
            }

            file.setGroupNumber(sectionList.size());
        }
        return sectionList;
    }

    /**
     * showCopyPrograss receives a whole percentage from copyFile and copyFolder.
     */
    public interface CopyFileCallBack {
        public void onFinish(int result, Object object);

        public void showCopyPrograss(int progress);
    }

    /*
     * type: group type (GROUP_TYPE_*).
     */
    public MediaGroup getMediaGroup(Media file, int type) {
        MediaGroup group = null;
        switch (type) {
            case GROUP_TYPE_LOCAL_VIDEO:
                group = getLocalVideoGroup(file);
                break;
            case GROUP_TYPE_LOCAL_PHOTO:
                group = getLocalPhotoGroup(file);
                break;
            case GROUP_TYPE_CAMERA_VIDEO:
                group = getCameraVideoGroup(file);
                break;
            case GROUP_TYPE_CAMERA_PHOTO:
                group = getCameraPhotoGroup(file);
                break;
        }
        return group;
    }

    public MediaGroup getLocalVideoGroup(Media file) {
        return mSectionMapVideo.get(file.getShootDate());
    }

    public MediaGroup getLocalPhotoGroup(Media file) {
        return mSectionMapPhoto.get(file.getShootDate());
    }

    public MediaGroup getCameraVideoGroup(Media file) {
        return mSectionMapCameraVideo.get(file.getShootDate());
    }

    public MediaGroup getCameraPhotoGroup(Media file) {
        return mSectionMapCameraPhoto.get(file.getShootDate());
    }

    /**
     * Returns the first line of Config.txt, or null when the file is missing, empty or unreadable.
     */
    public String getUpdateConfigContent() {
        File configFile = new File(FileUtils.UPGRADE_CONFIG_DIR + "Config.txt");
        String config = null;
        if (configFile.exists()) {
            String line = null;
            try {
                BufferedReader bf = new BufferedReader(new FileReader(configFile));
                line = bf.readLine();
                if (line != null) {
                    config = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return config;
    }

    /**
     * Returns the first line of Upgrade.txt, or null when the file is missing, empty or
     * unreadable.
     */
    public String getUpgradeInfo() {
        File configFile = new File(FileUtils.UPGRADE_CONFIG_DIR + "Upgrade.txt");
        String UpgradeConfig = null;
        if (configFile.exists()) {
            String line = null;
            try {
                BufferedReader bf = new BufferedReader(new FileReader(configFile));
                line = bf.readLine();
                if (line != null) {
                    UpgradeConfig = line;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return UpgradeConfig;
    }

    /**
     * Replaces the whole file content with upgradeInfo. A null argument returns false; a
     * createNewFile failure is only logged and the write is still tried.
     */
    public boolean saveUpgradeInfo(String upgradeInfo) {

        if (upgradeInfo != null) {
            File configFile = new File(FileUtils.UPGRADE_CONFIG_DIR + "Upgrade.txt");
            if (!configFile.exists()) {
                try {
                    configFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(configFile, false);
                fileOutputStream.write(upgradeInfo.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * Overwrites Config.txt with a firmware file name built from the version: 42 gives
     * "XEME_42_.bin". delFirmwareUselessFiles later keeps only the file with that name.
     */
    public boolean saveDownloadfirmwareVersion(int firmwareVersion) {
        File configFile = new File(FileUtils.UPGRADE_CONFIG_DIR + "Config.txt");
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(configFile, false);
            String fileName = String.format("XEME_%d_.bin", firmwareVersion);
            fileOutputStream.write(fileName.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every entry in the firmware folder whose name differs from the first line of
     * Config.txt: with config "XEME_42_.bin", files "XEME_41_.bin" and "XEME_42_.bin" leave only
     * the latter. Nothing is deleted when Config.txt gives null.
     */
    public void delFirmwareUselessFiles() {
        File firewareDir = new File(FileUtils.UPGRADE_FIRMWARE_DIR);
        File delFile = null;
        File[] files = firewareDir.listFiles();
        if (files != null && files.length > 0) {
            String config = getUpdateConfigContent();
            if (config != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].getName().equals(config)) {
                        delFile = files[i];
                        delFile.delete();
                    }
                }
            }
        }

    }

    /**
     * Type 1 searches the local photo list; any other type searches the local video list. Returns
     * the first exact name match, or null.
     */
    public Media findMediaByFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        Media mediaFile = null;
        int fileType = FileUtils.parseFileTypeByFileName(fileName);
        if (fileType == 1) {
            if (mListLocalPhoto == null) {
                return null;
            }
            for (Media mFile : mListLocalPhoto) {
                if (mFile.getName().equals(fileName)) {
                    mediaFile = mFile;
                    break;
                }
            }
        } else {
            if (mListLocalVideo == null) {
                return null;
            }
            for (Media mFile : mListLocalVideo) {
                if (mFile.getName().equals(fileName)) {
                    mediaFile = mFile;
                    break;
                }
            }
        }

        return mediaFile;
    }

    /**
     * Creates the list on first use; the same media can be added more than once.
     */
    public void selectMoreVideoMedia(Media file) {
        if (mlistMoreVideo == null) {
            mlistMoreVideo = new ArrayList<Media>();
        }
        mlistMoreVideo.add(file);
    }

    /**
     * Removes only the first matching entry.
     */
    public void deSelectMoreVideoMedia(Media file) {
        if (mlistMoreVideo != null) {
            mlistMoreVideo.remove(file);
        }
    }

    public void clearMoreVideoMediaList() {
        if (mlistMoreVideo != null) {
            mlistMoreVideo.clear();
        }
    }

    /**
     * Returns -1 when nothing was ever selected, the media is null, or it is not in the list.
     */
    public int getIndexInMediaList(Media file) {
        if (mlistMoreVideo == null || file == null) {
            return -1;
        }
        return mlistMoreVideo.indexOf(file);
    }

    public List<Media> getlistMoreVideo() {
        return mlistMoreVideo;
    }

    /**
     * Converts the selection in order into InputMedia with its path and duration and no in or out
     * animation; gives an empty list when nothing was selected.
     */
    public List<InputMedia> getlistInputMedia() {
        List<InputMedia> mInMedias = new ArrayList<InputMedia>();
        if (mlistMoreVideo != null) {
            for (Media media : mlistMoreVideo) {
                InputMedia mInMedia = new InputMedia(media.getUri());
                mInMedia.mDuration = media.getDuration();
                mInMedia.setAnimationOut(Animation.ANIMATION_TYPE.NONE);
                mInMedia.setAnimationIn(Animation.ANIMATION_TYPE.NONE);
                mInMedias.add(mInMedia);
            }
        }

        return mInMedias;
    }

    /**
     * Creates the list on first use; the same media can be added more than once.
     */
    public void selectMoreSelfMedia(Media file) {
        if (mlistMoreSelfPhoto == null) {
            mlistMoreSelfPhoto = new ArrayList<Media>();
        }
        mlistMoreSelfPhoto.add(file);
    }

    public void deSelectMoreSelfMedia(Media file) {
        if (mlistMoreSelfPhoto != null) {
            mlistMoreSelfPhoto.remove(file);
        }
    }

    public void clearMoreSelfMediaList() {
        if (mlistMoreSelfPhoto != null) {
            mlistMoreSelfPhoto.clear();
        }
    }

    /**
     * Requires an earlier selectMoreSelfMedia call, since the list is null until then.
     */
    public void moreSelfMediaListSort() {
        Collections.sort(mlistMoreSelfPhoto, FileUtils.compareMoreselfByShootTime);
    }

    public List<Media> getMoreSelfMediaList() {
        return mlistMoreSelfPhoto;
    }
}
