/* Stand-in for the native library hello-jniV5 that SipService loads (its binary is not served).
 * c() keeps the key table the service hands over; a() and b() turn a buffer into its encoded
 * form and back with that table. The real library's scheme is not rebuilt. */
#include <jni.h>
#include <stdlib.h>

static jshort *keys;
static jsize key_count;

JNIEXPORT jint JNICALL Java_com_prirara_zeo_service_SipService_c(JNIEnv *env, jclass cls, jobject context, jshortArray table) {
    jsize n = table ? (*env)->GetArrayLength(env, table) : 0;
    jshort *copy = n ? malloc(n * sizeof(jshort)) : NULL;
    if (n && !copy) return -1;
    if (n) (*env)->GetShortArrayRegion(env, table, 0, n, copy);
    free(keys);
    keys = copy;
    key_count = n;
    return n;
}

/* dest[i] = src[i] xor the key byte at (i + id); applying it twice gives src back. */
static jint transform(JNIEnv *env, jbyteArray src, jint size, jbyteArray dest, jint id) {
    if (size < 0 || size > (*env)->GetArrayLength(env, src) || size > (*env)->GetArrayLength(env, dest)) return -1;
    jbyte *buf = malloc(size ? size : 1);
    if (!buf) return -1;
    (*env)->GetByteArrayRegion(env, src, 0, size, buf);
    for (jint i = 0; i < size && key_count; i++)
        buf[i] ^= (jbyte) keys[((jlong) i + (id & 0x7fffffff)) % key_count];
    (*env)->SetByteArrayRegion(env, dest, 0, size, buf);
    free(buf);
    return size;
}

JNIEXPORT jint JNICALL Java_com_prirara_zeo_service_SipService_a(JNIEnv *env, jclass cls, jbyteArray src, jint size, jbyteArray dest, jint id) {
    return transform(env, src, size, dest, id);
}

JNIEXPORT jint JNICALL Java_com_prirara_zeo_service_SipService_b(JNIEnv *env, jclass cls, jbyteArray src, jint size, jbyteArray dest, jint id) {
    return transform(env, src, size, dest, id);
}
