/*
 * Reads basic metadata when the data source is set. MOV/MP4 files get resolution, frame rate,
 * duration and track count from FFmpeg, and JPG/PNG files get bitmap bounds. The file name is then
 * parsed and a projection layout is chosen. Lens parameters are parsed only in start() and only if
 * a lens listener was registered.
 */
package com.sydalix.meidacore.parser;

import android.graphics.BitmapFactory;
import android.util.Rational;
import android.util.Size;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat;
import com.sydalix.meidacore.parser.filename.FileNameInfo;
import com.sydalix.meidacore.parser.filename.FileNameParser;

import java.util.ArrayList;
import java.util.List;

public class BaseParser implements IParser {

  String mUri;
  String mFileName;
  BasicInfo mBasicInfo;

  List<String> mLensParamList = new ArrayList<>();



  IParser.ILensReadyListener mILensReadyListener = null;
  IParser.IIMUReadyListener mIIMUReadyListener = null;

  /**
   * All parsing happens here, synchronously, through setDataSource.
   */
  public BaseParser(String uri) {
    setDataSource(uri);
  }

  @Override
  public void setDataSource(String uri) {
    // A null uri leaves every field unchanged.
    if (uri == null) {
      LogU.e(" uri is null");
      return;
    }
    this.mUri = uri;

    String fileName = uri;
    int index = uri.lastIndexOf('/');
    // Keeps the part after the last slash: /sdcard/DCIM/a.MP4 gives a.MP4, while /a.MP4 stays
    // whole because the index must exceed 0.
    if (index > 0 && index < uri.length()) {
      fileName = uri.substring(index + 1);
    }
    this.mFileName = fileName;

    // Other extensions leave mBasicInfo as it was, so the file-name info and layout are skipped.
    if(SupportExtension.isVideo(mUri)) {
      mBasicInfo = parseVideoFormatInfo(mUri);
    } else if (SupportExtension.isPhoto(mUri)) {
      mBasicInfo = parsePhotoFormatInfo(mUri);
    }

    FileNameInfo fileNameInfo = FileNameParser.parser(fileName);
    if (mBasicInfo != null) {
      mBasicInfo.setFileNameInfo(fileNameInfo);
      setLayout(fileNameInfo, mBasicInfo);
    }
  }

  @Override
  public String getUri() {
    return mUri;
  }

  @Override
  public void setLensReadyListener(ILensReadyListener iLensReadyListener) {
    this.mILensReadyListener = iLensReadyListener;
  }

  @Override
  public void setIMUReadyListener(IIMUReadyListener iIMUReadyListener) {
    this.mIIMUReadyListener = iIMUReadyListener;
  }

  @Override
  public BasicInfo getInfo() {
    return mBasicInfo;
  }

  @Override
  public List<String> getLensParams() {
    return mLensParamList;
  }

  @Override
  public void start() {
    // Without a lens listener the list keeps its empty default; with one it takes the result of
    // parseLens, which is null in this class.
    if (mILensReadyListener != null) {
      mLensParamList = parseLens();
    }
  }

  @Override
  public Object getIMU() {
    return null;
  }

  /**
   * parse lens
   */
  protected List<String> parseLens() {
    return null;
  }

  /**
   * Parser Video foramte info
   */
  private BasicInfo parseVideoFormatInfo(String uri) {
    LogU.d(" uri " + uri );

    BasicInfo basicInfo = new BasicInfo(BasicInfo.TYPE_VIDEO);
    FFmpegReadVideoFormat readVideoFormat = new FFmpegReadVideoFormat(uri);
    // Duration is in microseconds; the frame rate is stored as the fps numerator over the
    // denominator.
    basicInfo.mDuration = readVideoFormat.getVideoDurationUs();
    int fpsNum = readVideoFormat.getFpsNum();
    int fpsDen = readVideoFormat.getFpsDen();
    basicInfo.mRational = new Rational(fpsNum, fpsDen);
    basicInfo.setVideoTrackCount(readVideoFormat.getInt(FFmpegReadVideoFormat.KEY_VIDEO_TRACK_COUNT));
    int width = readVideoFormat.getWidth();
    int height = readVideoFormat.getHeight();
    basicInfo.mResolution = new Size(width, height);
    // Release the reader only after every value has been read.
    readVideoFormat.release();
    LogU.d("info " + basicInfo);
    return basicInfo;
  }

  private BasicInfo parsePhotoFormatInfo(String uri) {
    BasicInfo basicInfo = new BasicInfo(BasicInfo.TYPE_PHOTO);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are decoded; BitmapFactory reports -1 for both sizes if the file can't be
    // decoded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(uri, options);
    // 0/1 makes getFrameRate return 0 for photos.
    basicInfo.mRational = new Rational(0, 1);
    basicInfo.mResolution = new Size(options.outWidth, options.outHeight);

    return basicInfo;
  }

  /**
   * Set layout for video
   */
  private void setLayout(FileNameInfo fileNameInfo, BasicInfo basicInfo) {
    // 确定layout
    String product = fileNameInfo.getProduct();
    String layout = null;
    // The product name decides first; the SHV prefix is checked only when no product was parsed.
    if (product != null) {
      if ("KDVR".equals(product)) {
        layout = BasicInfo.LAYOUT_FISHEYE_LR_STEREO;
      }
    } else {
      if (mFileName.startsWith("SHV") ) {
        layout = BasicInfo.LAYOUT_FISHEYE_FB_EQUI;
      }
    }

    // 根据长宽和track_num 判断
    if (basicInfo != null && layout == null ) {
      Size res = basicInfo.getResolution();
      LogU.d(" res = " +  res);

      if (res.getWidth() < res.getHeight()) {
        layout = BasicInfo.LAYOUT_FISHEYE_TB_EQUI;
      } else if (res.getWidth() == res.getHeight() && basicInfo.getVideoTrackCount() == 2) {
        layout = BasicInfo.LAYOUT_FISHEYE_FB_EQUI;
      } else if (res.getWidth() >= res.getHeight() ) {
        layout = BasicInfo.LAYOUT_FISHEYE_LR_EQUI;
      }
    }

    LogU.d(" layout " + layout);
    basicInfo.setLayout(layout);
  }


}
