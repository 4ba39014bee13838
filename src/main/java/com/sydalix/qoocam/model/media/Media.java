/*
 * Holds the metadata and display state of one camera media item, a video or a photo, as a mutable
 * bean that other code fills through setters. Identity rests only on the URI and the media type:
 * equals and hashCode both use those two fields. Two items with different names, sizes or handles
 * but the same URI and type therefore count as one in hash sets and maps. copy transfers the
 * descriptive fields from another instance, while selection, download and group state stay with
 * each object. Constants give named values for the type, resolution, time-lapse and warping
 * fields, and the setters themselves check nothing.
 */
package com.sydalix.qoocam.model.media;

import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.util.List;
import java.util.Objects;

public class Media {

    private int mHandle;
    private String mUri;
    /**
     * Warping layout suffix. is3D compares it against the WARPING_ constants below, so any other
     * string reads as not 3D, including the equi-prefixed 360 form.
     */
    private String mWarping;
    private int mMediaType;
    private String mThumbnailUri;
    /**
     * Both of these int flags are read by isAntiShaken and isCorrected, which treat any positive
     * value as on and zero or a negative value as off.
     */
    private int mAntiShaken;
    private int mCorrected;
    private boolean mIsValid = true;

    private long mCreateTime;
    private long mShootTime;

    private String mName = null;

    private long mDuration = 0;
    private String mCreateDate = null;
    private String mShootDate;
    private boolean mSelected = false;
    private boolean mDownloaded = false;
    private boolean mClickable = true;

    private int mDownloadProgress = 0;
    private int mGroupNumber = 1;


    private long mSize;
    /**
     * These defaults hold until a caller sets them: 8 bits, 30 fps, RESOLUTION_4K and
     * NON_TIMELAPSE_MODE.
     */
    private int mBits = 8;
    private int mFramerate = 30;
    /**
     * Frames of a time-lapse photo set. A null list means there is no set, and
     * getTimeLapsePhotoSize reports it as 0.
     */
    private List<Media> mListTimeLapsePhotoFile = null;
    private int mTimeLapseMode = NON_TIMELAPSE_MODE;
    private int mResolution = RESOLUTION_4K;
    private boolean isProxyFile = false;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    private String mDownloadUrl ;
    private String mId;

    private String mode;

    private int fromType;

    /**
     * Overwrites this item's descriptive fields with those of ms, which must not be null.
     * mCreateDate, the selected, downloaded and clickable flags, the progress and group number,
     * the time-lapse list, the proxy flag, mode and fromType keep their current values here.
     */
    public void copy(Media ms) {
        mName = ms.mName;
        mHandle = ms.mHandle;
        mUri = ms.mUri;
        mThumbnailUri = ms.mThumbnailUri;
        mAntiShaken = ms.mAntiShaken;
        mCorrected = ms.mCorrected;
        mIsValid = ms.mIsValid;
        mMediaType = ms.mMediaType;
        mCreateTime = ms.mCreateTime;
        mDownloadUrl = ms.mDownloadUrl;
        mDuration = ms.mDuration;
        mShootTime = ms.mShootTime;
        mWarping = ms.mWarping;
        mSize = ms.mSize;
        mResolution = ms.mResolution;
        mBits = ms.mBits;
        mFramerate = ms.mFramerate;
        mTimeLapseMode = ms.mTimeLapseMode;
        // The shoot date is taken already formatted; it does not pass through setShootDate again.
        mShootDate = ms.mShootDate;
        mId = ms.mId;
    }
    
    public int getHandle() {
        return mHandle;
    }

    public void setHandle(int handle) {
        mHandle = handle;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }


    /**
     * Values for mMediaType. MediaFormatInfo dispatches on these two, and any other value gets no
     * format parsing there.
     */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_PHOTO = 1;

    /**
     * Values stored in mResolution, which starts as RESOLUTION_4K.
     */
    public static final int RESOLUTION_4K = 100;
    public static final int RESOLUTION_8K = 101;

    /**
     * Values for mTimeLapseMode, with NON_TIMELAPSE_MODE (0) as the default.
     */
    public static final int TIMELAPSE_VIDEO =  1;
    public static final int TIMELAPSE_PHOTO =  2;
    public static final int NON_TIMELAPSE_MODE =  0;


    /**
     * These continue the integer sequence after TIMELAPSE_PHOTO, and no field of this class is
     * compared against them.
     */
    public static final int PHOTO_TO_VIDEO = 3;
    public static final int FAST_DNG8_PHOTO = 4;
    public static final int KD_RAW_PHOTO = 5;
    public static final int KD_VLOG_VIDEO = 6;
    public static final int KD_HDR_PHOTO = 7;
    public static final int KD_INSIDE_HDR_PHOTO = 8;
    public static final int KD_WITH_PHONE_IMU_FILE  = 9;


    public static final int FROM_EGO_CLOUD = 1;

    /**
     * Warping suffixes. The two LR forms are the ones is3D reports as 3D.
     */
    public static final String WARPING_360_SPHERE_MONO = "_360x180_sphere_mono";
    public static final String WARPING_180_SPHERE_LR = "_180x180_sphere_lr";
    public static final String WARPING_90_FLAT_LR = "_90x90_flat_lr";

