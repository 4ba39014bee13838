/*
 * Holds the settings for one export job: a source path and type, a time range, optional background
 * audio with its volume, audio and stabilization switches, a list of effect clips, and a filter
 * mode plus several float values. All of it can be sent through a Parcel. Callers build an
 * instance with a constructor, adjust it through setters, then pass it on, and the receiving side
 * rebuilds it through CREATOR, which calls the Parcel constructor. writeToParcel, readFromParcel
 * and the Parcel constructor must write and read the fields in exactly the same order and types,
 * or every later field is misread. The static mStabHandler is shared by all instances and is never
 * parceled.
 */
package com.sydalix.qoocam.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydalix.meidacore.util.StabHandler;

import java.util.ArrayList;
import java.util.List;

public class ExportParams implements Parcelable {
    private int mType;
    private long mStartTimeUs;
    private long mEndTimeUs;
    private String mSourcePath;
    private String mVideoPreviewPath;
    private String mBackgroundAudioPath;
    private float mBackgroundAudioVolume;
    /**
     * Stored as an int so it can go through writeInt; hasAudio() treats only positive values as
     * on, so 0 and negatives both mean off.
     */
    private int mHasAudio;
    /**
     * Uses the same int-flag convention as mHasAudio: isOpenAntiShake() is true only for values
     * above zero.
     */
    private int mOpenAntiShake;
    /**
     * Each constructor and readFromParcel installs a fresh ArrayList here, so a new instance
     * reports an empty list rather than null.
     */
    private List<SpecialEffectParams> mSpecialEffects;
    private int mFilterMode;
    private float mConvergenceProgress;
    private float mParallelEyeLeftStart;
    private float mDisWidthRatio;
    private float mDisHeightRatio;
    /**
     * Starts at -1 in every constructor, unlike the other ints, which start at 0; the Parcel
     * constructor then replaces it with the parceled value.
     */
    private int mStabMode;
    /**
     * Static, so one handler is shared by every ExportParams; writeToParcel does not write it, so
     * an instance rebuilt in another process sees that process's value, not the sender's.
     */
    public static StabHandler mStabHandler;

    public ExportParams() {
        this.mType = 0;
        this.mHasAudio = 0;
        this.mOpenAntiShake = 0;
        this.mStabMode = -1;
        this.mSpecialEffects = new ArrayList();
    }

    /**
     * Applies the same defaults as the no-arg constructor, then stores the path and type; mType
     * has no setter, so it is set only here or from a parcel.
     */
    public ExportParams(String sourcePath, int type) {
        this.mType = 0;
        this.mHasAudio = 0;
        this.mOpenAntiShake = 0;
        this.mStabMode = -1;
        this.mSpecialEffects = new ArrayList();
        this.mSourcePath = sourcePath;
        this.mType = type;
    }

    public String getSourcePath() {
        return this.mSourcePath;
    }

    public void setVideoPreviewPath(String previewPath) {
        this.mVideoPreviewPath = previewPath;
    }

    public String getVideoPreviewPath() {
        return this.mVideoPreviewPath;
    }

    public int getType() {
        return this.mType;
    }

    public long getStartTimeUs() {
        return this.mStartTimeUs;
    }

    public void setStartTimeUs(long startTimeUs) {
        this.mStartTimeUs = startTimeUs;
    }

    public long getEndTimeUs() {
        return this.mEndTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        this.mEndTimeUs = endTimeUs;
    }

    public String getBackgroundAudioPath() {
        return this.mBackgroundAudioPath;
    }

    public void setBackgroundAudioPath(String backgroundAudioPath) {
        this.mBackgroundAudioPath = backgroundAudioPath;
    }

    public void setHasAudio(int hasAudio) {
        this.mHasAudio = hasAudio;
    }

    /**
     * True only for a positive stored flag: setHasAudio(1) gives true, while setHasAudio(0) or
     * setHasAudio(-1) gives false.
     */
    public boolean hasAudio() {
        return this.mHasAudio > 0;
    }

    public void setOpenAntiShake(int hasOpenAntiShake) {
        this.mOpenAntiShake = hasOpenAntiShake;
    }

    /**
     * Same rule as hasAudio: setOpenAntiShake(2) reads back as true, and setOpenAntiShake(0) reads
     * back as false.
     */
    public boolean isOpenAntiShake() {
        return this.mOpenAntiShake > 0;
    }

    public int getStabMode() {
        return this.mStabMode;
    }

    public void setStabMode(int mode) {
        this.mStabMode = mode;
    }

    public float getBackgroundAudioVolume() {
        return this.mBackgroundAudioVolume;
    }

