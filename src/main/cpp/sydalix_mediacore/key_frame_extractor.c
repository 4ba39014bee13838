/*
 * sydalix_mediacore: com.sydalix.meidacore.ffmpeg.KeyFrameExtractor through libavformat,
 * libavcodec and libswscale. A frame is the first one decoded from the key frame at or before the
 * time asked, handed back as RGB565 in the caller's direct buffer.
 */
#include "mediacore.h"

#include <stdlib.h>

typedef struct {
    AVFormatContext *fmt;
    int video;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame;
    struct SwsContext *sws;
    int outWidth;
    int outHeight;
} Extractor;

static void release(Extractor *ex) {
    avcodec_free_context(&ex->dec);
    avformat_close_input(&ex->fmt);
    av_packet_free(&ex->pkt);
    av_frame_free(&ex->frame);
    sws_freeContext(ex->sws);
    free(ex);
}

/* Fills buffer with the frame at timeUs scaled to width x height (source size when 0). */
static jboolean frameAt(JNIEnv *env, Extractor *ex, jlong timeUs, jobject buffer, int width, int height) {
    uint8_t *dst = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (ex == NULL || dst == NULL) {
        return JNI_FALSE;
    }
    mcSeek(ex->fmt, timeUs, ex->dec, NULL);
    if (!mcNextFrame(ex->fmt, ex->video, ex->dec, ex->pkt, ex->frame)) {
        return JNI_FALSE;
    }
    width = width > 0 ? width : ex->frame->width;
    height = height > 0 ? height : ex->frame->height;
    jboolean done = (*env)->GetDirectBufferCapacity(env, buffer) >= (jlong) width * height * 2
                    && mcToRgb565(&ex->sws, ex->frame, width, height, dst);
    av_frame_unref(ex->frame);
    return done;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_KeyFrameExtractor_nativeInitExtractor(JNIEnv *env, jobject thiz, jstring path) {
    AVFormatContext *fmt = mcOpenInput(env, path);
    if (fmt == NULL) {
        return 0;
    }
    Extractor *ex = calloc(1, sizeof(Extractor));
    ex->fmt = fmt;
    ex->video = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    ex->dec = ex->video < 0 ? NULL : mcOpenDecoder(fmt->streams[ex->video]);
    ex->pkt = av_packet_alloc();
    ex->frame = av_frame_alloc();
    ex->outWidth = 800;
    ex->outHeight = 800;
    if (ex->dec == NULL) {
        release(ex);
        return 0;
    }
    return (jlong) (intptr_t) ex;
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_KeyFrameExtractor_setFrameOutputSize(JNIEnv *env, jobject thiz, jlong ptr, jint width, jint height) {
    Extractor *ex = MC_HANDLE(ptr, Extractor);
    if (ex != NULL) {
        ex->outWidth = width;
        ex->outHeight = height;
    }
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_KeyFrameExtractor_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    if (ptr != 0) {
        release(MC_HANDLE(ptr, Extractor));
    }
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_KeyFrameExtractor_nativeGetFrameAt(JNIEnv *env, jobject thiz, jlong ptr, jlong timeUs, jobject buffer) {
    Extractor *ex = MC_HANDLE(ptr, Extractor);
    return ex == NULL ? JNI_FALSE : frameAt(env, ex, timeUs, buffer, ex->outWidth, ex->outHeight);
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_KeyFrameExtractor_nativeSrcSizeGetFrameAt(JNIEnv *env, jobject thiz, jlong ptr, jlong timeUs, jobject buffer) {
    return frameAt(env, MC_HANDLE(ptr, Extractor), timeUs, buffer, 0, 0);
}
