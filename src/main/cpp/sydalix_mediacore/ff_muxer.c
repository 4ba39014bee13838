/*
 * sydalix_mediacore: com.sydalix.meidacore.encoder.FFMuxer, an mp4 writer through libavformat.
 * Video: H.264 or HEVC with csd-0 as Annex-B parameter sets (libavformat then turns the Annex-B
 * samples into length-prefixed ones itself) or as an avcC/hvcC record (Annex-B samples are
 * rewritten here; length-prefixed ones pass as they are). Audio is declared without a codec: its
 * first sample decides, AAC when it carries an ADTS header (stripped, the AudioSpecificConfig taken
 * from it), else 16-bit interleaved PCM, which mp4 cannot hold, so it is encoded to AAC here. So
 * the header is written at the first audio sample, and samples that come before it wait. Times
 * arrive in microseconds; flags & 1 marks a key frame and flags & 2 a codec config buffer, which
 * the csd already holds.
 */
#include "mediacore.h"

#include <stdlib.h>
#include <string.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/intreadwrite.h>
#include <libswresample/swresample.h>

#define MAX_TRACKS 4

typedef struct {
    AVFormatContext *oc;
    int lengthPrefixed[MAX_TRACKS];
    int64_t lastDts[MAX_TRACKS];
    int audio;
    int audioDecided;
    int started;
    int headerWritten;
    AVBSFContext *adts;
    AVCodecContext *aac;
    SwrContext *swr;
    AVAudioFifo *fifo;
    int64_t firstAudioUs;
    int64_t encodedSamples;
    AVPacket **waiting;
    int waitingCount;
} Muxer;

static int isAnnexB(const uint8_t *p, int size) {
    return size >= 4 && p[0] == 0 && p[1] == 0 && (p[2] == 1 || (p[2] == 0 && p[3] == 1));
}

static int nextStartCode(const uint8_t *p, int from, int size) {
    for (int i = from; i + 2 < size; i++) {
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
            return i;
        }
    }
    return size;
}

/* Rewrites an Annex-B sample with 4-byte big-endian NAL lengths in place of its start codes. */
static AVPacket *lengthPrefixed(const uint8_t *in, int size) {
    AVPacket *pkt = av_packet_alloc();
    av_new_packet(pkt, size + size / 3 + 8);
    int out = 0;
    for (int start = nextStartCode(in, 0, size); start < size;) {
        int nal = start + 3, next = nextStartCode(in, nal, size), end = next;
        while (end > nal && in[end - 1] == 0) {
            end--;
        }
        AV_WB32(pkt->data + out, end - nal);
        memcpy(pkt->data + out + 4, in + nal, end - nal);
        out += 4 + end - nal;
        start = next;
    }
    pkt->size = out;
    return pkt;
}

/* The bytes from position to position + length of a direct or array-backed buffer. */
static uint8_t *bytesOf(JNIEnv *env, jobject buffer, int length) {
    if (buffer == NULL || length <= 0) {
        return NULL;
    }
    jclass bufferClass = (*env)->FindClass(env, "java/nio/Buffer");
    jint position = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, bufferClass, "position", "()I"));
    uint8_t *copy = av_mallocz(length + AV_INPUT_BUFFER_PADDING_SIZE);
    uint8_t *direct = (*env)->GetDirectBufferAddress(env, buffer);
    if (direct != NULL) {
        memcpy(copy, direct + position, length);
    } else {
        jclass byteBufferClass = (*env)->GetObjectClass(env, buffer);
        jbyteArray array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, byteBufferClass, "array", "()[B"));
        jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, byteBufferClass, "arrayOffset", "()I"));
        (*env)->GetByteArrayRegion(env, array, offset + position, length, (jbyte *) copy);
    }
    return copy;
}

/* Writes a sample whose times are in microseconds; dts is kept rising as mp4 needs it. */
static void writeSample(Muxer *m, AVPacket *pkt) {
    AVStream *st = m->oc->streams[pkt->stream_index];
    int64_t ts = av_rescale_q(pkt->pts, AV_TIME_BASE_Q, st->time_base);
    if (m->lastDts[pkt->stream_index] != AV_NOPTS_VALUE && ts <= m->lastDts[pkt->stream_index]) {
        ts = m->lastDts[pkt->stream_index] + 1;
    }
    m->lastDts[pkt->stream_index] = ts;
    pkt->pts = pkt->dts = ts;
    av_interleaved_write_frame(m->oc, pkt);
    av_packet_free(&pkt);
}

static void writeHeader(Muxer *m) {
    if (avio_open(&m->oc->pb, m->oc->url, AVIO_FLAG_WRITE) < 0 || avformat_write_header(m->oc, NULL) < 0) {
        avio_closep(&m->oc->pb);
        return;
    }
    m->headerWritten = 1;
    for (int i = 0; i < m->waitingCount; i++) {
        writeSample(m, m->waiting[i]);
    }
    m->waitingCount = 0;
}