    public void setBackgroundAudioVolume(float backgroundAudioVolume) {
        this.mBackgroundAudioVolume = backgroundAudioVolume;
    }

    public int getFilterMode() {
        return this.mFilterMode;
    }

    public void setFilterMode(int mFilterMode) {
        this.mFilterMode = mFilterMode;
    }

    public void setConvergenceProgress(float mConvergenceProgress) {
        this.mConvergenceProgress = mConvergenceProgress;
    }

    public float getConvergenceProgress() {
        return this.mConvergenceProgress;
    }

    public float getParallelEyeLeftStart() {
        return this.mParallelEyeLeftStart;
    }

    public void setParallelEyeLeftStart(float parallelEyeLeftStart) {
        this.mParallelEyeLeftStart = parallelEyeLeftStart;
    }

    public void setDisWidthRatio(float disWidthRatio) {
        this.mDisWidthRatio = disWidthRatio;
    }

    public float getDisWidthRatio() {
        return this.mDisWidthRatio;
    }

    public void setDisHeightRatio(float disHeightRatio) {
        this.mDisHeightRatio = disHeightRatio;
    }

    public float getDisHeightRatio() {
        return this.mDisHeightRatio;
    }

    /**
     * Appends without checking for duplicates or null, so an effect added twice is stored and
     * parceled twice; the null guard recreates the list if it is ever missing.
     */
    public void addSpecialEffect(SpecialEffectParams specialEffectParams) {
        if (this.mSpecialEffects == null) {
            this.mSpecialEffects = new ArrayList();
        }
        this.mSpecialEffects.add(specialEffectParams);
    }

    /**
     * Returns the stored list itself, so a caller's changes to it alter this object and what
     * writeToParcel later writes.
     */
    public List<SpecialEffectParams> getSpecialEffects() {
        return this.mSpecialEffects;
    }

    /**
     * Zero tells the parcel framework that no file descriptors are carried.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format: int type, two longs, three strings, the volume float,
     * three ints for audio, anti-shake and stab mode, the effect list, the filter int, then four
     * floats.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType);
        dest.writeLong(this.mStartTimeUs);
        dest.writeLong(this.mEndTimeUs);
        dest.writeString(this.mSourcePath);
        dest.writeString(this.mVideoPreviewPath);
        dest.writeString(this.mBackgroundAudioPath);
        dest.writeFloat(this.mBackgroundAudioVolume);
        dest.writeInt(this.mHasAudio);
        dest.writeInt(this.mOpenAntiShake);
        dest.writeInt(this.mStabMode);
        // writeList writes a count, then each element as a tagged value; for SpecialEffectParams
        // that includes the class name and its own writeToParcel output, so the reader needs a
        // class loader that can find that class.
        dest.writeList(this.mSpecialEffects);
        dest.writeInt(this.mFilterMode);
        dest.writeFloat(this.mConvergenceProgress);
        dest.writeFloat(this.mParallelEyeLeftStart);
        dest.writeFloat(this.mDisWidthRatio);
        dest.writeFloat(this.mDisHeightRatio);
    }

    /**
     * Overwrites every parceled field of an existing instance, in the order writeToParcel used;
     * mStabHandler is left untouched.
     */
    public void readFromParcel(Parcel source) {
        this.mType = source.readInt();
        this.mStartTimeUs = source.readLong();
        this.mEndTimeUs = source.readLong();
        this.mSourcePath = source.readString();
        this.mVideoPreviewPath = source.readString();
        this.mBackgroundAudioPath = source.readString();
        this.mBackgroundAudioVolume = source.readFloat();
        this.mHasAudio = source.readInt();
        this.mOpenAntiShake = source.readInt();
        this.mStabMode = source.readInt();
        // A fresh list is needed because readList appends to the list it is given; reusing the old
        // list would keep earlier effects ahead of the ones just read.
        this.mSpecialEffects = new ArrayList();
        // The class loader of SpecialEffectParams lets the parcel find that class and its CREATOR
        // when rebuilding each element.
        source.readList(this.mSpecialEffects, SpecialEffectParams.class.getClassLoader());
        this.mFilterMode = source.readInt();
        this.mConvergenceProgress = source.readFloat();
        this.mParallelEyeLeftStart = source.readFloat();
        this.mDisWidthRatio = source.readFloat();
        this.mDisHeightRatio = source.readFloat();
    }

