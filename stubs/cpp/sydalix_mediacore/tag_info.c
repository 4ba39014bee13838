/*
 * sydalix_mediacore: plain stand-in for the native reader and writer of the camera's own video
 * tags behind com.sydalix.meidacore.tag.TagInfo. It reads no tags, so a video carries no
 * stabilisation info (null), and writing stabilisation info or thumbnails leaves the file as it is
 * and reports success.
 */
#include "standin.h"

#define TAG_INFO(name) JNICALL Java_com_sydalix_meidacore_tag_TagInfo_##name

JNIEXPORT jintArray TAG_INFO(nativeGetStabInfo)(JNIEnv *env, jclass clazz, jstring filePath) {
    return NULL;
}

JNIEXPORT jboolean TAG_INFO(nativeAddStabInfo)(JNIEnv *env, jclass clazz, jstring filePath, jboolean rectified,
                                               jboolean stabilized, jfloat ratio) {
    return JNI_TRUE;
}

JNIEXPORT jboolean TAG_INFO(nativeAddThumbnail)(JNIEnv *env, jclass clazz, jstring filePath, jbyteArray bitmap,
                                                jbyteArray thumbnail) {
    return JNI_TRUE;
}
