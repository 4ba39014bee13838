/*
 * sydalix_mediacore: com.sydalix.meidacore.decoder.mini.FFTrackDecoder through libavformat and
 * libavcodec: decodes one track frame by frame and answers each frame's size in bytes. Its Surface
 * is a stand-in: C cannot draw into the JVM's Surface, so frames are not shown.
 */
#include "mediacore.h"

#include <stdlib.h>
#include <libavutil/imgutils.h>

typedef struct {
    AVFormatContext *fmt;
    int track;
    AVCodecContext *dec;
    AVPacket *pkt;
    AVFrame *frame;
    int64_t positionUs;
} TrackDecoder;

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_initNative(JNIEnv *env, jobject thiz) {
    TrackDecoder *td = calloc(1, sizeof(TrackDecoder));
    td->track = -1;
    td->pkt = av_packet_alloc();
    td->frame = av_frame_alloc();
    return (jlong) (intptr_t) td;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeSetDatasource(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    return td != NULL && td->fmt == NULL && (td->fmt = mcOpenInput(env, path)) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeSetSurface(JNIEnv *env, jobject thiz, jlong ptr, jobject surface) {
    return ptr != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeSelectTrack(JNIEnv *env, jobject thiz, jlong ptr, jint track) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    if (td == NULL || td->fmt == NULL || track < 0 || track >= (jint) td->fmt->nb_streams) {
        return JNI_FALSE;
    }
    avcodec_free_context(&td->dec);
    td->track = track;
    td->dec = mcOpenDecoder(td->fmt->streams[track]);
    return td->dec != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeStart(JNIEnv *env, jobject thiz, jlong ptr) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    return td != NULL && td->dec != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeSeekTo(JNIEnv *env, jobject thiz, jlong ptr, jlong timeUs) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    if (td == NULL || td->dec == NULL) {
        return JNI_FALSE;
    }
    mcSeek(td->fmt, timeUs, td->dec, NULL);
    td->positionUs = timeUs;
    return JNI_TRUE;
}

/* Decodes the next frame of the track; returns its size in bytes (picture or samples), 0 at the
 * end. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeDecodeFrame(JNIEnv *env, jobject thiz, jlong ptr, jobject buffer) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    if (td == NULL || td->dec == NULL || !mcNextFrame(td->fmt, td->track, td->dec, td->pkt, td->frame)) {
        return 0;
    }
    AVFrame *f = td->frame;
    td->positionUs = mcFrameUs(td->fmt->streams[td->track], f);
    int size = td->dec->codec_type == AVMEDIA_TYPE_VIDEO
               ? av_image_get_buffer_size(f->format, f->width, f->height, 1)
               : av_samples_get_buffer_size(NULL, f->ch_layout.nb_channels, f->nb_samples, f->format, 1);
    av_frame_unref(f);
    return size > 0 ? size : 1;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeGetLongValue(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    return td == NULL || td->fmt == NULL ? 0 : mcTimeOf(env, key, td->fmt, td->track, td->positionUs);
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_decoder_mini_FFTrackDecoder_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    TrackDecoder *td = MC_HANDLE(ptr, TrackDecoder);
    if (td == NULL) {
        return JNI_FALSE;
    }
    avcodec_free_context(&td->dec);
    avformat_close_input(&td->fmt);
    av_packet_free(&td->pkt);
    av_frame_free(&td->frame);
    free(td);
    return JNI_TRUE;
}
