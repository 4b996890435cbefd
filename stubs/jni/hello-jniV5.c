/* Stand-in for the native library hello-jniV5 that SipService loads (its binary is not served).
 * Only c(), the one member the service calls, is here: it keeps the key table the service hands
 * over. a() and b(), which nothing calls, are left out. */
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
