/*
 * Stand-in for libGProtector.so, the native library behind obvario.technique.JNI, which cannot be
 * had. It does the work the Java callers need and hides nothing: files are kept as written, the
 * server address and the secret come from Java system properties (apksecure.server,
 * apksecure.secret, apksecure.softwarekey), and every key is derived at run time from its inputs.
 * The build compiles it for the host with gcc and packs it as the asset MyApplication copies.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <ctype.h>

static jstring prop(JNIEnv *env, const char *name, const char *def) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, def));
}

/* The device id: the host's machine id, else its host name. Stable across runs. */
static void device_id(char *out, size_t n) {
    FILE *f = fopen("/etc/machine-id", "r");
    out[0] = 0;
    if (f) {
        if (!fgets(out, (int) n, f)) out[0] = 0;
        fclose(f);
    }
    out[strcspn(out, "\r\n")] = 0;
    if (!out[0] && gethostname(out, n) != 0) strcpy(out, "device");
}

/* Text made of a tag, the secret (or the device id when none is set) and the inputs. */
static jstring derive(JNIEnv *env, const char *tag, jstring a, jstring b) {
    char id[256], buf[2048];
    jstring secret;
    const char *s, *sa = "", *sb = "";
    device_id(id, sizeof id);
    secret = prop(env, "apksecure.secret", id);
    s = (*env)->GetStringUTFChars(env, secret, NULL);
    if (a) sa = (*env)->GetStringUTFChars(env, a, NULL);
    if (b) sb = (*env)->GetStringUTFChars(env, b, NULL);
    snprintf(buf, sizeof buf, "%s:%s:%s:%s", tag, s, sa, sb);
    (*env)->ReleaseStringUTFChars(env, secret, s);
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b) (*env)->ReleaseStringUTFChars(env, b, sb);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_obvario_technique_JNI_fWrite(JNIEnv *env, jclass c, jstring path, jstring in, jlong ic) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *s = (*env)->GetStringUTFChars(env, in, NULL);
    FILE *f = fopen(p, "wb");
    int n = -1;
    if (f) {
        n = (int) fwrite(s, 1, strlen(s), f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    (*env)->ReleaseStringUTFChars(env, in, s);
    return n;
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_fRead(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    jstring r = NULL;
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f) {
        long n;
        char *buf;
        fseek(f, 0, SEEK_END);
        n = ftell(f);
        fseek(f, 0, SEEK_SET);
        buf = malloc(n + 1);
        buf[fread(buf, 1, n, f)] = 0;
        fclose(f);
        if (n > 0) r = (*env)->NewStringUTF(env, buf); /* an empty file holds no data */
        free(buf);
    }
    return r;
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getServer(JNIEnv *env, jclass c) {
    return prop(env, "apksecure.server", "");
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getCode(JNIEnv *env, jclass c, jstring code, jstring a, jobject obj, jint get) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getDeviceID(JNIEnv *env, jclass c) {
    char id[256];
    device_id(id, sizeof id);
    return (*env)->NewStringUTF(env, id);
}

/* One line per running process: pid,0,0,resident bytes. */
JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getMemory(JNIEnv *env, jclass c, jint a) {
    DIR *d = opendir("/proc");
    struct dirent *e;
    size_t cap = 4096, len = 0;
    char *out = malloc(cap);
    long page = sysconf(_SC_PAGESIZE);
    jstring r;
    out[0] = 0;
    while (d && (e = readdir(d)) != NULL) {
        char path[300], line[128];
        long size, resident;
        FILE *f;
        if (!isdigit((unsigned char) e->d_name[0])) continue;
        snprintf(path, sizeof path, "/proc/%s/statm", e->d_name);
        if (!(f = fopen(path, "r"))) continue;
        if (fscanf(f, "%ld %ld", &size, &resident) == 2 && resident > 0) {
            int n = snprintf(line, sizeof line, "%s,0,0,%ld\n", e->d_name, resident * page);
            if (len + n + 1 > cap) out = realloc(out, cap *= 2);
            memcpy(out + len, line, n + 1);
            len += n;
        }
        fclose(f);
    }
    if (d) closedir(d);
    r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getAKey(JNIEnv *env, jclass c, jstring email) {
    return derive(env, "a", email, NULL);
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getBKey(JNIEnv *env, jclass c, jstring email, jstring pin) {
    return derive(env, "b", email, pin);
}

/* The MIME type of a file extension, "" when unknown. */
JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getType(JNIEnv *env, jclass c, jstring path) {
    static const char *types[] = {
        "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
        "bmp", "image/bmp", "webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp",
        "avi", "video/x-msvideo", "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg",
        "amr", "audio/amr", "m4a", "audio/mp4", "txt", "text/plain", "html", "text/html", "pdf", "application/pdf",
        "apk", "application/vnd.android.package-archive", "zip", "application/zip",
        "doc", "application/msword", "xls", "application/vnd.ms-excel",
        "ppt", "application/vnd.ms-powerpoint",
        "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", NULL };
    const char *ext = (*env)->GetStringUTFChars(env, path, NULL);
    const char *type = "";
    int i;
    for (i = 0; types[i]; i += 2) {
        if (strcasecmp(ext, types[i]) == 0) { type = types[i + 1]; break; }
    }
    (*env)->ReleaseStringUTFChars(env, path, ext);
    return (*env)->NewStringUTF(env, type);
}

JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getSoftwareKey(JNIEnv *env, jclass c) {
    return prop(env, "apksecure.softwarekey", "");
}

/* Sixteen decimal digits derived from the input and the secret (FNV-1a, twice). */
JNIEXPORT jstring JNICALL Java_obvario_technique_JNI_getSecondPIN(JNIEnv *env, jclass c, jstring pin) {
    jstring text = derive(env, "pin", pin, NULL);
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    unsigned long long h1 = 1469598103934665603ULL, h2 = 1099511628211ULL;
    char out[48];
    const char *p;
    for (p = s; *p; p++) {
        h1 = (h1 ^ (unsigned char) *p) * 1099511628211ULL;
        h2 = (h2 ^ (unsigned char) *p) * 1469598103934665603ULL;
    }
    (*env)->ReleaseStringUTFChars(env, text, s);
    snprintf(out, sizeof out, "%08llu%08llu", h1 % 100000000ULL, h2 % 100000000ULL);
    return (*env)->NewStringUTF(env, out);
}
