/*
 * Stand-in for the game's native library (libChainSurfer), its engine and renderer, which is not
 * rebuilt here. It implements every native method that the Java classes declare so that the Java
 * code runs: each prints one line with its name and arguments through Java's System.err and
 * returns 0 / false; nativeSetFileSystem accepts the file.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject err = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
	jclass ps = (*env)->GetObjectClass(env, err);
	(*env)->CallVoidMethod(env, err, (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V"),
		(*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf, cut to its size, or gives "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (!s)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define FN(cls, name) JNIEXPORT JNICALL Java_com_elritia_ChainSurfer_##cls##_##name

/* DemoActivity */
void FN(DemoActivity, nativePlip)(JNIEnv *env, jobject self, jint code, jint extra)
{ say(env, "nativePlip(%d,%d)", code, extra); }

jboolean FN(DemoActivity, nativeSetFileSystem)(JNIEnv *env, jclass cls, jstring src, jint offset, jint bytes)
{
	char path[512];
	say(env, "nativeSetFileSystem(%s,%d,%d)", text(env, src, path, sizeof path), offset, bytes);
	return JNI_TRUE;
}

void FN(DemoActivity, nativeSetDeviceMakeModel)(JNIEnv *env, jobject self, jstring make, jstring model)
{
	char m[256], d[256];
	say(env, "nativeSetDeviceMakeModel(%s,%s)", text(env, make, m, sizeof m), text(env, model, d, sizeof d));
}

void FN(DemoActivity, nativeProjectCfg)(JNIEnv *env, jclass cls, jint type, jint value)
{ say(env, "nativeProjectCfg(%d,%d)", type, value); }

void FN(DemoActivity, nativeSetDeviceID)(JNIEnv *env, jclass cls, jstring id)
{ char t[256]; say(env, "nativeSetDeviceID(%s)", text(env, id, t, sizeof t)); }

void FN(DemoActivity, nativeSetPause)(JNIEnv *env, jclass cls)
{ say(env, "nativeSetPause()"); }

/* DemoRenderer */
jint FN(DemoRenderer, nativeProjectRun)(JNIEnv *env, jobject self, jint hasFocus)
{ say(env, "nativeProjectRun(%d)", hasFocus); return 0; }

void FN(DemoRenderer, nativeProjectInit)(JNIEnv *env, jobject self, jint memMax, jint memTotal)
{ say(env, "nativeProjectInit(%d,%d)", memMax, memTotal); }

void FN(DemoRenderer, nativeSetScreenSize)(JNIEnv *env, jobject self, jint w, jint h, jint x, jint y)
{ say(env, "nativeSetScreenSize(%d,%d,%d,%d)", w, h, x, y); }

void FN(DemoRenderer, nativeResume)(JNIEnv *env, jobject self)
{ say(env, "nativeResume()"); }

void FN(DemoRenderer, nativeExit)(JNIEnv *env, jobject self)
{ say(env, "nativeExit()"); }

void FN(DemoRenderer, nativeSaveState)(JNIEnv *env, jobject self)
{ say(env, "nativeSaveState()"); }

/* DemoGLSurfaceView */
void FN(DemoGLSurfaceView, nativeProjectTrackball)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{ say(env, "nativeProjectTrackball(%g,%g)", x, y); }

void FN(DemoGLSurfaceView, nativeProjectKey)(JNIEnv *env, jclass cls, jint key, jint state)
{ say(env, "nativeProjectKey(%d,%d)", key, state); }

void FN(DemoGLSurfaceView, nativeProjectOneTimeInit)(JNIEnv *env, jclass cls)
{ say(env, "nativeProjectOneTimeInit()"); }

void FN(DemoGLSurfaceView, nativeProjectSetAcceleration)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{ say(env, "nativeProjectSetAcceleration(%g,%g,%g)", x, y, z); }

void FN(DemoGLSurfaceView, nativeProjectSetPress)(JNIEnv *env, jclass cls, jint i, jint x, jint y,
	jint px, jint py, jint dx, jint dy)
{ say(env, "nativeProjectSetPress(%d,%d,%d,%d,%d,%d,%d)", i, x, y, px, py, dx, dy); }

void FN(DemoGLSurfaceView, nativeProjectReleasePress)(JNIEnv *env, jclass cls, jint i, jint x, jint y)
{ say(env, "nativeProjectReleasePress(%d,%d,%d)", i, x, y); }

/* Social bridges */
void FN(DDFacebook, nativeInit)(JNIEnv *env, jobject self)
{ say(env, "DDFacebook.nativeInit()"); }

void FN(DDTwitter, nativeInit)(JNIEnv *env, jobject self)
{ say(env, "DDTwitter.nativeInit()"); }

/* DDOpenFeint */
void FN(DDOpenFeint, nativeUserLoggedIn)(JNIEnv *env, jclass cls, jstring userId)
{ char t[256]; say(env, "nativeUserLoggedIn(%s)", text(env, userId, t, sizeof t)); }

void FN(DDOpenFeint, nativeUserLoggedOut)(JNIEnv *env, jclass cls)
{ say(env, "nativeUserLoggedOut()"); }

void FN(DDOpenFeint, nativeUserScoreRetrieved)(JNIEnv *env, jclass cls, jstring tag, jint score, jint rank)
{ char t[256]; say(env, "nativeUserScoreRetrieved(%s,%d,%d)", text(env, tag, t, sizeof t), score, rank); }
