/*
 * Describes one media item that is either a file on the camera, wrapped in an ICatchFile, or a
 * local item filled in through setters. When mCatchFile is set, getUri, getName, getWarping,
 * getMediaType and getShootDate recompute their field from it on every call, overwriting what the
 * setters stored; without it they return the stored values. getCreateDate and isDownloaded work
 * the other way round and derive their value only when mCatchFile is null. Selection, download
 * progress, group number and the time-lapse photo list are plain state set by callers.
 */
package com.sydalix.qoocam.module.bean;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.sydalix.qoocam.module.file.FileUtils;

import java.util.List;

public class Media {
    /**
     * Values returned by getMediaType; mMediaType defaults to 0, so a local item with no type set
     * reads as MEDIA_TYPE_VIDEO.
     */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_PHOTO = 1;

    /**
     * Values kept in mTimeLapseMode; this class stores and returns them without acting on them.
     */
    public static final int NON_TIMELAPSE_MODE = 0;
    public static final int TIMELAPSE_VIDEO = 1;
    public static final int TIMELAPSE_PHOTO = 2;
    public static final int PHOTO_TO_VIDEO = 3;
    public static final int FAST_DNG8_PHOTO = 4;

    /**
     * is3D compares getWarping for an exact match against WARPING_180_SPHERE_LR only.
     */
    public static final String WARPING_360_SPHERE_MONO = "_360x180_sphere_mono";
    public static final String WARPING_360_SPHERE_MONO_EQUI = "equi_360x180_sphere_mono";
    public static final String WARPING_180_SPHERE_LR = "_180x180_sphere_lr";
    /**
     * When non-null, this is the source for the name, path, type, warping and shoot date.
     */
    private ICatchFile mCatchFile = null;
    private String mUri;
    private String mWarping;
    private int mMediaType;
    private String mThumbnailUri;
    private long mCreateTime;
    private long mShootTime;
    private String mName;
    private long mDuration;
    private String mCreateDate;
    private String mShootDate;
    private boolean mSelected = false;
    private boolean mDownloaded = false;
    private boolean mClickable = true;
    private int mDownloadProgress = 0;
    private int mGroupNumber = 1;
    private List<ICatchFile> mListTimeLapsePhotoFile = null;
    private int mTimeLapseMode = NON_TIMELAPSE_MODE;

    public ICatchFile getCatchFile() {
        return mCatchFile;
    }

    public void setCatchFile(ICatchFile mCatchFile) {
        this.mCatchFile = mCatchFile;
    }

    public String getUri() {
        // The camera file path replaces mUri on every call while mCatchFile exists, so setUri has
        // no lasting effect in that case.
        if (mCatchFile != null) {
            mUri = mCatchFile.getFilePath();
        }
        return mUri;
    }

    public void setUri(String mUri) {
        this.mUri = mUri;
    }

    public String getWarping() {
        if (mCatchFile != null) {
            // Warping comes from the file name through getName, which first refreshes mName from
            // mCatchFile.
            mWarping = FileUtils.getWarpingByFileName(getName());
        }
        return mWarping;
    }

    public void setWarping(String mWarping) {
        this.mWarping = mWarping;
    }

    /**
     * getWarping may return null for a local media whose warping was never set; that is reported
     * as false.
     */
    public Boolean is3D() {
        // Always returns a non-null boxed Boolean.
        if (WARPING_180_SPHERE_LR.equals(getWarping())) {
            return true;
        }
        return false;
    }

    public int getMediaType() {
        if (mCatchFile != null) {
            // A camera video maps to MEDIA_TYPE_VIDEO, and every other ICatchFileType maps to
            // MEDIA_TYPE_PHOTO. Without mCatchFile, the value from setMediaType is returned.
            if (mCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                mMediaType = MEDIA_TYPE_VIDEO;
            } else {
                mMediaType = MEDIA_TYPE_PHOTO;
            }
        }
        return mMediaType;
    }

