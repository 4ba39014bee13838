/*
 * sydalix_mediacore: plain stand-in for MetadataUtil.nativeInjectVideoFromPhotoMeta
 * (com.sydalix.meidacore.util.MetadataUtil), which moves a photo's spherical metadata into a
 * video: the video is copied to the output path with no metadata added. (nativeWriteVideo is done
 * for real with FFmpeg under src/main/cpp/sydalix_mediacore.)
 */
#include "standin.h"

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_util_MetadataUtil_nativeInjectVideoFromPhotoMeta(JNIEnv *env, jclass clazz, jstring video,
                                                                          jstring photo, jstring newVideoOut) {
    standinCopyJavaPaths(env, video, newVideoOut);
}
