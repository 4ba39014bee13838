/*
 * sydalix_mediacore: com.sydalix.meidacore.ffmpeg.NativeMediaDecoder (KdMediaPlayer's source)
 * through libavformat, libavcodec, libswscale and libswresample. The read thread reads packets:
 * audio is decoded at once and handed to receiveAudioFrameFromNative as s16 interleaved PCM, video
 * is queued for the decode thread, which decodes one packet per call. Each frame goes to
 * receiveVideoFrameFromNative as RGB565, which draws it on the Surface; that is the software path,
 * and in hardware mode too, since C cannot reach the native window of the JVM's Surface.
 * One lock guards each call; release keeps the small shell so a thread still inside a call after
 * release finds it closed.
 */
#include "mediacore.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libswresample/swresample.h>

#define QUEUE_SIZE 16

typedef struct {
    pthread_mutex_t lock;
    AVFormatContext *fmt;
    int video;
    int audio;
    AVCodecContext *videoDec;
    AVCodecContext *audioDec;
    AVPacket *pkt;
    AVFrame *frame;
    AVPacket *queue[QUEUE_SIZE];
    int queueHead;
    int queueCount;
    int readEnd;
    int drained;
    int64_t positionUs;
    int64_t trimOutUs;
    struct SwsContext *sws;
    SwrContext *swr;
    int outChannels;
} Decoder;

static void clearQueue(Decoder *d) {
    for (; d->queueCount > 0; d->queueCount--, d->queueHead = (d->queueHead + 1) % QUEUE_SIZE) {
        av_packet_free(&d->queue[d->queueHead]);
    }
    d->readEnd = 0;
    d->drained = 0;
}

static void sendAudio(JNIEnv *env, jobject thiz, Decoder *d) {
    if (avcodec_send_packet(d->audioDec, d->pkt) < 0) {
        return;
    }
    while (avcodec_receive_frame(d->audioDec, d->frame) == 0) {
        if (d->swr == NULL) {
            AVChannelLayout out;
            d->outChannels = d->audioDec->ch_layout.nb_channels == 2 ? 2 : 1;
            av_channel_layout_default(&out, d->outChannels);
            if (swr_alloc_set_opts2(&d->swr, &out, AV_SAMPLE_FMT_S16, d->audioDec->sample_rate,
                                    &d->audioDec->ch_layout, d->audioDec->sample_fmt,
                                    d->audioDec->sample_rate, 0, NULL) < 0 || swr_init(d->swr) < 0) {
                swr_free(&d->swr);
                return;
            }
        }
        int max = swr_get_out_samples(d->swr, d->frame->nb_samples);
        if (max <= 0) {
            continue;
        }
        uint8_t *pcm = av_malloc((size_t) max * d->outChannels * 2 + 1);
        int samples = swr_convert(d->swr, &pcm, max, (const uint8_t **) d->frame->extended_data,
                                  d->frame->nb_samples);
        if (samples > 0) {
            jint size = samples * d->outChannels * 2;
            jbyteArray data = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, data, 0, size, (const jbyte *) pcm);
            jmethodID receive = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                                    "receiveAudioFrameFromNative", "([BIJI)V");
            (*env)->CallVoidMethod(env, thiz, receive, data, size,
                                   (jlong) mcFrameUs(d->fmt->streams[d->audio], d->frame), 0);
            (*env)->DeleteLocalRef(env, data);
        }
        av_free(pcm);
    }
}

