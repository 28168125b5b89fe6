/*
 * Stand-in for the game's native library (libcocos2djs): the engine and the game behind it cannot
 * be had here. It implements the four native callbacks of the Java side by handing each
 * callback's name and arguments to the game's script through Cocos2dxJavascriptJavaBridge.evalString.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void evalScript(JNIEnv *env, const char *script)
{
	jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxJavascriptJavaBridge");
	jmethodID evalString = (*env)->GetStaticMethodID(env, bridge, "evalString", "(Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, bridge, evalString, (*env)->NewStringUTF(env, script));
}

/* name(prefix"text") for a callback whose last argument is a string */
static void evalWithString(JNIEnv *env, const char *name, const char *prefix, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	size_t size = strlen(name) + strlen(prefix) + strlen(chars) + 8;
	char *script = malloc(size);
	snprintf(script, size, "%s(%s\"%s\")", name, prefix, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	evalScript(env, script);
	free(script);
}

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_FWMisc_onBrowserCallback(JNIEnv *env, jclass cls, jstring result)
{
	evalWithString(env, "onBrowserCallback", "", result);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_javascript_QRCodeCamera_onQRCodeCallback(JNIEnv *env, jclass cls, jint status, jstring url)
{
	char prefix[32];
	snprintf(prefix, sizeof prefix, "%d, ", (int)status);
	evalWithString(env, "onQRCodeCallback", prefix, url);
}

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_LocationService_onUpdateLocationCallback(JNIEnv *env, jclass cls, jdouble latitude, jdouble longitude)
{
	char script[96];
	snprintf(script, sizeof script, "onUpdateLocationCallback(%g, %g)", latitude, longitude);
	evalScript(env, script);
}

JNIEXPORT void JNICALL Java_jp_co_pelvimex_lib_LocationService_onStartServiceCallback(JNIEnv *env, jclass cls, jint result)
{
	char script[64];
	snprintf(script, sizeof script, "onStartServiceCallback(%d)", (int)result);
	evalScript(env, script);
}