    /**
     * Evaluates to "equi_360x180_sphere_mono". is3D does not test for it.
     */
    public static final String WARPING_360_SPHERE_MONO_EQUI = "equi" + WARPING_360_SPHERE_MONO;

    public Media() {
        mDuration = 0;
    }

    public String getWarping() {
        return mWarping;
    }

    public void setWarping(String warping) {
        mWarping = warping;
    }
    
    /**
     * Returns a boxed Boolean that is true only for the 180 sphere LR and 90 flat LR suffixes.
     * equals is called on the constant, so a null warping gives false rather than an exception.
     */
    public Boolean is3D() {
        String warping = getWarping();
        return WARPING_180_SPHERE_LR.equals(warping) || WARPING_90_FLAT_LR.equals(warping);
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        mThumbnailUri = thumbnailUri;
    }

    public int getAntiShaken() {
        return mAntiShaken;
    }
    
    public boolean isAntiShaken() {
        return mAntiShaken > 0;
    }
    
    public boolean isCorrected() {
        return mCorrected > 0;
    }

    public void setAntiShaken(int antiShaken) {
        mAntiShaken = antiShaken;
    }

    public int getCorrected() {
        return mCorrected;
    }

    public void setCorrected(int corrected) {
        mCorrected = corrected;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void setValid(boolean valid) {
        mIsValid = valid;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getShootDate(){
        return mShootDate;
    }

    public void setShootDate(String date){
        // Stores the result of FileUtils.formatCameraFileDate, not the raw argument, so
        // getShootDate returns the formatted form.
        mShootDate = FileUtils.formatCameraFileDate(date);
    }

    public long getShootTime() {
        return mShootTime;
    }

    public void setShootTime(long shoot_time) {
        mShootTime = shoot_time;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }
    
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }

    
    
    public boolean isSelected() {
        return mSelected;
    }

    public boolean isDownloaded() {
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

    /**
     * Any int is stored as given, with no range check.
     */
    public void setDownloadprogress(int downloadprogress) {
        this.mDownloadProgress = downloadprogress;
    }

    public int getGroupNumber() {
        return mGroupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.mGroupNumber = groupNumber;
    }


    public List<Media> getListTimeLapsePhotoFile() {
        return mListTimeLapsePhotoFile;
    }

    public void setmListTimeLapsePhotoFile(List<Media> mListTimeLapsePhotoFile) {
        this.mListTimeLapsePhotoFile = mListTimeLapsePhotoFile;
    }
    public int getTimeLapseMode() {
        return mTimeLapseMode;
    }

    public void setTimeLapseMode(int timeLapseMode) {
        mTimeLapseMode = timeLapseMode;
    }
    /**
     * Counts the frames in the time-lapse list and gives 0 when the list is null. toString prints
     * this count instead of the list.
     */
    public int getTimeLapsePhotoSize(){
        return mListTimeLapsePhotoFile !=null?mListTimeLapsePhotoFile.size():0;
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean clickable) {
        this.mClickable = clickable;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }


    public int getResolution() {
        return mResolution;
    }

    public void setResolution(int resolution) {
        this.mResolution = resolution;
    }

    public int getBits() {
        return mBits;
    }

    public void setBits(int bits) {
        this.mBits = bits;
    }

    public int getFramerate() {
        return mFramerate;
    }

    public void setFramerate(int framerate) {
        this.mFramerate = framerate;
    }

    public boolean isProxyFile() {
        return isProxyFile;
    }

    public void setProxyFile(boolean proxyFile) {
        isProxyFile = proxyFile;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj)
            return true;
        if(!(obj instanceof Media))
            return false;

        Media m = (Media)obj;

        if(this.mUri == null)
            return false;
        if(this.mMediaType == m.mMediaType && this.mUri.equals(m.mUri))
            return true;

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal items get equal hashes.
        // Objects.hash also accepts a null URI.
        return Objects.hash(mUri, mMediaType);
    }

    @Override
    public String toString() {
        // Prints the scalar fields for logging. The time-lapse list appears only as its size.
        return "Media{" +
                "mHandle=" + mHandle +
                ", mUri='" + mUri + '\'' +
                ", mWarping='" + mWarping + '\'' +
                ", mMediaType=" + mMediaType +
                ", mThumbnailUri='" + mThumbnailUri + '\'' +
                ", mAntiShaken='" + mAntiShaken + '\'' +
                ", mCorrected='" + mCorrected + '\'' +
                ", mIsValid='" + mIsValid + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mShootTime=" + mShootTime +
                ", mName='" + mName + '\'' +
                ", mDuration=" + mDuration +
                ", mCreateDate='" + mCreateDate + '\'' +
                ", mShootDate='" + mShootDate + '\'' +
                ", mSelected=" + mSelected +
                ", mDownloaded=" + mDownloaded +
                ", mClickable=" + mClickable +
                ", mDownloadProgress=" + mDownloadProgress +
                ", mGroupNumber=" + mGroupNumber +
                ", mBits=" + mBits +
                ", mFramerate=" + mFramerate +
                ", mTimeLapsePhotoSize=" + getTimeLapsePhotoSize() +
                ", mTimeLapseMode=" + mTimeLapseMode +
                ", mResolution=" + mResolution +
                ", mSize=" + mSize +
                ", isProxyFile="+isProxyFile+
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +

                ", mode='" + mode + '\'' +
                '}';
    }
}
