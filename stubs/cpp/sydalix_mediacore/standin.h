/*
 * sydalix_mediacore stand-ins: what the plain stand-ins of this folder share (see files.c).
 */
#ifndef SYDALIX_MEDIACORE_STANDIN_H
#define SYDALIX_MEDIACORE_STANDIN_H

#include <jni.h>
#include <stdint.h>

/* Copies the file at from to to; returns 1 when the whole file was written, else 0. */
int standinCopyFile(const char *from, const char *to);

/* The same, with both paths as Java strings (null is a failure). */
jboolean standinCopyJavaPaths(JNIEnv *env, jstring from, jstring to);

/* Calls the renderer's taskFinishedFromNative(String) with the task name. */
void standinTaskFinished(JNIEnv *env, jobject renderer, const char *task);

#endif
