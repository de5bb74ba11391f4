/*
 * Stand-in for the native device-risk security library behind
 * com.alipay.alipaysecuritysdk.jnitools.mmMisc (loaded by cn.raldalor.nplhx.NativeLibraryLoader as
 * "mmMisc").
 * Not rebuilt: it does the plain work the method names ask for, keeps what it is handed in an
 * in-memory log and calls no server. Built by the Maven build with gcc into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_alipay_alipaysecuritysdk_jnitools_mmMisc_##name
#define LOG_SIZE 64

static char log_lines[LOG_SIZE][256];
static unsigned log_count;
static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends "what n a b" to the in-memory log (a ring of the last LOG_SIZE entries). */
static void record(JNIEnv *env, const char *what, jstring a, jstring b, jint n) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    pthread_mutex_lock(&log_lock);
    snprintf(log_lines[log_count++ % LOG_SIZE], sizeof log_lines[0], "%s %d %s %s",
             what, (int) n, sa ? sa : "", sb ? sb : "");
    pthread_mutex_unlock(&log_lock);
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

static void random_bytes(unsigned char *buf, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(buf, 1, len, f) != len) memset(buf, 0, len);
    if (f) fclose(f);
}

/* Calls a no-argument method returning an object. */
static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return (*env)->CallObjectMethod(env, obj, m);
}

/* The name of the app's process: android.app.Application.getProcessName(). */
static jstring process_name(JNIEnv *env) {
    jclass app = (*env)->FindClass(env, "android/app/Application");
    jmethodID m = (*env)->GetStaticMethodID(env, app, "getProcessName", "()Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, app, m);
}

JNIEXPORT void FN(burnedPoint)(JNIEnv *env, jclass c, jstring point) {
    record(env, "burnedPoint", point, NULL, 0);
}

JNIEXPORT jbyteArray FN(generateRandomSequence)(JNIEnv *env, jclass c, jint length) {
    jbyteArray out = (*env)->NewByteArray(env, length < 0 ? 0 : length);
    jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
    random_bytes((unsigned char *) bytes, (*env)->GetArrayLength(env, out));
    (*env)->ReleaseByteArrayElements(env, out, bytes, 0);
    return out;
}

/* length hex digits from random bytes. */
JNIEXPORT jstring FN(generateUniqueString)(JNIEnv *env, jclass c, jint length) {
    if (length < 0) length = 0;
    unsigned char *buf = malloc(length + 1);
    random_bytes(buf, length);
    for (jint i = 0; i < length; i++) buf[i] = "0123456789abcdef"[buf[i] & 15];
    buf[length] = 0;
    jstring out = (*env)->NewStringUTF(env, (const char *) buf);
    free(buf);
    return out;
}

JNIEXPORT jstring FN(getCurrentProcessName)(JNIEnv *env, jclass c, jobject context) {
    return process_name(env);
}

JNIEXPORT jstring FN(getFatalSwitch)(JNIEnv *env, jclass c, jobject context, jint type) {
    record(env, "getFatalSwitch", NULL, NULL, type);
    return (*env)->NewStringUTF(env, "0");
}

/* <files dir>/mm */
JNIEXPORT jstring FN(getPath)(JNIEnv *env, jclass c, jobject context) {
    jobject dir = call(env, context, "getFilesDir", "()Ljava/io/File;");
    jstring path = (jstring) call(env, dir, "getAbsolutePath", "()Ljava/lang/String;");
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    char out[strlen(s) + 4];
    snprintf(out, sizeof out, "%s/mm", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
    return (*env)->NewStringUTF(env, out);
}

/* The main process is the one named after the package. */
JNIEXPORT jboolean FN(isMainProcess)(JNIEnv *env, jclass c, jobject context) {
    jstring name = process_name(env);
    jstring pkg = (jstring) call(env, context, "getPackageName", "()Ljava/lang/String;");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID equals = (*env)->GetMethodID(env, string, "equals", "(Ljava/lang/Object;)Z");
    return name && (*env)->CallBooleanMethod(env, name, equals, pkg);
}

/* Echoes the FNV-1a checksum of data, in hex. */
JNIEXPORT jstring FN(mmDoubleCheck)(JNIEnv *env, jclass c, jstring data, jint type) {
    record(env, "mmDoubleCheck", data, NULL, type);
    unsigned int h = 2166136261u;
    const char *s = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
    for (const char *p = s; p && *p; p++) h = (h ^ (unsigned char) *p) * 16777619u;
    if (s) (*env)->ReleaseStringUTFChars(env, data, s);
    char out[9];
    snprintf(out, sizeof out, "%08x", h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring FN(processFeature)(JNIEnv *env, jclass c) {
    record(env, "processFeature", NULL, NULL, 0);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void FN(recordError)(JNIEnv *env, jclass c, jstring tag, jstring message, jint code) {
    record(env, "recordError", tag, message, code);
}

JNIEXPORT jstring FN(sendSerializedData)(JNIEnv *env, jclass c, jobject context, jstring data) {
    record(env, "sendSerializedData", data, NULL, 0);
    return (*env)->NewStringUTF(env, "0");
}

JNIEXPORT jstring FN(uploadCustomData)(JNIEnv *env, jclass c, jstring key, jstring data,
                                       jint type, jint flags) {
    record(env, "uploadCustomData", key, data, type);
    return (*env)->NewStringUTF(env, "0");
}

/* "0" when the file can be read, "-1" otherwise. */
JNIEXPORT jstring FN(uploadCustomFile)(JNIEnv *env, jclass c, jstring path) {
    record(env, "uploadCustomFile", path, NULL, 0);
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    FILE *f = s ? fopen(s, "rb") : NULL;
    int readable = f != NULL;
    if (f) fclose(f);
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    return (*env)->NewStringUTF(env, readable ? "0" : "-1");
}
