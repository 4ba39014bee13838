/*
 * Gathers the app's file-system helpers in one static class. Storage paths are static strings
 * built from one external-storage root; setRootDir and changeFolderByPaltform rewrite them, and
 * createFolders creates them, so set the root before callers read any path. Most of the other
 * helpers split camera file names on "_" and read fixed fields: field 1 is a date, field 2 a time
 * and field 3 a suffix that encodes the shooting mode or index. Further helpers read video and
 * photo metadata, blend bracketed photos into one JPEG, zip folders, delete files with progress
 * callbacks and do small text and asset file I/O.
 */
package com.sydalix.qoocam.model.media.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Size;

import androidx.annotation.NonNull;

import com.sydalix.camera.ICamera;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.VideoInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件操作的帮助类
 */
public class FileUtils {
  /**
   * Appended to the external-storage root (or to the root given to setRootDir) to form ROOT_DIR.
   */
  public static String PROJECT_DIR = "/Kandao/QooCam";
  /**
   * The paths below are computed once at class load from this root. setRootDir recomputes them,
   * apart from QOOCAM_DIR, QOOCAM_DIR_DCIM_PUBLIC and TEST_DIR.
   */
  public static String ROOT_DIR = Environment.getExternalStorageDirectory() + PROJECT_DIR;
  /**
   * changeFolderByPaltform can replace this on some devices, and QOOCAM_DIR_DCIM_PUBLIC follows
   * it.
   */
  public static String QOOCAM_DIR = Environment.getExternalStorageDirectory() + "/DCIM/QooCam/";
  public static String DOWNLOAD_DIR = ROOT_DIR + "/Download";
  public static String THUMBNAIL_DIR = ROOT_DIR + "/Thumbnail";
  public static String CACHE_DIR = ROOT_DIR + "/Cache";

  // 输出目录
  public static String OUTPUT_MEDIA_DIR = ROOT_DIR + "/Output";

  public static String REFOCUS_CACHE_DIR = CACHE_DIR + "/Refocus/";

  public static String EDIT_IMAGE_CACHE_DIR = CACHE_DIR + "/EditImage/";

  public static String LENS_PARAMS_DIR = ROOT_DIR + "/Lens";

  public static String LENS_CONFIG_DIR = ROOT_DIR + "/Config";

  public static String UPGRADE_FIRMWARE_DIR = ROOT_DIR + "/Upgrade/firmware/";

  public static String UPGRADE_CONFIG_DIR = ROOT_DIR + "/Upgrade/config/";

  public static String TEMPLATE_DIR = ROOT_DIR + "/Template/";

  public static String TEMPLATE_MASK_DIR = TEMPLATE_DIR + "Mask/";

  // 底部logo目录
  public static String BOTTOM_LOGO_DIR = ROOT_DIR + "/BottomLogo";

  public static String EXAMPLE_EQUI_FILE_PATH = BOTTOM_LOGO_DIR + "/example_equi.jpg";

  // 转换后发给相机的底部logo
  public static String EQUI_FILE_PATH_FOR_CAMERA = BOTTOM_LOGO_DIR + "/equi_logo_for_camera.png";

  // 应用私有的相册目录（编辑输出）与公共相册目录，文件名可直接拼接在后面
  public static String QOOCAM_DIR_DCIM_PRIVATE = Environment.getExternalStorageDirectory() + "/DCIM/QooCam/";
  public static String QOOCAM_DIR_DCIM_PUBLIC = QOOCAM_DIR;

  public static final String MORE_VIDEO_PREFIX = "more_video_";

  public static final int DOWNLOAD_SOURCE = 100;
  public static final int EDITED_SOURCE = 101;
  public static final int REMOTE_SOURCE = 102;
  public static final int PHOTO_TO_VIDEO_SOURCE = 103;
  public static final int MORE_SELF_SOURCE = 104;


  public static final String TEMPLATE_SUFIX = ".template";


  /**
   * Final, so it keeps the root that was current at class load even after setRootDir runs.
   */
  public static final String TEST_DIR = ROOT_DIR + "/test";

  public static final String JPG_TYPE = "JPG";

  public static final String MOV_TYPE = "MOV";
  
  public static final String MP4_TYPE = "MP4";

  /**
   * The constants below are compared with the fourth "_" field of a file name, such as "00000P" in
   * "X_a_b_00000P.mp4"; see getTimeLapseModeByFileName.
   */
  public static final String HIPER_LAPSE_SUFFIX = "H";
  public static final String TIMELPASE_VIDEO_SUFFIX = "T";
  public static final String DEFAULT_SUFFIX = "000001";
  public static final String TIMELAPSE_PHOTO_SUFFIX = "00000P";
  public static final String PHTOTO_TO_VIDEO_SUFFIX = "00000S";
  public static final String FAST_DNG8_SUFFIX = "00000D";

  public static final String UPGRADE_INFO = "Upgrade.txt";
  public static final String UPGRADE_CONFIG_FILE = "Config.txt";


  /**
   * The platform check runs first so that the QOOCAM_DIR it may change is the one created below.
   * createFolder skips folders that already exist, so calling this again is harmless.
   */
  public static void createFolders() {
    changeFolderByPaltform();
    FileUtils.createFolder(LENS_CONFIG_DIR);
    FileUtils.createFolder(DOWNLOAD_DIR);
    FileUtils.createFolder(THUMBNAIL_DIR);
    FileUtils.createFolder(CACHE_DIR);
    FileUtils.createFolder(OUTPUT_MEDIA_DIR);
    FileUtils.createFolder(LENS_PARAMS_DIR);
    FileUtils.createFolder(REFOCUS_CACHE_DIR);
    FileUtils.createFolder(EDIT_IMAGE_CACHE_DIR);
    FileUtils.createFolder(QOOCAM_DIR);
    FileUtils.createFolder(UPGRADE_FIRMWARE_DIR);
    FileUtils.createFolder(UPGRADE_CONFIG_DIR);
    FileUtils.createFolder(TEST_DIR);
    FileUtils.createFolder(TEMPLATE_DIR);
    FileUtils.createFolder(TEMPLATE_MASK_DIR);
    FileUtils.createFolder(BOTTOM_LOGO_DIR);
    createDcimFloders();
  }

