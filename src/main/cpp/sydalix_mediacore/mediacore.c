/*
 * sydalix_mediacore, FFmpeg half: helpers shared by the FFmpeg-backed natives (see mediacore.h).
 */
#include "mediacore.h"

#include <string.h>

AVFormatContext *mcOpenInput(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return NULL;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    AVFormatContext *fmt = NULL;
    if (avformat_open_input(&fmt, file, NULL, NULL) == 0 && avformat_find_stream_info(fmt, NULL) < 0) {
        avformat_close_input(&fmt);
    }
    (*env)->ReleaseStringUTFChars(env, path, file);
    return fmt;
}

AVCodecContext *mcOpenDecoder(AVStream *stream) {
    const AVCodec *codec = avcodec_find_decoder(stream->codecpar->codec_id);
    AVCodecContext *dec = codec == NULL ? NULL : avcodec_alloc_context3(codec);
    if (dec == NULL) {
        return NULL;
    }
    dec->pkt_timebase = stream->time_base;
    dec->thread_type = FF_THREAD_SLICE;
    if (avcodec_parameters_to_context(dec, stream->codecpar) < 0 || avcodec_open2(dec, codec, NULL) < 0) {
        avcodec_free_context(&dec);
    }
    return dec;
}

int mcNextFrame(AVFormatContext *fmt, int index, AVCodecContext *dec, AVPacket *pkt, AVFrame *frame) {
    for (;;) {
        int ret = avcodec_receive_frame(dec, frame);
        if (ret == 0) {
            return 1;
        }
        if (ret != AVERROR(EAGAIN)) {
            return 0;
        }
        if (av_read_frame(fmt, pkt) < 0) {
            avcodec_send_packet(dec, NULL);
            continue;
        }
        if (pkt->stream_index == index) {
            avcodec_send_packet(dec, pkt);
        }
        av_packet_unref(pkt);
    }
}

void mcSeek(AVFormatContext *fmt, int64_t timeUs, AVCodecContext *dec, AVCodecContext *dec2) {
    int64_t start = fmt->start_time == AV_NOPTS_VALUE ? 0 : fmt->start_time;
    av_seek_frame(fmt, -1, start + (timeUs < 0 ? 0 : timeUs), AVSEEK_FLAG_BACKWARD);
    if (dec != NULL) {
        avcodec_flush_buffers(dec);
    }
    if (dec2 != NULL) {
        avcodec_flush_buffers(dec2);
    }
}

int64_t mcFrameUs(AVStream *stream, AVFrame *frame) {
    int64_t ts = frame->best_effort_timestamp != AV_NOPTS_VALUE ? frame->best_effort_timestamp : frame->pts;
    return ts == AV_NOPTS_VALUE ? 0 : av_rescale_q(ts, stream->time_base, AV_TIME_BASE_Q);
}

int64_t mcDurationUs(AVFormatContext *fmt, int index) {
    if (index >= 0 && fmt->streams[index]->duration != AV_NOPTS_VALUE) {
        return av_rescale_q(fmt->streams[index]->duration, fmt->streams[index]->time_base, AV_TIME_BASE_Q);
    }
    return fmt->duration == AV_NOPTS_VALUE ? 0 : fmt->duration;
}

int mcFrameRate(AVStream *stream) {
    AVRational rate = stream->avg_frame_rate.num > 0 ? stream->avg_frame_rate : stream->r_frame_rate;
    return rate.den > 0 ? (int) (av_q2d(rate) + 0.5) : 0;
}

int64_t mcTimeOf(JNIEnv *env, jstring key, AVFormatContext *fmt, int index, int64_t positionUs) {
    char buf[MC_KEY_SIZE];
    const char *name = mcKey(env, key, buf);
    if (strcmp(name, "durationUs") == 0) {
        return mcDurationUs(fmt, index);
    }
    return strcmp(name, "current_position") == 0 ? positionUs : 0;
}

const char *mcKey(JNIEnv *env, jstring key, char *buf) {
    buf[0] = 0;
    if (key != NULL && (*env)->GetStringUTFLength(env, key) < MC_KEY_SIZE) {
        (*env)->GetStringUTFRegion(env, key, 0, (*env)->GetStringLength(env, key), buf);
        buf[(*env)->GetStringUTFLength(env, key)] = 0;
    }
    return buf;
}

int mcToRgb565(struct SwsContext **sws, AVFrame *frame, int width, int height, uint8_t *dst) {
    if (width <= 0 || height <= 0 || dst == NULL) {
        return 0;
    }
    *sws = sws_getCachedContext(*sws, frame->width, frame->height, frame->format, width, height,
                                AV_PIX_FMT_RGB565, SWS_BILINEAR, NULL, NULL, NULL);
    uint8_t *planes[4] = {dst};
    int lines[4] = {width * 2};
    return *sws != NULL && sws_scale(*sws, (const uint8_t *const *) frame->data, frame->linesize, 0,
                                     frame->height, planes, lines) == height;
}
