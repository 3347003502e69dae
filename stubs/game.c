/*
 * Stand-in for libgame, the game's native engine, which is not part of this project.
 * Each native method of com.dallerel.ballclub.GameActivity hands what it received to
 * android.util.Log under the tag "game" (its name and arguments, a byte[] as its length,
 * APIGetGooglePayInfoJNI's arrays as id=price pairs), so a run shows what reached the game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char msg[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, msg));
}

/* Says opening + text + ")" for a String argument, null when there is none. */
static void sayString(JNIEnv *env, const char *opening, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    say(env, "%s%s)", opening, c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define GAME(name) Java_com_dallerel_ballclub_GameActivity_##name

JNIEXPORT void JNICALL GAME(APIBuyJNI)(JNIEnv *env, jclass c, jint vip, jstring receipt) {
    char opening[64];
    snprintf(opening, sizeof opening, "APIBuyJNI(%d, ", vip);
    sayString(env, opening, receipt);
}
JNIEXPORT void JNICALL GAME(APIBuyFailJNI)(JNIEnv *env, jclass c) { say(env, "APIBuyFailJNI()"); }
JNIEXPORT void JNICALL GAME(APISetBuyErrorCode)(JNIEnv *env, jclass c, jint code) { say(env, "APISetBuyErrorCode(%d)", code); }
JNIEXPORT void JNICALL GAME(APIInputAudioJNI)(JNIEnv *env, jobject o, jbyteArray data) {
    say(env, "APIInputAudioJNI(%d)", data ? (*env)->GetArrayLength(env, data) : -1);
}
JNIEXPORT void JNICALL GAME(APIExternUserLogoutJNI)(JNIEnv *env, jobject o) { say(env, "APIExternUserLogoutJNI()"); }
JNIEXPORT void JNICALL GAME(APIExternUserIdJNI)(JNIEnv *env, jobject o, jstring s) { sayString(env, "APIExternUserIdJNI(", s); }
JNIEXPORT void JNICALL GAME(APIExternUserNameJNI)(JNIEnv *env, jobject o, jstring s) { sayString(env, "APIExternUserNameJNI(", s); }
JNIEXPORT void JNICALL GAME(APIExternUserHeadUrlJNI)(JNIEnv *env, jobject o, jstring s) { sayString(env, "APIExternUserHeadUrlJNI(", s); }
JNIEXPORT void JNICALL GAME(APIPlayVideoOkJNI)(JNIEnv *env, jobject o) { say(env, "APIPlayVideoOkJNI()"); }
JNIEXPORT void JNICALL GAME(APILoadVideoFail)(JNIEnv *env, jobject o, jstring s) { sayString(env, "APILoadVideoFail(", s); }
JNIEXPORT void JNICALL GAME(APICloseAdJNI)(JNIEnv *env, jobject o) { say(env, "APICloseAdJNI()"); }
JNIEXPORT void JNICALL GAME(APIStartPlayVideoJNI)(JNIEnv *env, jobject o) { say(env, "APIStartPlayVideoJNI()"); }
JNIEXPORT void JNICALL GAME(APINetworkStateJNI)(JNIEnv *env, jobject o, jint state) { say(env, "APINetworkStateJNI(%d)", state); }
JNIEXPORT void JNICALL GAME(APISetNotchWidthJNI)(JNIEnv *env, jobject o, jint width) { say(env, "APISetNotchWidthJNI(%d)", width); }

JNIEXPORT void JNICALL GAME(APIGetGooglePayInfoJNI)(JNIEnv *env, jobject o, jintArray ids, jobjectArray prices) {
    char msg[4000] = "";
    jsize n = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    for (jsize k = 0; k < n; k++) {
        jstring p = (jstring) (*env)->GetObjectArrayElement(env, prices, k);
        const char *c = p ? (*env)->GetStringUTFChars(env, p, NULL) : NULL;
        size_t used = strlen(msg);
        snprintf(msg + used, sizeof msg - used, "%s%d=%s", k ? ", " : "", id[k], c ? c : "null");
        if (c) (*env)->ReleaseStringUTFChars(env, p, c);
    }
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    say(env, "APIGetGooglePayInfoJNI(%s)", msg);
}