  /**
   * 创建私有和公共相册目录
   */
  public static void createDcimFloders() {
    createFolder(QOOCAM_DIR_DCIM_PRIVATE);
    createFolder(QOOCAM_DIR_DCIM_PUBLIC);
  }

  /**
   * 云相册下载目录
   */
  public static String getCloudDownloadDir() {
    String dir = DOWNLOAD_DIR + "/Cloud";
    createFolder(dir);
    return dir;
  }

  /**
   * 特效素材目录
   */
  public static String getSpecialEffectDir() {
    String dir = CACHE_DIR + "/SpecialEffect";
    createFolder(dir);
    return dir;
  }

  /**
   * Example: root "/storage/x" gives ROOT_DIR "/storage/x" + PROJECT_DIR, with every subfolder
   * rebuilt under it. The private album folder also moves under the new root, but the public album
   * folder keeps its current value. createFolders then creates the new tree.
   */
  public static void setRootDir(String root) {
    LogU.d("setRootDir " + root);
    ROOT_DIR = root + PROJECT_DIR;
    DOWNLOAD_DIR = ROOT_DIR + "/Download";
    THUMBNAIL_DIR = ROOT_DIR + "/Thumbnail";
    CACHE_DIR = ROOT_DIR + "/Cache";
    OUTPUT_MEDIA_DIR = ROOT_DIR + "/Output";
    REFOCUS_CACHE_DIR = CACHE_DIR + "/Refocus/";
    EDIT_IMAGE_CACHE_DIR = CACHE_DIR + "/EditImage/";
    LENS_PARAMS_DIR = ROOT_DIR + "/Lens";
    LENS_CONFIG_DIR = ROOT_DIR + "/Config";
    UPGRADE_FIRMWARE_DIR = ROOT_DIR + "/Upgrade/firmware/";
    UPGRADE_CONFIG_DIR = ROOT_DIR + "/Upgrade/config/";
    TEMPLATE_DIR = ROOT_DIR + "/Template/";
    TEMPLATE_MASK_DIR = TEMPLATE_DIR + "Mask/";
    BOTTOM_LOGO_DIR = ROOT_DIR + "/BottomLogo";
    EXAMPLE_EQUI_FILE_PATH = BOTTOM_LOGO_DIR + "/example_equi.jpg";
    EQUI_FILE_PATH_FOR_CAMERA = BOTTOM_LOGO_DIR + "/equi_logo_for_camera.png";
    QOOCAM_DIR_DCIM_PRIVATE = root + "/DCIM/QooCam/";

    createFolders();
  }

  private static void changeFolderByPaltform() {
    String phoneBrand = android.os.Build.BRAND;
    if (phoneBrand == null) {
      return;
    }
    // The check is case-sensitive and matches the brand text anywhere in Build.BRAND. On a match
    // the public album moves to a different top-level folder under external storage.
    if (phoneBrand.contains("vivo")) {
      FileUtils.QOOCAM_DIR = Environment.getExternalStorageDirectory() + "/相机/";
      FileUtils.QOOCAM_DIR_DCIM_PUBLIC = FileUtils.QOOCAM_DIR;
    }
  }

  /**
   * 得到相片的下载路径
   * @return
   */
  public static String getCameraDownloadDir() {
    // The callers add the camera's name themselves (one folder per camera, e.g. DOWNLOAD_DIR +
    // "/QooCam_X"); that folder is made here when the camera has a name.
    String dir = DOWNLOAD_DIR;
    ICamera camera = CameraManager.getInstance().getCurCamera();
    if (camera != null && camera.getName() != null) {
      createFolder(dir + "/" + camera.getName());
    }
    // Always returns DOWNLOAD_DIR itself, without the camera subfolder.
    return dir;
  }

  /**
   * 创建文件夹
   * @param path
   */
  public static void createFolder(String path) {
    // The result of mkdirs is ignored, so a failed create is silent; mkdirs also creates any
    // missing parents.
    File file = new File(path);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  /**
   * 通过文件路径获得文件的名字
   * @param filePath 文件路径
   * @return
   */
  public static String getFileNameFromPath(String filePath) {
    // Returns null for null, for strings shorter than 3 characters and for names without a dot.
    // Example: "/sdcard/d/VID_1.mp4" gives "VID_1".
    if (filePath == null || filePath.length() < 3 || !filePath.contains(".")) {
      return null;
    }
    if (filePath.contains("/")) {
      return filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
    }
    return filePath.substring(0,filePath.lastIndexOf("."));
  }

  /**
   * 保存图片
   * @param bitmap 待保存的图片
   * @param targetPath 目标路径
   * @param recycle 保存后回收图片
   */
  public static void saveImage(Bitmap bitmap, String targetPath, boolean recycle)
      throws IOException {
    if (bitmap == null) {
      return;
    }
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(targetPath);
      // JPEG at quality 100 whatever the extension of targetPath; use savePNGImage for PNG.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
    } catch (IOException ioe) {
      throw ioe;
    } finally {
      // The recycle runs in finally, so with recycle true the bitmap is recycled even when the
      // write fails, and the caller must not use it afterwards.
      if (recycle) {
        bitmap.recycle();
      }
      if (fileOutputStream != null) {
        try {
          fileOutputStream.close();
        } catch (IOException e) {
          throw e;
        }
      }
    }
  }

  /**
   * 通过文件名字获得文件的日期，取文件名中以"_"分隔的第二段
   * @param fileName 文件名字
   * @return 文件日期
   */
  public static String getFileDateFromName(String fileName) {
    if (fileName == null) {
      return null;
    }
    String splitLetter = "_"; //文件名字的分隔符
    int minSplitCount = 2; //文件名字的最小分隔段数量
    // String.split never returns null. A name without "_" gives one element, so the method returns
    // null. Example: "A_B_C" gives "B".
    String[] splitItems = fileName.split(splitLetter);
    if (splitItems == null || splitItems.length < minSplitCount) {
      return null;
    }
    return splitItems[1];
  }

