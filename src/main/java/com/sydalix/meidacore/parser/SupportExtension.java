/*
 * Classifies a path as a supported video or photo by its extension, compared in upper case against
 * fixed lists.
 */
package com.sydalix.meidacore.parser;

public class SupportExtension {

  public static String[] VIDEO_SUPPORT_LIST = {
      "MOV", "MP4"
  };

  public static String[] PHOTO_SUPPORT_LIST = {
      "JPG", "PNG"
  };

  /**
   * A null path, or one without an extension, matches nothing and returns false.
   */
  public static boolean isVideo(String path) {
    String extension = getExtension(path);

    String[] videolists = VIDEO_SUPPORT_LIST;
    for (String ext : videolists) {
      if (ext.equals(extension)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isPhoto(String path) {
    String extension = getExtension(path);
    String[] photolists = PHOTO_SUPPORT_LIST;
    for (String ext : photolists) {
      if (ext.equals(extension)) {
        return true;
      }
    }

    return false;
  }

  private static String getExtension(String path) {
    String ext = null;
    if (path != null) {
      int index = path.lastIndexOf(".");
      // Because index must exceed 0, a name like .mp4 has no extension; the last dot may also lie
      // in a directory name.
      if (index > 0) {
        ext = path.substring(index + 1).toUpperCase();
      }
    }
    return ext;
  }
}
