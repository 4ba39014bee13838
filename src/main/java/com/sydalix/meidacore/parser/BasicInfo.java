/*
 * Holds a media file's type, resolution, duration, frame-rate rational, track counts, file-name
 * info and layout string, filled in by the parser.
 */
package com.sydalix.meidacore.parser;

import android.util.Rational;
import android.util.Size;

import com.sydalix.meidacore.parser.filename.FileNameInfo;

/**
 * 存储视频的一些基本信息
 */

public class BasicInfo {

  public static String TYPE_VIDEO = "video";
  public static String TYPE_PHOTO = "photo";
  public static String TYPE_NOSUPPORT = "no_support";

  /**
   * layout sytles
   */
  public static String LAYOUT_PLANE = "plane";
  public static String LAYOUT_FISHEYE_LR_EQUI = "fisheye_360x180_lr_equi";  //left & right
  public static String LAYOUT_FISHEYE_FB_EQUI = "fisheye_360x180_fb_equi";  // front & back
  public static String LAYOUT_FISHEYE_TB_EQUI = "fisheye_360x180_tb_equi";  //Top bottom
  public static String LAYOUT_FISHEYE_LR_STEREO = "fisheye_180x180_lr_stereo";
  public static String LAYOUT_EQUIRETANGULER = "equi_360x180_mono";



  /**
   * Stays null when the three-argument constructor is used.
   */
  String mType = null;  //video or image

  Size mResolution;
  /**
   * In microseconds when set by the video parser.
   */
  long mDuration = 0;
  Rational mRational = null;
  int mVideoTrackCount = 0;
  int mAudioTrackCount = 0;
  /**
   * Default until setLayout replaces it.
   */
  String mLayout = LAYOUT_PLANE;
  FileNameInfo mFileNameInfo;

  public BasicInfo(String type) {
    this.mType = type;
  }

  /**
   * With this constructor the type stays null and the track counts stay 0.
   */
  public BasicInfo(Size resolution, Rational rational, long duration) {
    this.mResolution = resolution;
    this.mRational = rational;
    this.mDuration = duration;
  }

  public int getVideoTrackCount() {
    return mVideoTrackCount;
  }

  public void setVideoTrackCount(int trackCount) {
    this.mVideoTrackCount = trackCount;
  }

  public int getAudioTrackCount() {
    return mAudioTrackCount;
  }

  public void setAudioTrackCount(int trackCount) {
    this.mAudioTrackCount = trackCount;
  }

  public String getType() {
    return mType;
  }

  public Size getResolution() {
    return mResolution;
  }

  public long getDuration() {
    return mDuration;
  }

  public Rational getRational() {
    return mRational;
  }

  public int getFrameRate() {
    int frameRate = 1;
    if (mRational != null) {
      // Integer division truncates: 30000/1001 gives 29, a photo's 0/1 gives 0, and a missing
      // rational gives 1.
      frameRate = mRational.getNumerator() / mRational.getDenominator();
    }
    return frameRate;
  }

  public String getLayout() {
    return mLayout;
  }

  public void setLayout(String layout) {
    this.mLayout = layout;
  }

  public FileNameInfo getFileNameInfo() {
    return mFileNameInfo;
  }

  public void setFileNameInfo(FileNameInfo fileNameInfo) {
    this.mFileNameInfo = fileNameInfo;
  }

  @Override
  public String toString() {
    // Leaves out the rational, the audio count and the file-name info.
    return "[ " + this.getClass().getSimpleName() +" @" + Integer.toHexString(hashCode()) + " ] type " + mType + " mVideoTrackCount " + mVideoTrackCount + " mResolution " + mResolution
        + " mDuration " + mDuration + " mLayout " + mLayout;
  }
}