  /**
   * 获得视频文件的时间长度
   * @param fileAbsolutePath 文件的路径
   * @return 视频文件时间长度，单位为毫秒
   */
  public static long getVideoDuration(String fileAbsolutePath) {
    MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
    // If setDataSource or extractMetadata throws, duration stays "0" and the last line returns 0.
    String duration = "0";
    try {
      if (fileAbsolutePath != null) {
        mediaRetriever.setDataSource(fileAbsolutePath);
      }
      duration = mediaRetriever
          .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      if (duration == null) {
        return 0;
      }
      return Long.valueOf(duration);
    } catch (Exception e) {

    } finally {
      try {
        mediaRetriever.release();
      } catch (IOException e) {
      }
    }
    return Long.valueOf(duration);
  }

  public static String formatDate(long date) {
    // The pattern comes from string resources, so the output follows the app's localized format
    // and the default locale.
    String pattern = Util.getContext().getString(R.string.format_date);
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    return format.format(date);
  }

  public static String formatMediaDateTime(long date){
    String pattern = Util.getContext().getString(R.string.format_date_time);
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    return format.format(date);
  }
  
  public static String formatCameraFileDate(String date) {
    // Only the first eight characters are read, because SimpleDateFormat.parse stops at the end of
    // the pattern. Short input gives the fixed epoch text, and text that cannot be parsed gives
    // "".
    if (date == null || date.length() < 8) {
      return "1 Jan 1970";
    }
    String formattedDate = "";
    Date dateObj = parseDate(date, "yyyyMMdd");
    if (dateObj != null) {
      String pattern = Util.getContext().getString(R.string.format_date);
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      formattedDate = format.format(dateObj);
    }
    return formattedDate;
  }

  public static String formatCameraFileTime(String dateAndTime) {
    // Same scheme as formatCameraFileDate with a 14-digit date-time; a value that cannot be parsed
    // gives "".
    if (dateAndTime == null || dateAndTime.length() < 14) {
      return "1 Jan 1970 00:00:00";
    }
    String formattedDate = "";
    Date dateObj = parseDate(dateAndTime, "yyyyMMddHHmmss");
    if (dateObj != null) {
      String pattern = Util.getContext().getString(R.string.format_date_time);
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      formattedDate = format.format(dateObj);
    }
    return formattedDate;
  }