/* Chooses the audio codec from its first sample (see the top of this file). */
static void decideAudio(Muxer *m, AVPacket *first) {
    AVCodecParameters *par = m->oc->streams[m->audio]->codecpar;
    m->audioDecided = 1;
    if (first != NULL && first->size > 7 && first->data[0] == 0xFF && (first->data[1] & 0xF6) == 0xF0
        && av_bsf_alloc(av_bsf_get_by_name("aac_adtstoasc"), &m->adts) == 0) {
        par->codec_id = AV_CODEC_ID_AAC;
        avcodec_parameters_copy(m->adts->par_in, par);
        m->adts->time_base_in = AV_TIME_BASE_Q;
        if (av_bsf_init(m->adts) == 0) {
            return;
        }
        av_bsf_free(&m->adts);
    }
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    m->aac = codec == NULL ? NULL : avcodec_alloc_context3(codec);
    if (m->aac == NULL) {
        return;
    }
    m->aac->sample_rate = par->sample_rate;
    av_channel_layout_copy(&m->aac->ch_layout, &par->ch_layout);
    m->aac->sample_fmt = AV_SAMPLE_FMT_FLTP;
    m->aac->bit_rate = 128000;
    m->aac->time_base = (AVRational) {1, par->sample_rate};
    m->aac->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(m->aac, codec, NULL) < 0
        || swr_alloc_set_opts2(&m->swr, &par->ch_layout, AV_SAMPLE_FMT_FLTP, par->sample_rate, &par->ch_layout,
                               AV_SAMPLE_FMT_S16, par->sample_rate, 0, NULL) < 0 || swr_init(m->swr) < 0) {
        avcodec_free_context(&m->aac);
        return;
    }
    avcodec_parameters_from_context(par, m->aac);
    m->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_FLTP, par->ch_layout.nb_channels, m->aac->frame_size);
    m->firstAudioUs = first == NULL ? 0 : first->pts;
}

static void writeOrWait(Muxer *m, AVPacket *pkt) {
    if (m->headerWritten) {
        writeSample(m, pkt);
    } else {
        m->waiting = av_realloc_array(m->waiting, m->waitingCount + 1, sizeof(AVPacket *));
        m->waiting[m->waitingCount++] = pkt;
    }
}

/* Encodes the PCM sample (NULL: what is left, then the encoder's tail) to AAC samples. */
static void encodePcm(Muxer *m, AVPacket *pcm) {
    int channels = m->aac->ch_layout.nb_channels;
    if (pcm != NULL) {
        int count = pcm->size / (2 * channels);
        uint8_t **planes = NULL;
        av_samples_alloc_array_and_samples(&planes, NULL, channels, count, AV_SAMPLE_FMT_FLTP, 0);
        const uint8_t *in = pcm->data;
        count = swr_convert(m->swr, planes, count, &in, count);
        av_audio_fifo_write(m->fifo, (void **) planes, count > 0 ? count : 0);
        av_freep(&planes[0]);
        av_freep(&planes);
    }
    while (av_audio_fifo_size(m->fifo) >= (pcm != NULL ? m->aac->frame_size : 1)) {
        AVFrame *frame = av_frame_alloc();
        frame->nb_samples = FFMIN(av_audio_fifo_size(m->fifo), m->aac->frame_size);
        frame->format = AV_SAMPLE_FMT_FLTP;
        av_channel_layout_copy(&frame->ch_layout, &m->aac->ch_layout);
        av_frame_get_buffer(frame, 0);
        av_audio_fifo_read(m->fifo, (void **) frame->data, frame->nb_samples);
        frame->pts = m->encodedSamples;
        m->encodedSamples += frame->nb_samples;
        avcodec_send_frame(m->aac, frame);
        av_frame_free(&frame);
    }
    if (pcm == NULL) {
        avcodec_send_frame(m->aac, NULL);
    }
    AVPacket *out = av_packet_alloc();
    while (avcodec_receive_packet(m->aac, out) == 0) {
        out->pts = m->firstAudioUs + av_rescale_q(out->pts, m->aac->time_base, AV_TIME_BASE_Q);
        out->stream_index = m->audio;
        out->flags |= AV_PKT_FLAG_KEY;
        writeOrWait(m, out);
        out = av_packet_alloc();
    }
    av_packet_free(&out);
}

