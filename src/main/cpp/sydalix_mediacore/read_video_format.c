/*
 * sydalix_mediacore: com.sydalix.meidacore.ffmpeg.FFmpegReadVideoFormat through libavformat. The
 * handle is the opened AVFormatContext; the getters describe its best video stream.
 */
#include "mediacore.h"

#include <string.h>
#include <libavutil/pixdesc.h>

static AVStream *videoOf(AVFormatContext *fmt) {
    int index = fmt == NULL ? -1 : av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    return index < 0 ? NULL : fmt->streams[index];
}

/* "video_track_count" (video streams that are not cover pictures), "video_depth" (bits per
 * component), "durationUs". */
static int64_t valueOf(JNIEnv *env, jlong ptr, jstring key) {
    AVFormatContext *fmt = MC_HANDLE(ptr, AVFormatContext);
    AVStream *video = videoOf(fmt);
    char buf[MC_KEY_SIZE];
    const char *name = mcKey(env, key, buf);
    if (video == NULL) {
        return 0;
    }
    if (strcmp(name, "video_track_count") == 0) {
        int count = 0;
        for (unsigned i = 0; i < fmt->nb_streams; i++) {
            count += fmt->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_VIDEO
                     && !(fmt->streams[i]->disposition & AV_DISPOSITION_ATTACHED_PIC);
        }
        return count;
    }
    if (strcmp(name, "video_depth") == 0) {
        const AVPixFmtDescriptor *desc = av_pix_fmt_desc_get(video->codecpar->format);
        return desc == NULL ? 8 : desc->comp[0].depth;
    }
    return strcmp(name, "durationUs") == 0 ? mcDurationUs(fmt, video->index) : 0;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeInit(JNIEnv *env, jobject thiz, jstring path) {
    return (jlong) (intptr_t) mcOpenInput(env, path);
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    AVFormatContext *fmt = MC_HANDLE(ptr, AVFormatContext);
    avformat_close_input(&fmt);
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetVideoDuration(JNIEnv *env, jobject thiz, jlong ptr) {
    AVStream *video = videoOf(MC_HANDLE(ptr, AVFormatContext));
    return video == NULL ? 0 : mcDurationUs(MC_HANDLE(ptr, AVFormatContext), video->index);
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetVideoFpsNum(JNIEnv *env, jobject thiz, jlong ptr) {
    AVStream *video = videoOf(MC_HANDLE(ptr, AVFormatContext));
    return video == NULL ? 0 : video->avg_frame_rate.num;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetVideoFpsDen(JNIEnv *env, jobject thiz, jlong ptr) {
    AVStream *video = videoOf(MC_HANDLE(ptr, AVFormatContext));
    return video == NULL || video->avg_frame_rate.den == 0 ? 1 : video->avg_frame_rate.den;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetVideoWidth(JNIEnv *env, jobject thiz, jlong ptr) {
    AVStream *video = videoOf(MC_HANDLE(ptr, AVFormatContext));
    return video == NULL ? 0 : video->codecpar->width;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetVideoHeight(JNIEnv *env, jobject thiz, jlong ptr) {
    AVStream *video = videoOf(MC_HANDLE(ptr, AVFormatContext));
    return video == NULL ? 0 : video->codecpar->height;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetLong(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    return valueOf(env, ptr, key);
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_FFmpegReadVideoFormat_nativeGetInt(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    return (jint) valueOf(env, ptr, key);
}