  /**
   * 将指定格式的时间字符串转换为Date格式
   * @param time 
   * @param pattern
   * @return
   */
  public static Date parseDate(String time,String pattern) {
    // Returns null when parsing fails. Only the leading part of time has to match the pattern.
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    Date date = null;
    try {
      date = sdf.parse(time);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  /**
   * 字符串转换为时间
   * 
   * @param date
   * @param oldPattern
   * @param newPattern
   * @return
   */
  public static String stringToDate(String date, String oldPattern, String newPattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(oldPattern);
    Date d = null;
    try {
      d = sdf.parse(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (d == null) {
      return "";
    }
    // The English locale keeps month and day names independent of the device language.
    return new SimpleDateFormat(newPattern, Locale.ENGLISH).format(d);
  }
  
  /**
   * 通过文件路径 获取文件的类型 0:视频 1:其他
   */
  public static int getFileType(String fileAbsolutePath) {
    // An index of 0 or less, such as no dot or a leading dot, counts as "other" (1). The extension
    // is upper-cased, so ".mp4" and ".MP4" are both video.
    int index = fileAbsolutePath.lastIndexOf(".");
    int type = 1;
    if (index <= 0) {
      return type;
    }
    String format = fileAbsolutePath.substring(index+1).toUpperCase();
    if (format.equals(MOV_TYPE) || format.equals(MP4_TYPE)) {
      return Media.MEDIA_TYPE_VIDEO;
    }
    if (format.equals(JPG_TYPE)) {
      return Media.MEDIA_TYPE_PHOTO;
    }
    return type;
  }

  /**
   * 删除指定路径的文件
   * @param filePath
   */
  public static void delFilebyName(final String filePath) {
    File f = new File(filePath);
    if (f.exists()) {
      f.delete();
    }
  }

  /**
   * 删除所有的缓存文件
   */
  public static void clearAllCache() {
    // Deletes only the files directly inside CACHE_DIR. Subfolders such as Refocus and EditImage
    // and their contents stay; clearCache removes those.
    File cacheFiles = new File(CACHE_DIR);
    if (cacheFiles.exists()) {
      File[] files = cacheFiles.listFiles();
      if (files == null) {
        return;
      }
      for (File file : files) {
        if (file != null && file.isFile()) {
          file.delete();
        }
      }
    }
  }

  
  /**
   * 获取不带扩展名的文件名
   */
  public static String getFileNameNoEx(String filename) {
    if ((filename != null) && (filename.length() > 0)) {
      // Cuts at the last dot anywhere in the string, including a dot in a directory name. A name
      // without a dot is returned unchanged.
      int dot = filename.lastIndexOf('.');
      if ((dot >-1) && (dot < (filename.length()))) {
        return filename.substring(0, dot);
      }
    }
    return filename;
  }
  
  /**
   * 获取保存在文件名里的拍摄时间
   */
  public static long getShootTimeByFileName(String fileName) {
    long shootTime = 0;
    fileName = getFileNameNoEx(fileName);
    if (fileName == null) {
      return shootTime;
    }
    // This prefix contains an "_" of its own. Replacing it with a prefix that has no "_" keeps the
    // date in field 1 and the time in field 2.
    if (fileName.startsWith("KDRaw_Q360")) {
      fileName = fileName.replace("KDRaw_Q360", "xx");
    }
    String[] splitItems = fileName.split("_");
    try {
      if (splitItems != null && splitItems.length > 2) {
        // Example: fields "12345678" and "090123" give 12345678 * 10^6 + 90123 = 12345678090123, a
        // number that sorts like the joined digits. A name with three or fewer fields, or with
        // non-numeric fields, gives 0.
        shootTime = (long)(Long.parseLong(splitItems[1]) * Math.pow(10, 6) + Long.parseLong(splitItems[2]));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return shootTime;
  }

  /**
   * 根据文件名获得画面的映射模式
   * @param fileName 文件名称
   * @return 映射模式
   */
  public static String getWarpingByFileName(@NonNull String fileName) {
    String warpingMode;
    // The first matching prefix wins. The stereo prefix gets the left-right 180 mode, the listed
    // 360 prefixes get the mono 360 mode, and any other name gets the "equi_" form.
    if (fileName.startsWith("KD3D")) {
      warpingMode = "_180x180_sphere_lr";
    } else if (fileName.startsWith("Q360") || fileName.startsWith("KDVR") || fileName.startsWith("KDRaw_Q360")){
      warpingMode = "_360x180_sphere_mono";
    } else {
      warpingMode = "equi_360x180_sphere_mono";
    }
    return warpingMode;
  }

  /**
   * Newest createTime first. The long difference is reduced to -1, 0 or 1 instead of being cast to
   * int, which could overflow.
   */
  public static Comparator compareByTime = new Comparator<Media>() {
    public int compare(Media file0, Media file1) {
      long result = file0.getCreateTime() - file1.getCreateTime();
      if (result > 0) {
        return -1;
      } else if (result == 0) {
        return 0;
      } else {
        return 1;
      }
    }
  };


  /**
   * Ascending by the index from getTimeLapsePhotoIndex, so time-lapse frames come out in shooting
   * order.
   */
  public static Comparator compareByPhotoIndex = new Comparator<Media>() {
    public int compare(Media file0, Media file1) {
      int result = getTimeLapsePhotoIndex(file0.getName()) - getTimeLapsePhotoIndex(file1.getName());
      if (result > 0) {
        return 1;
      } else if (result == 0) {
        return 0;
      } else {
        return -1;
      }
    }
  };

  /**
   * Newest shootTime first. compareMoreselfByShootTime below is the same comparison in ascending
   * order.
   */
  public static Comparator compareByShootTime = new Comparator<Media>() {
    public int compare(Media file0, Media file1) {
      long result = file0.getShootTime() - file1.getShootTime();
      if (result > 0) {
        return -1;
      } else if (result == 0) {
        return 0;
      } else {
        return 1;
      }
    }
  };

  public static Comparator compareMoreselfByShootTime = new Comparator<Media>() {
    public int compare(Media file0, Media file1) {
      long result = file0.getShootTime() - file1.getShootTime();
      if (result > 0) {
        return 1;
      } else if (result == 0) {
        return 0;
      } else {
        return -1;
      }
    }
  };

  /**
   * Descending by the time parsed from the name (media2 minus media1). Names that cannot be parsed
   * give 0, so they sort last.
   */
  public static Comparator DescendingCameraFileOnName = new Comparator<Media>() {
    public int compare(Media media1, Media media2) {
      long shootTime1 = getShootTimeByFileName(media1.getName());
      long result = getShootTimeByFileName(media2.getName()) - shootTime1;
      if (result > 0) {
        return 1;
      } else if (result == 0) {
        return 0;
      } else {
        return -1;

      }
    }
  };

  /**
   * 获取缩时拍摄的图片序号
   */
  public static int getTimeLapsePhotoIndex(String fileName) {
    int photoIndex = 0;
    fileName = getFileNameNoEx(fileName);
    if (fileName == null) {
      return photoIndex;
    }
    String[] splitItems = fileName.split("_");
    try {
      int shootTimeCount = 4;
      if (splitItems != null && splitItems.length >= shootTimeCount) {
        // An 'H' in the suffix becomes '0' before parsing, so "00003H" gives "000030", which is
        // 30. "000003" gives 3, and a suffix that is not a number gives 0.
        String photoIndexStr = splitItems[3].replace('H', '0');
        try {
          photoIndex = Integer.parseInt(photoIndexStr);
        } catch (NumberFormatException nfe) {
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return photoIndex;
  }

  /**
   * 修改缩时摄影图片的文件路径
   * 保存相片的路径应该是本地下载路径，并且将后缀改为00000P
   * @param fileAbsolutePath 原始文件路径
   * @return 文件的新路径
   */
  public static String changeTimepalsePhotoPath(String fileAbsolutePath) {
    String photoName = "";
    if (fileAbsolutePath != null) {
      photoName = getFileName(fileAbsolutePath);
      String[] splitItems = photoName.split("_");
      try {
        if (splitItems != null && splitItems.length > 2) {
          // Keeps the first three fields and gives the name the time-lapse photo suffix with an
          // .mp4 extension. A name with three or fewer fields is kept unchanged. A null path
          // leaves the name empty, so the result ends in "/".
          photoName = splitItems[0] + "_" + splitItems[1] + "_" + splitItems[2] + "_"+TIMELAPSE_PHOTO_SUFFIX+".mp4";
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    String dir = getCameraDownloadDir();
    ICamera camera = CameraManager.getInstance().getCurCamera();
    if (camera != null && camera.getName() != null) {
      // getCameraDownloadDir has already created this per-camera folder when the camera has a
      // name.
      dir = dir + "/" + camera.getName();
    }
    return dir + "/" + photoName;
  }

  // KDVR_2017_20170306_115558_00000P.mp4
  // KDRaw_Q360_2017_20170306_115558_00000P.mp4
  public static String changeTimepalsePhotoName(String fileName) {
    // Same rewrite as changeTimepalsePhotoPath, without a directory; it returns "" for null or for
    // names with three or fewer fields.
    if (fileName != null) {
      String[] splitItems = fileName.split("_");
      try {
        if (splitItems != null && splitItems.length > 2) {
          fileName = splitItems[0] + "_" + splitItems[1] + "_" + splitItems[2] + "_"+TIMELAPSE_PHOTO_SUFFIX+".mp4";
          return fileName;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  public static String getFileName(String fileAbsolutePath) {
    // Returns "defaultname" for null or for a path without "/". A path ending in "/" gives "".
    String fileName = "defaultname"; // default name
    if (fileAbsolutePath != null) {
      int start = fileAbsolutePath.lastIndexOf("/");
      int end = fileAbsolutePath.length();
      if (start != -1 && end != -1) {
        fileName = fileAbsolutePath.substring(start + 1, end);
      }
    }
    return fileName;
  }

  public static String getRootPathByPath(String fileAbsolutePath) {
    String rootPath = "rootpath"; // default name
    if (fileAbsolutePath != null) {
      int start = fileAbsolutePath.lastIndexOf("/");
      // Keeps the trailing "/", so "/sdcard/a.mp4" gives "/sdcard/". Paths whose last "/" is at
      // index 4 or lower, such as "/a/b.mp4", give "rootpath".
      if (fileAbsolutePath.length() > 5 && start > 4) {
        rootPath = fileAbsolutePath.substring(0, start + 1);
      }
    }
    return rootPath;
  }

  /**
   * 通过文件名字判断出拍摄模式
   * @param fileName 文件名字
   * @return 文件的拍摄模式
   */
  public static int getTimeLapseModeByFileName(String fileName) {
    // Modes: 0 unknown, 1 time-lapse or hyperlapse video (suffix ends with T or H), 2 time-lapse
    // photo, 3 photo-to-video, 4 fast DNG, and for a JPG ending with H the HDR kinds: 7 a bracket
    // of an HDR shot (00001H, 00002H, ...), 8 the merged HDR photo (00000H, see
    // getHdrPhotoOutputFileName). All are read from the fourth "_" field.
    int mode = 0; // 未知
    // Read before the extension is stripped, because the check needs the extension.
    boolean isPhoto = fileName != null && fileName.toUpperCase().endsWith(JPG_TYPE);
    fileName = getFileNameNoEx(fileName);
    if (fileName == null) {
      return mode;
    }
    String[] splitItems = fileName.split("_");
    if (splitItems != null && splitItems.length >= 4) {
      String suffix = splitItems[3];
      if (suffix != null) {
        if (suffix.equals(TIMELAPSE_PHOTO_SUFFIX)) { // 00000P
          mode = Media.TIMELAPSE_PHOTO;
        } else if (isPhoto && suffix.endsWith(HIPER_LAPSE_SUFFIX)) { // HDR照片
          mode = suffix.equals("00000H") ? Media.KD_INSIDE_HDR_PHOTO : Media.KD_HDR_PHOTO;
        } else if (suffix.endsWith(TIMELPASE_VIDEO_SUFFIX) || suffix.endsWith(HIPER_LAPSE_SUFFIX)) { // 视频
          mode = Media.TIMELAPSE_VIDEO;
        } else if (suffix.equals(PHTOTO_TO_VIDEO_SUFFIX)) { // 照片转视频
          mode = Media.PHOTO_TO_VIDEO;
        } else if (suffix.equals(FAST_DNG8_SUFFIX)) {  // 快速DNG
          mode = Media.FAST_DNG8_PHOTO;
        }
      }
    }
    return mode;
  }

  /**
   * 获取照片转视频的文件路径
   */
  public static String getPhotoToVideoFileName(String fileAbsolutePath) {
    String rootPath = "";
    String fileName = "";
    if (fileAbsolutePath != null) {
      // Example: "/d/A_b_c_000001.MP4" gives "/d/A_b_c_00000S.mp4". A null path gives "".
      rootPath = getRootPathByPath(fileAbsolutePath);
      fileName = getFileName(fileAbsolutePath);
      if (fileName == null) {
        return rootPath + fileName;
      }
      // Same field fix as in getShootTimeByFileName: the raw prefix contains an "_" and would
      // otherwise shift the fields.
      if (fileName.startsWith("KDRaw_Q360")) {
        fileName = fileName.replace("KDRaw_Q360", "Q360");
      }
      String[] splitItems = fileName.split("_");
      try {
        if (splitItems != null && splitItems.length > 2) {
          fileName = splitItems[0] + "_" + splitItems[1] + "_" + splitItems[2] + "_"+PHTOTO_TO_VIDEO_SUFFIX+".mp4";
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return rootPath+fileName;
  }

  /**
   * A single file is stored at the archive root. A directory's contents are stored under
   * "<dirname>/". The source is deleted only after every entry was written.
   */
  public static void zip(final String sourcePath, final String targetPath) {
    FileOutputStream fos = null;
    ZipOutputStream zos = null;
    try {
      File scrFile = new File(sourcePath);
      File outFile = new File(targetPath);
      // Only the parent folder is created here; FileOutputStream then creates or truncates the
      // archive.
      if (!outFile.exists()) { // 创建目标文件所在的目录
        File parent = outFile.getParentFile();
        if (!parent.exists()) {
          parent.mkdirs();
        }
      }
      fos = new FileOutputStream(outFile);
      zos = new ZipOutputStream(fos);
      if (scrFile.isFile()) {
        zipFileOrDirectory(zos, scrFile, "");
      } else {
        File[] files = scrFile.listFiles();
        for (int i = 0; i < files.length; i++) {
          zipFileOrDirectory(zos, files[i], scrFile.getName() + "/");
        }
      }
      // Runs only when every entry was written without an IOException. See deleteAllFiles for how
      // much of the source it removes.
      deleteAllFiles(scrFile);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (zos != null) {
          // Closing the ZipOutputStream writes the archive's directory and also closes fos.
          zos.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * 压缩文件或文件夹
   * @param out 输出zip文件
   * @param file 待压缩的文件或文件夹
   * @param dir 文件所属文件夹
   */
  private static void zipFileOrDirectory(ZipOutputStream out, File file,
      String dir) throws IOException {
    FileInputStream in = null;
    try {
      if (!file.isDirectory()) {// 判断是否为目录
        byte buf[] = new byte[4096];
        in = new FileInputStream(file);
        // The entry name is the folder prefix plus the file name, e.g. "logs/sub/a.txt". The data
        // is copied in 4096-byte chunks.
        out.putNextEntry(new ZipEntry(dir + file.getName()));
        int c;
        while ((c = in.read(buf)) != -1) {
          out.write(buf, 0, c);
        }
        out.closeEntry();
      } else {// 多层目录递归调用
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
          // Each level of recursion adds this folder's name to the prefix, so the archive keeps
          // the relative layout.
          zipFileOrDirectory(out, files[i], dir + file.getName() + "/");
        }
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // Rethrown so that zip skips deleting the source after a failed entry.
      throw ioe;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  public static void deleteAllFiles(File root) {
    if (root == null || !root.exists()) {
      return;
    }
    // Removes only the direct children. File.delete removes a child folder only if it is already
    // empty, and root is removed only if all its children are gone.
    File files[] = root.listFiles();
    if (files != null)
      for (File f : files) {
        if (f.exists()) { // 判断是否存在
          try {
            f.delete();
          } catch (Exception e) {

          }
        }
      }
    root.delete();
  }

  /**
   * 通过相机的文件名字，判断出文件类型，是Photo还是Video
   */
  public static int parseFileTypeByFileName(final String fileName) {
    int fileType = 0;
    if (fileName == null) {
      return fileType;
    }
    String tmpName = fileName.toUpperCase();
    // Returns 1 for names ending in JPG (any case) and 0 otherwise. This differs from getFileType,
    // which returns the Media constants.
    if (tmpName.endsWith(JPG_TYPE)) {
      fileType = 1;
    }
    return fileType;
  }

  /**
   *
   * @param normalTime 毫秒时间
   * @return yyyyMMddHHmmss格式的数字
   */
  public static long getNormalTime(long normalTime){
    // The digits yyyyMMddHHmmss in local time, read as a 14-digit long, so the value orders the
    // same way as the time.
    String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(normalTime));
    long result = 0;
    if(dateStr!=null) {
      try {
        result = Long.parseLong(dateStr);
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Recurses into folders but deletes only files, and it notifies the listener once per file even
   * if the delete failed. Folders are left in place.
   */
  private static void deleteFiles(File file, IDeleteFileListener listener) {
    if (file == null || !file.exists()) {
      return;
    }
    File files[] = file.listFiles();
    if (files != null)
      for (File f : files) {
        if (f.isDirectory()) {
          deleteFiles(f, listener);
        } else {
          if (f.exists()) { // 判断是否存在
            try {
              f.delete();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if (listener != null) {
            listener.onNewFileDelete();
          }
        }
      }
    if (file.isFile()) {
      file.delete();
    }
  }

  /**
   * Static so the anonymous listener in clearCache can update them. clearCache resets them at the
   * start of each run.
   */
  static int fileCount, deleteCount;

  public static void clearCache(final IClearCacheListener listener) {
    LogU.d("clearCache "+listener);
    // The total is taken before any deletion so the progress has a fixed denominator.
    fileCount = FileManager.getFileCount(new File(CACHE_DIR));
    fileCount += FileManager.getFileCount(new File(THUMBNAIL_DIR));
    fileCount += FileManager.getFileCount(new File(OUTPUT_MEDIA_DIR));
    deleteCount = 0;
    LogU.d("clearCache total "+fileCount);
    if (fileCount <= 0) {
      return;
    }
    IDeleteFileListener deleteListener = new IDeleteFileListener() {
      @Override public void onNewFileDelete() {
        deleteCount++;
        if (listener != null) {
          LogU.d("clearCache current  "+deleteCount+" total "+fileCount);
          // Example: with fileCount 4, the first deletion reports 0.25 and the fourth reports 1.0.
          float precent = 1.0f * deleteCount / fileCount;
          listener.onProgress(precent);
        }
      }
    };
    // Runs on the calling thread, so the progress callbacks also fire on it, before clearCache
    // returns.
    deleteFiles(new File(CACHE_DIR), deleteListener);
    deleteFiles(new File(THUMBNAIL_DIR), deleteListener);
    deleteFiles(new File(OUTPUT_MEDIA_DIR), deleteListener);
  }

  /**
   * 通知系统相册扫描新文件
   */
  public static void refreshAlbum(Context context, String path) {
    if (path == null) {
      return;
    }
    // No MIME types and no completion callback are passed, so the scan runs in the background and
    // nothing reports when it ends.
    android.media.MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
  }

  public static boolean checkFileExist(String path) {
    return path != null && new File(path).exists();
  }

  /**
   * 导出文件的路径：私有相册目录下，源文件名加时间戳和扩展名；源文件名取不到时返回null
   */
  public static String getOutputFileName(String sourcePath, String extName) {
    String name = getFileNameFromPath(sourcePath);
    if (name == null) {
      return null;
    }
    createFolder(QOOCAM_DIR_DCIM_PRIVATE);
    // The millisecond timestamp keeps repeated exports of one source apart. Example: source
    // "/d/VID_1.mp4" with ".jpg" gives "VID_1_<millis>.jpg" in the private album.
    return QOOCAM_DIR_DCIM_PRIVATE + name + "_" + System.currentTimeMillis() + extName;
  }

  /**
   * 带扩展名的文件名，路径为空时返回空串
   */
  public static String getFileNameFromPathWithSuffix(String filePath) {
    if (filePath == null || filePath.isEmpty()) {
      return "";
    }
    // A path without "/" gives lastIndexOf -1, so the whole string is returned.
    return filePath.substring(filePath.lastIndexOf('/') + 1);
  }

  /**
   * 下载的文件放在以相机名（序列号）命名的目录里，所以父目录名即文件的序列号
   */
  public static String getFileSN(String filePath) {
    if (filePath == null) {
      return null;
    }
    // Only the path is parsed; the file does not have to exist.
    File parent = new File(filePath).getParentFile();
    return parent == null ? null : parent.getName();
  }

  /**
   * 照片转视频的文件（后缀00000S）
   */
  public static boolean isPhoto2VideoMedia(String filePath) {
    return getTimeLapseModeByFileName(getFileName(filePath)) == Media.PHOTO_TO_VIDEO;
  }

  /**
   * EGO相机的文件名形如 0001_20200101_120000，且类型与所选的媒体组（视频/照片）一致
   */
  public static boolean isEgoFile(String filePath, boolean isVideo) {
    String name = getFileName(filePath);
    // getFileName never returns null, so the regex match is always reached.
    if (!name.matches(Constants.FILE_NAME_EGO_REGEX)) {
      return false;
    }
    // The file counts as video when getFileType returns 0, and it must match the isVideo flag that
    // was requested.
    return (getFileType(filePath) == 0) == isVideo;
  }

  /**
   * 视频序号，取文件名中以"_"分隔的第四段，无法解析时为0
   */
  public static int getMediaIndex(String fileName) {
    fileName = getFileNameNoEx(fileName);
    if (fileName == null) {
      return 0;
    }
    String[] splitItems = fileName.split("_");
    if (splitItems.length >= 4) {
      try {
        // "000003" gives 3. Suffixes with letters, such as "00000P", fail to parse and give 0.
        return Integer.parseInt(splitItems[3]);
      } catch (NumberFormatException nfe) {
      }
    }
    return 0;
  }

  /**
   * HDR合成照片的文件名：前三段加后缀00000H
   */
  public static String getHdrPhotoOutputFileName(String filePath) {
    String fileName = getFileName(filePath);
    String[] splitItems = getFileNameNoEx(fileName).split("_");
    if (splitItems.length > 2) {
      // Example: "A_b_c_00002H.JPG" gives "A_b_c_00000H.JPG", the name getTimeLapseModeByFileName
      // reads as the merged photo.
      return splitItems[0] + "_" + splitItems[1] + "_" + splitItems[2] + "_00000H.JPG";
    }
    return getFileNameNoEx(fileName) + "_00000H.JPG";
  }

  /**
   * 把包围曝光的照片按曝光良好程度加权融合成一张HDR照片（JPEG）。
   * first 表示本轮第一张，此处每张都独立计算权重，不复用上一张的结果。
   */
  public static boolean generateHdrPhoto(List<String> listFilePath, String outputPath, boolean first) {
    if (listFilePath == null || listFilePath.isEmpty() || outputPath == null) {
      return false;
    }
    LogU.d("generateHdrPhoto " + listFilePath + " -> " + outputPath + " first " + first);
    Bitmap[] sources = new Bitmap[listFilePath.size()];
    try {
      for (int i = 0; i < sources.length; i++) {
        sources[i] = BitmapFactory.decodeFile(listFilePath.get(i));
        // Every frame is compared with the first. One frame that cannot be decoded, or has a
        // different size, fails the whole merge before any output is written.
        if (sources[i] == null || sources[i].getWidth() != sources[0].getWidth()
            || sources[i].getHeight() != sources[0].getHeight()) {
          return false;
        }
      }
      int width = sources[0].getWidth();
      int height = sources[0].getHeight();
      // Pixels are handled one row at a time, so besides the bitmaps only n rows of width ints are
      // held.
      int[][] rows = new int[sources.length][width];
      int[] out = new int[width];
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      for (int y = 0; y < height; y++) {
        for (int i = 0; i < sources.length; i++) {
          sources[i].getPixels(rows[i], 0, width, 0, y, width, 1);
        }
        for (int x = 0; x < width; x++) {
          double sw = 0, sr = 0, sg = 0, sb = 0;
          for (int i = 0; i < sources.length; i++) {
            int c = rows[i][x];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // Luminance is scaled to [-0.5, 0.5], with 0 for mid-grey.
            double l = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0 - 0.5;
            // Gaussian weight centred on mid-grey: l = 0 gives 1, and l = ±0.5 gives exp(-3.125),
            // about 0.044. The 1e-6 term keeps sw above 0 so the division below is defined.
            double w = Math.exp(-l * l / 0.08) + 1e-6;
            sw += w;
            sr += w * r;
            sg += w * g;
            sb += w * b;
          }
          // Each channel is a weighted average of values from 0 to 255, so it stays within 8 bits.
          // Alpha is forced opaque.
          out[x] = 0xff000000 | ((int) (sr / sw) << 16) | ((int) (sg / sw) << 8) | (int) (sb / sw);
        }
        result.setPixels(out, 0, width, 0, y, width, 1);
      }
      // saveImage recycles result. The sources are recycled in finally.
      saveImage(result, outputPath, true);
      // Success means the file exists after saving; the first flag is only logged.
      return new File(outputPath).exists();
    } catch (IOException | RuntimeException e) {
      LogU.e(e);
      return false;
    } finally {
      for (Bitmap bitmap : sources) {
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
    }
  }

  /**
   * 保存PNG图片
   */
  public static void savePNGImage(Bitmap bitmap, String targetPath, boolean recycle) throws IOException {
    if (bitmap == null) {
      return;
    }
    // Try-with-resources closes the stream; the recycle in finally runs even when the write fails.
    try (FileOutputStream fileOutputStream = new FileOutputStream(targetPath)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
    } finally {
      if (recycle) {
        bitmap.recycle();
      }
    }
  }

  /**
   * 视频的第一帧
   */
  public static Bitmap getVideoFrame(String filePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      // A time of 0 microseconds with the default option returns a sync frame at or near the
      // start. Any failure returns null.
      return retriever.getFrameAtTime(0);
    } catch (Exception e) {
      LogU.e(e);
      return null;
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
  }

  /**
   * 视频的宽高，读不到时返回null
   */
  public static Size getVideoResolution(String filePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      if (width == null || height == null) {
        return null;
      }
      // A value that is not a number throws NumberFormatException, which the catch below turns
      // into null.
      return new Size(Integer.parseInt(width), Integer.parseInt(height));
    } catch (Exception e) {
      LogU.e(e);
      return null;
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
  }

  /**
   * 特效素材（视频）的时长，单位毫秒，无效文件为0
   */
  public static long getSpecialEffectDuration(String filePath) {
    // Shares getVideoDuration's rule: a file that cannot be read gives 0.
    return getVideoDuration(filePath);
  }

  /**
   * 边长超过6000的视频（8K）
   */
  public static boolean isHighResolutionVideo(String filePath) {
    Size size = getVideoResolution(filePath);
    // Example: 7680x3840 is true and 3840x1920 is false. An unreadable file (null size) is false.
    return size != null && (size.getWidth() > 6000 || size.getHeight() > 6000);
  }

  /**
   * 视频的时长（毫秒）、分辨率档位和帧率
   */
  public static VideoInfo getVideoInfo(String filePath) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
      long durationMs = duration == null ? 0 : Long.parseLong(duration);
      int w = width == null ? 0 : Integer.parseInt(width);
      int h = height == null ? 0 : Integer.parseInt(height);
      // Frames per second from the frame count and the duration, e.g. 900 frames over 30000 ms
      // gives 30. A missing count or a zero duration gives 0.
      int fps = (frames == null || durationMs <= 0) ? 0 : Math.round(Long.parseLong(frames) * 1000f / durationMs);
      return new VideoInfo(durationMs, resolutionOf(w, h), fps);
    } catch (Exception e) {
      LogU.e(e);
      return null;
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
  }

  private static int resolutionOf(int width, int height) {
    // Only two tiers. Any side above 6000 is 8K, and everything else, including 0x0 from missing
    // metadata, is 4K.
    return (width > 6000 || height > 6000) ? Media.RESOLUTION_8K : Media.RESOLUTION_4K;
  }

  /**
   * 只读取图片的宽高
   */
  public static BitmapFactory.Options getPhotoOptionsByPath(String filePath) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds only outWidth, outHeight and the MIME type are filled and no pixels
    // are allocated. BitmapFactory sets the sizes to -1 when decoding fails.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    return options;
  }

  /**
   * 照片的分辨率档位
   */
  public static int getPhotoResolution(String filePath) {
    BitmapFactory.Options options = getPhotoOptionsByPath(filePath);
    // An unreadable file gives -1x-1, which falls into the 4K tier.
    return resolutionOf(options.outWidth, options.outHeight);
  }

  /**
   * 图片的宽高，读不到时返回null
   */
  public static Size getPictureResolution(String filePath) {
    BitmapFactory.Options options = getPhotoOptionsByPath(filePath);
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return null;
    }
    return new Size(options.outWidth, options.outHeight);
  }

  public static void saveStringToFile(String filePath, String content) {
    File file = new File(filePath);
    if (file.getParentFile() != null) {
      createFolder(file.getParent());
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Replaces any existing content; null content writes an empty file.
      out.write((content == null ? "" : content).getBytes("UTF-8"));
    } catch (IOException e) {
      LogU.e(e);
    }
  }

  /**
   * 文件全部内容，文件不存在或读取失败时返回null
   */
  public static String getFileContent(String filePath) {
    File file = new File(filePath);
    if (!file.isFile()) {
      return null;
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      StringBuilder sb = new StringBuilder();
      String line;
      boolean firstLine = true;
      // readLine drops line endings, so lines are joined with "\n". "\r\n" endings become "\n",
      // and a final newline is not kept.
      while ((line = reader.readLine()) != null) {
        if (!firstLine) {
          sb.append('\n');
        }
        sb.append(line);
        firstLine = false;
      }
      return sb.toString();
    } catch (IOException e) {
      LogU.e(e);
      return null;
    }
  }

  /**
   * 文件第一行，文件不存在或为空时返回null
   */
  public static String getFileFirstRowContent(String filePath) {
    File file = new File(filePath);
    if (!file.isFile()) {
      return null;
    }
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      // readLine returns null for an empty file.
      return reader.readLine();
    } catch (IOException e) {
      LogU.e(e);
      return null;
    }
  }

  /**
   * 删除目录下除名为filterName以外的文件
   */
  public static void delUselessFilesByFilterName(String dirPath, String filterName) {
    File[] files = new File(dirPath).listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      // Only files are deleted; subfolders and their contents stay.
      if (file.isFile() && !file.getName().equals(filterName)) {
        file.delete();
      }
    }
  }

  /**
   * 把assets里的文件复制到文件系统
   */
  public static boolean copyAssetsFileToFileSystem(String assetName, File target) {
    if (target.getParentFile() != null) {
      createFolder(target.getParent());
    }
    try (InputStream in = Util.getContext().getAssets().open(assetName);
         OutputStream out = new FileOutputStream(target)) {
      // Copies in 8192-byte chunks and replaces any existing target; both streams are closed by
      // try-with-resources.
      byte[] buf = new byte[8192];
      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
      return true;
    } catch (IOException e) {
      LogU.e(e);
      return false;
    }
  }

  /**
   * Sorts files newest first by their modification time.
   */
  public static Comparator<File> comparatorByCreateTime = new Comparator<File>() {
    public int compare(File file0, File file1) {
      // Long.compare with the arguments swapped gives newest first without subtracting longs.
      return Long.compare(file1.lastModified(), file0.lastModified());
    }
  };

  /**
   * Called by deleteFiles once for each file it tries to delete.
   */
  private interface IDeleteFileListener{
    void onNewFileDelete();
  }

  /**
   * Receives the fraction deleted so far, computed as deleteCount divided by the total counted at
   * the start of clearCache.
   */
  public interface IClearCacheListener{
    void onProgress(float value);
  }

}