    /**
     * Called by CREATOR; it reads in the same order as writeToParcel, so the parcel values replace
     * the defaults assigned first.
     */
    protected ExportParams(Parcel in) {
        this.mType = 0;
        this.mHasAudio = 0;
        this.mOpenAntiShake = 0;
        this.mStabMode = -1;
        this.mSpecialEffects = new ArrayList();
        this.mType = in.readInt();
        this.mStartTimeUs = in.readLong();
        this.mEndTimeUs = in.readLong();
        this.mSourcePath = in.readString();
        this.mVideoPreviewPath = in.readString();
        this.mBackgroundAudioPath = in.readString();
        this.mBackgroundAudioVolume = in.readFloat();
        this.mHasAudio = in.readInt();
        this.mOpenAntiShake = in.readInt();
        this.mStabMode = in.readInt();
        this.mSpecialEffects = new ArrayList();
        in.readList(this.mSpecialEffects, SpecialEffectParams.class.getClassLoader());
        this.mFilterMode = in.readInt();
        this.mConvergenceProgress = in.readFloat();
        this.mParallelEyeLeftStart = in.readFloat();
        this.mDisWidthRatio = in.readFloat();
        this.mDisHeightRatio = in.readFloat();
    }

    /**
     * Prints the effects through the list's toString, which calls SpecialEffectParams.toString for
     * each one; mStabHandler is left out.
     */
    public String toString() {
        return "ExportParams{mType=" + this.mType + ", mStartTimeUs=" + this.mStartTimeUs + ", mEndTimeUs=" + this.mEndTimeUs + ", mVideoPreviewPath='" + this.mVideoPreviewPath + '\'' + ", mSourcePath='" + this.mSourcePath + '\'' + ", mBackgroundAudioPath='" + this.mBackgroundAudioPath + '\'' + ", mBackgroundAudioVolume=" + this.mBackgroundAudioVolume + ", mHasAudio=" + this.mHasAudio + ", mOpenAntiShake=" + this.mOpenAntiShake + ", mStabMode=" + this.mStabMode + ", mSpecialEffects=" + this.mSpecialEffects + ", mFilterMode=" + this.mFilterMode + ", mConvergenceProgress=" + this.mConvergenceProgress + ", mParallelEyeLeftStart=" + this.mParallelEyeLeftStart + ", mDisWidthRatio=" + this.mDisWidthRatio + ", mDisHeightRatio=" + this.mDisHeightRatio + '}';
    }

    /**
     * The parcel framework finds this public static field by name to rebuild instances;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * typed array.
     */
    public static final Creator<ExportParams> CREATOR = new Creator<ExportParams>() {
        public ExportParams createFromParcel(Parcel source) {
            return new ExportParams(source);
        }

        public ExportParams[] newArray(int size) {
            return new ExportParams[size];
        }
    };

    /**
     * One effect clip: a source path with its start and end times, parceled as long, long, then
     * string.
     */
    public static class SpecialEffectParams implements Parcelable {
        private long mStartTimeUs;
        private long mEndTimeUs;
        private String mSourcePath;

        public SpecialEffectParams(String sourcePath) {
            this.mSourcePath = sourcePath;
        }

        public void setStartTimeUs(long startTimeUs) {
            this.mStartTimeUs = startTimeUs;
        }

        public void setEndTimeUs(long endTimeUs) {
            this.mEndTimeUs = endTimeUs;
        }

        public long getStartTimeUs() {
            return this.mStartTimeUs;
        }

        public long getEndTimeUs() {
            return this.mEndTimeUs;
        }

        public String getSourcePath() {
            return this.mSourcePath;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * This order must match readFromParcel and the Parcel constructor below.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.mStartTimeUs);
            dest.writeLong(this.mEndTimeUs);
            dest.writeString(this.mSourcePath);
        }

        public void readFromParcel(Parcel source) {
            this.mStartTimeUs = source.readLong();
            this.mEndTimeUs = source.readLong();
            this.mSourcePath = source.readString();
        }

        /**
         * Leaves the path null and both times at zero until the setters or readFromParcel fill
         * them.
         */
        public SpecialEffectParams() {
        }

        protected SpecialEffectParams(Parcel in) {
            this.mStartTimeUs = in.readLong();
            this.mEndTimeUs = in.readLong();
            this.mSourcePath = in.readString();
        }

        public String toString() {
            return "SpecialEffectParams{mStartTimeUs=" + this.mStartTimeUs + ", mEndTimeUs=" + this.mEndTimeUs + ", mSourcePath='" + this.mSourcePath + '\'' + '}';
        }

        public static final Creator<SpecialEffectParams> CREATOR = new Creator<SpecialEffectParams>() {
            public SpecialEffectParams createFromParcel(Parcel source) {
                return new SpecialEffectParams(source);
            }

            public SpecialEffectParams[] newArray(int size) {
                return new SpecialEffectParams[size];
            }
        };
    }
}
