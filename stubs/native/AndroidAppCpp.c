/*
 * Stand-in for the game's native core, libAndroidAppCpp (stubs/). It plays no game: every native
 * that the Java side declares logs its call and arguments through android.util.Log (tag
 * "AndroidAppCpp"), so that a run or a test sees what reached the core. render() frames are counted
 * and the count is logged on pause and on exit; the main and loader loops wait until onDestroy().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

static jclass log_class;
static jmethodID log_i;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t destroyed_cond = PTHREAD_COND_INITIALIZER;
static int destroyed = 0;
static long frames = 0;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	log_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
	log_i = (*env)->GetStaticMethodID(env, log_class, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	return JNI_VERSION_1_6;
}

static void core_log(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);
	jstring tag = (*env)->NewStringUTF(env, "AndroidAppCpp");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log_class, log_i, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
}

/* logs name(s1, s2, ...) for up to three Java strings (null shows as null) */
static void log_strings(JNIEnv *env, const char *name, int count, jstring s1, jstring s2, jstring s3)
{
	jstring strings[3] = { s1, s2, s3 };
	const char *chars[3] = { "null", "null", "null" };
	for (int i = 0; i < count; i++)
		if (strings[i] != NULL) chars[i] = (*env)->GetStringUTFChars(env, strings[i], NULL);
	if (count == 1) core_log(env, "%s(%s)", name, chars[0]);
	else if (count == 2) core_log(env, "%s(%s, %s)", name, chars[0], chars[1]);
	else core_log(env, "%s(%s, %s, %s)", name, chars[0], chars[1], chars[2]);
	for (int i = 0; i < count; i++)
		if (strings[i] != NULL) (*env)->ReleaseStringUTFChars(env, strings[i], chars[i]);
}

static void wait_destroyed(JNIEnv *env, const char *name)
{
	core_log(env, "%s start", name);
	pthread_mutex_lock(&lock);
	while (!destroyed) pthread_cond_wait(&destroyed_cond, &lock);
	pthread_mutex_unlock(&lock);
	core_log(env, "%s end", name);
}

#define CALL0(cls, name) JNIEXPORT void JNICALL Java_com_android_##cls##_##name(JNIEnv *env, jclass c) { core_log(env, #name "()"); }
#define CALLS(cls, name, ...) JNIEXPORT void JNICALL Java_com_android_##cls##_##name(JNIEnv *env, jclass c, __VA_ARGS__)

/* com.android.app.AppJni */
CALLS(app_AppJni, imeStarted, jstring text) { log_strings(env, "imeStarted", 1, text, NULL, NULL); }
CALLS(app_AppJni, imeFinished, jstring text) { log_strings(env, "imeFinished", 1, text, NULL, NULL); }
CALL0(app_AppJni, OpenGLTestSetupTest)
CALL0(app_AppJni, OpenGLTestViewUpdate)
CALL0(app_AppJni, onResume)

JNIEXPORT void JNICALL Java_com_android_app_AppJni_OpenGLTestInit(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	destroyed = 0;
	frames = 0;
	pthread_mutex_unlock(&lock);
	core_log(env, "OpenGLTestInit()");
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_OpenGLTestSetup(JNIEnv *env, jclass c, jobject activity, jint width, jint height)
{
	core_log(env, "OpenGLTestSetup(%s, %d, %d)", activity != NULL ? "activity" : "null", width, height);
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_OpenGLTestExit(JNIEnv *env, jclass c)
{
	core_log(env, "OpenGLTestExit() frames=%ld", frames);
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_render(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	frames++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_onPause(JNIEnv *env, jclass c)
{
	core_log(env, "onPause() frames=%ld", frames);
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_onDestroy(JNIEnv *env, jclass c)
{
	core_log(env, "onDestroy()");
	pthread_mutex_lock(&lock);
	destroyed = 1;
	pthread_cond_broadcast(&destroyed_cond);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_android_app_AppJni_mainLoop(JNIEnv *env, jclass c) { wait_destroyed(env, "mainLoop"); }
JNIEXPORT void JNICALL Java_com_android_app_AppJni_loaderLoop(JNIEnv *env, jclass c) { wait_destroyed(env, "loaderLoop"); }

/* com.android.aql */
CALL0(aql_Graphics, renderEnable)
CALL0(aql_Graphics, renderDisenable)

JNIEXPORT jboolean JNICALL Java_com_android_aql_InputOutputDevices_onBackKeyDown(JNIEnv *env, jclass c)
{
	core_log(env, "onBackKeyDown()");
	return JNI_TRUE; /* the engine takes the back key */
}

JNIEXPORT void JNICALL Java_com_android_aql_InputOutputDevices_onTouchEvent(JNIEnv *env, jclass c, jint id, jint action, jint reserved, jint x, jint y)
{
	core_log(env, "onTouchEvent(%d, %d, %d, %d, %d)", id, action, reserved, x, y);
}

/* com.android.app: achievements, intents, notifications, web view */
CALL0(app_AppAchievement, signInFailedNative)
CALL0(app_AppAchievement, signInSucceededNative)
CALLS(app_AppIntent, receiveMispIntentNative, jstring a, jstring b, jstring d) { log_strings(env, "receiveMispIntentNative", 3, a, b, d); }
CALLS(app_AppNotification, receiveDeviceToken, jstring token) { log_strings(env, "receiveDeviceToken", 1, token, NULL, NULL); }
CALLS(app_AppWebView, nativeCall, jstring command) { log_strings(env, "nativeCall", 1, command, NULL, NULL); }

JNIEXPORT void JNICALL Java_com_android_app_AppWebView_loadFinish(JNIEnv *env, jobject self, jboolean isError)
{
	core_log(env, "loadFinish(%s)", isError ? "true" : "false");
}

/* com.android.app.billing.InAppBilling */
CALLS(app_billing_InAppBilling, buyBeforeConsume, jstring sku, jstring signature, jstring json)
{
	log_strings(env, "buyBeforeConsume", 3, sku, signature, json);
}

JNIEXPORT void JNICALL Java_com_android_app_billing_InAppBilling_consumeResult(JNIEnv *env, jclass c, jint result, jstring sku, jstring signature, jstring json)
{
	core_log(env, "consumeResult(%d)", result);
	log_strings(env, "consumeResult sku", 1, sku, NULL, NULL);
}
