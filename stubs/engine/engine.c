/* Stand-in for the game's native engine (not part of this repository). */
/*
 * It keeps the text that the keyboard edits and prints one line per call through the JVM's
 * System.out, so that a run shows (and a test can read) what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jchar *text = NULL;   /* the edited text, UTF-16 like Java's strings */
static jsize text_len = 0;
static const jchar no_text = 0;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	jstring s = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, s);
	(*env)->DeleteLocalRef(env, s);
}

/* A Java string as UTF-8 with line breaks written as \n, so that each call stays one line. */
static char *utf8(JNIEnv *env, jstring s)
{
	if (s == NULL)
		return strdup("");
	const char *raw = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = malloc(2 * strlen(raw) + 1), *p = copy;
	for (const char *c = raw; *c; c++) {
		if (*c == '\n') { *p++ = '\\'; *p++ = 'n'; } else *p++ = *c;
	}
	*p = 0;
	(*env)->ReleaseStringUTFChars(env, s, raw);
	return copy;
}

static char *text_utf8(JNIEnv *env)
{
	jstring s = (*env)->NewString(env, text ? text : &no_text, text_len);
	char *copy = utf8(env, s);
	(*env)->DeleteLocalRef(env, s);
	return copy;
}

#define BASE(name) Java_com_ralnomex_sknights_common_BaseMainActivity_##name
#define RENDERER(name) Java_com_ralnomex_sknights_common_GLES2Renderer_##name

JNIEXPORT void JNICALL BASE(SetAndroidModule)(JNIEnv *env, jclass cls, jint module)
{
	say(env, "SetAndroidModule %d", module);
}

JNIEXPORT void JNICALL BASE(SetRegistrationID)(JNIEnv *env, jclass cls, jstring id)
{
	char *s = utf8(env, id);
	say(env, "SetRegistrationID %s", s);
	free(s);
}

JNIEXPORT void JNICALL BASE(InitializeGame)(JNIEnv *env, jobject self, jint width, jint height, jstring dir)
{
	char *s = utf8(env, dir);
	say(env, "InitializeGame %d %d %s", width, height, s);
	free(s);
}

JNIEXPORT void JNICALL BASE(RenderGame)(JNIEnv *env, jobject self, jdouble dt)
{
	say(env, "RenderGame %.3f", dt);
}

JNIEXPORT void JNICALL BASE(OnTouchEvent)(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y, jfloat dx, jfloat dy)
{
	say(env, "OnTouchEvent %d %.1f %.1f %.1f %.1f", action, x, y, dx, dy);
}

JNIEXPORT void JNICALL BASE(OnTouchEvent2)(JNIEnv *env, jobject self, jintArray ids, jintArray actions,
	jfloatArray xs, jfloatArray ys, jfloatArray dxs, jfloatArray dys)
{
	char line[1536] = "OnTouchEvent2";
	jsize n = (*env)->GetArrayLength(env, actions);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL), *action = (*env)->GetIntArrayElements(env, actions, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL), *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	jfloat *dx = (*env)->GetFloatArrayElements(env, dxs, NULL), *dy = (*env)->GetFloatArrayElements(env, dys, NULL);
	for (jsize i = 0; i < n && strlen(line) < sizeof line - 64; i++) {
		sprintf(line + strlen(line), " [%d %d %.1f %.1f %.1f %.1f]", id[i], action[i], x[i], y[i], dx[i], dy[i]);
	}
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, actions, action, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, dxs, dx, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, dys, dy, JNI_ABORT);
	say(env, "%s", line);
}

JNIEXPORT void JNICALL BASE(OnGameScreenResize)(JNIEnv *env, jobject self, jint width, jint height)
{
	say(env, "OnGameScreenResize %d %d", width, height);
}

JNIEXPORT void JNICALL BASE(OnGameGLContextRecreated)(JNIEnv *env, jobject self)
{
	say(env, "OnGameGLContextRecreated");
}

JNIEXPORT void JNICALL BASE(FinalizeGame)(JNIEnv *env, jobject self)
{
	say(env, "FinalizeGame");
}

JNIEXPORT void JNICALL BASE(OnGameSystemMessageStatic)(JNIEnv *env, jclass cls, jstring msg, jstring key, jstring value)
{
	char *m = utf8(env, msg), *k = utf8(env, key), *v = utf8(env, value);
	say(env, "OnGameSystemMessage %s [%s] [%s]", m, k, v);
	free(m); free(k); free(v);
}

JNIEXPORT void JNICALL RENDERER(nativeOnPause)(JNIEnv *env, jclass cls)
{
	say(env, "OnPause");
}

JNIEXPORT void JNICALL RENDERER(nativeOnResume)(JNIEnv *env, jclass cls)
{
	say(env, "OnResume");
}

JNIEXPORT void JNICALL RENDERER(nativeInsertText)(JNIEnv *env, jclass cls, jstring s)
{
	jsize n = (*env)->GetStringLength(env, s);
	text = realloc(text, (text_len + n + 1) * sizeof(jchar));
	(*env)->GetStringRegion(env, s, 0, n, text + text_len);
	text_len += n;
	char *a = utf8(env, s), *t = text_utf8(env);
	say(env, "InsertText [%s] text [%s]", a, t);
	free(a); free(t);
}

/* Removes the last character; a surrogate pair counts as one. */
JNIEXPORT void JNICALL RENDERER(nativeDeleteBackward)(JNIEnv *env, jclass cls)
{
	if (text_len > 0)
		text_len--;
	if (text_len > 0 && text[text_len] >= 0xDC00 && text[text_len] <= 0xDFFF
			&& text[text_len - 1] >= 0xD800 && text[text_len - 1] <= 0xDBFF)
		text_len--;
	char *t = text_utf8(env);
	say(env, "DeleteBackward text [%s]", t);
	free(t);
}

JNIEXPORT jstring JNICALL RENDERER(nativeGetContentText)(JNIEnv *env, jclass cls)
{
	char *t = text_utf8(env);
	say(env, "GetContentText [%s]", t);
	free(t);
	return (*env)->NewString(env, text ? text : &no_text, text_len);
}
