/*
 * sydalix_mediacore: com.sydalix.meidacore.parser.extractor.FFmpegExtractor, used as Android's
 * MediaExtractor is, through libavformat. Keys describe the selected track; its extradata is
 * handed out as stored (avcC/hvcC in mp4), while H.264/HEVC samples leave in Annex-B form through
 * the *_mp4toannexb filters, as Android's extractor hands them to MediaCodec. A read moves on to the
 * next sample by itself.
 */
#include "mediacore.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    AVFormatContext *fmt;
    int track;
    AVBSFContext *bsf;
    AVPacket *pkt;
    int64_t positionUs;
    int ended;
} Demuxer;

static AVCodecParameters *selected(Demuxer *dm) {
    return dm == NULL || dm->fmt == NULL || dm->track < 0 ? NULL : dm->fmt->streams[dm->track]->codecpar;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeInit(JNIEnv *env, jobject thiz) {
    Demuxer *dm = calloc(1, sizeof(Demuxer));
    dm->track = -1;
    dm->pkt = av_packet_alloc();
    return (jlong) (intptr_t) dm;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeSetDataSource(JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    if (dm == NULL || dm->fmt != NULL || (dm->fmt = mcOpenInput(env, path)) == NULL) {
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeSelectTrack(JNIEnv *env, jobject thiz, jlong ptr, jint index) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    if (dm == NULL || dm->fmt == NULL || index < 0 || index >= (jint) dm->fmt->nb_streams) {
        return -1;
    }
    if (index == dm->track) {
        return 0;
    }
    dm->track = index;
    av_bsf_free(&dm->bsf);
    AVStream *st = dm->fmt->streams[index];
    AVCodecParameters *par = st->codecpar;
    const char *filter = par->codec_id == AV_CODEC_ID_H264 ? "h264_mp4toannexb"
                         : par->codec_id == AV_CODEC_ID_HEVC ? "hevc_mp4toannexb" : NULL;
    if (filter != NULL && par->extradata_size > 0 && par->extradata[0] == 1
        && av_bsf_alloc(av_bsf_get_by_name(filter), &dm->bsf) == 0) {
        avcodec_parameters_copy(dm->bsf->par_in, par);
        dm->bsf->time_base_in = st->time_base;
        if (av_bsf_init(dm->bsf) < 0) {
            av_bsf_free(&dm->bsf);
        }
    }
    return 0;
}

/* "track_count" of the file; "track-id", "bitrate", "width", "height", "frame-rate",
 * "extradata_size", "sample-rate", "channel-count" of the selected track. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeGetInt(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    AVCodecParameters *par = selected(dm);
    char buf[MC_KEY_SIZE];
    const char *name = mcKey(env, key, buf);
    if (strcmp(name, "track_count") == 0) {
        return dm == NULL || dm->fmt == NULL ? 0 : (jint) dm->fmt->nb_streams;
    }
    if (par == NULL) {
        return 0;
    }
    AVStream *st = dm->fmt->streams[dm->track];
    if (strcmp(name, "track-id") == 0) {
        return st->id > 0 ? st->id : dm->track + 1;
    } else if (strcmp(name, "bitrate") == 0) {
        return (jint) par->bit_rate;
    } else if (strcmp(name, "width") == 0) {
        return par->width;
    } else if (strcmp(name, "height") == 0) {
        return par->height;
    } else if (strcmp(name, "frame-rate") == 0) {
        return mcFrameRate(st);
    } else if (strcmp(name, "extradata_size") == 0) {
        return par->extradata_size;
    } else if (strcmp(name, "sample-rate") == 0) {
        return par->sample_rate;
    }
    return strcmp(name, "channel-count") == 0 ? par->ch_layout.nb_channels : 0;
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeGetLong(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    return selected(dm) == NULL ? 0 : mcTimeOf(env, key, dm->fmt, dm->track, dm->positionUs);
}

/* "mime": video/avc, video/hevc, else the kind and the codec's name (audio/aac, audio/pcm_s16le). */
JNIEXPORT jstring JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeGetString(JNIEnv *env, jobject thiz, jlong ptr, jstring key) {
    AVCodecParameters *par = selected(MC_HANDLE(ptr, Demuxer));
    char buf[MC_KEY_SIZE];
    if (par == NULL || strcmp(mcKey(env, key, buf), "mime") != 0) {
        return NULL;
    }
    if (par->codec_id == AV_CODEC_ID_H264 || par->codec_id == AV_CODEC_ID_HEVC) {
        return (*env)->NewStringUTF(env, par->codec_id == AV_CODEC_ID_H264 ? "video/avc" : "video/hevc");
    }
    char mime[MC_KEY_SIZE];
    snprintf(mime, sizeof(mime), "%s/%s", av_get_media_type_string(par->codec_type), avcodec_get_name(par->codec_id));
    return (*env)->NewStringUTF(env, mime);
}

/* "extra_data": copies the selected track's extradata; returns the bytes copied. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeGetBuf(JNIEnv *env, jobject thiz, jlong ptr, jstring key, jobject buffer) {
    AVCodecParameters *par = selected(MC_HANDLE(ptr, Demuxer));
    char buf[MC_KEY_SIZE];
    uint8_t *dst = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (par == NULL || dst == NULL || strcmp(mcKey(env, key, buf), "extra_data") != 0) {
        return 0;
    }
    jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
    size = size < par->extradata_size ? size : par->extradata_size;
    memcpy(dst, par->extradata, size);
    return (jint) size;
}

/* Next sample of the selected track: returns its size (the buffer's limit is set to it), or -1 at
 * the end. */
JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeReadSample(JNIEnv *env, jobject thiz, jlong ptr, jobject buffer) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    uint8_t *dst = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (selected(dm) == NULL || dst == NULL) {
        return -1;
    }
    while (!dm->ended) {
        if (dm->bsf != NULL) {
            int ret = av_bsf_receive_packet(dm->bsf, dm->pkt);
            if (ret == 0) {
                break;
            } else if (ret != AVERROR(EAGAIN)) {
                dm->ended = 1;
                break;
            }
        }
        if (av_read_frame(dm->fmt, dm->pkt) < 0) {
            if (dm->bsf == NULL) {
                dm->ended = 1;
            } else {
                av_bsf_send_packet(dm->bsf, NULL);
            }
        } else if (dm->pkt->stream_index != dm->track) {
            av_packet_unref(dm->pkt);
        } else if (dm->bsf == NULL) {
            break;
        } else if (av_bsf_send_packet(dm->bsf, dm->pkt) < 0) {
            av_packet_unref(dm->pkt);
        }
    }
    if (dm->ended) {
        return -1;
    }
    AVStream *st = dm->fmt->streams[dm->track];
    int64_t ts = dm->pkt->pts != AV_NOPTS_VALUE ? dm->pkt->pts : dm->pkt->dts;
    dm->positionUs = ts == AV_NOPTS_VALUE ? dm->positionUs : av_rescale_q(ts, st->time_base, AV_TIME_BASE_Q);
    jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
    size = size < dm->pkt->size ? size : dm->pkt->size;
    memcpy(dst, dm->pkt->data, size);
    av_packet_unref(dm->pkt);
    jclass bufferClass = (*env)->FindClass(env, "java/nio/Buffer");
    (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, bufferClass, "limit", "(I)Ljava/nio/Buffer;"), (jint) size);
    return (jint) size;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeSeek(JNIEnv *env, jobject thiz, jlong ptr, jlong timeUs) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    if (selected(dm) == NULL) {
        return JNI_FALSE;
    }
    AVStream *st = dm->fmt->streams[dm->track];
    int64_t ts = av_rescale_q(timeUs < 0 ? 0 : timeUs, AV_TIME_BASE_Q, st->time_base);
    if (st->start_time != AV_NOPTS_VALUE) {
        ts += st->start_time;
    }
    int ret = av_seek_frame(dm->fmt, dm->track, ts, AVSEEK_FLAG_BACKWARD);
    if (dm->bsf != NULL) {
        av_bsf_flush(dm->bsf);
    }
    dm->ended = 0;
    dm->positionUs = timeUs;
    return ret >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_parser_extractor_FFmpegExtractor_nativeRelease(JNIEnv *env, jobject thiz, jlong ptr) {
    Demuxer *dm = MC_HANDLE(ptr, Demuxer);
    if (dm != NULL) {
        av_bsf_free(&dm->bsf);
        avformat_close_input(&dm->fmt);
        av_packet_free(&dm->pkt);
        free(dm);
    }
}
