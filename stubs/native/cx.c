/*
 * Stand-in for libcx, the native library behind net.welbedex.sdk.util.NetData (not part of this
 * project): a plain reversible encoding of the text, Base64 of its UTF-8 bytes. The server
 * stand-in uses the same encoding.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static int value_of(char c) {
    const char *p = c ? strchr(table, c) : NULL;
    return p ? (int) (p - table) : -1;
}

JNIEXPORT jstring JNICALL Java_net_welbedex_sdk_util_NetData_wrap(JNIEnv *env, jclass cls, jstring val) {
    const char *in = (*env)->GetStringUTFChars(env, val, NULL);
    size_t n = strlen(in), i, o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    for (i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16;
        if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) in[i + 2];
        out[o++] = table[(v >> 18) & 63];
        out[o++] = table[(v >> 12) & 63];
        out[o++] = i + 1 < n ? table[(v >> 6) & 63] : '=';
        out[o++] = i + 2 < n ? table[v & 63] : '=';
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, val, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_net_welbedex_sdk_util_NetData_parse(JNIEnv *env, jclass cls, jstring val) {
    const char *in = (*env)->GetStringUTFChars(env, val, NULL);
    size_t n = strlen(in), i, o = 0;
    char *out = malloc(n + 1);
    int bad = n % 4 != 0;
    for (i = 0; i < n && !bad; i += 4) {
        int a = value_of(in[i]), b = value_of(in[i + 1]);
        int c = in[i + 2] == '=' ? 0 : value_of(in[i + 2]);
        int d = in[i + 3] == '=' ? 0 : value_of(in[i + 3]);
        if (a < 0 || b < 0 || c < 0 || d < 0) { bad = 1; break; }
        unsigned v = (a << 18) | (b << 12) | (c << 6) | d;
        out[o++] = (char) (v >> 16);
        if (in[i + 2] != '=') out[o++] = (char) (v >> 8);
        if (in[i + 3] != '=') out[o++] = (char) v;
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, val, in);
    jstring result = NULL;
    if (bad) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "not Base64");
    } else {
        result = (*env)->NewStringUTF(env, out);
    }
    free(out);
    return result;
}
