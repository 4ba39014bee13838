/*
 * sydalix-unicorn: the wire framing of com.sydalix.unicorn.communicate.base.KdPacket.
 * A frame is an 8-byte header in native byte order (int size including the header, short session
 * id, a flags byte with start 0x01 / update 0x02 / end 0x04, a type byte) followed by the payload.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define KD_PACKET_HEADER_SIZE 8

/* Builds a KdPacket through its KdPacket(byte[] head, byte[] data) constructor, which parses the
 * header and copies the payload (if any) into a direct buffer in native order at position 0. */
static jobject newPacket(JNIEnv *env, jclass clazz, const uint8_t *frame, jint payloadSize) {
    jmethodID init = (*env)->GetMethodID(env, clazz, "<init>", "([B[B)V");
    jbyteArray head = (*env)->NewByteArray(env, KD_PACKET_HEADER_SIZE);
    (*env)->SetByteArrayRegion(env, head, 0, KD_PACKET_HEADER_SIZE, (const jbyte *) frame);
    jbyteArray data = NULL;
    if (payloadSize >= 0) {
        data = (*env)->NewByteArray(env, payloadSize);
        (*env)->SetByteArrayRegion(env, data, 0, payloadSize, (const jbyte *) frame + KD_PACKET_HEADER_SIZE);
    }
    return (*env)->NewObject(env, clazz, init, head, data);
}

static const uint8_t *frameOf(JNIEnv *env, jobject buffer, jlong *capacity) {
    const uint8_t *frame = (*env)->GetDirectBufferAddress(env, buffer);
    *capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    return *capacity < KD_PACKET_HEADER_SIZE ? NULL : frame;
}

JNIEXPORT jobject JNICALL
Java_com_sydalix_unicorn_communicate_base_KdPacket_nativeParseFromData(JNIEnv *env, jclass clazz, jobject buffer) {
    jlong capacity;
    const uint8_t *frame = frameOf(env, buffer, &capacity);
    if (frame == NULL) {
        return NULL;
    }
    int32_t size;
    memcpy(&size, frame, sizeof(size));
    if (size < KD_PACKET_HEADER_SIZE || size > capacity) {
        return NULL;
    }
    return newPacket(env, clazz, frame, size - KD_PACKET_HEADER_SIZE);
}

JNIEXPORT jobject JNICALL
Java_com_sydalix_unicorn_communicate_base_KdPacket_nativeParsePacketHeader(JNIEnv *env, jclass clazz, jobject buffer) {
    jlong capacity;
    const uint8_t *frame = frameOf(env, buffer, &capacity);
    return frame == NULL ? NULL : newPacket(env, clazz, frame, -1);
}

JNIEXPORT jboolean JNICALL
Java_com_sydalix_unicorn_communicate_base_KdPacket_nativeGetTransportBuffer(JNIEnv *env, jclass clazz, jobject pkt, jobject out) {
    jint size = (*env)->GetIntField(env, pkt, (*env)->GetFieldID(env, clazz, "size", "I"));
    uint8_t *frame = (*env)->GetDirectBufferAddress(env, out);
    if (frame == NULL || size < KD_PACKET_HEADER_SIZE || (*env)->GetDirectBufferCapacity(env, out) < size) {
        return JNI_FALSE;
    }
    int16_t sessionId = (*env)->GetShortField(env, pkt, (*env)->GetFieldID(env, clazz, "sessionId", "S"));
    jint start = (*env)->GetIntField(env, pkt, (*env)->GetFieldID(env, clazz, "start", "I"));
    jint update = (*env)->GetIntField(env, pkt, (*env)->GetFieldID(env, clazz, "update", "I"));
    jint end = (*env)->GetIntField(env, pkt, (*env)->GetFieldID(env, clazz, "end", "I"));
    jint type = (*env)->GetIntField(env, pkt, (*env)->GetFieldID(env, clazz, "type", "I"));
    memcpy(frame, &size, sizeof(size));
    memcpy(frame + 4, &sessionId, sizeof(sessionId));
    frame[6] = (uint8_t) ((start & 1) | (update & 1) << 1 | (end & 1) << 2);
    frame[7] = (uint8_t) type;
    jobject data = (*env)->GetObjectField(env, pkt, (*env)->GetFieldID(env, clazz, "data", "Ljava/nio/ByteBuffer;"));
    const uint8_t *payload = data == NULL ? NULL : (*env)->GetDirectBufferAddress(env, data);
    if (payload == NULL || (*env)->GetDirectBufferCapacity(env, data) < size - KD_PACKET_HEADER_SIZE) {
        return JNI_FALSE;
    }
    /* From the payload's address: a copied heap payload keeps its position at its end. */
    memcpy(frame + KD_PACKET_HEADER_SIZE, payload, size - KD_PACKET_HEADER_SIZE);
    return JNI_TRUE;
}
