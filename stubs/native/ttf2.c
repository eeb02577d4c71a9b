/*
 * Stand-in for the game engine libttf2 (a native game engine, not rebuilt here).
 * It implements every native method of com.lansaria.ttf2.j, prints one line per call with its
 * arguments, and keeps those lines for com.lansaria.ttf2.engine.Engine.takeCalls().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t used, size;

static void record(const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	fprintf(stderr, "engine: %s\n", line);
	fflush(stderr);
	pthread_mutex_lock(&lock);
	size_t len = strlen(line);
	if (used + len + 2 > size) {
		size = (used + len + 2) * 2;
		calls = realloc(calls, size);
	}
	memcpy(calls + used, line, len);
	used += len;
	calls[used++] = '\n';
	calls[used] = 0;
	pthread_mutex_unlock(&lock);
}

static void text(JNIEnv *env, jobject obj, char *out, size_t n)
{
	jstring s = obj;
	if (obj && !(*env)->IsInstanceOf(env, obj, (*env)->FindClass(env, "java/lang/String"))) {
		jclass object = (*env)->FindClass(env, "java/lang/Object");
		s = (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
	}
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	snprintf(out, n, "%s", c ? c : "null");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define J(name) Java_com_lansaria_ttf2_j_##name
#define NONE(name, label) JNIEXPORT void JNICALL J(name)(JNIEnv *env, jclass cls) { record(label); }
#define INT(name, label) JNIEXPORT void JNICALL J(name)(JNIEnv *env, jclass cls, jint a) { record(label " %d", a); }
#define INT2(name, label) JNIEXPORT void JNICALL J(name)(JNIEnv *env, jclass cls, jint a, jint b) { record(label " %d %d", a, b); }

JNIEXPORT jboolean JNICALL J(native_1start)(JNIEnv *env, jclass cls, jstring apk, jobject assets,
		jstring files, jstring locale, jstring id)
{
	char a[512], b[256], c[512], d[64], e[128];
	text(env, apk, a, sizeof a);
	text(env, assets, b, sizeof b);
	text(env, files, c, sizeof c);
	text(env, locale, d, sizeof d);
	text(env, id, e, sizeof e);
	record("native_start %s %s %s %s %s", a, b, c, d, e);
	return JNI_TRUE;
}

NONE(native_1pause, "native_pause")
NONE(native_1resume, "native_resume")
NONE(native_1back_1pressed, "native_back_pressed")
NONE(native_1gl_1render, "native_gl_render")
NONE(native_1gl_1resume, "native_gl_resume")
NONE(onAlarmTimer, "onAlarmTimer")
INT2(native_1gl_1resize, "native_gl_resize")
INT2(native_1google_1buy_1result, "native_google_buy_result")
INT(native_1google_1cancel, "native_google_cancel")
INT(native_1failed_1load_1ad, "native_failed_load_ad")
INT(native_1failed_1show_1ad, "native_failed_show_ad")
INT2(videoAdsFinished, "videoAdsFinished")
INT2(offerwallAdsFinished, "offerwallAdsFinished")

JNIEXPORT void JNICALL J(nativeInitBitmapDC)(JNIEnv *env, jclass cls, jint w, jint h, jbyteArray pixels)
{
	record("nativeInitBitmapDC %d %d %d", w, h, pixels ? (*env)->GetArrayLength(env, pixels) : -1);
}

JNIEXPORT void JNICALL J(native_1on_1touch)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y)
{
	record("native_on_touch %d %.1f %.1f", action, x, y);
}

JNIEXPORT void JNICALL J(fbInviteEnd)(JNIEnv *env, jclass cls, jobjectArray ids)
{
	record("fbInviteEnd %d", ids ? (*env)->GetArrayLength(env, ids) : -1);
}

JNIEXPORT void JNICALL J(onGameCenterSignIn)(JNIEnv *env, jclass cls, jboolean signedIn)
{
	record("onGameCenterSignIn %s", signedIn ? "true" : "false");
}

JNIEXPORT jstring JNICALL Java_com_lansaria_ttf2_engine_Engine_takeCalls(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jstring all = (*env)->NewStringUTF(env, calls ? calls : "");
	used = 0;
	if (calls) calls[0] = 0;
	pthread_mutex_unlock(&lock);
	return all;
}
