/* Stand-in for the native library hello-jniV5 that SipService loads (its binary is not served).
 * Only c(), the one member the service calls, is here: it takes the key table the service hands
 * over and answers its length; nothing in the app reads the table back. a() and b(), which nothing
 * calls, are left out. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_prirara_zeo_service_SipService_c(JNIEnv *env, jclass cls, jobject context, jshortArray table) {
    return table ? (*env)->GetArrayLength(env, table) : 0;
}
