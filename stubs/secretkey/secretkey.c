/*
 * Stand-in for the missing native library libsecretkey.so (SecretUtil's natives).
 * It hands DesPlus the project's own stand-in DES key and IV, which the server
 * replacement in stubs/server uses too. They replace nothing hidden.
 */
#include <jni.h>
#include <string.h>

static const char STUB_KEY[8] = {'E', 'w', 'S', 't', 'u', 'b', 'K', '1'};
static const char STUB_IV[8] = {'E', 'w', 'S', 't', 'u', 'b', 'I', 'v'};

static jbyteArray bytes(JNIEnv *env, const char *src)
{
	jbyteArray out = (*env)->NewByteArray(env, 8);
	(*env)->SetByteArrayRegion(env, out, 0, 8, (const jbyte *) src);
	return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_jalvivio_enjoywifi_util_SecretUtil_getResultOfKey(JNIEnv *env, jclass cls)
{
	return bytes(env, STUB_KEY);
}

JNIEXPORT jbyteArray JNICALL
Java_com_jalvivio_enjoywifi_util_SecretUtil_getIv(JNIEnv *env, jobject self)
{
	return bytes(env, STUB_IV);
}
