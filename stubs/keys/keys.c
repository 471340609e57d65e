/* Stand-in for the app's native "keys" library (the real one is not available here).
 * NitroApplication loads it with System.loadLibrary("keys"); it hands out no key and no IV,
 * so the encrypted-configuration path stays off. Built by the Maven build with gcc. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_quaravex_nitro_NitroApplication_getConfigEncryptionKey(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_quaravex_nitro_NitroApplication_getConfigEncryptionIv(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    return NULL;
}
