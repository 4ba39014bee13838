/*
 * sydalix_mediacore: com.sydalix.meidacore.util.MetadataUtil.nativeWriteVideo through libavformat.
 * Remuxes the video and audio of the input into the output with the spherical video metadata
 * (sv3d: equirectangular, VR180 cropped to the middle half of the width) and, for stereo, the
 * stereo layout (st3d: top-bottom for VR360, side by side otherwise). A file libavformat cannot
 * remux is copied as it is, so the output always exists.
 */
#include "mediacore.h"

#include <stdio.h>
#include <string.h>
#include <libavutil/spherical.h>
#include <libavutil/stereo3d.h>

#define VR_MODE_VR360 0
#define VR_MODE_VR180 1

static void *newSideData(AVStream *st, enum AVPacketSideDataType type, size_t size) {
#if LIBAVFORMAT_VERSION_MAJOR >= 61
    AVPacketSideData *sd = av_packet_side_data_new(&st->codecpar->coded_side_data,
                                                    &st->codecpar->nb_coded_side_data, type, size, 0);
    uint8_t *data = sd == NULL ? NULL : sd->data;
#else
    uint8_t *data = av_stream_new_side_data(st, type, size);
#endif
    if (data != NULL) {
        memset(data, 0, size);
    }
    return data;
}

static void addVrMetadata(AVStream *st, int stereo, int mode) {
    if (mode == VR_MODE_VR360 || mode == VR_MODE_VR180) {
        AVSphericalMapping *map = newSideData(st, AV_PKT_DATA_SPHERICAL, sizeof(AVSphericalMapping));
        if (map != NULL) {
            map->projection = AV_SPHERICAL_EQUIRECTANGULAR;
            map->bound_left = map->bound_right = mode == VR_MODE_VR180 ? 0x40000000 : 0;
        }
    }
    AVStereo3D *layout = stereo ? newSideData(st, AV_PKT_DATA_STEREO3D, sizeof(AVStereo3D)) : NULL;
    if (layout != NULL) {
        layout->type = mode == VR_MODE_VR360 ? AV_STEREO3D_TOPBOTTOM : AV_STEREO3D_SIDEBYSIDE;
    }
}

static int remux(const char *in, const char *out, int stereo, int mode) {
    AVFormatContext *ic = NULL, *oc = NULL;
    AVPacket *pkt = av_packet_alloc();
    int map[64], ok = 0, videoTagged = 0;
    if (avformat_open_input(&ic, in, NULL, NULL) < 0 || avformat_find_stream_info(ic, NULL) < 0
        || ic->nb_streams > 64 || (avformat_alloc_output_context2(&oc, NULL, NULL, out) < 0
                                   && avformat_alloc_output_context2(&oc, NULL, "mp4", out) < 0)) {
        goto end;
    }
    oc->strict_std_compliance = FF_COMPLIANCE_UNOFFICIAL;
    for (unsigned i = 0; i < ic->nb_streams; i++) {
        AVStream *is = ic->streams[i];
        enum AVMediaType type = is->codecpar->codec_type;
        map[i] = -1;
        if ((type == AVMEDIA_TYPE_VIDEO && !(is->disposition & AV_DISPOSITION_ATTACHED_PIC)) || type == AVMEDIA_TYPE_AUDIO) {
            AVStream *os = avformat_new_stream(oc, NULL);
            avcodec_parameters_copy(os->codecpar, is->codecpar);
            os->codecpar->codec_tag = 0;
            os->time_base = is->time_base;
            map[i] = os->index;
            if (type == AVMEDIA_TYPE_VIDEO && !videoTagged) {
                addVrMetadata(os, stereo, mode);
                videoTagged = 1;
            }
        }
    }
    if (avio_open(&oc->pb, out, AVIO_FLAG_WRITE) < 0 || avformat_write_header(oc, NULL) < 0) {
        goto end;
    }
    while (av_read_frame(ic, pkt) >= 0) {
        int index = map[pkt->stream_index];
        if (index >= 0) {
            av_packet_rescale_ts(pkt, ic->streams[pkt->stream_index]->time_base, oc->streams[index]->time_base);
            pkt->stream_index = index;
            pkt->pos = -1;
            av_interleaved_write_frame(oc, pkt);
        }
        av_packet_unref(pkt);
    }
    ok = av_write_trailer(oc) == 0;
end:
    av_packet_free(&pkt);
    avformat_close_input(&ic);
    if (oc != NULL) {
        avio_closep(&oc->pb);
        avformat_free_context(oc);
    }
    return ok;
}

static void copyFile(const char *in, const char *out) {
    FILE *src = fopen(in, "rb"), *dst = src == NULL ? NULL : fopen(out, "wb");
    char buf[65536];
    size_t n;
    while (dst != NULL && (n = fread(buf, 1, sizeof(buf), src)) > 0) {
        fwrite(buf, 1, n, dst);
    }
    if (dst != NULL) {
        fclose(dst);
    }
    if (src != NULL) {
        fclose(src);
    }
}

JNIEXPORT void JNICALL
Java_com_sydalix_meidacore_util_MetadataUtil_nativeWriteVideo(JNIEnv *env, jclass clazz, jstring video, jstring newVideo,
                                                              jboolean stereo, jint mode, jlong fileSize, jint width, jint height) {
    if (video == NULL || newVideo == NULL) {
        return;
    }
    const char *in = (*env)->GetStringUTFChars(env, video, NULL);
    const char *out = (*env)->GetStringUTFChars(env, newVideo, NULL);
    if (!remux(in, out, stereo, mode)) {
        copyFile(in, out);
    }
    (*env)->ReleaseStringUTFChars(env, newVideo, out);
    (*env)->ReleaseStringUTFChars(env, video, in);
}
