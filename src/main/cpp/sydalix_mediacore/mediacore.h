/*
 * sydalix_mediacore, FFmpeg half: what the FFmpeg-backed natives share (mediacore.c). Handles are
 * pointers passed to Java as long; every native takes handle 0 and answers 0, false or null.
 */
#ifndef SYDALIX_MEDIACORE_H
#define SYDALIX_MEDIACORE_H

#include <jni.h>
#include <stdint.h>
#include <libavcodec/avcodec.h>
#include <libavcodec/bsf.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>

#define MC_HANDLE(ptr, type) ((type *) (intptr_t) (ptr))
#define MC_KEY_SIZE 64

/* Opens a file and reads its stream info; NULL on failure. */
AVFormatContext *mcOpenInput(JNIEnv *env, jstring path);

/* Opens a decoder for the stream (slice threads only, so a frame leaves with its packet). */
AVCodecContext *mcOpenDecoder(AVStream *stream);

/* Reads and decodes until the next frame of stream index; 1 with a frame, 0 at the end. */
int mcNextFrame(AVFormatContext *fmt, int index, AVCodecContext *dec, AVPacket *pkt, AVFrame *frame);

/* Seeks the file to the key frame at or before timeUs and empties the decoders given. */
void mcSeek(AVFormatContext *fmt, int64_t timeUs, AVCodecContext *dec, AVCodecContext *dec2);

/* The frame's time in microseconds. */
int64_t mcFrameUs(AVStream *stream, AVFrame *frame);

/* The stream's duration in microseconds, else the file's. */
int64_t mcDurationUs(AVFormatContext *fmt, int index);

/* Rounded average frame rate of the stream. */
int mcFrameRate(AVStream *stream);

/* The value of a time key: "durationUs" of the stream (else the file), "current_position" is
 * positionUs; 0 for another key. */
int64_t mcTimeOf(JNIEnv *env, jstring key, AVFormatContext *fmt, int index, int64_t positionUs);

/* Copies a Java key into buf (empty when null or too long). */
const char *mcKey(JNIEnv *env, jstring key, char *buf);

/* Scales the frame to width x height RGB565 in native byte order (as Bitmap.Config.RGB_565 reads
 * it) into dst, which holds width * height * 2 bytes; 1 on success. */
int mcToRgb565(struct SwsContext **sws, AVFrame *frame, int width, int height, uint8_t *dst);

#endif