    public ICatchFileType getICatchFileType() {
        // Without a camera file this reports ICH_TYPE_VIDEO whatever mMediaType holds, so a local
        // photo still reads as video here.
        if(mCatchFile == null){
            return ICatchFileType.ICH_TYPE_VIDEO;
        }
        return mCatchFile.getFileType();
    }

    public void setMediaType(int mMediaType) {
        this.mMediaType = mMediaType;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public void setThumbnailUri(String mThumbnailUri) {
        this.mThumbnailUri = mThumbnailUri;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getShootDate() {
        if (mCatchFile != null) {
            // For camera files the shoot date is formatted from mCreateDate, not mShootDate.
            // mCreateDate then holds only what setCreateDate stored, because getCreateDate fills
            // it only when mCatchFile is null.
            mShootDate = FileUtils.formatCameraFileDate(mCreateDate);
        }
        return mShootDate;
    }

    public void setShootDate(String mShootDate) {
        // The argument is formatted before it is stored, so getShootDate returns the formatted
        // form rather than the raw string.
        this.mShootDate = FileUtils.formatCameraFileDate(mShootDate);
    }

    public long getShootTime() {
        return mShootTime;
    }

    public void setShootTime(long mShootTime) {
        this.mShootTime = mShootTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public String getName() {
        if (mCatchFile != null) {
            mName = mCatchFile.getFileName();
        }
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public String getCreateDate() {
        //without an ICatchFile the date is built from the create time
        if (mCatchFile == null) {
            // Recomputed on each call, so a value from setCreateDate is overwritten for local
            // media; with mCreateTime left at its default this formats 0.
            mCreateDate = FileUtils.formatDate(mCreateTime);
        }
        return mCreateDate;
    }

    public void setCreateDate(String mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public boolean isDownloaded() {
        //media without an ICatchFile counts as downloaded
        if (mCatchFile == null) {
            // Once forced to true, the flag stays true even if a camera file is attached later,
            // until setDownloaded changes it.
            mDownloaded = true;
        }
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.mDownloaded = downloaded;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadprogress(int downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public int getGroupNumber() {
        return mGroupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.mGroupNumber = groupNumber;
    }

    public List<ICatchFile> getListTimeLapsePhotoFile() {
        return mListTimeLapsePhotoFile;
    }

    public void setmListTimeLapsePhotoFile(List<ICatchFile> list) {
        this.mListTimeLapsePhotoFile = list;
    }

    public int getTimeLapseMode() {
        return mTimeLapseMode;
    }

    public void setTimeLapseMode(int timeLapseMode) {
        this.mTimeLapseMode = timeLapseMode;
    }

    public int getTimeLapsePhotoSize() {
        // A null list counts as 0 instead of throwing.
        int count = 0;
        if (mListTimeLapsePhotoFile != null) {
            count = mListTimeLapsePhotoFile.size();
        }
        return count;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    @Override
    public String toString() {
        // Prints the stored fields directly, so values the getters derive from mCatchFile appear
        // only after a getter has run; mClickable is not included.
        return "Media{" +
                        "mCatchFile=" + mCatchFile +
                        ", mUri='" + mUri + '\'' +
                        ", mWarping='" + mWarping + '\'' +
                        ", mMediaType=" + mMediaType +
                        ", mThumbnailUri='" + mThumbnailUri + '\'' +
                        ", mCreateTime=" + mCreateTime +
                        ", mShootTime=" + mShootTime +
                        ", mName='" + mName + '\'' +
                        ", mDuration=" + mDuration +
                        ", mCreateDate='" + mCreateDate + '\'' +
                        ", mShootDate='" + mShootDate + '\'' +
                        ", mSelected=" + mSelected +
                        ", mDownloaded=" + mDownloaded +
                        ", mDownloadProgress=" + mDownloadProgress +
                        ", mGroupNumber=" + mGroupNumber +
                        ", mListTimeLapsePhotoFile=" + mListTimeLapsePhotoFile +
                        ", mTimeLapseMode=" + mTimeLapseMode +
                        '}';
    }
}
