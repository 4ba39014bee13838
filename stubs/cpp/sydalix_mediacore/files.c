/*
 * sydalix_mediacore stand-ins: the file copy and the renderer callback that the plain stand-ins of
 * the renderers and image algorithms use (the renderers themselves are not rebuilt).
 */
#include <stdio.h>

#include "standin.h"

int standinCopyFile(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (in == NULL) {
        return 0;
    }
    FILE *out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    char buffer[65536];
    size_t n;
    int ok = 1;
    while ((n = fread(buffer, 1, sizeof(buffer), in)) > 0) {
        if (fwrite(buffer, 1, n, out) != n) {
            ok = 0;
            break;
        }
    }
    ok = ok && !ferror(in);
    fclose(in);
    return fclose(out) == 0 && ok;
}

jboolean standinCopyJavaPaths(JNIEnv *env, jstring from, jstring to) {
    if (from == NULL || to == NULL) {
        return JNI_FALSE;
    }
    const char *fromPath = (*env)->GetStringUTFChars(env, from, NULL);
    const char *toPath = (*env)->GetStringUTFChars(env, to, NULL);
    int ok = standinCopyFile(fromPath, toPath);
    (*env)->ReleaseStringUTFChars(env, from, fromPath);
    (*env)->ReleaseStringUTFChars(env, to, toPath);
    return ok ? JNI_TRUE : JNI_FALSE;
}

void standinTaskFinished(JNIEnv *env, jobject renderer, const char *task) {
    jclass clazz = (*env)->GetObjectClass(env, renderer);
    jmethodID method = (*env)->GetMethodID(env, clazz, "taskFinishedFromNative", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, renderer, method, (*env)->NewStringUTF(env, task));
}