/* Takes the decoded frame as the current one and hands it to Java. */
static void showFrame(JNIEnv *env, jobject thiz, Decoder *d) {
    d->positionUs = mcFrameUs(d->fmt->streams[d->video], d->frame);
    int width = d->frame->width, height = d->frame->height, size = width * height * 2;
    uint8_t *rgb = malloc(size);
    if (rgb != NULL && mcToRgb565(&d->sws, d->frame, width, height, rgb)) {
        jbyteArray data = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, data, 0, size, (const jbyte *) rgb);
        jmethodID receive = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                                "receiveVideoFrameFromNative", "([BIJII)V");
        (*env)->CallVoidMethod(env, thiz, receive, data, size, (jlong) d->positionUs, width, height);
        (*env)->DeleteLocalRef(env, data);
    }
    free(rgb);
    av_frame_unref(d->frame);
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeInit(JNIEnv *env, jobject thiz) {
    Decoder *d = calloc(1, sizeof(Decoder));
    pthread_mutex_init(&d->lock, NULL);
    d->video = d->audio = -1;
    return (jlong) (intptr_t) d;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeSetDataSource(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL || d->fmt != NULL || (d->fmt = mcOpenInput(env, path)) == NULL) {
        return -1;
    }
    d->video = av_find_best_stream(d->fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    d->audio = av_find_best_stream(d->fmt, AVMEDIA_TYPE_AUDIO, -1, d->video, NULL, 0);
    d->videoDec = d->video < 0 ? NULL : mcOpenDecoder(d->fmt->streams[d->video]);
    d->audioDec = d->audio < 0 ? NULL : mcOpenDecoder(d->fmt->streams[d->audio]);
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    return d->videoDec == NULL ? -1 : 0;
}

/* Both decode types and the Surface take the same path here (see the top of this file). */
JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeSetDecodeType(JNIEnv *env, jobject thiz, jlong ptr, jint type) {
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeSetSurface(JNIEnv *env, jobject thiz, jlong ptr, jobject surface) {
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeSetTrimTime(JNIEnv *env, jobject thiz, jlong ptr, jlong inUs, jlong outUs) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d != NULL && d->fmt != NULL) {
        pthread_mutex_lock(&d->lock);
        d->trimOutUs = outUs;
        mcSeek(d->fmt, inUs, d->videoDec, d->audioDec);
        clearQueue(d);
        pthread_mutex_unlock(&d->lock);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeSeek(JNIEnv *env, jobject thiz, jlong ptr, jlong timeUs) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL || d->fmt == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&d->lock);
    mcSeek(d->fmt, timeUs, d->videoDec, d->audioDec);
    clearQueue(d);
    d->positionUs = timeUs;
    pthread_mutex_unlock(&d->lock);
    return JNI_TRUE;
}

/* 1 video queued, 2 audio handed on (or another stream skipped), -1 queue full, -2 end. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeReadNextPacket(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL) {
        return -2;
    }
    pthread_mutex_lock(&d->lock);
    int status = -2;
    if (d->fmt == NULL || d->readEnd) {
        pthread_mutex_unlock(&d->lock);
        return -2;
    }
    if (d->queueCount == QUEUE_SIZE) {
        status = -1;
    } else if (av_read_frame(d->fmt, d->pkt) < 0) {
        d->readEnd = 1;
    } else if (d->pkt->stream_index == d->video) {
        AVStream *st = d->fmt->streams[d->video];
        if (d->trimOutUs > 0 && d->pkt->pts != AV_NOPTS_VALUE
            && av_rescale_q(d->pkt->pts, st->time_base, AV_TIME_BASE_Q) > d->trimOutUs) {
            d->readEnd = 1;
        } else {
            AVPacket *queued = av_packet_alloc();
            av_packet_move_ref(queued, d->pkt);
            d->queue[(d->queueHead + d->queueCount++) % QUEUE_SIZE] = queued;
            status = 1;
        }
    } else {
        if (d->pkt->stream_index == d->audio && d->audioDec != NULL) {
            sendAudio(env, thiz, d);
        }
        status = 2;
    }
    av_packet_unref(d->pkt);
    pthread_mutex_unlock(&d->lock);
    return status;
}

/* 1 a frame decoded, -1 no packet waiting (or all drained), -2 no frame out of this packet. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeDecodeNextVideoPacket(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL) {
        return -1;
    }
    pthread_mutex_lock(&d->lock);
    int status = -1;
    if (d->videoDec != NULL) {
        int ret = avcodec_receive_frame(d->videoDec, d->frame);
        if (ret == AVERROR(EAGAIN) && d->queueCount > 0) {
            AVPacket *pkt = d->queue[d->queueHead];
            d->queueHead = (d->queueHead + 1) % QUEUE_SIZE;
            d->queueCount--;
            avcodec_send_packet(d->videoDec, pkt);
            av_packet_free(&pkt);
            ret = avcodec_receive_frame(d->videoDec, d->frame);
            status = ret == 0 ? 1 : -2;
        } else if (ret == AVERROR(EAGAIN) && d->readEnd && !d->drained) {
            d->drained = 1;
            avcodec_send_packet(d->videoDec, NULL);
            ret = avcodec_receive_frame(d->videoDec, d->frame);
        }
        if (ret == 0) {
            showFrame(env, thiz, d);
            status = 1;
        }
    }
    pthread_mutex_unlock(&d->lock);
    return status;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeDecodeNextFrame(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&d->lock);
    int got = d->videoDec != NULL && mcNextFrame(d->fmt, d->video, d->videoDec, d->pkt, d->frame);
    if (got) {
        showFrame(env, thiz, d);
    }
    pthread_mutex_unlock(&d->lock);
    return got ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    if (d == NULL) {
        return;
    }
    pthread_mutex_lock(&d->lock);
    clearQueue(d);
    avcodec_free_context(&d->videoDec);
    avcodec_free_context(&d->audioDec);
    avformat_close_input(&d->fmt);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    sws_freeContext(d->sws);
    d->sws = NULL;
    swr_free(&d->swr);
    d->video = d->audio = -1;
    pthread_mutex_unlock(&d->lock);
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeGetLong(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    return d == NULL || d->fmt == NULL ? 0 : mcTimeOf(env, key, d->fmt, d->video, d->positionUs);
}

/* "frame-rate", "width", "height" of the video; "channel-count", "sample-rate" of the audio. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeGetInt(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    char buf[MC_KEY_SIZE];
    const char *name = mcKey(env, key, buf);
    if (d == NULL || d->video < 0) {
        return 0;
    }
    AVStream *video = d->fmt->streams[d->video];
    AVCodecParameters *audio = d->audio < 0 ? NULL : d->fmt->streams[d->audio]->codecpar;
    if (strcmp(name, "frame-rate") == 0) {
        return mcFrameRate(video);
    } else if (strcmp(name, "width") == 0) {
        return video->codecpar->width;
    } else if (strcmp(name, "height") == 0) {
        return video->codecpar->height;
    } else if (strcmp(name, "channel-count") == 0) {
        return audio == NULL ? 0 : audio->ch_layout.nb_channels;
    }
    return strcmp(name, "sample-rate") == 0 && audio != NULL ? audio->sample_rate : 0;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeHasAudio(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    return d != NULL && d->audioDec != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_ffmpeg_NativeMediaDecoder_nativeIsPcmAudio(JNIEnv *env, jobject thiz, jlong ptr) {
    Decoder *d = MC_HANDLE(ptr, Decoder);
    enum AVCodecID id = d == NULL || d->audioDec == NULL ? AV_CODEC_ID_NONE : d->audioDec->codec_id;
    return id >= AV_CODEC_ID_PCM_S16LE && id < AV_CODEC_ID_ADPCM_IMA_QT ? JNI_TRUE : JNI_FALSE;
}