JNIEXPORT jlong JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_initNative(JNIEnv *env, jobject thiz, jstring path) {
    if (path == NULL) {
        return 0;
    }
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    AVFormatContext *oc = NULL;
    avformat_alloc_output_context2(&oc, NULL, "mp4", file);
    (*env)->ReleaseStringUTFChars(env, path, file);
    if (oc == NULL) {
        return 0;
    }
    Muxer *m = calloc(1, sizeof(Muxer));
    m->oc = oc;
    m->audio = -1;
    for (int i = 0; i < MAX_TRACKS; i++) {
        m->lastDts[i] = AV_NOPTS_VALUE;
    }
    return (jlong) (intptr_t) m;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_addVideoStream(JNIEnv *env, jobject thiz, jlong ptr, jint streamIndex, jint width, jint height, jstring mime, jobject csd, jint length) {
    Muxer *m = MC_HANDLE(ptr, Muxer);
    char buf[MC_KEY_SIZE];
    if (m == NULL || m->started || m->oc->nb_streams >= MAX_TRACKS) {
        return -1;
    }
    AVStream *st = avformat_new_stream(m->oc, NULL);
    st->time_base = (AVRational) {1, 90000};
    st->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
    st->codecpar->codec_id = strstr(mcKey(env, mime, buf), "hevc") != NULL ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264;
    st->codecpar->width = width;
    st->codecpar->height = height;
    st->codecpar->extradata = bytesOf(env, csd, length);
    st->codecpar->extradata_size = st->codecpar->extradata == NULL ? 0 : length;
    m->lengthPrefixed[st->index] = st->codecpar->extradata_size > 0 && st->codecpar->extradata[0] == 1;
    return st->index;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_addAudioStream(JNIEnv *env, jobject thiz, jlong ptr, jint streamIndex, jint channelCount, jint sampleRate) {
    Muxer *m = MC_HANDLE(ptr, Muxer);
    if (m == NULL || m->started || m->audio >= 0 || m->oc->nb_streams >= MAX_TRACKS || sampleRate <= 0) {
        return -1;
    }
    AVStream *st = avformat_new_stream(m->oc, NULL);
    st->time_base = (AVRational) {1, sampleRate};
    st->codecpar->codec_type = AVMEDIA_TYPE_AUDIO;
    st->codecpar->sample_rate = sampleRate;
    av_channel_layout_default(&st->codecpar->ch_layout, channelCount);
    m->audio = st->index;
    return st->index;
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_nativeStart(JNIEnv *env, jobject thiz, jlong ptr) {
    Muxer *m = MC_HANDLE(ptr, Muxer);
    if (m == NULL || m->started) {
        return JNI_FALSE;
    }
    m->started = 1;
    if (m->audio < 0) {
        writeHeader(m);
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_nativeWriteStreamData(JNIEnv *env, jobject thiz, jlong ptr, jint trackId, jobject buffer, jint size, jlong ptsUs, jint flags) {
    Muxer *m = MC_HANDLE(ptr, Muxer);
    const uint8_t *data = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    if (m == NULL || !m->started || data == NULL || size <= 0 || trackId < 0 || trackId >= (jint) m->oc->nb_streams
        || (*env)->GetDirectBufferCapacity(env, buffer) < size) {
        return -1;
    }
    if (flags & 2) {
        return 0;
    }
    AVPacket *pkt;
    if (m->lengthPrefixed[trackId] && isAnnexB(data, size)) {
        pkt = lengthPrefixed(data, size);
    } else {
        pkt = av_packet_alloc();
        av_new_packet(pkt, size);
        memcpy(pkt->data, data, size);
    }
    pkt->stream_index = trackId;
    pkt->pts = ptsUs;
    pkt->flags = (flags & 1) || trackId == m->audio ? AV_PKT_FLAG_KEY : 0;
    if (trackId == m->audio && !m->audioDecided) {
        decideAudio(m, pkt);
    }
    if (trackId == m->audio && m->adts != NULL) {
        if (av_bsf_send_packet(m->adts, pkt) < 0 || av_bsf_receive_packet(m->adts, pkt) < 0) {
            av_packet_free(&pkt);
            return -1;
        }
        AVCodecParameters *par = m->oc->streams[m->audio]->codecpar;
        if (par->extradata == NULL && m->adts->par_out->extradata_size > 0) {
            par->extradata = av_mallocz(m->adts->par_out->extradata_size + AV_INPUT_BUFFER_PADDING_SIZE);
            memcpy(par->extradata, m->adts->par_out->extradata, m->adts->par_out->extradata_size);
            par->extradata_size = m->adts->par_out->extradata_size;
        }
    }
    if (trackId == m->audio && m->aac != NULL) {
        encodePcm(m, pkt);
        av_packet_free(&pkt);
    } else {
        writeOrWait(m, pkt);
    }
    if (trackId == m->audio && !m->headerWritten) {
        writeHeader(m);
    }
    return 0;
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_encoder_FFMuxer_nativeStop(JNIEnv *env, jobject thiz, jlong ptr) {
    Muxer *m = MC_HANDLE(ptr, Muxer);
    if (m == NULL) {
        return;
    }
    if (m->started && !m->headerWritten) {
        if (!m->audioDecided && m->audio >= 0) {
            decideAudio(m, NULL);
        }
        writeHeader(m);
    }
    if (m->aac != NULL && m->headerWritten) {
        encodePcm(m, NULL);
    }
    if (m->headerWritten) {
        av_write_trailer(m->oc);
    }
    for (int i = 0; i < m->waitingCount; i++) {
        av_packet_free(&m->waiting[i]);
    }
    av_free(m->waiting);
    av_bsf_free(&m->adts);
    avcodec_free_context(&m->aac);
    swr_free(&m->swr);
    if (m->fifo != NULL) {
        av_audio_fifo_free(m->fifo);
    }
    avio_closep(&m->oc->pb);
    avformat_free_context(m->oc);
    free(m);
}
